/*
 * Lists the current user's tips and offers a button that opens BaoliaoAddActivity. onCreate starts
 * a worker thread that builds a BaoliaoListAdapter from the data layer and posts COMPLETED, and
 * the handler attaches the adapter on the UI thread. A load failure instead posts a toast through
 * the handler.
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
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.adapter.BaoliaoListAdapter;
import zenrevia.yj4.data.BaoliaoData;

/**
 * 我的报料
 * 
 */
public class BaoliaoListActivity extends Activity {

	private static final int COMPLETED = 1;

	private Button btn_baoliao_add;
	private ListView listView;
	
	/**
	 * Written by the worker and attached by the handler only after COMPLETED arrives, so the list
	 * stays empty until loading ends.
	 */
	BaoliaoListAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				listView.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoliao_list);

		init();

		mybind();

		// Loading runs once per creation; coming back from the add screen does not reload the
		// list.
		new MyThread().start();
	}

	private void mybind() {
		btn_baoliao_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BaoliaoListActivity.this, BaoliaoAddActivity.class);
				startActivity(intent);
			}
		});
	}

	private void init() {
		btn_baoliao_add = (Button) findViewById(R.id.baoliao_list_top_more_1);
		listView = (ListView)findViewById(R.id.baoliao_list_list_view);
	}

	private class MyThread extends Thread {
		@Override
		public void run() {
			try {
				BaoliaoData baoliaoData = new BaoliaoData(BaoliaoListActivity.this);
				// If this throws, no message is sent: the list stays without an adapter and a toast
				// tells of the failure.
				adapter = new BaoliaoListAdapter(BaoliaoListActivity.this, baoliaoData.getBaoLiaoListByMe(), null);
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("加载用户报料列表时发生异常");
				e.printStackTrace();
				// Toasts must be shown on the UI thread, so the worker posts this Runnable through
				// the handler.
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(BaoliaoListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

}
