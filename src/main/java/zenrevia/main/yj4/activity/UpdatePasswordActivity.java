/*
 * Lets the logged-in user change their password. Tapping save runs UpdateData.updatePassword with
 * the login name and the typed text on a worker thread. The thread keeps the result in flag and
 * posts COMPLETED. On the main thread doResult either updates the locally stored credentials and
 * closes the screen, or shows a failure toast and stays open.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.data.UpdateData;
import zenrevia.yj4.tool.LoginHelper;

public class UpdatePasswordActivity extends Activity {
	private ImageView btn_save;
	private EditText editText;
	private static final int COMPLETED = 1;
	/**
	 * Filled in by the worker thread before COMPLETED is sent, then read on the main thread in
	 * doResult.
	 */
	private boolean flag = false;// 判断是否更新成功
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				doResult();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		init();
		mybind();
	}

	private void mybind() {
		// 保存修改
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new thread per tap, because a Thread can be started only once.
				new MyThread().start();
			}
		});

	}

	private void init() {
		editText = (EditText) findViewById(R.id.update_password_edit);
		btn_save = (ImageView) findViewById(R.id.update_password_save);

	}

	private class MyThread extends Thread {
		public void run() {
			try {
				String password = editText.getText().toString();
				flag = UpdateData.updatePassword(
						LoginHelper.getLoginName(getApplicationContext()),
						password);
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("修改用户密码时发生异常");
				e.printStackTrace();
				// Treats an exception as a failed update so the failure toast still appears.
				flag = false;
				handler.sendEmptyMessage(COMPLETED);
			}
		}
	}

	private void doResult() {
		if (flag) {
			Toast.makeText(getApplicationContext(), "修改成功！", Toast.LENGTH_SHORT)
					.show();
			// Only after the server accepted the change is the local copy updated.
			LoginHelper.setUserPassword(getApplicationContext(), editText
					.getText().toString());
			// The saved login info is rewritten with the unchanged login name and the new
			// password, so both records LoginHelper keeps carry the same value.
			LoginHelper.setLoginInfo(getApplicationContext(), LoginHelper.getLoginName(getApplicationContext()), editText.getText().toString());
			UpdatePasswordActivity.this.finish();
		} else {
			Toast.makeText(getApplicationContext(), "不成功", Toast.LENGTH_SHORT).show();
		}
	}
}
