/*
 * Shows one activity passed in through the intent: its title, product image, description, and the
 * prize name on the GuaGuaKa view. A button press looks up the user's coupon for that activity's
 * prize on a worker thread. The worker stores the first coupon found in couponShow and posts
 * message 1. The handler then runs startActivity on the UI thread, which either opens
 * CouponResultShowActivity with the coupon and closes this screen, or shows an error toast when
 * couponShow is still null.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.BaseActivity;
import zenrevia.main.R;
import zenrevia.main.yj4.view.GuaGuaKa;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.bean.CouponShow;
import zenrevia.yj4.data.JuanPrizeData;
import zenrevia.yj4.tool.LoginHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/******************************************************************************
 * 内容管理--》我的活动优惠活动参与券
 *****************************************************************************/
public class ActivityYouhuiResultActivity extends BaseActivity{
	/**
	 * Message code the worker sends; handleMessage matches it by the literal 1, so the two values
	 * must stay equal.
	 */
	private int COMPLETED = 1;
	
	private TextView title;

	private ImageView imageView;
	
	private TextView textDescription;
	
	private GuaGuaKa guaGuaKa;

	CouponShow couponShow = null;

	ImageLoader imageLoader = ImageLoader.getInstance();

	private Button btnResult;
	
	private ActivityShow activityShow;
	
	DisplayImageOptions options;
	
	/**
	 * Built with the no-argument constructor while the activity is created on the UI thread, so
	 * handleMessage runs there and may start activities and show toasts after the worker's lookup.
	 */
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
		setContentView(R.layout.activity_youhui_result);
		init();
		mybind();
	}
	
	private void init(){
		title=(TextView) findViewById(R.id.activity_youhui_result_content_title);
		imageView=(ImageView) findViewById(R.id.activity_youhui_result_content_image);
		textDescription=(TextView) findViewById(R.id.activity_youhui_result_content_description);
		guaGuaKa=(GuaGuaKa) findViewById(R.id.id_guaguaka_youhui_result);
		// The caller must put a Serializable ActivityShow under the key "ActivityShow"; mybind and
		// the worker dereference it directly.
		activityShow=(ActivityShow) getIntent().getSerializableExtra("ActivityShow");
		// The loader is configured here so that it is ready before mybind calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		btnResult=(Button) findViewById(R.id.activity_youhui_result_btn);
	}
	
	private void mybind(){
		title.setText(activityShow.getTitle());
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.li_icon)
				.showImageForEmptyUri(R.drawable.li_icon).showImageOnFail(R.drawable.li_icon)
				.cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader.displayImage(activityShow.getProImageUrl(), imageView, options, null);
		textDescription.setText(activityShow.getDescription());
		guaGuaKa.setText(activityShow.getPrizeName());
		GuaGuaKa.mComplete=true;
		
		btnResult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new MyThread().start();
			}
		});
		
	}
	
	private void startActivity(){
		// couponShow is still null when the lookup returned null or no rows, or threw before the
		// assignment.
		if(couponShow==null){
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this, CouponResultShowActivity.class);
//			1，intent这里面保存的是一个Bundle对象，把所需要的数据放入到Bundle
			Bundle bundle=new Bundle();
			bundle.putSerializable("couponShow", couponShow);
//			2.然后把Bundle放入到intent里
			intent.putExtras(bundle);
			startActivity(intent);
			// Closing this screen means that going back from the coupon screen skips it.
			finish();
		}
	}
	
	private class MyThread extends Thread {
		@Override
		public void run() {
			try {
				// The stored user id is parsed as an int; a non-numeric id throws
				// NumberFormatException, which the catch handles by still sending the message, so
				// the toast appears.
				List<CouponShow> resultList = JuanPrizeData
						.getCouponByUserIdAndJuanPrizeId(Integer.parseInt(LoginHelper.getUserId(ActivityYouhuiResultActivity.this)),activityShow.getResultYouhuiJuanPrizeId());
				if(resultList==null||resultList.size()==0){
				}else{
					// Only the first matching coupon is kept; for a list of three, element 0 is
					// used.
					couponShow=resultList.get(0);
				}
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("获得活动的活动券ID时发生异常！");
				e.printStackTrace();
				// couponShow is still null, so startActivity shows the error toast
				handler.sendEmptyMessage(COMPLETED);
			}
		}
	}

}
