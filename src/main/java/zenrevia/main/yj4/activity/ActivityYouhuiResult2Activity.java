/*
 * Fetches a youhui prize id for the logged-in user and moves on to the result screen. init reads
 * the ActivityShow extra and starts MyThread, which calls JuanPrizeData off the UI thread, stores
 * juanPrizeId and posts message 1. handler then runs startActivity on the UI thread, which either
 * forwards an updated ActivityShow to ActivityYouhuiResultActivity or shows an error. This
 * activity finishes on both paths.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.data.JuanPrizeData;
import zenrevia.yj4.tool.LoginHelper;

/**
 * 优惠券活动，获取奖券ID后跳转到结果页
 */
public class ActivityYouhuiResult2Activity extends zenrevia.main.BaseActivity {

	private ActivityShow activityShow;
	
	private int COMPLETED = 1;
	/**
	 * Stays 0 unless the fetch succeeds; only a value above 0 counts as a prize id.
	 */
	private int juanPrizeId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhui_result2);
		init();
	}
	
	private void init() {
		activityShow =  (ActivityShow) this.getIntent().getSerializableExtra("ActivityShow");
		new MyThread().start();
	}
	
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
	
	/**
	 * On success the prize id is stored as the result youhui juan base id and the guagua and share
	 * statuses are set to false before the ActivityShow is passed on. Zero or a negative id shows
	 * the toast instead.
	 */
	private void startActivity() {
		if(juanPrizeId>0){
			//跳转到领取优惠券成功界面
			Intent intent = new Intent(this,ActivityYouhuiResultActivity.class);
			Bundle bundle = new Bundle();
			activityShow.setResultYouhuiJuanBaseId(juanPrizeId);
			activityShow.setGuaguaStatus(false);
			activityShow.setShareStatus(false);
			bundle.putSerializable("ActivityShow", activityShow);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "发生了异常，无发获得奖券！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private class MyThread extends Thread {

		@Override
		public void run() {
			try {				
				// Arguments are the youhui juan base id, the user id parsed as an int, the login
				// name and the prize name. If anything throws, the message still goes with id 0,
				// so the failure is shown and the activity closes.
				juanPrizeId = JuanPrizeData.getYouHuiJuanPrizeIdByUserAndJuanBaseId(activityShow.getYouhuiJuanBaseId(),Integer.parseInt(LoginHelper.getUserId(ActivityYouhuiResult2Activity.this)),LoginHelper.getLoginName(ActivityYouhuiResult2Activity.this),activityShow.getPrizeName());
				Message message = new Message();
				message.what = COMPLETED;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("获得活动的活动券ID时发生异常！");
				e.printStackTrace();
				// Posting the same message on failure makes startActivity run with juanPrizeId at
				// 0 and close the screen.
				handler.sendEmptyMessage(COMPLETED);
			}
		}
	}
}
