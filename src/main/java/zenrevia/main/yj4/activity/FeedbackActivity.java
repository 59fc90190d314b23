/*
 * Collects a feedback text and a contact string, rejects either one when empty with a toast, and
 * submits both through FreebackData on a worker thread. The worker stores the boolean outcome in
 * feedbackResult and sends message 1 to the handler. The handler then runs completeFreebackAdd on
 * the main thread, which shows the result and closes the screen on success. An exception in the
 * worker is reported the same way as a refused submission.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.data.FreebackData;

public class FeedbackActivity extends Activity{
	private EditText linkEdit=null;
	private EditText contentEdit=null;
	private Button submitBtn=null;
	
	private boolean feedbackResult = false;
	private int COMPLETED=1;
	
	String link="";
	String content="";
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		//异步线程 消息处理
		public void handleMessage(Message msg){
			// Case 1 must equal the COMPLETED value the worker sends; changing one without the
			// other leaves the result unhandled and no toast appears.
			switch(msg.what){
				case 1:
					completeFreebackAdd();
				break;
			}
		}
	};	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//加载反馈界面
		setContentView(R.layout.freeback);
		
		initView();
	}
	
	private void initView(){
		//控件初始化
		linkEdit=(EditText)findViewById(R.id.feedback_contact_edit);
		contentEdit=(EditText)findViewById(R.id.feedback_content_edit);
		
		//让内容输入框获得焦点
		contentEdit.requestFocus();
		
		submitBtn=(Button)findViewById(R.id.submit_button);
		
		//点击请求反馈的事件
		//获取用户输入的数据
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so whitespace-only text counts as empty; content is
				// checked before the contact, so one click shows at most one toast.
				content=contentEdit.getText().toString().trim();
				link=linkEdit.getText().toString().trim();
				//判断内容和联系方式是否为空
				if(content.equals("")){
					Toast.makeText(FeedbackActivity.this, "没有输入到内容", Toast.LENGTH_SHORT).show();
				}else if(link.equals("")){
					Toast.makeText(FeedbackActivity.this, "没有输入联系方式", Toast.LENGTH_SHORT).show();
				}else{
					//启动新的线程提交反馈
					new FreebackAddThread().start();
				}
				
			}
			
		});
		
	}	
	
	private class FreebackAddThread extends Thread{
		public void run(){
			try{
				// content and link are set on the UI thread before the thread starts. feedbackResult
				// is read in completeFreebackAdd only after this message arrives.
				feedbackResult= FreebackData.freebakAddByContentAndLink(content, link);  //返回数据  是否反馈成功
	
				Message message=new Message();
				message.what=COMPLETED;
				handler.sendMessage(message);
			}catch(Exception e){
				System.out.println("用户进行意见反馈时，发生异常！");
				e.printStackTrace();
				// Forcing false makes completeFreebackAdd report failure, instead of acting on
				// whatever value the field held before the call threw.
				feedbackResult=false;
				handler.sendEmptyMessage(COMPLETED);
			}
		}
	}
	private void completeFreebackAdd() {
		// Runs on the main thread via the handler, so showing a Toast and calling finish are
		// allowed here.
		if(feedbackResult){
			//用户进行反馈成功。
			Toast.makeText(this, "意见反馈成功！", Toast.LENGTH_SHORT).show();
			finish();   //返回上一个界面
		}else{
			//反馈失败
			Toast.makeText(this, "意见反馈不成功！请联系运营团队人员！", Toast.LENGTH_SHORT).show();
		}
	}	
}
