/*
 * Shows one area's news tab: a rotating advertisement banner at the top and a paged news list with
 * pull-to-refresh and load-more at the bottom. Three worker threads fetch pages through NewsData
 * into the shared targetDataList and build a new NewsAdapter. Each then posts a code to handler,
 * which installs the adapter on the main thread. The banner reads up to four ads from the local
 * SQLite table and shows only those whose image file exists on disk. A background thread advances
 * the pager every 3 seconds until onDestroyView interrupts it.
 */
package zenrevia.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import zenrevia.main.yj4.activity.ActivityContentShowActivity;
import zenrevia.yj4.adapter.AdvAdapter;
import zenrevia.yj4.adapter.NewsAdapter;
import zenrevia.yj4.bean.AdvertisementShow;
import zenrevia.yj4.bean.NewsShow;
import zenrevia.yj4.data.NewsData;
import zenrevia.yj4.tool.ProjectHelper;
import zenrevia.yj4.tool.RefreshableView;
import zenrevia.yj4.tool.SQLiteHelper;
import zenrevia.yj4.util.DisplayUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsFragment extends Fragment {

	// 页面更新
	private static final int COMPLETED = 100;
	/**
	 * All three codes end in the COMPLETED_Add block, because the earlier cases have no break.
	 */
	private static final int COMPLETED_refresh = 101;
	private static final int COMPLETED_Add = 102;

	private static final String INDEX = "http://news-portal.example/";

	private static final String ARG_POSITION = "position";
	/**
	 * Last page that loaded successfully: 1 after a first load or refresh, raised before a
	 * load-more request and lowered again if that request fails.
	 */
	private int page = 1;
	private static int pagesize = 15;
	/**
	 * Read by the scroll listener to decide between starting AddLoadThread and showing the "no
	 * data" toast.
	 */
	private boolean hasMorePages = true;
	/**
	 * Keeps its previous value when the first-page request returns no list, so hasMorePages then
	 * repeats the last known state.
	 */
	private boolean firstPageFull = true;
	// 正在加载更多时不再开启新的加载
	private volatile boolean isLoading = false;

	private NewsAdapter adapter;

	private SQLiteDatabase db;
	private SQLiteHelper helper;

	ListView listView;

	RefreshableView refreshableView;

	public int position = 0;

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
	 * Cleared while a finger is down or moving on the banner; the rotation thread only advances
	 * while it is true.
	 */
	private boolean isContinue = true;
	// 轮播线程，视图销毁时停止
	private Thread advThread;

	List<View> advPics = new ArrayList<View>();
	ViewGroup group = null;

	List<AdvertisementShow> listShow = new ArrayList<AdvertisementShow>();

	/**
	 * Runs on the main thread and moves the banner to the index the rotation thread sends as
	 * msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	List<NewsShow> targetDataList = new ArrayList<NewsShow>();

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Cases fall through, so every message reattaches the adapter and then may reposition
			// the list.
			switch (message.what) {
			// 页面加载
			case COMPLETED:
				refreshableView.finishRefreshing();
				listView.setAdapter(adapter);
				// 页面刷新
			case COMPLETED_refresh:
				refreshableView.finishRefreshing();
				listView.setAdapter(adapter);
				// 加载更多
			case COMPLETED_Add: {
				refreshableView.finishRefreshing();
				listView.setAdapter(adapter);
				int adapterSize = adapter.items.size();
				// With 15 items or fewer the list is left at the top. With a partial last page,
				// for example 37 items, selection goes to 37 - 7 = 30, the first newly loaded row.
				if (adapterSize > pagesize) {
					if (adapterSize % pagesize == 0) {
						// 始终保持在已经加载列表的前一点
						DisplayMetrics dm = getResources().getDisplayMetrics();
						int h_screen = dm.heightPixels;

						// t is a row count derived from the screen height in dip. For example, a
						// 640 dip screen where the 25 px converts to 8 dip gives t = (640 - 240 -
						// 8) / 65 = 6, and with 30 items the selection becomes 30 - 15 - 6 = 9.
						int t = (DisplayUtil.px2dip(getActivity(), h_screen) - 240 - DisplayUtil.px2dip(
								getActivity(), 25.0F)) / 65;
						listView.setSelection((adapterSize - pagesize - t));
					} else {
						// 如果已经加载的不是整页，那么保持在未加载前的点。
						listView.setSelection((adapterSize - adapterSize % pagesize));
					}
				}
			}
				break;
			}

		}
	};

	/**
	 * Advances the shared index, wrapping past the last dot to 0 (an empty banner always stays at
	 * 0), then blocks the rotation thread for 3 seconds.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			// 轮播到最后一张后回到第一张
			what.set(0);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag swallowed by sleep so the rotation loop sees it and
			// exits.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static NewsFragment newInstance(int sectionNumber) {
		NewsFragment f = new NewsFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, sectionNumber);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Area index supplied by newInstance; it selects both the server area and the banner's
		// area filter.
		position = getArguments().getInt(ARG_POSITION);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getViewShowByPosition(inflater, position);
	}

	/**
	 * 通过位置来对页面进行显示
	 * 
	 * @param inflater
	 * @param position
	 */
	private View getViewShowByPosition(LayoutInflater inflater, int position) {

		// Each call builds fresh views and restarts the banner, so this runs again whenever the
		// pager recreates the view.
		View view = inflater.inflate(R.layout.news_all, null, false);

		// -------------- 图片轮播Start------------------//
		advPager = (ViewPager) view.findViewById(R.id.adv_pager);
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		// -------------- 图片轮播End------------------//

		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);

		listView = (ListView) view.findViewById(R.id.news_list_view);

		// 在创建视图时就进行数据的加载，利用新线程进行数据的加载。

		// 在这里进行图片轮播的动画效果
		completeAdvertisement();

		// 滚动到底部时加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the final row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (hasMorePages == true) {
						if (!isLoading) {
							// Set on the main thread before starting the thread, so a second
							// idle-at-bottom event cannot start a parallel load.
							isLoading = true;
							new AddLoadThread().start();
						}
					} else {
						Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT).show();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});

		// 1.进行页面的刷新
		new MyThread().start();

		// 2.下拉刷新,重新加载
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					// 重新装载相关的头信息
					new MyThreadRefresh().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0);

		return view;
	}

	/**
	 * 点击需要加载某一页的数据
	 * 
	 * @param areaPosition
	 */
	private void getItemsHandDataByPosition(int areaPosition) {
		try {
			// Restarts paging so a later load-more asks for page 2.
			page = 1;
			String area = ProjectHelper.getAreaByPostion(areaPosition);
			// 安卓专用的

			String path = INDEX + "newsAction!getAndroidNewsByArea?targetAreaId=" + areaPosition + "&pagesize="
					+ pagesize + "&page=" + 1;

			NewsData newsData = new NewsData(getActivity());

			Map<String, Object> map = newsData.getHandJSONObject(path, area);

			// A null map or list leaves targetDataList empty.
			List<NewsShow> li = null;
			if (map != null) {
				li = (List<NewsShow>) map.get("newsShowList");
			}

			targetDataList.clear();

			if (li != null) {
				targetDataList.addAll(li);
				if (li.size() < pagesize) {
					firstPageFull = false;
				} else {
					firstPageFull = true;
				}
			}
			// Exceptions are swallowed here, so the calling thread always goes on to build an
			// adapter, possibly over an empty list.
			hasMorePages = firstPageFull;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载更多
	private void getAddItemsHandDataByPosition(int areaPosition) throws Exception {
		// page is incremented before the request and decremented in the catch, so any failure
		// leaves page at the last good value and the same page is requested again next time.
		try {
			// {page,pagesize,targetAreaId}
			page++;
			String area = ProjectHelper.getAreaByPostion(areaPosition);
			String path = INDEX + "newsAction!getAndroidNewsByArea?targetAreaId=" + areaPosition + "&pagesize="
					+ pagesize + "&page=" + page;

			NewsData newsData = new NewsData(getActivity());
			// A null map fails with an exception on the next line, which takes the same rollback
			// path as a page mismatch.
			Map<String, Object> map = newsData.getHandJSONObject(path, area);
			// 服务器出错时 NewsData 给出缓存的第一页，那不是要加载的这一页
			if (!Integer.valueOf(page).equals(map.get("page"))) {
				throw new Exception("第" + page + "页加载失败");
			}
			List<NewsShow> li = (List<NewsShow>) map.get("newsShowList");

			// 在目标list中添加元素
			targetDataList.addAll(li);
			// A short page marks the end of the feed; a full page leaves hasMorePages as it was.
			if (li.size() < pagesize) {
				hasMorePages = false;
			}
		} catch (Exception e) {
			// 加载失败时退回页码，下次重新加载这一页
			page--;
			throw e;
		}
	}

	// 在这里完成图片轮播的工作
	private void completeAdvertisement() {

		// The database and helper are opened per call and closed in the finally below.
		helper = new SQLiteHelper(getActivity());
		db = helper.getWritableDatabase();
		db.beginTransaction();

		Cursor c = null;
		// 清除空间
		if (advPics != null) {
			advPics.clear();
		}
		// Matches ads whose area column contains the decoded area name, newest four by myid.
		try {
			// 按条件进行 模糊查询
			c = db.rawQuery(
					"SELECT * FROM advertisementTable where type=1 and area like '%"
							+ URLDecoder.decode(ProjectHelper.getAreaByPostion(position), "UTF-8")
							+ "%' order by myid desc limit 0,4 ", new String[] {});

			// 将图片加入到展示的列表中
			while (c.moveToNext()) {
				String showUrl = c.getString(c.getColumnIndex("showUrl"));
				String fileSDCardUrl = c.getString(c.getColumnIndex("sdcardUrl"));

				// 1.判断该图片是否在sd卡上
				File file = new File(fileSDCardUrl);
				// 如果存在，则直接进行加载广告
				if (file.exists()) {
					// Rows whose image file is missing get no page and no dot.
					ImageView advPic = new ImageView(getActivity());
					FileInputStream f = new FileInputStream(fileSDCardUrl);
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(f), null, options);
					f.close();
					// The click handler captures showUrl from this row, so each ad opens its own
					// URL.
					advPic.setBackground(new BitmapDrawable(getResources(), bm));

					// ----------------实现图片的跳转--------------------------------------//
					advPic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ActivityContentShowActivity.class);
							// 在这里能直接的选择 跳转的页面
							intent.putExtra("go_url", showUrl);
							getActivity().startActivity(intent);
						}
					});
					advPics.add(advPic);
				}
			}

			// The transaction is ended on both the normal and the exception path before the
			// cursor, database and helper are closed.
			db.endTransaction();

		} catch (Exception e) {
			db.endTransaction();
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		}

		// One dot per loaded ad, with the first one drawn as focused; an empty banner gets an
		// empty array.
		imageViews = new ImageView[advPics.size()];
		// 将点点加入到ViewGroup中
		group.removeAllViews();
		// 加入到 选中 动画中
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
		// Keeps the rotation index and dots in step with manual swipes.
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		advPager.setOnTouchListener(new View.OnTouchListener() {

			// 触碰时
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false lets the pager still receive the touch for swiping.
				return false;
			}
		});

		// 开启轮播图片的功能
		advThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Exits once onDestroyView interrupts the thread; whatOption keeps the flag set if
				// the interrupt lands during sleep.
				while (!Thread.currentThread().isInterrupted()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		});
		advThread.start();

	}

	@Override
	public void onDestroyView() {
		// Each onCreateView starts a new rotation thread, so the one for the view being destroyed
		// is stopped here.
		super.onDestroyView();
		// 停止轮播，再次创建视图时 completeAdvertisement 重新开启
		advThread.interrupt();
	}

	/**
	 * 第一次显示时数据的加载
	 */
	private class MyThread extends Thread {

		public void run() {
			try {
				// 根据位置获取不同区域的数据

				getItemsHandDataByPosition(position);

				// Built off the main thread; handler attaches it to the list.
				adapter = new NewsAdapter(getActivity(), targetDataList, null);

				Message message = new Message();
				message.what = COMPLETED;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("加载图片时发生异常");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 刷新时进行 的页面更新
	 */
	private class MyThreadRefresh extends Thread {

		public void run() {
			try {
				// 根据位置获取不同区域的数据
				getItemsHandDataByPosition(position);
				// Same path as the first load, but resets paging for pull-to-refresh and sends
				// COMPLETED_refresh.
				adapter = new NewsAdapter(getActivity(), targetDataList, null);

				Message message = new Message();
				message.what = COMPLETED_refresh;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("加载图片时发生异常");
				e.printStackTrace();
			}
		}
	}

	private class AddLoadThread extends Thread {

		public void run() {
			try {
				// 根据位置获取不同区域的数据
				getAddItemsHandDataByPosition(position);
				// The new adapter wraps the grown list, so the list shows every page loaded so
				// far.
				adapter = new NewsAdapter(getActivity(), targetDataList, null);
				Message message = new Message();
				message.what = COMPLETED_Add;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("加载图片时发生异常");
				e.printStackTrace();
				// Posted through handler so the Toast is created on the main thread.
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(listView.getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			} finally {
				// Cleared whether or not the page loaded, so the next scroll to the bottom can
				// retry.
				isLoading = false;
			}
		}
	}

	/**
	 * Syncs the rotation index and the dot highlights with the visible banner page.
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 设置原地点动画
			what.getAndSet(position);
			// Stores the new page in what, so auto-rotation continues from here. The loop then
			// focuses the selected dot and blurs all the others.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.banner_dian_focus);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}

		}
	}

}
