/*
 * Looks up the renpin, youhui and manfei juan base ids for the ActivityShow passed in the intent
 * on a worker thread, stores them on that object, and forwards it to
 * ActivityChouJiangDetailActivity. onCreate reads the extra and starts MyThread. MyThread posts
 * COMPLETED to handler whether the lookups succeed or throw. handler runs on the main thread and
 * calls startActivity, which passes the filled object on and finishes this screen so Back does not
 * return to it.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import zenrevia.main.R;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.data.JuanPrizeData;

/**
 * [先获取活动的各类活动券ID，再跳转到抽奖活动详情]
 * @类名: ActivityChouJiangDetail2Activity.java
 */
public class ActivityChouJiangDetail2Activity extends zenrevia.main.BaseActivity{
	
	private ActivityShow activityShow;
	
	/**
	 * Must match the case label in handleMessage; with any other value the message falls to
	 * default and this screen never moves on.
	 */
	private int COMPLETED = 1;
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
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
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_and_choujiang_into2);
		
		activityShow = (ActivityShow) (getIntent()
					.getSerializableExtra("ActivityShow"));
		new MyThread().start();
	}
	
	/**
	 * 跳转到抽奖活动详情页面
	 */
	private void startActivity() {
		Intent intent = new Intent(
				ActivityChouJiangDetail2Activity.this,
				ActivityChouJiangDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ActivityShow", activityShow);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * [获取活动的各类活动券ID，完成后交给Handler跳转]
	 */
	private class MyThread extends Thread {

		public void run() {// 也分为拼人品、优惠和免费
			try {
				// Types 1, 2 and 3 feed the renpin, youhui and manfei setters in that order; the
				// next screen reads the same three getters to choose its button images.
				activityShow.setRenpinJuanBaseId(JuanPrizeData.getJuanBaseIdByActivityIdAndType(ActivityChouJiangDetail2Activity.this,activityShow.getId(),1));
				activityShow.setYouhuiJuanBaseId(JuanPrizeData.getJuanBaseIdByActivityIdAndType(ActivityChouJiangDetail2Activity.this,activityShow.getId(),2));
				activityShow.setManfeiJuanBaseId(JuanPrizeData.getJuanBaseIdByActivityIdAndType(ActivityChouJiangDetail2Activity.this,activityShow.getId(),3));

				Message message = new Message();
				message.what = COMPLETED;
				handler.sendMessage(message);
			} catch (Exception e) {
				// On any failure the ids not yet looked up stay 0 (none), and the detail page
				// still opens.
				System.out.println("获得活动的活动券ID时发生异常！");
				e.printStackTrace();
				handler.sendEmptyMessage(COMPLETED);
			}
		}	
	}
}
