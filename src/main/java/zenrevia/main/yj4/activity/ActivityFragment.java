/*
 * One area page of the activity list: an auto-advancing ad banner with indicator dots sits above a
 * pull-to-refresh list that loads more rows when scrolled to the bottom. Worker threads (MyThread,
 * MyThreadRefresh, AddLoadThread) fetch data into loadList and advList and then post a message.
 * handler applies the result on the main thread, so the lists and views are only touched there.
 * The banner thread moves a shared counter and posts page numbers to viewHandler. isRunning and a
 * check on the current advPager end that thread when the view goes away or is rebuilt.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.adapter.ActivityAdapter;
import zenrevia.yj4.adapter.AdvAdapter;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.bean.AdvertisementShow;
import zenrevia.yj4.data.ActivityData;
import zenrevia.yj4.data.AdvertisementData;
import zenrevia.yj4.tool.RefreshableView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 活动页中一个地区的碎片：顶部广告轮播，下面是可下拉刷新、滚动到底部加载更多的活动列表。
 */
public class ActivityFragment extends Fragment {

	// 页面更新
	private static final int COMPLETED = 100;
	/**
	 * Message codes: COMPLETED after the first load of rows and ads, COMPLETED_refresh after
	 * pull-to-refresh, and COMPLETED_Add after loading another page.
	 */
	private static final int COMPLETED_refresh = 101;
	private static final int COMPLETED_Add = 102;

	private static final String ARG_POSITION = "position";

	// 轮播广告的条数
	private static final int pageSize = 4;

	/**
	 * Set from the fragment arguments in onCreate and passed as the position to every data call.
	 */
	private int position = 0;

	// 当前页码
	private int page = 1;
	// 是否还有下一页
	private boolean addFlag = true;

	ListView listView;
	RefreshableView refreshableView;

	private ActivityAdapter adapter;

	// 列表显示的数据
	List<ActivityShow> targetDataList = new ArrayList<ActivityShow>();
	// 线程中加载到的一页数据
	List<ActivityShow> loadList = null;

	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();

	// ////////////////////////////////////////
	// 图片轮播
	// 装载点图片的容器
	private ImageView[] imageViews = null;
	// 当前创建的指示点
	private ImageView imageView = null;
	// 顶部的，滚动的图片区域
	private ViewPager advPager = null;
	// 表示现在是第几个图片
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Cleared while a finger is down or moving on the banner; the banner thread skips its step
	 * while it is false.
	 */
	private boolean isContinue = true;
	// 页面销毁时结束轮播线程
	private volatile boolean isRunning = true;

	List<View> advPics = new ArrayList<View>();
	ViewGroup group = null;

	List<AdvertisementShow> advList = null;

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the pager is only moved here. The page change then
			// updates the dots through GuidePageChangeListener.
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// 页面加载
			case COMPLETED:
				showFirstPage();
				completeAdvertisement();
				break;
			// 页面刷新
			case COMPLETED_refresh:
				// Hides the refresh header before replacing the rows with the reloaded first page.
				refreshableView.finishRefreshing();
				showFirstPage();
				break;
			// 加载更多
			case COMPLETED_Add:
				if (loadList == null || loadList.size() == 0) {
					// AddLoadThread raised page before fetching, so an empty result takes it back.
					// addFlag false makes later bottom scrolls show the toast instead of fetching.
					// Example: at page 1, a bottom scroll fetches page 2; if that page is empty,
					// page returns to 1 and loading stops until showFirstPage resets the flag.
					page--;
					addFlag = false;
					Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT).show();
				} else {
					targetDataList.addAll(loadList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	public static Fragment newInstance(int position) {
		ActivityFragment f = new ActivityFragment();
		Bundle b = new Bundle();
		// The position travels in the arguments bundle, which the framework keeps when it
		// re-creates the fragment.
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getViewShowByPosition(inflater, position);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the banner thread at its next loop check; a later view creation sets the flag back
		// to true.
		isRunning = false;
	}

	/**
	 * 通过位置来对页面进行显示
	 */
	private View getViewShowByPosition(LayoutInflater inflater, int position) {

		View view = inflater.inflate(R.layout.acitvity_all, null, false);

		// -------------- 图片轮播------------------//
		advPager = (ViewPager) view.findViewById(R.id.acitvity_adv_pager);
		group = (ViewGroup) view.findViewById(R.id.acitvity_viewGroup);

		// Set before any banner thread starts, so a view rebuilt after onDestroyView runs its
		// banner again.
		isRunning = true;

		refreshableView = (RefreshableView) view.findViewById(R.id.acitvity_refreshable_view);
		listView = (ListView) view.findViewById(R.id.acitvity_list_view);

		adapter = new ActivityAdapter(getActivity(), targetDataList, null);
		listView.setAdapter(adapter);

		// 滚动到底部时加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires each time scrolling stops with the last row visible. Every such stop
				// starts another AddLoadThread while addFlag is true.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (addFlag == true) {
						new AddLoadThread().start();
					} else {
						Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT).show();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 1.加载第一页和广告
		new MyThread().start();

		// 2.下拉刷新,重新加载第一页
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					new MyThreadRefresh().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0);

		return view;
	}

	/**
	 * 加载第一页，与SpeakFragment一样不保存刷新时间，每次从网络加载。
	 */
	private List<ActivityShow> getFirstPageByPosition(int position) {
		return new ActivityData(getActivity()).getListByPosionAndPage(position, 1);
	}

	// 显示第一页
	private void showFirstPage() {
		// Resetting page and addFlag lets loading more start over after a refresh. With loadList
		// null, the list is left empty.
		page = 1;
		addFlag = true;
		targetDataList.clear();
		if (loadList != null) {
			targetDataList.addAll(loadList);
		}
		adapter.notifyDataSetChanged();
	}

	// 在这里完成图片轮播的工作
	private void completeAdvertisement() {

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// Rebuilt from advList each time, so a null list gives no pages, no dots and no banner
		// thread.
		advPics.clear();
		if (advList != null) {
			for (final AdvertisementShow advertisementShow : advList) {
				ImageView advPic = new ImageView(getActivity());
				advPic.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(advertisementShow.getLocationUrl(), advPic, options);

				// ----------------实现图片的跳转--------------------------------------//
				advPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ActivityContentShowActivity.class);
						intent.putExtra("go_url", advertisementShow.getShowUrl());
						getActivity().startActivity(intent);
					}
				});
				advPics.add(advPic);
			}
		}

		// One dot per banner page; only the first starts focused, which matches the pager's
		// initial page.
		imageViews = new ImageView[advPics.size()];
		// 将点点加入到ViewGroup中
		group.removeAllViews();
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new FrameLayout.LayoutParams(20, 20));
			imageView.setPadding(5, 5, 5, 5);
			imageViews[i] = imageView;
			if (i == 0) {
				// 选中
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				// 未选中
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			group.addView(imageViews[i]);
		}

		advPager.setAdapter(new AdvAdapter(advPics));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		advPager.setOnTouchListener(new View.OnTouchListener() {

			// 触碰时暂停轮播
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false lets the pager still receive the touch and swipe.
				return false;
			}
		});

		// 开启轮播图片的功能
		if (advPics.size() > 1) {
			// The thread keeps the pager it was started for. Once a new view replaces advPager,
			// the loop ends.
			final ViewPager pager = advPager;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 页面重建后旧的轮播线程随之结束
					while (isRunning && pager == advPager) {
						try {
							// Every 3000 ms, unless a touch has paused it, the counter advances
							// and its value is posted to viewHandler, because the pager must be
							// moved on the main thread.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
						if (isContinue) {
							whatOption();
							viewHandler.sendEmptyMessage(what.get());
						}
					}
				}
			}).start();
		}
	}

	private void whatOption() {
		what.incrementAndGet();
		// Wraps after the last page. Example: with three ads, what goes 0, 1, 2; then 3 exceeds 2
		// and becomes 0.
		if (what.get() > imageViews.length - 1) {
			// 轮播到最后一张后回到第一张
			what.set(0);
		}
	}

	/**
	 * 第一次显示时数据的加载：第一页活动和本地区的广告
	 */
	private class MyThread extends Thread {

		public void run() {
			try {
				loadList = getFirstPageByPosition(position);
				// Rows and ads load in sequence, and the message is only sent if both calls
				// return. An exception therefore leaves the list and the banner empty.
				advList = new AdvertisementData().getAdvertisementListByAreaIdAndType(position, 1, pageSize, 1);

				Message message = new Message();
				message.what = COMPLETED;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("加载活动内容时发生异常");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下拉刷新时重新加载第一页（在刷新线程中运行）
	 */
	private class MyThreadRefresh extends Thread {

		public void run() {
			try {
				// On exception no message is sent, so the handler does not run and the list keeps
				// its current rows.
				loadList = getFirstPageByPosition(position);

				Message message = new Message();
				message.what = COMPLETED_refresh;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("刷新活动内容时发生异常");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载下一页
	 */
	private class AddLoadThread extends Thread {

		public void run() {
			try {
				// page is raised before the fetch; the COMPLETED_Add case undoes this when the
				// page comes back empty.
				page++;
				loadList = new ActivityData(getActivity()).getListByPosionAndPage(position, page);

				Message message = new Message();
				message.what = COMPLETED_Add;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("加载更多活动时发生异常");
				e.printStackTrace();
			}
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Writing the selected page into the counter makes the next automatic step continue from a
		 * page the user swiped to.
		 */
		@Override
		public void onPageSelected(int position) {
			// 设置原地点动画
			what.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				// The selected dot is set on every pass, and only the other dots are cleared.
				imageViews[position].setBackgroundResource(R.drawable.banner_dian_focus);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
		}
	}

}
