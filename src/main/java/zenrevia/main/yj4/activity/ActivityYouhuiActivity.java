/*
 * Shows a youhui activity and its offer list. init finds the views, reads the ActivityShow extra
 * and configures the shared ImageLoader. mybind fills the title, image and description, then
 * starts MyThread. The thread fetches the YouHuiShow items for the youhui juan base id, builds the
 * adapter off the UI thread and posts message 1. handler then runs startActivity on the UI thread
 * to attach the adapter. items and adapter are written by the thread and read only after that
 * message arrives.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenrevia.main.R;
import zenrevia.yj4.adapter.YouhuiAdapter;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.bean.YouHuiShow;
import zenrevia.yj4.data.JuanPrizeData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ActivityYouhuiActivity extends zenrevia.main.BaseActivity {

	private MyListView listView;

	private TextView title;
	private ImageView imageView;
	private TextView textDescription;
	private TextView textRule;
	private RelativeLayout relativeLayout;

	private ActivityShow activityShow;

	private int COMPLETED = 1;
	private YouhuiAdapter adapter;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhui);
		init();
		mybind();
	}

	private void init() {
		listView = (MyListView) this
				.findViewById(R.id.activity_youhui_content_listview);
		title = (TextView) this
				.findViewById(R.id.activity_youhui_content_title);
		imageView = (ImageView) this
				.findViewById(R.id.activity_youhui_content_image);
		textDescription = (TextView) this
				.findViewById(R.id.activity_youhui_content_description);
		textRule = (TextView) this
				.findViewById(R.id.activity_youhui_content_rule);
		relativeLayout = (RelativeLayout) this
				.findViewById(R.id.activity_youhui_content_relativeLayout_1);
		activityShow = (ActivityShow) this.getIntent().getSerializableExtra(
				"ActivityShow");
		// Kept for startActivity, which inflates the condition text after the data arrives.
		inflater = LayoutInflater.from(this);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Written by MyThread before it sends its message, and read by startActivity only once that
	 * message is handled.
	 */
	private LayoutInflater inflater;
	List<YouHuiShow> items;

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
	 * Hands activityShow to the adapter. When the fetch returned no items, the condition text view
	 * is added to the header layout before the adapter is set.
	 */
	private void startActivity() {
		adapter.activityShow = activityShow;
		if (items == null || items.size() == 0) {// 购物满减等条件优惠显示
			View view = inflater.inflate(R.layout.youhui_confirm_text, null);
			TextView txt = (TextView) view
					.findViewById(R.id.youhui_confirm_text_txt);
			txt.setId(0);
			relativeLayout.addView(view);
		}
		// The adapter is set even with zero items, leaving the list empty under the condition
		// text.
		listView.setAdapter(adapter);
	}

	private class MyThread extends Thread {

		@Override
		public void run() {
			try {
				int juanBaseId = activityShow
						.getYouhuiJuanBaseId();
				items = JuanPrizeData
						.getYouHuiByJuanBaseId(juanBaseId);
				adapter = new YouhuiAdapter(ActivityYouhuiActivity.this,
						items, null);
				Message message = new Message();
				message.what = COMPLETED;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("获得活动的活动券ID时发生异常！");
				e.printStackTrace();
			}
		}
	}
}
