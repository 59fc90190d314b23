/*
 * Shows the current user's own posts, loaded through SpeakByMeData on a worker thread once the
 * views are found, with a button that opens SpeakAddActivity.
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
import android.widget.ListView;

import zenrevia.main.R;
import zenrevia.yj4.adapter.SpeakListAdapter;
import zenrevia.yj4.data.SpeakByMeData;

public class SpeakListActivity extends Activity {

	private static final int COMPLETED = 1; //完成标记
	private Button btn_speak_add;
	
	private ListView listView;
	private SpeakListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak_list);
		
		init();
		
		//开启线程
		new MyThread().start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				listView.setAdapter(adapter);
				break;
			}
		}
	};

	private void init() {
		btn_speak_add = (Button) findViewById(R.id.speak_list_top_more_1);
		btn_speak_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts SpeakAddActivity without finishing this one, so pressing back returns
				// here.
				Intent intent=new Intent(SpeakListActivity.this,SpeakAddActivity.class);
				SpeakListActivity.this.startActivity(intent);
			}
		});

		listView = (ListView) findViewById(R.id.speak_list_list_view);

	}

	private class MyThread extends Thread {

		@Override
		public void run() {
			try {
				SpeakByMeData speakByMeData = new SpeakByMeData(
						SpeakListActivity.this);

				// The adapter is stored in a field so the handler can set it after the message
				// arrives.
				adapter = new SpeakListAdapter(SpeakListActivity.this,
						speakByMeData.getSpeakListByMe(), null);

				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// On failure no message is sent, so the list view gets no adapter.
				System.out.println("加载用户报料列表时发生异常");
				e.printStackTrace();
			}
		}
	}
}
