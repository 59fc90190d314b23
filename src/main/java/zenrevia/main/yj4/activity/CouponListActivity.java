/*
 * Shows the logged-in user's coupons. The worker started from mybind fetches them by the numeric
 * user id, wraps them in a CouponAdapter and posts message 1. The handler's startActivity then
 * sets the adapter on the UI thread. On any exception, runOnUiThread shows an error toast and the
 * list stays empty.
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
import zenrevia.yj4.adapter.CouponAdapter;
import zenrevia.yj4.bean.CouponShow;
import zenrevia.yj4.data.JuanPrizeData;
import zenrevia.yj4.tool.LoginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 */
public class CouponListActivity extends Activity{

	/**
	 * Must equal the literal 1 that handleMessage matches.
	 */
	private int COMPLETED = 1;
	
	private ListView listView; 
	
	/**
	 * Built on the worker thread and read by startActivity only after the message arrives.
	 */
	private CouponAdapter adapter;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startActivity();
				break;
			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);
		init();
		mybind();
	}
	
	private void init(){
		listView = (ListView)findViewById(R.id.coupon_list_list_view);
	}
	
	private void mybind(){
		new MyThread().start();
	}
	
	/**
	 * Opens no screen; it only attaches the adapter built by the worker.
	 */
	private void startActivity(){
		listView.setAdapter(adapter);
	}
	
	private class MyThread extends Thread {
		@Override
		public void run() {
			try {
				List<CouponShow> resultList = new ArrayList<CouponShow>();
				// Replaces the empty list above. A non-numeric user id or a failed request throws,
				// and the list is never filled; the catch below says so.
				resultList = JuanPrizeData.getCouponListByUserId(Integer.parseInt(LoginHelper.getUserId(CouponListActivity.this)));
				adapter =  new CouponAdapter(CouponListActivity.this, resultList, null);
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("获得活动的活动券ID时发生异常！");
				e.printStackTrace();
				// Toast needs the UI thread, and this plain worker thread has no looper, so the
				// toast is routed through runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(CouponListActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
}
