/*
 * Acts as the result hub for a renpin activity: it shows the activity from the Intent and offers
 * three buttons. Two of them open the sign-up list and the winners list with the same
 * ActivityShow; the third starts a MyThread. That worker checks whether results are public,
 * fetches the user's prize record, and for a nonzero id copies its scratch status, share status
 * and prize name into activityShow. handler then runs startActivity, which either opens
 * ActivityRenpinResultMeActivity or shows a not-yet-published toast; if the worker throws, a
 * data-error toast appears and no message is sent.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.BaseActivity;
import zenrevia.main.R;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.data.JuanPrizeData;
import zenrevia.yj4.tool.LoginHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 爱心人品
 */
public class ActivityRenpinResultActivity extends BaseActivity {

	private TextView title;
	private ImageView imageView;
	private TextView textDescription;
	private Button btnMe;
	private Button btnBaoming;
	private Button btnAll;
	
	private ActivityShow activityShow;
	
	private int COMPLETED = 1;
	/**
	 * Filled by the worker; zero means the user has no prize record.
	 */
	private int juanPrizeId;
	private boolean guaguaStatus = false;
	private boolean shareStatus = false;
	/**
	 * The no-prize text set for a zero id stays in this field and is not copied into activityShow.
	 */
	private String prizeName;
	
	/**
	 * Stays false when the activity has no renpin juan base id, because the status check is then
	 * skipped.
	 */
	private boolean resultPublic = false; // 结果是否已经公布
	
	// DisplayImageOptions
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renpin_result);
		
		init();
		mybind();
	}
	
	private void init() {
		// Title
		title = (TextView) findViewById(R.id.activity_renpin_result_content_title);
		// image
		imageView = (ImageView) findViewById(R.id.activity_renpin_result_content_image);
		// description
		textDescription = (TextView) findViewById(R.id.activity_renpin_result_content_description);
		// 活动对象
		activityShow = (ActivityShow) getIntent().getSerializableExtra("ActivityShow");
		
		// Universal-image-loader 图片加载
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// 我的中奖情况
		btnMe = (Button) findViewById(R.id.activity_renpin_result_content_btn_me);
		// 报名到参加名单查看
		btnBaoming = (Button) findViewById(R.id.activity_renpin_result_content_btn_baoming);
		// 所有获奖名单
		btnAll = (Button) findViewById(R.id.activity_renpin_result_content_btn_all);
	}
	
	/**
	 * 绑定
	 */
	private void mybind() {
		title.setText(activityShow.getTitle());
		// 活动图片
		options = new DisplayImageOptions.Builder()
		   	.showImageOnLoading(R.drawable.li_icon) // 加载中显示的图片
		   	.showImageForEmptyUri(R.drawable.li_icon) // 图片地址为空时显示的图片
		   	.showImageOnFail(R.drawable.li_icon) // 加载失败时显示的图片
		   	.cacheInMemory(true)
		   	.cacheOnDisk(true) // 设置本地缓存
		   	.build();
		  
		// 使用Universal-image-Loader进行图片加载缓存
		imageLoader.displayImage(activityShow.getProImageUrl(), imageView, options, null);
		textDescription.setText(activityShow.getDescription());
		
		// 我的中奖情况
		btnMe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查询结果是否公布及当前用户的中奖情况
				MyThread t = new MyThread();
				// Each tap runs the full set of server queries again.
				new Thread(t).start();
			}
		});
		
		// 报名到参加名单查看
		btnBaoming.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityRenpinResultActivity.this, ActivityRenpinResultBaomingActivity.class);
				Bundle bundle = new Bundle();
	            bundle.putSerializable("ActivityShow", activityShow);
	            intent.putExtras(bundle);
	            startActivity(intent);
			}
		});
		
		// 所有获奖名单
		btnAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityRenpinResultActivity.this, ActivityRenpinResultAllActivity.class);
				Bundle bundle = new Bundle();
	            bundle.putSerializable("ActivityShow", activityShow);
	            intent.putExtras(bundle);
	            startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 有中奖记录或结果已公布时进入我的结果页面，否则提示尚未公布
	 */
	private void startActivity() {
		// A nonzero prize id, either from the incoming ActivityShow or set by the worker, opens
		// the result page even when results are not public.
		if (activityShow.getResultRenpinJuanPrizeId() != 0) {
			Intent intent = new Intent(this, ActivityRenpinResultMeActivity.class);
			Bundle bundle = new Bundle();
            bundle.putSerializable("ActivityShow", activityShow);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
		} else if (resultPublic) { // 结果已经公布，则进入结果页面
			Intent intent = new Intent(this, ActivityRenpinResultMeActivity.class);
			Bundle bundle = new Bundle();
            bundle.putSerializable("ActivityShow", activityShow);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
		} else {
			Toast.makeText(getApplicationContext(), "该结果尚未公布！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 查询完成后进入结果处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startActivity();
				break;
			}
		}
	};
	
	private class MyThread extends Thread {
		@Override
		public void run() {
			try {
				
				// 活动有人品券时才查询结果
				if (activityShow.getRenpinJuanBaseId() != 0) {
					// 判断该活动的结果是否已经公布
					resultPublic = JuanPrizeData.checkRenpinResultStatus(activityShow.getRenpinJuanBaseId());
				
					if (resultPublic) {
						// 查看活动结果ID（juanPrizeId）
						juanPrizeId = JuanPrizeData
								.getJuanPrizeIdByUserIdAndActivityIdAndType(
										ActivityRenpinResultActivity.this, Integer.parseInt(LoginHelper
												.getUserId(ActivityRenpinResultActivity.this)), activityShow
												.getRenpinJuanBaseId());
						
						if (juanPrizeId == 0) { // 当前用户无获奖记录
							guaguaStatus = false;
							shareStatus = false;
							prizeName = "恭喜您，没中奖！";
						} else {
							// 查看刮刮卡状态
							guaguaStatus = JuanPrizeData.checkGuaguaStatus(
									ActivityRenpinResultActivity.this, juanPrizeId);
							// 查看分享状态
							shareStatus = JuanPrizeData.checkShareStatus(
									ActivityRenpinResultActivity.this, juanPrizeId);
							// 查看奖品的prizeName
							prizeName = JuanPrizeData.getPrizeNameByJuanPrizeId(juanPrizeId);
							
							// Written from this worker thread; startActivity reads these values on
							// the main thread after the message arrives.
							activityShow.setGuaguaStatus(guaguaStatus);
							activityShow.setShareStatus(shareStatus);
							activityShow.setResultRenpinJuanPrizeId(juanPrizeId);
							activityShow.setPrizeName(prizeName);
						}
					}
				}
				
				// Sent after every path that does not throw, including the no-query and no-prize
				// cases.
				Message message = new Message();
				message.what = COMPLETED;
				handler.sendMessage(message);
				
			} catch (Exception e) {
				System.out.println("获得活动的活动券ID时发生异常！");
				e.printStackTrace();
				// The toast has to be posted to the UI thread because this code runs on the
				// worker.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
}
