/*
 * Registration form that checks the username, the password (non-empty, at least eight characters,
 * equal to its confirmation) and the agreement box, then calls RegisterData on a worker thread.
 * The worker stores the returned string in result and sends COMPLETED. doResult then maps it on
 * the main thread: null is a failure, "-1" means the name is taken, "1" means success and closes
 * the screen, and anything else is a general failure. Tapping the phone text fills the username
 * from the device line number and sets isPhoneNumber, which decides what goes in the third
 * argument.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.data.RegisterData;

public class RegisterActivity extends Activity{
	private TelephonyManager telephonyManager;
	private TextView phoneNum;
	private boolean isPhoneNumber = false;
	
	
	
	private EditText username;
	private EditText password;
	private EditText confirmPassword;  //自己的用户名、密码、与确认的密码
	private CheckBox agreeProtocol;
	private Button startLogin;
	
	//COMPLETED字样是完成加载的意思（register完成）
	private static final int COMPLETED=1;
	String result="";
	String password1="";
	String password2="";
	String username1="";
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		//异步线程 消息处理
		public void handleMessage(Message msg){
			switch(msg.what){
				case COMPLETED:
					doResult();   //注册完成之后进行的步骤
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载注册界面
		setContentView(R.layout.register);
		init();
		mybind();
	}
	
	
	private void mybind(){
		phoneNum.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String pnum=getPhoneNum();
				// getPhoneNum returns null when the lookup throws, and the line number itself may
				// be null or empty; all these cases show the same toast.
				if(pnum==null||pnum.equals("")){
					Toast.makeText(RegisterActivity.this, "无法获取手机号码", Toast.LENGTH_SHORT).show();
				}else{
					username.setText(pnum);
					// The username field is locked to the number, and submits send the username as
					// the phone until a taken name unlocks the field for free typing.
					username.setFocusableInTouchMode(false);
					isPhoneNumber=true;
				}
			}
		});
		startLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password1=password.getText().toString();
				password2=confirmPassword.getText().toString();
				username1=username.getText().toString();
				boolean check=agreeProtocol.isChecked();
				// Checks run in order, and the first failing one shows its toast and moves focus
				// to that field, so one click reports only one problem.
				if(username1==null||username1.equals("")){
					Toast.makeText(RegisterActivity.this, "注册用户名不能为空", Toast.LENGTH_SHORT).show();
					// The focusable flags are set back on before requestFocus, because
					// requestFocus has no effect on a view that cannot take focus.
					username.setFocusable(true);
					username.setFocusableInTouchMode(true);
					username.requestFocus();
				}else if(password1==null||password1.equals("")){
					Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					password.setFocusable(true);
					password.setFocusableInTouchMode(true);
					password.requestFocus();
				}else if(password1.length()<8){
					Toast.makeText(RegisterActivity.this, "密码不能少于八位", Toast.LENGTH_SHORT).show();
					password.setFocusable(true);
					password.setFocusableInTouchMode(true);
					password.requestFocus();
				}else if(!(password1.equals(password2))){
					Toast.makeText(RegisterActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
					confirmPassword.setFocusable(true);
					confirmPassword.setFocusableInTouchMode(true);
					confirmPassword.requestFocus();
				}else{
					// The agreement box is checked last, only after every field is valid.
					if(check){
						MyThread myThread=new MyThread();   //多线程
						myThread.start();           //启动线程
					}else{
						Toast.makeText(RegisterActivity.this, "请勾选同意使用协议", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	//获取手机号码
	private String getPhoneNum(){
		String NativePhoneNumber=null;
		try{
			// A thrown exception, such as one from a missing phone-state permission, is printed
			// and null is returned.
			telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			NativePhoneNumber=telephonyManager.getLine1Number();
		}catch(Exception e){
			e.printStackTrace();
		}
		return NativePhoneNumber;
	}
	//加载的方法，进行控件初始化
	private void init(){
		username=(EditText)findViewById(R.id.register_username);
		password=(EditText)findViewById(R.id.register_password);
		confirmPassword=(EditText)findViewById(R.id.register_confirm_password);
		agreeProtocol=(CheckBox)findViewById(R.id.register_checkbox_agree);
		startLogin=(Button)findViewById(R.id.register_btn_login);
		phoneNum=(TextView)findViewById(R.id.register_get_phone_num);
	}
	
	//注册完成之后进行的步骤
	private void doResult(){
		// Null comes from the worker's catch block when the registration call throws.
		if(result==null){
			Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
		}else if(result.equals("-1")){
			Toast.makeText(this, "用户名已经存在，请重新选择用户名", Toast.LENGTH_SHORT).show();
			username.setFocusable(true);
			username.setFocusableInTouchMode(true);    //重新获得输入焦点
			username.requestFocus();
			isPhoneNumber=false;    //改填的用户名不再是手机号
		}else if(result.equals("1")){  //注册成功
			Toast.makeText(this, "注册成功,请登录", Toast.LENGTH_SHORT).show();
			finish();    //关闭当前注册界面
		}else{
			Toast.makeText(this, "注册失败，请查看网络或者与系统客服联系", Toast.LENGTH_SHORT).show();
		}
	}
	
	private class MyThread extends Thread{
		public void run(){
			try{
				//获取注册相关信息
				
				System.out.println(username1);
				// With a phone-filled name, for example "13800000000", that number is sent as both
				// the first and third arguments; otherwise the third argument is the empty string.
				if(isPhoneNumber){
					result=RegisterData.registerByUsernameAndPassword(username1, password1, username1);  //返回数据  注册的结果
				}else{
					result=RegisterData.registerByUsernameAndPassword(username1, password1, "");  //返回数据  注册的结果
				}
				Message message=new Message();
				message.what=COMPLETED;  //发送完成消息
				handler.sendMessage(message);
			}catch(Exception e){
				System.out.println("用户注册时发生异常");
				e.printStackTrace();
				// Resetting result makes doResult report failure, instead of acting on a value
				// such as "-1" left from an earlier attempt.
				result=null;
				handler.sendEmptyMessage(COMPLETED);
			}
		}
	}
}
