/*
 * Shows a story list on a tabbed screen. onCreate wires the tab bar so that picking another tab
 * starts that screen and closes this one. It then shows a cancelable progress dialog and starts a
 * worker thread. The thread builds a StoryAdapter from StoryData, stores it in the adapter field
 * and posts COMPLETED. The main-thread handler then dismisses the dialog and attaches the adapter,
 * so the loading stays off the UI thread while every view change happens on it.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import zenrevia.main.NewsIndexActivity;
import zenrevia.main.R;
import zenrevia.yj4.adapter.StoryAdapter;
import zenrevia.yj4.bean.StoryShow;
import zenrevia.yj4.data.StoryData;

import java.util.List;

public class StoryIndexActivity extends Activity {

	private ListView listView;
	private RadioGroup radioGroup;
	private StoryAdapter adapter;
	/**
	 * Created in onCreate before the loader thread starts, so the handler always finds it set when
	 * COMPLETED arrives.
	 */
	ProgressDialog dialog = null;// 进度条
	private static final int COMPLETED = 1;
	
	/**
	 * Created on the main thread, so handleMessage runs there; that is why the adapter built on
	 * the worker thread is attached only here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				dialog.dismiss();
				listView.setAdapter(adapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_index);
		listView = (ListView) findViewById(R.id.story_list_view);
		radioGroup = (RadioGroup) findViewById(R.id.story_tab_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent intent = null;
				// Each tab replaces this screen: finish() after startActivity leaves just one tab
				// screen on the back stack. A checkedId with no case changes nothing.
				switch (checkedId) {
				case R.id.story_tab_yj_news:
					intent = new Intent(StoryIndexActivity.this,
							NewsIndexActivity.class);
					startActivity(intent);
					finish();
					break;
				case R.id.story_tab_yj_activity:
					intent = new Intent(StoryIndexActivity.this,
							ActivityIndexActivity.class);
					startActivity(intent);
					finish();
					break;
				case R.id.story_tab_yj_speak:
					intent = new Intent(StoryIndexActivity.this,
							SpeakActivity.class);
					startActivity(intent);
					finish();
					break;
				case R.id.story_tab_yj_me:
					intent = new Intent(StoryIndexActivity.this,
							MeActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}

		});
		// The final true makes the dialog cancelable with the back key.
		dialog = ProgressDialog.show(this, "", "下载数据，请稍等 …", true, true);
		new MyThread().start();
	}
	
	private class MyThread extends Thread {
		public void run() {
			try {
				// The adapter field is written before the message is sent and read only after the
				// handler receives it, which orders the write before the read.
				adapter = new StoryAdapter(StoryIndexActivity.this,
						getStoryShowData(StoryIndexActivity.this), null);
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("加载故事内容时发生异常");
				e.printStackTrace();
				// COMPLETED is still sent on failure so the dialog is dismissed; adapter may be
				// null then, leaving the list empty. The toast is posted to the handler because it
				// must be shown from the main thread.
				handler.sendEmptyMessage(COMPLETED);
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(StoryIndexActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	protected List<StoryShow> getStoryShowData(Context context) {
		StoryData storyData = new StoryData(this);
		return storyData.getStoryShow();
	}

}
