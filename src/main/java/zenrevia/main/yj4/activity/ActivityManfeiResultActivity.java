/*
 * Shows the activity details again and offers two buttons: the user's own result and everyone's
 * results. The own-result button starts a worker that resolves the prize id. It uses the id stored
 * by the claim screen, else queries by user and coupon base, else sets flag when a renpin base id
 * exists. For a nonzero id it also fetches scratch status, share status and prize name. The
 * main-thread handler then shows a toast or copies the results onto ActivityShow and opens
 * ActivityManfeiResultMeActivity. The all-results button opens the web page screen directly.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.data.JuanPrizeData;
import zenrevia.yj4.tool.LoginHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ActivityManfeiResultActivity extends Activity {
    	private int COMPLETED = 1;
    	/**
    	 * 0 means no prize and leads to the no-prize text and false statuses.
    	 */
    	private int juanPrizeId;
    	/**
    	 * Only ever set to true, never reset, so once set every later click on the own-result
    	 * button ends in the toast.
    	 */
    	private boolean flag = false;
    	ImageLoader imageLoader = ImageLoader.getInstance();
    	DisplayImageOptions options;
    	
    	/**
    	 * These three are filled by the worker thread and read in startActivity after the handler
    	 * message.
    	 */
    	private boolean guaguaStatus;
    	private boolean shareStatus;
    	private String prizeName;
    	
    	private TextView title;
    	private ImageView imageView;
    	private TextView textDescription;
    	private Button btnMe;			// 我的中奖记录
    	private Button btnAll;			// 全部中奖记录
    	private ActivityShow activityShow;
    	
    	@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(){
    		// Runs on the main thread, where navigation and toasts are allowed.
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
	        setContentView(R.layout.activity_manfei_result);
	        
	        init();
	        mybind();
	    }
	    
	    private void init(){
			title = (TextView) findViewById(R.id.activity_manfei_result_content_title);
			imageView = (ImageView) findViewById(R.id.activity_manfei_result_content_image);
			textDescription = (TextView) findViewById(R.id.activity_manfei_result_content_description);

			activityShow = (ActivityShow) getIntent().getSerializableExtra("ActivityShow");
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			
			btnMe = (Button) findViewById(R.id.activity_manfei_result_content_btn_me);
			btnAll = (Button) findViewById(R.id.activity_manfei_result_content_btn_all);
	    }
	    
	    private void mybind(){
	    	title.setText(activityShow.getTitle());
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.li_icon).showImageForEmptyUri(R.drawable.li_icon).showImageOnFail(R.drawable.li_icon).cacheInMemory(true).cacheOnDisk(true).build();
			imageLoader.displayImage(activityShow.getProImageUrl(), imageView, options, null);
			textDescription.setText(activityShow.getDescription());
			
			btnMe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyThread myThread = new MyThread();
					myThread.start();
				}
			});
			
			btnAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This screen is not finished here, so going back returns to it.
					Intent intent = new Intent(ActivityManfeiResultActivity.this, ActivityManfeiResultAllActivity.class);
			    	Bundle bundle = new Bundle();
			    	bundle.putSerializable("ActivityShow", activityShow);
			    	intent.putExtras(bundle);
			    	startActivity(intent);
				}
			});
	    }
	    
	    private class MyThread extends Thread{
	    	@Override
	    	public void run() {
	    		try {
	    			// Order of choice: a stored id of 12 is used as is; a stored 0 with renpin
	    			// base 0 queries the server; a stored 0 with a nonzero renpin base sets flag.
	    			if(activityShow.getResultManfeiJuanPrizeId() == 0){
	    				if(activityShow.getResultRenpinJuanBaseId() == 0){
	    					// parseInt throws on a non-numeric user ID. The catch below then shows
	    					// the failure.
	    					juanPrizeId = JuanPrizeData.getJuanPrizeIdByUserIdAndActivityIdAndType(ActivityManfeiResultActivity.this, Integer.parseInt(LoginHelper.getUserId(ActivityManfeiResultActivity.this)), activityShow.getManfeiJuanBaseId());
	    				}else{
	    					flag = true;
	    				}	
	    			}else{
	    				juanPrizeId = activityShow.getResultManfeiJuanPrizeId();
	    			}

	    			// When flag is set the status fields keep their earlier values, and
	    			// startActivity only shows a toast.
	    			if(flag != true){
	    				if(juanPrizeId == 0){
		    				guaguaStatus = false;
		    				shareStatus = false;
		    				prizeName = "恭喜你，没中奖！";
		    			}else{
		    				// A nonzero id triggers three separate lookups: scratch status, share
		    				// status and prize name.
		    				guaguaStatus = JuanPrizeData.checkGuaguaStatus(ActivityManfeiResultActivity.this, juanPrizeId);
		    				shareStatus = JuanPrizeData.checkShareStatus(ActivityManfeiResultActivity.this, juanPrizeId);
		    				prizeName = JuanPrizeData.getPrizeNameByJuanPrizeId(juanPrizeId);
		    			}
	    			}
	    			
	    			Message message = new Message();
	    			message.what = COMPLETED;
	    			handler.sendMessage(message);
				} catch (Exception e) {
					System.out.println("获得活动的活动券ID时发生异常！");
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ActivityManfeiResultActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
						}
					});
				}
	    	}
	    }
	    
	    private void startActivity(){
	    	if(flag){
	    		Toast.makeText(ActivityManfeiResultActivity.this, "没有有效的免费活动！", Toast.LENGTH_SHORT).show();
	    	}else{
	    		Intent intent = new Intent(ActivityManfeiResultActivity.this, ActivityManfeiResultMeActivity.class);
	    		Bundle bundle = new Bundle();
	    		// The resolved id, both statuses and the prize name are written onto the shared
	    		// ActivityShow before it is put into the extra for the next screen.
	    		activityShow.setResultManfeiJuanBaseId(juanPrizeId);
	    		activityShow.setGuaguaStatus(guaguaStatus);
	    		activityShow.setShareStatus(shareStatus);
	    		activityShow.setPrizeName(prizeName);
	    		bundle.putSerializable("ActivityShow", activityShow);
	    		intent.putExtras(bundle);
	    		startActivity(intent);
	    		finish();
	    	}
	    }

}
