/*
 * Loads the notice list on a worker thread, then attaches the adapter to the ListView on the main
 * thread through the handler's COMPLETED message. If loading throws, a toast is posted to the main
 * thread instead and the list keeps no adapter.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.adapter.NoticeListAdapter;
import zenrevia.yj4.data.NoticeData;

public class NoticeListActivity extends Activity {
	
	private NoticeListAdapter adapter;
	private ListView listView;
	private static final int COMPLETED=1;
	
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		//异步线程 消息处理
		public void handleMessage(Message msg){
			switch(msg.what){
				case COMPLETED:
					//数据加载完成，设置适配器
					listView.setAdapter(adapter);
					
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list);
		init();
	}
	
	private void init(){
		listView = (ListView)findViewById(R.id.notice_list_list_view);
		MyThread mThread = new MyThread();
		mThread.start();
	}
	
	private class MyThread extends Thread{
		
		public void run(){
			try {
				NoticeData noticeData = new NoticeData(NoticeListActivity.this);
				// Building the adapter here keeps getNoticeList's work off the main thread; the
				// adapter field is read by the handler only after the message below arrives.
				adapter = new NoticeListAdapter(NoticeListActivity.this,noticeData.getNoticeList(),null);
				
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("加载活动内容时发生异常");
				e.printStackTrace();
				// The toast is posted through the handler so it is shown on the main thread rather
				// than the worker.
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(NoticeListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
}
