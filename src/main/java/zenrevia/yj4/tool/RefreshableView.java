/*
 * Pull-to-refresh container. The constructor inflates a header and inserts it as child 0. The
 * first layout hides the header with a negative topMargin and hooks onTouch onto the ListView at
 * child 1. Touch moves then step a state machine through pull, release and refreshing. A release
 * past the header height runs the listener's onRefresh on a new thread, and finishRefreshing later
 * posts back to the UI thread to store the time per id in SharedPreferences and hide the header.
 */
package zenrevia.yj4.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zenrevia.main.R;

import java.util.Date;

/**
 * 下拉刷新：在布局中包住一个ListView（唯一的子View），列表在顶部时下拉出现下拉头，
 * 拉过下拉头的高度后松开即刷新。onRefresh 在新线程中执行，刷新完成后调用 finishRefreshing。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	// 下拉状态
	private static final int STATUS_PULL_TO_REFRESH = 0;
	// 释放立即刷新状态
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	// 正在刷新状态
	private static final int STATUS_REFRESHING = 2;
	// 刷新完成或未刷新状态
	private static final int STATUS_REFRESH_FINISHED = 3;

	private static final long ONE_MINUTE = 60 * 1000;

	// 存放上次更新时间的SharedPreferences
	private static final String SHAREDPREFERENCES_NAME = "refreshable_view";
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;

	private SharedPreferences preferences;

	private View header;
	private ListView listView;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private TextView updateAt;

	private MarginLayoutParams headerLayoutParams;

	// 下拉头完全隐藏时的topMargin
	private int hideHeaderHeight;

	private int currentStatus = STATUS_REFRESH_FINISHED;

	// 区分不同界面的上次更新时间
	private int mId = -1;

	private float yDown;

	private boolean loadOnce;

	private boolean ableToPull;

	// 判定为拖动前手指可以移动的距离
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(header, 0);
		// mId is still -1 at this point, so the text shown comes from the key "updated_at-1" until
		// setOnRefreshListener supplies the real id.
		refreshUpdatedAtValue();
	}

	/**
	 * 第一次布局时把下拉头移出屏幕，并监听ListView的触摸
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header's height is only known after layout, so it is hidden here and only once; a 60
		// px header gets topMargin -60. The ListView must be the single child in the layout so it
		// lands at index 1 after the header.
		if (changed && !loadOnce) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			listView = (ListView) getChildAt(1);
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This runs for every event, so the pull distance is measured from where the list first
		// reached its top, not only from ACTION_DOWN.
		setIsAbleToPull(event);
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int distance = (int) (event.getRawY() - yDown);
				// 向上滑动且下拉头已隐藏时，交给ListView处理
				if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
					return false;
				}
				// 移动距离太小时还不算下拉，仍是点击
				if (currentStatus == STATUS_REFRESH_FINISHED && distance < touchSlop) {
					return false;
				}
				if (currentStatus != STATUS_REFRESHING) {
					// 下拉距离减半，有拉动的阻力感
					headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
					// 下拉头完全拉出后，松开即刷新
					if (headerLayoutParams.topMargin > 0) {
						currentStatus = STATUS_RELEASE_TO_REFRESH;
					} else {
						currentStatus = STATUS_PULL_TO_REFRESH;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// After the status changes here, it is neither pull nor release, so onTouch
				// returns false. The event, rewritten to ACTION_CANCEL, then goes on to the
				// ListView's own handling.
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					startRefreshing();
					// 下拉结束，ListView 收到的是取消而不是点击
					event.setAction(MotionEvent.ACTION_CANCEL);
				} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
					hideHeader();
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			}
			// Consuming the event only in the two pull states stops the ListView from scrolling
			// while the header is dragged. While refreshing, moves fall through to the list.
			if (currentStatus == STATUS_PULL_TO_REFRESH
					|| currentStatus == STATUS_RELEASE_TO_REFRESH) {
				updateHeaderView();
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册下拉刷新监听，id 用来区分不同界面的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		refreshUpdatedAtValue();
	}

	/**
	 * 刷新完成时调用（可以在任意线程），记录更新时间并隐藏下拉头
	 */
	public void finishRefreshing() {
		// Posting keeps the preference write and the view changes on the UI thread, so onRefresh
		// may call this from its worker thread.
		post(new Runnable() {
			@Override
			public void run() {
				preferences.edit().putLong(UPDATED_AT + mId, new Date().getTime()).commit();
				hideHeader();
			}
		});
	}

	/**
	 * ListView滚动到最顶部时才可以下拉
	 */
	private void setIsAbleToPull(MotionEvent event) {
		View firstChild = listView.getChildAt(0);
		// An empty list counts as at the top. Otherwise the first visible row must be position 0
		// with its top at exactly 0.
		boolean able = firstChild == null
				|| (listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0);
		if (able && !ableToPull) {
			// 从这里开始计算下拉距离
			yDown = event.getRawY();
		}
		ableToPull = able;
	}

	private void startRefreshing() {
		currentStatus = STATUS_REFRESHING;
		headerLayoutParams.topMargin = 0;
		header.setLayoutParams(headerLayoutParams);
		updateHeaderView();
		new Thread() {
			@Override
			public void run() {
				// The listener must be set before any pull is released, since it is called here
				// without a null check.
				mListener.onRefresh();
			}
		}.start();
	}

	private void hideHeader() {
		currentStatus = STATUS_REFRESH_FINISHED;
		headerLayoutParams.topMargin = hideHeaderHeight;
		header.setLayoutParams(headerLayoutParams);
		updateHeaderView();
	}

	private void updateHeaderView() {
		if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				description.setText(R.string.release_to_refresh);
				arrow.setRotation(180);
			} else {
				description.setText(R.string.pull_to_refresh);
				arrow.setRotation(0);
			}
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
		refreshUpdatedAtValue();
	}

	/**
	 * 显示上次更新的时间
	 */
	private void refreshUpdatedAtValue() {
		// A stored value of -1 means never updated. A stored time later than now gives the
		// time-error text, and less than 60 000 ms ago shows the just-now text.
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long timePassed = new Date().getTime() - lastUpdateTime;
		if (lastUpdateTime == -1) {
			updateAt.setText(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			updateAt.setText(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			updateAt.setText(R.string.updated_just_now);
		} else {
			updateAt.setText(getResources().getString(R.string.updated_at,
					DateHelper.sf_not_ss.format(new Date(lastUpdateTime))));
		}
	}

	/**
	 * 下拉刷新的监听器
	 */
	public interface PullToRefreshListener {
		// 刷新时回调，在新线程中执行
		void onRefresh();
	}
}
