/*
 * Shows a renpin activity passed in the Intent as "ActivityShow", with its title, image and
 * description, and signs the user up when the join button is tapped. The tap starts a MyThread
 * that calls JuanPrizeData.uesrBaoming on a background thread, stores the answer in baomingStatus
 * and posts COMPLETED to handler. On the main thread startActivity then opens
 * ActivityRenpinResultActivity with the same activity on success or shows an error toast, and this
 * screen finishes in both cases.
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
public class ActivityRenpinActivity extends BaseActivity {

	private TextView title;
	private ImageView imageView;
	private TextView textDescription;
	private TextView textRule;
	private Button btnInto;
	
	private ActivityShow activityShow;
	/**
	 * Written by the worker thread and read by startActivity on the main thread; false unless the
	 * sign-up call returned true.
	 */
	private boolean baomingStatus = false;
	
	/**
	 * Message code matching case 1 in handler.
	 */
	private int COMPLETED = 1;
	
	// DisplayImageOptions
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renpin);
		
		// init must come first, since mybind uses the views, activityShow and the configured image
		// loader.
		init();
		mybind();
	}
	
	private void init() {
		// Title
		title = (TextView) findViewById(R.id.activity_renpin_content_title);
		// image
		imageView = (ImageView) findViewById(R.id.activity_renpin_content_image);
		// description
		textDescription = (TextView) findViewById(R.id.activity_renpin_content_description);
		// rule
		textRule = (TextView) findViewById(R.id.activity_renpin_content_rule);
		// 报名按钮
		btnInto = (Button) findViewById(R.id.activity_renpin_content_intotrace);
		
		// 活动对象
		activityShow = (ActivityShow) getIntent().getSerializableExtra("ActivityShow");
		
		// Universal-image-loader 图片加载
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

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
		
		// 报名参加
		btnInto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查看当前用户是否报名，并获得资格券
				MyThread t = new MyThread();
				// Each tap starts a separate worker, so repeated taps send repeated sign-up
				// requests.
				new Thread(t).start();
			}
		});
		
	}
	
	private void startActivity() {
		// Success hands the same ActivityShow on to the result screen.
		if (baomingStatus) {
			Intent intent = new Intent(this, ActivityRenpinResultActivity.class);
			Bundle bundle = new Bundle();
            bundle.putSerializable("ActivityShow", activityShow);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
		} else {
			Toast.makeText(getApplicationContext(), "发生了异常，无发获得奖券！", Toast.LENGTH_SHORT).show();
            // The screen closes on failure as well, after the toast.
            finish();
		}
	}
	
	/**
	 * 查看当前用户是否报名，并获得资格券
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, which created this Handler, so it may touch views and start
		// activities.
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
			// The sign-up result sets baomingStatus. If the call throws or the user id is not
			// numeric, the message still goes with baomingStatus false, so the failure is shown.
			try {
				// 查看当前用户是否已经报名
				baomingStatus = JuanPrizeData.uesrBaoming(activityShow.getId(), 
						activityShow.getRenpinJuanBaseId(), Integer.parseInt(LoginHelper.getUserId(ActivityRenpinActivity.this)),
						LoginHelper.getLoginName(ActivityRenpinActivity.this));
				
				Message message = new Message();
				message.what = COMPLETED;
				handler.sendMessage(message);
				
			} catch (Exception e) {
				System.out.println("获得活动的活动券ID时发生异常！");
				e.printStackTrace();
				handler.sendEmptyMessage(COMPLETED);
			}
		}
	}
	
}
