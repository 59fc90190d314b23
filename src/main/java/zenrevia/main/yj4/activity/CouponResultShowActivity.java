/*
 * Displays one coupon passed in under the intent key "couponShow", which is how
 * ActivityYouhuiResultActivity sends it. The screen shows the title, a type label, three dates
 * formatted by DateHelper, the prize name, and the erweima image loaded by path from the coupon
 * server. init registers the app with the WeChat SDK and sets up the image loader; it must run
 * before mybind, which uses both. The button builds a share link from the coupon's fields and
 * sends it to a WeChat chat. A false return or an exception shows a failure toast.
 */
package zenrevia.main.yj4.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.BaseActivity;
import zenrevia.main.R;
import zenrevia.yj4.bean.CouponShow;
import zenrevia.yj4.tool.DateHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URLEncoder;

/******************************************************************************
 * 优惠券结果展示Activity
 *****************************************************************************/
public class CouponResultShowActivity extends BaseActivity{
	
	private TextView title;
	
	private TextView type;
	
	private TextView date;
	
	private TextView code;
	
	private TextView prizeName;
	
	private ImageView erweima;
	
	private TextView startTime;
	
	private TextView endTime;
	
	private Button button;
	
	private CouponShow couponShow;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	DisplayImageOptions options;
	
	private IWXAPI wxApi;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_result_show);
		init();
		mybind();
	}
	
	private void init(){
		
		// 微信
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		title=(TextView) findViewById(R.id.coupon_result_show_title);
		type=(TextView) findViewById(R.id.coupon_result_show_type);
		date=(TextView) findViewById(R.id.coupon_result_show_date);
		code=(TextView) findViewById(R.id.coupon_result_show_code);
		prizeName=(TextView) findViewById(R.id.coupon_result_show_prizeName);
		erweima=(ImageView) findViewById(R.id.coupon_result_show_erweima);
		startTime=(TextView) findViewById(R.id.coupon_result_show_start_time);
		endTime=(TextView) findViewById(R.id.coupon_result_show_end_time);
		button=(Button) findViewById(R.id.coupon_result_show_btn_1);
	}
	
	private void mybind(){
		Intent intent = getIntent();
		// The coupon must be present, because every line below dereferences it.
		couponShow = (CouponShow) intent.getSerializableExtra("couponShow");
		title.setText(couponShow.getTitle());
		type.setText(getTypeName(couponShow.getType()));
		// Each date value goes through Long.valueOf and DateHelper.getDateByHaomiao before
		// DateHelper's shared sf formats it.
		date.setText(DateHelper.sf.format(DateHelper.getDateByHaomiao(Long.valueOf(couponShow.getZjiangDate()))));
		// This view shows a fixed label, not a value from the coupon.
		code.setText("兑奖码");
		prizeName.setText(couponShow.getPrizeName());
		startTime.setText(DateHelper.sf.format(DateHelper.getDateByHaomiao(Long.valueOf(couponShow.getDjiangStartDate()))));
		endTime.setText(DateHelper.sf.format(DateHelper.getDateByHaomiao(Long.valueOf(couponShow.getDjiangEndDate()))));
		 options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.li_icon)
         .showImageForEmptyUri(R.drawable.li_icon)
         .showImageOnFail(R.drawable.li_icon)
         .cacheInMemory(true)
         .cacheOnDisk(true)
         .build();
		// getErWeiMa supplies a path appended to the server base. The li_icon drawable shows while
		// loading, for an empty URI and on failure, and results are cached in memory and on disk.
		imageLoader.displayImage("http://coupons.example"+couponShow.getErWeiMa(), erweima, options, null);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!wechatShare(0)) {
					Toast.makeText(CouponResultShowActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Types 1 and 2 have their own labels; any other value, such as 0, 3 or a negative number,
	 * gets the third label.
	 */
	public String getTypeName(int type){
		if(type == 1){
			return "拼人品券";
		}else if(type ==2){
			return "优惠券";
		}else{
			return "免费券";
		}
	}
	
	/**
	 * flag 0 sends to a single chat (WXSceneSession), and any other value posts to the timeline.
	 * The method returns sendReq's result, or false if building or sending the request throws.
	 */
	private boolean wechatShare(int flag) {
		boolean result = false;
		try{
			// 发送对象实例
			WXWebpageObject webpage = new WXWebpageObject();
			// Only the location is URL-encoded as UTF-8, since it may hold characters not allowed
			// in a query; a null location makes encode throw, so the share returns false.
			webpage.webpageUrl = "http://coupons.example/wap/share_to_friend.html" 
					+ "?juanPrizeId=" + couponShow.getJuanPrizeId()
					+ "&djiangStartDate=" + couponShow.getDjiangStartDate()
					+ "&djiangEndDate=" + couponShow.getDjiangEndDate()
					+ "&djiangLocation=" + URLEncoder.encode(couponShow.getDjiangLocation(), "UTF-8");
			// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "快来帮我兑奖吧！";
			msg.description = couponShow.getTitle();
			// The app icon is decoded on each share to serve as the thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			msg.setThumbImage(thumb);
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id, so requests sent in
			// different milliseconds get distinct ids.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

			result = wxApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
