/*
 * Login screen: the button checks that both fields are filled, then MyThread checks the
 * credentials with LoginHelper off the main thread. When the check returns, a COMPLETED message
 * brings doResult onto the main thread. On success doResult stores the login name and closes the
 * screen; otherwise it shows an error and refocuses the password. username, password and
 * loginResult are fields shared by the click handler, the thread and doResult.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.data.MyApplication;
import zenrevia.yj4.tool.LoginHelper;

/**
 * 用户登录：检查输入后在线程中验证，结果通过handler回到界面线程。
 */
public class LoginActivity extends Activity {
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button loginBtn;
	private TextView newLogin;

	//COMPLETED字样是完成登录验证的意思
	private static final int COMPLETED = 1;
	private boolean loginResult = false;
	String username = "";
	String password = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		//异步线程 消息处理
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				doResult();   //登录验证完成之后进行的步骤
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载登录界面
		setContentView(R.layout.login);
		init();
		mybind();
	}

	//控件初始化
	private void init() {
		usernameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.loginbtn);
		newLogin = (TextView) findViewById(R.id.loginNewLogin);
	}

	private void mybind() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is copied into the fields before the thread starts, so the thread
				// checks the text present at the click.
				username = usernameEdit.getText().toString();
				password = passwordEdit.getText().toString();
				// Only the exact empty string is refused; text made of spaces passes on to the
				// check.
				if (username.equals("")) {
					Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
					usernameEdit.requestFocus();
				} else if (password.equals("")) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					passwordEdit.requestFocus();
				} else {
					new MyThread().start();   //启动登录验证线程
				}
			}
		});
		//新用户注册
		newLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
	}

	//登录验证完成之后进行的步骤
	private void doResult() {
		// loginResult is written by the thread before it sends the message, so it is current here.
		if (loginResult) {
			MyApplication.setUserLoginName(username);
			Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			finish();   //关闭登录界面
		} else {
			Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
			passwordEdit.requestFocus();
		}
	}

	private class MyThread extends Thread {
		public void run() {
			try {
				// 验证成功时LoginHelper保存登录信息
				loginResult = LoginHelper.getLoginByUsernameAndUserPassword(username, password, getApplicationContext());
				// 同时保存用户ID，我的优惠券等页面按ID查询
				if (loginResult) {
					LoginHelper.getUserIdByUserName(getApplicationContext(), username);
				}
				Message message = new Message();
				message.what = COMPLETED;  //发送完成消息
				handler.sendMessage(message);
			} catch (Exception e) {
				// On exception no message is sent, so doResult never runs and no toast appears for
				// that attempt.
				System.out.println("用户登录时发生异常");
				e.printStackTrace();
			}
		}
	}
}
