/*
 * Shows one free activity (title, image, description) taken from the ActivityShow extra, and
 * claims a prize coupon when the button is pressed. The claim runs on a worker thread: it checks
 * the coupon's time window, and if that passes it requests a prize id for the logged-in user. The
 * thread writes timeValidation and juanPrizeId and stores the id on the shared ActivityShow. It
 * then posts a message whose handler, on the main thread, calls startActivity(). That method opens
 * the result screen or shows a toast.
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
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.data.JuanPrizeData;
import zenrevia.yj4.tool.LoginHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ActivityManfeiActivity extends BaseActivity {
    	/**
    	 * Must stay equal to the case 1 value the handler switches on, or the reply is ignored.
    	 */
    	private int COMPLETED = 1;
    	/**
    	 * Stays 0 until a claim succeeds; startActivity accepts only a positive id.
    	 */
    	private int juanPrizeId = 0;
    	
    	ImageLoader imageLoader = ImageLoader.getInstance();
    	DisplayImageOptions options;
    	
    	/**
    	 * Written by the worker thread and read in startActivity only after the handler message
    	 * arrives.
    	 */
    	private boolean timeValidation = false;
    	
    	private TextView title;
    	private ImageView imageView;
    	private TextView textDescription;
    	private TextView textRule;
    	private Button btnInto;
    	private ActivityShow activityShow;
    	
    	@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(){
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
	        setContentView(R.layout.activity_manfei);
	        
	        init();
	        mybind();
	    }
	    
	    private void init(){
			title = (TextView) findViewById(R.id.activity_manfei_content_title);
			imageView = (ImageView) findViewById(R.id.activity_manfei_content_image);
			textDescription = (TextView) findViewById(R.id.activity_manfei_content_description);
			textRule = (TextView) findViewById(R.id.activity_manfei_content_rule);
			btnInto = (Button) findViewById(R.id.activity_manfei_content_intotrace);
	    	
			// The extra must be present, because mybind dereferences activityShow without a check.
			activityShow = (ActivityShow) getIntent().getSerializableExtra("ActivityShow");
			// ImageLoader is a shared singleton; it must be initialised before displayImage is
			// called in mybind.
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	    }
	    
	    private void mybind(){
	    	title.setText(activityShow.getTitle());
			// One placeholder icon covers loading, an empty URI and failure; images are cached in
			// memory and on disk.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.li_icon).showImageForEmptyUri(R.drawable.li_icon).showImageOnFail(R.drawable.li_icon).cacheInMemory(true).cacheOnDisk(true).build();
			imageLoader.displayImage(activityShow.getProImageUrl(), imageView, options, null);
			textDescription.setText(activityShow.getDescription());
			
			btnInto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new thread per click keeps the network calls off the UI thread.
					MyThread myThread = new MyThread();
					myThread.start();
				}
			});
	    }
	    
	    private class MyThread extends Thread{
	    	@Override
	    	public void run() {
	    		try {
	    			// When the window check is false no claim is made, but the message is still
	    			// sent so startActivity can show the not-yet-time toast.
	    			timeValidation = JuanPrizeData.getTimeValidation(activityShow.getManfeiJuanBaseId());
	    			if(timeValidation){
	    				// The user id is looked up from the login name, and both are sent with the
	    				// free coupon base id.
	    				juanPrizeId = JuanPrizeData.doZjiangJuanPrizeByUasrIdAndJuanBaseId(LoginHelper.getUserIdByUserName(ActivityManfeiActivity.this, LoginHelper.getLoginName(ActivityManfeiActivity.this)), LoginHelper.getLoginName(ActivityManfeiActivity.this), activityShow.getManfeiJuanBaseId());
	    				// ActivityManfeiResultActivity reads this back through
	    				// getResultManfeiJuanPrizeId and skips its own lookup when it is nonzero.
	    				activityShow.setResultManfeiJuanPrizeId(juanPrizeId);
	    			}
	    			Message message = new Message();
	    			message.what = COMPLETED;
	    			handler.sendMessage(message);
				} catch (Exception e) {
					System.out.println("获得活动的活动券ID时发生异常！");
					e.printStackTrace();
					// the time check may be what failed, so the failure is told here, not by startActivity
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ActivityManfeiActivity.this, "发生异常，无法获得奖品ID", Toast.LENGTH_SHORT).show();
						}
					});
				}
	    	}
	    }
	    
	    /**
	     * Three outcomes. A passed check with id 15 opens the result screen with activityShow and
	     * finishes this one. A passed check with id 0 shows the prize-id toast. A failed check
	     * shows the not-yet-time toast.
	     */
	    private void startActivity(){
	    	if(timeValidation == true){
		    	if(juanPrizeId > 0){
		    		Intent intent = new Intent(ActivityManfeiActivity.this, ActivityManfeiResultActivity.class);
			    	Bundle bundle = new Bundle();
			    	bundle.putSerializable("ActivityShow", activityShow);
			    	intent.putExtras(bundle);
			    	startActivity(intent);
			    	finish();
		    	}else{
		    			Toast.makeText(ActivityManfeiActivity.this, "发生异常，无法获得奖品ID", Toast.LENGTH_SHORT).show();
		    	}
	    	}else{
    			Toast.makeText(ActivityManfeiActivity.this, "系统尚未到时间开奖！", Toast.LENGTH_SHORT).show();
    		}
	    }
}
