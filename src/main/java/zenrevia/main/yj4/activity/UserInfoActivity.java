/*
 * Shows the fixed list of account settings. onCreate finds the list view and starts a worker
 * thread that builds a UserInfoAdapter over seven UserInfoShow rows and posts COMPLETED. The
 * main-thread handler then attaches the adapter in doResult. Each row pairs a display title with
 * an upper-case tag.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import zenrevia.main.R;
import zenrevia.yj4.adapter.UserInfoAdapter;
import zenrevia.yj4.bean.UserInfoShow;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends Activity {
	private ListView listView;
	private UserInfoAdapter adapter;
	private static final int COMPLETED = 1;

	/**
	 * Created on the main thread, so doResult, which touches the ListView, runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				doResult();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		init();
		new MyThread().start();
	}

	/**
	 * 初始化界面控件
	 */
	private void init() {
		listView = (ListView) findViewById(R.id.userinfo_list_view);
	}

	/**
	 * 初始化adapter数据内容
	 */
	private List<UserInfoShow> getUserinfoShow() {
		// The add order below is the on-screen order: user name, password, phone, mail, company
		// name, avatar, exit. Tags are constant keys, and titles are display text.
		List<UserInfoShow> list = new ArrayList<UserInfoShow>();
		UserInfoShow userInfoShow1 = new UserInfoShow();
		userInfoShow1.setTitle("用户名");
		userInfoShow1.setTag("USERNAME");
		UserInfoShow userInfoShow2 = new UserInfoShow();
		userInfoShow2.setTitle("密码");
		userInfoShow2.setTag("PASSWORD");
		UserInfoShow userInfoShow3 = new UserInfoShow();
		userInfoShow3.setTitle("电话");
		userInfoShow3.setTag("PHONE");
		UserInfoShow userInfoShow4 = new UserInfoShow();
		userInfoShow4.setTitle("邮件");
		userInfoShow4.setTag("MAIL");
		UserInfoShow userInfoShow5 = new UserInfoShow();
		userInfoShow5.setTitle("公司名称");
		userInfoShow5.setTag("COMPANYNAME");
		UserInfoShow userInfoShow6 = new UserInfoShow();
		userInfoShow6.setTitle("头像");
		userInfoShow6.setTag("ICON");
		UserInfoShow userInfoShow7 = new UserInfoShow();
		userInfoShow7.setTitle("退出");
		userInfoShow7.setTag("EXIT");
		list.add(userInfoShow1);
		list.add(userInfoShow2);
		list.add(userInfoShow3);
		list.add(userInfoShow4);
		list.add(userInfoShow5);
		list.add(userInfoShow6);
		list.add(userInfoShow7);
		return list;
	}

	/**
	 * Called only from the handler after the worker has assigned adapter, so it is never read
	 * before being set.
	 */
	private void doResult() {
		listView.setAdapter(adapter);
	}

	private class MyThread extends Thread {
		public void run() {
			try {
				adapter = new UserInfoAdapter(UserInfoActivity.this,
						getUserinfoShow(), null);
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("加载用户基本信息列表时，发生异常");
				e.printStackTrace();
			}
		}
	}
}
