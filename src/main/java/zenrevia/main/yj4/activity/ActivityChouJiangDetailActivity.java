/*
 * Shows a draw activity's poster, title and description and routes a logged-in user to the entry
 * or result screen of one of three draw types. init reads the ActivityShow extra and marks buttons
 * whose base id is nonzero, and mybind fills the views and wires the three buttons. A tap stores
 * the type and starts MyThread, which queries the user's prize id, baoming id and status for that
 * type, writes them into this activity's fields and into activityShow, and posts message 1, 2 or
 * 3. handler then calls the matching startActivity method on the main thread, which picks the next
 * screen or a toast from those fields.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * [抽奖活动的详情页面]
 * @类名: ActivityChouJiangDetailActivity.java
 */
public class ActivityChouJiangDetailActivity extends zenrevia.main.BaseActivity {

	private ImageView imageView;
	private TextView title, textDescription;
	private Button btnRenPinInto;
	private Button btnYouhuiInto;
	private Button btnManfeiInto;
	
	/**
	 * Written by MyThread from the base id of the type being checked; in the renpin branch a value
	 * of 0 skips the result-status query.
	 */
	private int juanBaseId;
	/**
	 * Set only by a renpin check whose prize id is 0, and kept between taps, so a nonzero value
	 * from an earlier check still sends later renpin taps to the result screen.
	 */
	private int baomingId;
	private String prizeName;
	
	private ActivityShow activityShow;
	// ImageLoader
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	private int COMPLETED_1 = 1;
	private int COMPLETED_2 = 2;
	private int COMPLETED_3 = 3;
	
	/**
	 * Prize ids returned by checkUserByBaseJuanId for each type, 0 meaning none; each is
	 * overwritten only by a check of its own type and read by the matching startActivity method.
	 */
	private int flag_renpin = 0;
	private int flag_youhui = 0;
	private int flag_manfei = 0;
	
	/**
	 * Each button sets this on the main thread just before making MyThread, which keeps the value
	 * it was made with to pick its branch.
	 */
	private int type = 0;		//表示是哪种类型的抽奖
	//是否允许报名
	private boolean allowBaoming = false;
	
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * handleMessage and the startActivity methods it calls run there and may touch views and start
	 * screens; cases 1 to 3 follow COMPLETED_1 to COMPLETED_3.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startActivityRenpin();
				break;
			case 2:
				startActivityYouhui();
				break;
			case 3:
				startActivityManfei();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choujiang_detail);
		
		init();
		mybind();
		
	}

	/**
	 * 初始化控件、变量等
	 */
	private void init() {
		title = (TextView) findViewById(R.id.activity_choujiang_content_title);	//抽奖的标题栏
		imageView = (ImageView) findViewById(R.id.activity_choujiang_content_image);	//抽奖的海报
		textDescription = (TextView) findViewById(R.id.activity_choujiang_content_description);
		
		btnRenPinInto = (Button) findViewById(R.id.btn_renpin_into);
		btnYouhuiInto = (Button) findViewById(R.id.btn_youhui_into);
		btnManfeiInto = (Button) findViewById(R.id.btn_manfei_into);
		
		activityShow = (ActivityShow) (getIntent()
				.getSerializableExtra("ActivityShow"));

		// A nonzero base id, filled in by ActivityChouJiangDetail2Activity, switches the button to
		// its second image; with 0 the button keeps the background it already has.
		if(activityShow.getRenpinJuanBaseId() != 0){
			btnRenPinInto.setBackgroundResource(R.drawable.jiang_b_1_1);
		}
		if(activityShow.getYouhuiJuanBaseId() != 0){
			btnYouhuiInto.setBackgroundResource(R.drawable.jiang_b_2_1);
		}
		if(activityShow.getManfeiJuanBaseId() != 0){
			btnManfeiInto.setBackgroundResource(R.drawable.jiang_b_3_1);
		}
	}

	/**
	 * 为控件绑定事件监听器
	 */
	private void mybind() {
		//绑定事件按钮
		title.setText(activityShow.getTitle());

		// The same placeholder shows while loading, for an empty URI and on failure; memory and
		// disk caching let a repeat visit reuse the downloaded poster.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.li_icon) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.li_icon) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.li_icon) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 构建完成

		imageLoader.displayImage(activityShow.getProImageUrl(), imageView,
				options, null);

		textDescription.setText(activityShow.getDescription());

		btnRenPinInto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked on every tap; only a logged-in user sets type and starts a
				// query, otherwise a dialog offers the login screen and its negative button only
				// closes it.
				if (LoginHelper
						.checkClientUserIsLogin(ActivityChouJiangDetailActivity.this)) {
					// type must be set before new MyThread(), because the thread copies it when it
					// is constructed.
					type = 1;
					new MyThread().start();
				} else {
					new AlertDialog.Builder(ActivityChouJiangDetailActivity.this)
							.setTitle("提示").setMessage("您还没登录！")
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("登录", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							//跳转到登录页面
							Intent intent = new Intent(
									ActivityChouJiangDetailActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton("暂不", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}
		});
		
		btnYouhuiInto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginHelper
						.checkClientUserIsLogin(ActivityChouJiangDetailActivity.this)) {
					type = 2;
					new MyThread().start();
				} else {
					new AlertDialog.Builder(ActivityChouJiangDetailActivity.this)
							.setTitle("提示").setMessage("您还没登录！")
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("登录", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							//跳转到登录页面
							Intent intent = new Intent(
									ActivityChouJiangDetailActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton("暂不", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}
		});
		
		btnManfeiInto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginHelper
						.checkClientUserIsLogin(ActivityChouJiangDetailActivity.this)) {
					type = 3;
					new MyThread().start();
				} else {
					new AlertDialog.Builder(ActivityChouJiangDetailActivity.this)
							.setTitle("提示").setMessage("您还没登录！")
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("登录", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							//跳转到登录页面
							Intent intent = new Intent(
									ActivityChouJiangDetailActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton("暂不", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}
		});
	}

	/**
	 * 跳转到拼人品活动
	 */
	private void startActivityRenpin() {
		// Tested in order: a prize id, then a baoming id, then a missing renpin base id, then
		// allowBaoming. For example prize id 0, baomingId 0, base id 5 and a result status of true
		// leave allowBaoming false and show the last toast.
		if (flag_renpin != 0) {
			Intent intent = new Intent(ActivityChouJiangDetailActivity.this,
					ActivityRenpinResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ActivityShow", activityShow);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(baomingId!=0){//表明已经报名
			Intent intent = new Intent(ActivityChouJiangDetailActivity.this,
					ActivityRenpinResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ActivityShow", activityShow);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(activityShow.getRenpinJuanBaseId() == 0) {//没有拼人品活动
			Toast.makeText(ActivityChouJiangDetailActivity.this, "没有有效的拼人品活动", Toast.LENGTH_SHORT).show();
		} else if(allowBaoming){
			Intent intent = new Intent(ActivityChouJiangDetailActivity.this,
					ActivityRenpinActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ActivityShow", activityShow);
			intent.putExtras(bundle);
			startActivity(intent);
		} else{
			Toast.makeText(ActivityChouJiangDetailActivity.this, "不允许报名了！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 跳转到优惠活动
	 */
	private void startActivityYouhui() {
		// There is no baoming step here: a prize id opens the result screen, a base id of 0 shows
		// a toast, and any other base id opens ActivityYouhuiActivity.
		if (flag_youhui != 0) {
			Intent intent = new Intent(ActivityChouJiangDetailActivity.this,
					ActivityYouhuiResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ActivityShow", activityShow);

			intent.putExtras(bundle);
			startActivity(intent);
		} else if(activityShow.getYouhuiJuanBaseId() == 0) {//没有优惠活动
			Toast.makeText(ActivityChouJiangDetailActivity.this, "没有有效的优惠活动", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(ActivityChouJiangDetailActivity.this,
					ActivityYouhuiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ActivityShow", activityShow);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * 跳转到免费活动
	 */
	private void startActivityManfei() {
		// Same order as the youhui case, using the manfei result and entry screens.
		if (flag_manfei != 0) {
			Intent intent = new Intent(ActivityChouJiangDetailActivity.this,
					ActivityManfeiResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ActivityShow", activityShow);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(activityShow.getManfeiJuanBaseId() == 0) {//没有免费活动
			Toast.makeText(ActivityChouJiangDetailActivity.this, "没有开设免费活动", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(ActivityChouJiangDetailActivity.this,
					ActivityManfeiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ActivityShow", activityShow);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	
	/**
	 * [查询用户在该活动中的抽奖状态，结果交给Handler处理]
	 */
	private class MyThread extends Thread {
		// read once here, so a tap on another button does not change this run
		private final int type = ActivityChouJiangDetailActivity.this.type;

		public void run() {// 也分为拼人品、优惠和免费
			try {
					// what stays 0 unless type is 1, 2 or 3, and handleMessage ignores 0.
					Message message = new Message();
					if (type == 1) {
						//拼人品类型
						flag_renpin = JuanPrizeData.checkUserByBaseJuanId(
								ActivityChouJiangDetailActivity.this,
								LoginHelper.getUserIdByUserName(ActivityChouJiangDetailActivity.this,
												LoginHelper.getLoginName(ActivityChouJiangDetailActivity.this)),
								activityShow.getId(),1);
						juanBaseId = activityShow.getRenpinJuanBaseId();
						//flag有数字的情况
						if (flag_renpin != 0) {
							activityShow.setShareStatus(JuanPrizeData.checkShareStatus(ActivityChouJiangDetailActivity.this, flag_renpin));
							activityShow.setGuaguaStatus(JuanPrizeData.checkGuaguaStatus(ActivityChouJiangDetailActivity.this, flag_renpin));
							prizeName = JuanPrizeData.getPrizeNameByJuanPrizeId(flag_renpin);
							activityShow.setResultRenpinJuanPrizeId(flag_renpin);
							// The renpin base id on activityShow is replaced by the one belonging
							// to the found prize rather than kept as read into juanBaseId.
							activityShow.setRenpinJuanBaseId(JuanPrizeData.getJuanBaseIdByJuanPrizeId(flag_renpin));
							activityShow.setPrizeName(prizeName);
						} else {//查有没有报名
							baomingId = JuanPrizeData.checkBaomingStatus(
									Integer.parseInt(LoginHelper.getUserId(ActivityChouJiangDetailActivity.this)),
									activityShow.getId(),1);
							// A baoming id with no prize id is shown as a finished draw without a
							// win: share and guagua statuses are cleared and a no-win prize name
							// is set.
							if(baomingId != 0){
								activityShow.setBaomingId(baomingId);
								activityShow.setShareStatus(false);
								activityShow.setGuaguaStatus(false);
								activityShow.setPrizeName("恭喜您，没中奖");
							} else if(juanBaseId != 0) {
								// A true result blocks baoming and false allows it.
								if(JuanPrizeData.checkRenpinResultStatus(juanBaseId)){
									allowBaoming = false;
								} else{
									allowBaoming = true;
								}
							}
						}
						message.what = COMPLETED_1;
					}
					if (type == 2) {
						//优惠活动
						// 先判断用户是否领取过这个优惠券
						flag_youhui = JuanPrizeData.checkUserByBaseJuanId(
								ActivityChouJiangDetailActivity.this,
								LoginHelper.getUserIdByUserName(ActivityChouJiangDetailActivity.this,
												LoginHelper.getLoginName(ActivityChouJiangDetailActivity.this)),
										activityShow.getId(),2);juanBaseId = activityShow.getYouhuiJuanBaseId();
						if (flag_youhui != 0) {
							activityShow.setShareStatus(JuanPrizeData.checkShareStatus(ActivityChouJiangDetailActivity.this, flag_youhui));
							activityShow.setGuaguaStatus(JuanPrizeData.checkGuaguaStatus(ActivityChouJiangDetailActivity.this, flag_youhui));
							prizeName = JuanPrizeData.getPrizeNameByJuanPrizeId(flag_youhui);
							// Writes back the base id read just above, so the youhui base id is
							// unchanged; the found prize id and its name are what this branch
							// adds.
							activityShow.setYouhuiJuanBaseId(juanBaseId);
							activityShow.setResultYouhuiJuanPrizeId(flag_youhui);
							activityShow.setPrizeName(prizeName);
						}
						message.what = COMPLETED_2;
					}
					if (type == 3) {
						//免费活动
						flag_manfei = JuanPrizeData.checkUserByBaseJuanId(
								ActivityChouJiangDetailActivity.this,
								LoginHelper.getUserIdByUserName(ActivityChouJiangDetailActivity.this,
												LoginHelper.getLoginName(ActivityChouJiangDetailActivity.this)),
										activityShow.getId(),3);
						juanBaseId = activityShow.getManfeiJuanBaseId();
						if (flag_manfei != 0) {
							activityShow.setShareStatus(JuanPrizeData.checkShareStatus(ActivityChouJiangDetailActivity.this, flag_manfei));
							activityShow.setGuaguaStatus(JuanPrizeData.checkGuaguaStatus(ActivityChouJiangDetailActivity.this, flag_manfei));
							prizeName = JuanPrizeData.getPrizeNameByJuanPrizeId(flag_manfei);
							activityShow.setManfeiJuanBaseId(juanBaseId);
							activityShow.setResultManfeiJuanPrizeId(flag_manfei);
							activityShow.setPrizeName(prizeName);
						}
						message.what = COMPLETED_3;
					}
					// The handler reads the fields set above only after this message arrives, so
					// every write in this run happens before the main thread uses them.
					handler.sendMessage(message);
				} catch (Exception e) {
					// On any exception no message is sent; the click shows the failure only.
					System.out.println("获得活动的活动券ID时发生异常！");
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ActivityChouJiangDetailActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
						}
					});
				}
		}	
	}
}
