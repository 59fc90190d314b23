/*
 * Shows the scratch-card result of one activity, which comes in the Intent as "ActivityShow", and
 * seeds the card text and GuaGuaKa's static scratch and share flags from it. Finishing the
 * scratch, tapping share in the popup, or tapping the result button each sets type and starts a
 * MyThread that calls JuanPrizeData on a background thread. The worker then sends what 1, 2 or 3
 * to handler, which runs startActivity, startActivity2 or startActivity3 on the main thread.
 * Sharing first sends a WeChat webpage request and only then updates the server; the result path
 * loads the user's coupon into couponShow and opens CouponResultShowActivity with it.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.BaseActivity;
import zenrevia.main.R;
import zenrevia.main.yj4.view.GuaGuaKa;
import zenrevia.main.yj4.view.GuaGuaKa.OnGuaGuaKaCompleteListener;
import zenrevia.main.yj4.view.GuaGuaKa.OnShareClickListener;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.bean.CouponShow;
import zenrevia.yj4.data.JuanPrizeData;
import zenrevia.yj4.tool.LoginHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.List;

public class ActivityManfeiResultMeActivity extends BaseActivity {

	/**
	 * Created and registered with the app id in init; wechatShare sends through it.
	 */
	private IWXAPI wxApi;
	
	private TextView title;
	private ImageView imageView;
	private TextView textDescription;
	private Button btnResult;
	
	private GuaGuaKa guaGuaKa;
	
	private ActivityShow activityShow; // 活动对象
	private CouponShow couponShow = null; // 优惠券对象
	
	/**
	 * Message codes the worker sends; their values match the case labels 1, 2 and 3 in handler.
	 */
	private int COMPLETED = 1;
	private int COMPLETED_2 = 2;
	private int COMPLETED_3 = 3;
	
	/**
	 * Stays null whenever no popup is showing; the share listener and the close button both rely
	 * on this.
	 */
	private PopupWindow mPopWindow; // 分享弹出框
	
	/**
	 * Each new MyThread copies this value when it is built, so it must be set just before the
	 * thread is made.
	 */
	private int type = 0; // 后台操作类型：1 刮奖，2 分享，3 查看结果
	
	DisplayImageOptions options;
	/**
	 * Process-wide singleton; init configures it before mybind calls displayImage.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manfei_result_me);
		
		// Must run before mybind, which uses the views and the activityShow that init looks up.
		init();
		mybind();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 配置微信
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// The app must be registered before wechatShare can call sendReq.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		// Title
		title = (TextView) findViewById(R.id.activity_manfei_result_me_content_title);
		// image
		imageView = (ImageView) findViewById(R.id.activity_manfei_result_me_content_image);
		// description
		textDescription = (TextView) findViewById(R.id.activity_manfei_result_me_content_description);
		
		// 刮刮卡
		guaGuaKa = (GuaGuaKa) findViewById(R.id.id_guaguaka_manfei);
		
		// 活动对象
		activityShow = (ActivityShow) getIntent().getSerializableExtra("ActivityShow");
		
		// 查看结果
		btnResult = (Button) findViewById(R.id.activity_manfei_result_btn);
		
		// Universal-image-loader 图片加载
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// 结果处理
		if (activityShow.getPrizeName() != null && !activityShow.getPrizeName().equals("")) {
			// A null or empty prize name falls back to the no-prize text, so the card never shows
			// blank.
			guaGuaKa.setText(activityShow.getPrizeName());
		} else {
			guaGuaKa.setText("恭喜您，没中奖");
		}
		
		// 刮奖状态
		if (activityShow.isGuaguaStatus()) {
			// mComplete is static on GuaGuaKa, so it holds across card instances and is reset here
			// from this activity's scratch status each time.
			GuaGuaKa.mComplete = true;
		} else {
			GuaGuaKa.mComplete = false;
		}
		
		// 分享状态
		if (activityShow.isShareStatus()) {
			// shareStatus is static as well, seeded from the activity's share status.
			GuaGuaKa.shareStatus = true;
		} else {
			GuaGuaKa.shareStatus = false;
		}
		
	}
	
	/**
	 * 显示弹出框
	 */
	private void showPopupWindow() {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_alert, null);
		// The last argument makes the popup focusable, so it takes touches and key events while
		// shown.
		mPopWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);
		
		// 取得Popup组件
		TextView pupopContent = (TextView) contentView.findViewById(R.id.popup_alert_content);
		// btn1 starts the share and btn2 only closes the popup.
		Button btn1 = (Button) contentView.findViewById(R.id.popup_alert_btn1);
		Button btn2 = (Button) contentView.findViewById(R.id.popup_alert_btn2);
		
		// 内容
		pupopContent.setText("亲，要分享哟！");
		
		/**
		 * 第一个按钮，进入微信分享界面
		 */
		btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 微信分享，请求未发出时不算分享
				if (!wechatShare(1)) {
					// On a failed send the method returns before any flag or server update.
					Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Marks the card as shared locally before the server update. startActivity2 sets
				// it again and also records it on activityShow; a failed update clears it again.
				GuaGuaKa.shareStatus = true;
				
				/**
				 * 修改服务端分享状态，在Thread里处理
				 */
				type = 2;
				// MyThread takes type when it is made, so type must be set before new MyThread().
				MyThread t = new MyThread();
				// MyThread is itself a Thread but is wrapped in a new Thread here, so only its run
				// method is used.
				new Thread(t).start();
				
			}
		});
		
		/**
		 * 第二个按钮，关闭窗口
		 */
		btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopWindow != null) {
					mPopWindow.dismiss();
					// Clearing the field lets the share listener open the popup again later.
					mPopWindow = null;
				}
			}
		});
		
		// 页面的宽度及 PopupWindow 的长宽
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int h_width = dm.widthPixels;
		// Height is a third of the screen width; on a 1080-pixel-wide screen the popup is 980 by
		// 360 pixels.
		int h_height = h_width / 3;
		mPopWindow.setWidth(h_width - 100);
		mPopWindow.setHeight(h_height);
		
		// rootView是要显示的页面
		View rootview = LayoutInflater.from(this).inflate(R.layout.activity_manfei_result_me, null);
		// Centred on the window's decor view with no offset.
		mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
	}
	
	/**
	 * 绑定
	 */
	private void mybind() {
		// title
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
		
		// description
		textDescription.setText(activityShow.getDescription());
		
		// 点击分享后，弹出对话框
		guaGuaKa.setOnShareClickListener(new OnShareClickListener() {
			@Override
			public void onClick() {
				// Opens only while the activity is not yet shared and no popup is up;
				// startActivity2 sets the share status after a server update succeeds.
				if (!activityShow.isShareStatus() && mPopWindow == null) {
					// 显示弹出框
					showPopupWindow();
				}
			}
		});
		
		// 刮奖完成
		guaGuaKa.setOnGuaGuaKaCompleteListener(new OnGuaGuaKaCompleteListener() {
			@Override
			public void complete() {
				// Type 1 makes the worker record the scratch on the server.
				type = 1;
				MyThread t = new MyThread();
				new Thread(t).start();
			}
		});
		
		// 查看结果
		btnResult.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 3;
				// Here the MyThread is started directly; its run works the same as in the wrapped
				// case.
				new MyThread().start();
			}
		});
		
	}
	
	/**
	 * 微信分享
	 * @param flag 0:分享到聊天界面;其他:分享到朋友圈
	 * @return 请求是否发送成功
	 */
	private boolean wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared page link carries the activity id, the juan base id and the logged-in user
		// id.
		webpage.webpageUrl = "http://share.example/wap/share_show.html?activityId=" + activityShow.getId()
				+ "&juanBaseId=" + activityShow.getManfeiJuanBaseId() + "&userId=" + LoginHelper.getUserId(this);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我在阳江，参加了“" + activityShow.getTitle() + "”，快来看到我中了什么奖";
		msg.description = activityShow.getDescription();
		
		// 缩略图使用应用图标
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		msg.setThumbImage(thumb);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 picks the chat scene and any other value the timeline; the popup passes 1, so it
		// posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		return wxApi.sendReq(req);
	}
	
	/**
	 * 服务端刮奖状态更新完成，无需额外处理
	 */
	private void startActivity() {
		
	}
	
	/**
	 * Runs on the main thread after the server records the share: closes the popup and marks the
	 * activity shared so the share listener stays quiet.
	 */
	private void startActivity2() {
		
		if (mPopWindow != null) {
			mPopWindow.dismiss();
			mPopWindow = null;
		}
		
		activityShow.setShareStatus(true);
		GuaGuaKa.shareStatus = true;
		
		Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 查看优惠券
	 */
	private void startActivity3() {
		// Still null when the lookup returned no coupon or threw before assigning one.
		if (couponShow == null) {
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, CouponResultShowActivity.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("couponShow", couponShow);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing removes this screen, so going back from the coupon page skips it.
			finish();
		}
	}
	
	/**
	 * 后台操作完成后的处理
	 * 1：刮刮卡；2：分享；3：查看优惠券
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Created during construction on the main thread, so these calls run on the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startActivity();
				break;
			case 2:
				startActivity2();
				break;
			case 3:
				startActivity3();
				break;
			}
		}
	};
	
	/**
	 * Background worker for the three server operations; each run performs only the branch for its
	 * own type.
	 */
	private class MyThread extends Thread {
		// read once here, so a later tap that sets type again does not change this run
		private final int type = ActivityManfeiResultMeActivity.this.type;
		
		@Override
		public void run() {
			// On any exception, including a failed request or a user id that is not numeric,
			// couponShow is still null and COMPLETED_3 shows the error toast.
			try {
				
				if (type == 1) {
					JuanPrizeData.updateGuaguaStatus(ActivityManfeiResultMeActivity.this, 
							activityShow.getResultManfeiJuanBaseId());
					Message message = new Message();
					// Sent only after the server call returns without throwing.
					message.what = COMPLETED;
					handler.sendMessage(message);
				}
				
				if (type == 2) {
					// a card without a prize (id 0) gets false here and is still shared
					JuanPrizeData.updateShareStatus(ActivityManfeiResultMeActivity.this, 
							activityShow.getResultManfeiJuanBaseId());
					Message message = new Message();
					message.what = COMPLETED_2;
					handler.sendMessage(message);
				}
				
				// 查看结果(优惠券页面)
				if (type == 3) {
					System.out.println(LoginHelper.getUserId(ActivityManfeiResultMeActivity.this));
					System.out.println(activityShow.getResultManfeiJuanPrizeId());
					// The user id string is parsed to int, so a non-numeric id throws
					// NumberFormatException and lands in the catch.
					List<CouponShow> list = JuanPrizeData.getCouponByUserIdAndJuanPrizeId(
							Integer.parseInt(LoginHelper.getUserId(ActivityManfeiResultMeActivity.this)), 
							activityShow.getResultManfeiJuanPrizeId());
					
					// Only the first coupon is kept; a null or empty list leaves couponShow
					// unchanged.
					if (list != null && list.size() != 0) {
						couponShow = list.get(0);
					}
					Message message = new Message();
					message.what = COMPLETED_3;
					handler.sendMessage(message);
				}
				
			} catch (Exception e) {
				System.out.println("获得活动的活动券ID时发生异常！");
				e.printStackTrace();
				if (type == 2) {
					// 服务端未记下分享，卡片仍需分享
					GuaGuaKa.shareStatus = false;
				}
				// Every failure, whatever its type, is reported through message 3 and so through
				// startActivity3.
				handler.sendEmptyMessage(COMPLETED_3);
			}
		}
	}
	
}
