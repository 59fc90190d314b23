/*
 * Shows a user's renpin activity result as a GuaGuaKa scratch card and records scratching, sharing
 * and coupon lookup on the server. init reads the ActivityShow extra and seeds the card text and
 * the static GuaGuaKa flags; mybind fills the header and wires three triggers: card completion,
 * the share prompt's WeChat button and the result button. Each trigger sets type and starts a
 * MyThread, which calls JuanPrizeData off the UI thread and posts msg.what 1, 2 or 3. handler then
 * runs the matching startActivity method on the UI thread. init must run before mybind, which
 * reads the views and activityShow that init sets.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.main.yj4.view.GuaGuaKa;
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

public class ActivityRenpinResultMeActivity extends zenrevia.main.BaseActivity {

	private TextView title;
	private ImageView imageView;
	private TextView textDescription;
	private GuaGuaKa guaGuaKa;

	private ActivityShow activityShow;

	private Button btnResult;

	private CouponShow couponShow = null;

	/**
	 * Holds the server's share result written by a type 2 MyThread; startActivity2 copies it into
	 * activityShow.
	 */
	private boolean shareStatus = false;

	private IWXAPI wxApi;
	// 弹出窗口
	private PopupWindow mPopWindow;

	/**
	 * These three values equal the type values and the handler's cases, so each MyThread branch
	 * posts the what of its own type.
	 */
	private int COMPLETED = 1;
	private int COMPLETED_2 = 2;
	private int COMPLETED_3 = 3;
	/**
	 * Picks the branch MyThread runs and matches the msg.what it posts. It is set on the UI thread
	 * right before each thread is made, and each MyThread keeps the value it was made with.
	 */
	private int type = 0;// 1刮完 2分享 3查看奖券
	/**
	 * The library's shared singleton; init configures it with defaults before mybind displays the
	 * product image.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renpin_result_me);
		init();
		mybind();
	}

	private void init() {
		// The handle wechatShare sends through; the app is registered with the same id before any
		// sendReq.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		title = (TextView) this
				.findViewById(R.id.activity_renpin_result_me_content_title);
		imageView = (ImageView) this
				.findViewById(R.id.activity_renpin_result_me_content_image);
		textDescription = (TextView) this
				.findViewById(R.id.activity_renpin_result_me_content_description);
		guaGuaKa = (GuaGuaKa) this.findViewById(R.id.id_guaguaka_renpin);
		activityShow = (ActivityShow) this.getIntent().getSerializableExtra(
				"ActivityShow");
		btnResult = (Button) this.findViewById(R.id.activity_renpin_result_btn);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// A null or empty prize name puts the no-prize text on the card instead.
		if (activityShow.getPrizeName() != null
				&& !activityShow.getPrizeName().equals("")) {
			guaGuaKa.setText(activityShow.getPrizeName());
		} else {
			guaGuaKa.setText("恭喜您，没中奖");
		}
		// The static flag is only ever set to true here, so a false scratch status leaves whatever
		// value it already had.
		if (activityShow.isGuaguaStatus()) {
			GuaGuaKa.mComplete = true;
		}
		// The static share flag is set both ways from the activity's status, so a value left by an
		// earlier card does not carry over.
		if (activityShow.isShareStatus()) {
			GuaGuaKa.shareStatus = true;
		} else {
			GuaGuaKa.shareStatus = false;
		}
	}

	/**
	 * Builds a focusable prompt asking the user to share. btn1 sends a WeChat timeline share (flag
	 * 1) and starts the type 2 update only if the request went out; btn2 just closes it. A
	 * non-null mPopWindow means the prompt is open, and each closing path resets it to null so the
	 * share listener can open it again.
	 */
	private void showPopupWindow() {
		// 利用layoutInflater获得View
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popup_alert, null);
		mPopWindow = new PopupWindow(view,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(view);
		TextView pupopContent = (TextView) view
				.findViewById(R.id.popup_alert_content);// 内容
		Button btn1 = (Button) view.findViewById(R.id.popup_alert_btn1);
		Button btn2 = (Button) view.findViewById(R.id.popup_alert_btn2);
		pupopContent.setText("亲，要分享哟！");
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微信分享，请求未发出时不算分享
				if (!wechatShare(1)) {
					Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The share counts as done once the request is handed over; a failed server
				// update clears it again.
				GuaGuaKa.shareStatus = true;
				type = 2;
				new MyThread().start();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow != null) {
					mPopWindow.dismiss();
					mPopWindow = null;
				}
			}
		});
		// The popup is the screen width less 100 px wide and a third of the screen width tall; for
		// example, 1080 px gives 980 by 360.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int h_width = dm.widthPixels;
		int h_height = h_width / 3;

		mPopWindow.setWidth(h_width - 100);
		mPopWindow.setHeight(h_height);
		// 以当前窗口作为弹出位置的父视图
		View rootview = LayoutInflater.from(ActivityRenpinResultMeActivity.this)
				.inflate(R.layout.activity_manfei_result_me, null);
		// Anchoring at the decor view with CENTER places the prompt in the middle of the whole
		// window.
		mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void mybind() {
		title.setText(activityShow.getTitle());
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.li_icon)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.li_icon)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.li_icon)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.build();
		imageLoader.displayImage(activityShow.getProImageUrl(), imageView, options, null);
		textDescription.setText(activityShow.getDescription());
		// When the server already has the share, the card's flag is set and no prompt appears;
		// otherwise the flag is cleared and the prompt opens unless one is already showing.
		guaGuaKa.setOnShareClickListener(new GuaGuaKa.OnShareClickListener() {
			@Override
			public void onClick() {
				if (activityShow.isShareStatus()) {
					GuaGuaKa.shareStatus = true;
				} else {// 弹出分享提示
					GuaGuaKa.shareStatus = false;
					if (mPopWindow == null) {
						showPopupWindow();
					}
				}
			}
		});
		// Finishing the scratch starts a type 1 run, which records the scratch on the server.
		guaGuaKa.setOnGuaGuaKaCompleteListener(new GuaGuaKa.OnGuaGuaKaCompleteListener() {

			@Override
			public void complete() {
				type = 1;
				new MyThread().start();
			}

		});
		// The result button starts a type 3 run that looks up this user's coupon for the result
		// prize; startActivity3 then opens it or reports an error.
		btnResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 3;
				new MyThread().start();
			}
		});
	}

	/**
	 * Builds a webpage share whose link carries the activity id, juan base id and user id, with
	 * the launcher icon as thumbnail. flag 0 targets a chat session and any other value the
	 * timeline. The result is sendReq's, telling whether the request was handed to WeChat, not
	 * whether the user completed the share.
	 */
	private boolean wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://shop.example/wap/share_show.html?activityId="
				+ activityShow.getId()
				+ "&juanBaseId="
				+ activityShow.getRenpinJuanBaseId()
				+ "&userId="
				+ LoginHelper.getUserId(this);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我在阳江，参加了“" + activityShow.getTitle() + "”，快来看到我中了什么奖";
		msg.description = activityShow.getDescription();
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Using the current time in milliseconds gives each request its own transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		return wxApi.sendReq(req);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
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
			default:
				break;
			}
		}
	};

	private void startActivity() {

	}

	/**
	 * Closes the prompt and copies the server result into activityShow; when that result is true,
	 * later share taps skip the prompt.
	 */
	private void startActivity2() {
		if (mPopWindow != null) {
			mPopWindow.dismiss();
			mPopWindow = null;
		}
		activityShow.setShareStatus(shareStatus);
		GuaGuaKa.shareStatus = true;
		// 提示分享成功
		Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * couponShow stays null when no coupon came back or the thread failed, which gives the error
	 * toast and keeps this screen. Otherwise the coupon goes to CouponResultShowActivity under
	 * "couponShow", and this activity finishes so Back does not return here.
	 */
	private void startActivity3() {
		if (couponShow == null) {
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
		} else {
			// 跳转到奖券详情页面
			Intent intent = new Intent(this, CouponResultShowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("couponShow", couponShow);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Runs the data calls off the UI thread and reports back through handler. On any exception
	 * couponShow is still null, so COMPLETED_3 shows the error toast.
	 */
	private class MyThread extends Thread {
		// read once here, so a later tap that sets type again does not change this run
		private final int type = ActivityRenpinResultMeActivity.this.type;

		@Override
		public void run() {
			try {
				if (type == 1) {
					// A nonzero result prize id updates by result juan base id; failing that, a
					// nonzero baoming id updates the person record. With both zero nothing is
					// sent, but message 1 still goes.
					if (activityShow.getResultRenpinJuanPrizeId() != 0) {
						JuanPrizeData.updateGuaguaStatus(
								ActivityRenpinResultMeActivity.this,
								activityShow.getResultRenpinJuanBaseId());
					} else if (activityShow.getBaomingId() != 0) {
						JuanPrizeData.updatePersonGuaguaStatus(activityShow
								.getBaomingId());
					}
					Message message = new Message();
					message.what = COMPLETED;
					handler.sendMessage(message);
				}
				if (type == 2) {
					// With a prize id, shareStatus takes the server's answer. Without one it is
					// true whether or not a baoming id exists; for example, prize id 0 and baoming
					// id 0 gives true and makes no call.
					if (activityShow.getResultRenpinJuanPrizeId() != 0) {
						shareStatus = JuanPrizeData
								.updateShareStatus(
										ActivityRenpinResultMeActivity.this,
										activityShow.getResultRenpinJuanBaseId());
					} else {
						shareStatus = true;
						if (activityShow.getBaomingId() != 0) {
							JuanPrizeData.updatePersonShareStatus(activityShow
									.getBaomingId());
						}
					}
					Message message2 = new Message();
					message2.what = COMPLETED_2;
					handler.sendMessage(message2);
				}
				if (type == 3) {
					// The user id must parse as an int; otherwise the catch below reports the
					// failure.
					List<CouponShow> couponList = JuanPrizeData
							.getCouponByUserIdAndJuanPrizeId(
									Integer.parseInt(LoginHelper
											.getUserId(ActivityRenpinResultMeActivity.this)),
									activityShow.getResultRenpinJuanPrizeId());
					// Only the first coupon is used; a null or empty list leaves couponShow as it
					// was.
					if (couponList != null && couponList.size() != 0) {
						couponShow = couponList.get(0);
					}
					Message message3 = new Message();
					message3.what = COMPLETED_3;
					handler.sendMessage(message3);
				}
			} catch (Exception e) {
				System.out.println("获得活动的活动券ID时发生异常！");
				e.printStackTrace();
				if (type == 2) {
					// 服务端未记下分享，卡片仍需分享
					GuaGuaKa.shareStatus = false;
				}
				// A failed type 2 run never posts message 2, so the share prompt stays open.
				handler.sendEmptyMessage(COMPLETED_3);
			}
		}
	}
}
