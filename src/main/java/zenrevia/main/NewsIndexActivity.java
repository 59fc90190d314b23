/*
 * Main news screen: a category tab strip over a ViewPager with one NewsFragment per area, plus a
 * bottom radio bar that opens other screens and finishes this one. On creation it checks for a new
 * version, at most once per 48 hours, using the time stored in shared preferences. The check runs
 * on CheckVersionThread and posts to handler. Handler stores the check time and offers an update
 * dialog. Accepting the dialog runs DownloadAPKThread, which enqueues the APK with DownloadManager
 * and saves the download id in preferences.
 */
package zenrevia.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import zenrevia.main.yj4.activity.ActivityIndexActivity;
import zenrevia.main.yj4.activity.MeActivity;
import zenrevia.main.yj4.activity.SpeakActivity;
import zenrevia.main.yj4.activity.StoryIndexActivity;
import zenrevia.yj4.bean.VersionInfo;
import zenrevia.yj4.tool.VersionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsIndexActivity extends FragmentActivity {

	private static final String SHAREDPREFERENCES_NAME = "version_references";
	private static final String VERISON_REFRESHTIME = "version_refreshTime";

	private RadioGroup radioGroup;

	/**
	 * These values match the literal case labels 1 and 2 in handler.
	 */
	private int COMPLETED = 1;

	private int COMPLETED_download = 2;

	public static CategoryTabStrip tabs;

	private ViewPager pager;
	private MyPagerAdapter adapter;

	private VersionInfo versionInfo;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				completeUpdateVersionInfo();
			case 2:
				completeDownloadAPK();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使得标题隐藏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 使得状态栏隐藏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_newsindex);

		// 将新闻导航条进行初始化
		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
		pager = (ViewPager) findViewById(R.id.view_pager);
		// Keeps one page on each side alive; views further away are destroyed, which stops their
		// banner thread and reloads them when revisited.
		pager.setOffscreenPageLimit(1);
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		setFooter();

		pager.setAdapter(adapter);
		tabs.setViewPager(pager);

		// Only the check is throttled; the tabs and footer are set up on every creation.
		if (checkTime()) {
			// 1.自动检测版本更新
			autoCheckVersion();
		}
	}

	private boolean checkTime() {
		// When no time is stored, the default is 131112 ms, so the first launch always checks.
		// Later, a check stored at time T allows the next one only after T + 172,800,000 ms.
		Long tLong = new Date().getTime();
		// 如果错过2天，则 多检查一次，只检查一次

		if (tLong - getVersionRefreshTime() > 1000 * 3600 * 48) {
			return true;
		}

		return false;
	}

	private void completeUpdateVersionInfo() {
		// 1.首先更新检查时间
		setVersionRefreshTime(new Date().getTime());

		// The time is saved before this test, so a failed check also waits another 48 hours. If
		// checkUpdate throws, no message is sent and nothing is saved.
		if (versionInfo == null) {
			// 检查请求失败时没有版本信息
			Toast.makeText(this, "检查更新失败，请查看网络", Toast.LENGTH_SHORT).show();
		} else {
			// 说明有更新
			if (versionInfo.isFlag() == true) {

				// The update starts only after the user confirms; "暂不" does nothing and the next
				// offer waits for the 48-hour window.
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("确定要更新吗?")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 更新
										new DownloadAPKThread().start();
									}
								})
						.setNegativeButton("暂不",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										// 暂不更新
									}
								}).show();

			} else {
				Toast.makeText(this, "已经是最新版的了", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Runs after the download request has been enqueued, including when a version result falls
	 * through from case 1.
	 */
	private void completeDownloadAPK() {

	}

	/**
	 * 通过DownloadManager下载安装包。
	 * 
	 * @param versionInfo
	 */
	@SuppressLint("NewApi")
	private void downloadApkByVersionInfo(VersionInfo versionInfo) {
		// Any failure, including a null versionInfo or URL, is caught and printed, so the caller
		// still sends COMPLETED_download.
		try {
			// 1.使用DownloadManager进行下载
			DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			// 设置下载路径
			Uri uri = Uri.parse(versionInfo.getApkDownloadUrl());
			// 创建请求
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// 设置下载后文件存放的位置
			request.setDestinationInExternalPublicDir(
					"download", "Yj4.apk");
			// 设置状态栏信息
			request.setDescription("吃货阳江事更新中");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setTitle("下载");
			request.setMimeType("application/vnd.android.package-archive");
			// 允许媒体扫描，根据下载的文件类型被加入到图库等
			request.allowScanningByMediaScanner();
			// 允许在下载的时候进行显示
			request.setVisibleInDownloadsUi(true);
			// 进行下载，获取下载地址的ID，用于保存。
			long refernece = dManager.enqueue(request);

			// 采用 存放外部，保证 外部广播器，也可以查询到
			SharedPreferences sPreferences = getSharedPreferences(
					"downloadcomplete", Context.MODE_PRIVATE);
			// Saves the enqueue id under "refernece" in the "downloadcomplete" preferences so code
			// that reads that file can match the finished download.
			sPreferences.edit().putLong("refernece", refernece).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动检查版本更新
	 */
	private void autoCheckVersion() {
		new CheckVersionThread().start();
	}

	private class CheckVersionThread extends Thread {
		@Override
		public void run() {
			try {
				// Stores into the shared field that completeUpdateVersionInfo and
				// DownloadAPKThread read later on the main and download threads.
				versionInfo = VersionUtil.checkUpdate(NewsIndexActivity.this);
				Message message = new Message();
				message.what = COMPLETED;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("查检版本更新时，发生异常！");
				e.printStackTrace();
			}
		}
	}

	private class DownloadAPKThread extends Thread {
		@Override
		public void run() {
			try {
				// Uses the versionInfo left by the most recent check.
				downloadApkByVersionInfo(versionInfo);
				// 换为等通知完成，在进行安装。
				Message message = new Message();
				message.what = COMPLETED_download;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("用户进行登录时，发生异常！");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 底部导航栏的功能
	 * 
	 */

	private void setFooter() {
		// Each tab opens its screen and finishes this activity, so returning to news means
		// creating it again.
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 跳转的界面
				switch (checkedId) {
				case R.id.main_tab_yj_activity:
					Intent intent = new Intent(NewsIndexActivity.this,
							ActivityIndexActivity.class);
					startActivity(intent);
					// Removes this activity from the back stack after switching.
					finish();
					break;
				case R.id.main_tab_yj_speak:
					Intent intent2 = new Intent(NewsIndexActivity.this,
							SpeakActivity.class);
					startActivity(intent2);
					finish();
					break;
				case R.id.main_tab_yj_story:
					Intent intent3 = new Intent(NewsIndexActivity.this,
							StoryIndexActivity.class);
					startActivity(intent3);
					finish();
					break;
				case R.id.main_tab_yj_me:
					Intent intent4 = new Intent(NewsIndexActivity.this,
							MeActivity.class);
					startActivity(intent4);
					finish();
					break;
				default:
					// ignore
					break;
				}
			}
		});
	}

	public long getVersionRefreshTime() {
		long l = 0;
		try {
			SharedPreferences preferences = getSharedPreferences(
					SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			// The default is returned when no check time has been saved yet; if reading fails, 0
			// is returned.
			l = preferences.getLong(VERISON_REFRESHTIME, 131112);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	public void setVersionRefreshTime(Long refreshTime) {

		try {
			SharedPreferences preferences = getSharedPreferences(
					SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(VERISON_REFRESHTIME, refreshTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Order defines the area index: tab i creates NewsFragment.newInstance(i), which that
		 * fragment uses as its area id.
		 */
		private final List<String> catalogs = new ArrayList<String>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			catalogs.add(getString(R.string.area_all));
			catalogs.add(getString(R.string.area_jiangcheng));
			catalogs.add(getString(R.string.area_yangxi));
			catalogs.add(getString(R.string.area_yangdong));
			catalogs.add(getString(R.string.area_yangchun));
			catalogs.add(getString(R.string.area_hailing));
			catalogs.add(getString(R.string.area_gaoxin));
			catalogs.add(getString(R.string.area_haibin));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return catalogs.get(position);
		}

		@Override
		public int getCount() {
			return catalogs.size();
		}

		/**
		 * Called only when the FragmentManager has no fragment for this position yet.
		 */
		@Override
		public Fragment getItem(int position) {
			// 根据位置找到对应的信息
			return NewsFragment.newInstance(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Tells the pager to treat every existing page as removed on notifyDataSetChanged, so
			// pages are rebuilt rather than reused.
			return POSITION_NONE;
		}
	}

}
