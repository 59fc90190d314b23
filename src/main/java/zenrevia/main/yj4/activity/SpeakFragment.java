/*
 * Shows one area's list of posts inside the area pager. The area index is stored in the arguments
 * and read again in onCreate. onCreateView inflates the list, shows a progress dialog and starts
 * MyThread, which builds a SpeakAdapter from page pageNumber of that area. The thread then signals
 * the handler, which dismisses the dialog and sets the adapter on the main thread. Pull-to-refresh
 * runs the same load again.
 */
package zenrevia.main.yj4.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.adapter.SpeakAdapter;
import zenrevia.yj4.bean.SpeakShow;
import zenrevia.yj4.data.SpeakData;
import zenrevia.yj4.tool.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class SpeakFragment extends Fragment {

	private static final int COMPLETED = 1;

	private static final String ARG_POSITION = "position"; // 创建碎片的类型标志

	ListView listView;
	RefreshableView refreshableView;

	ProgressDialog dialog = null;

	private int position;

	// 页码
	private int pageNumber = 1;
	
	SpeakAdapter adapter;

	public static Fragment newInstance(int position) {
		SpeakFragment f = new SpeakFragment(); // 新建Fragment

		Bundle b = new Bundle(); // 添加自定义的参数
		b.putInt(ARG_POSITION, position);

		// onCreate sets the field again from the arguments, because the Bundle copy is what
		// survives when the system recreates the fragment with its empty constructor.
		f.position = position;

		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getViewShowByPosition(inflater, position);
	}

	private View getViewShowByPosition(LayoutInflater inflater, int position) {

		View view = inflater.inflate(R.layout.speak_all, null);
		refreshableView = (RefreshableView) view
				.findViewById(R.id.speak_refreshable_view);
		listView = (ListView) view.findViewById(R.id.speak_list_view);

		// This dialog is cancelable, unlike the publish dialog, and the handler dismisses it when
		// the load ends.
		dialog = ProgressDialog.show(getActivity(), "", "下载数据，请稍等 …",
				true, true);

		// 开启线程
		new MyThread().start();

		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() { // 刷新时

				// Already on the refresh thread: load the area's page here.
				new MyThread().run();

				// Calling run() instead of start() means the load finishes before this line, so
				// the refresh indicator stops only after the new adapter exists; the handler then
				// sets it on the list.
				refreshableView.finishRefreshing();
			}
		}, 0);

		return view;
	}

	private List<SpeakShow> getItemsDataByPosition(int position) {
		List<SpeakShow> list = new ArrayList<SpeakShow>();
		
		SpeakData speakData = new SpeakData(getActivity());
		// pageNumber is never changed here, so each load asks for page 1.
		list=speakData.getSpeakDataByPostionAndPageNumber(position, pageNumber);

		return list;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				dialog.dismiss();
				// Each load replaces the previous adapter with a new one.
				listView.setAdapter(adapter);
				break;
			}
		}
	};

	private class MyThread extends Thread {

		@Override
		public void run() {
			try {

				adapter = new SpeakAdapter(getActivity(), getItemsDataByPosition(position), null);

				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("加载小喇叭内容时发生异常");
				e.printStackTrace();
				// COMPLETED is still sent so the dialog closes. The toast is posted after it on
				// the same queue, and adapter keeps whatever it held before.
				handler.sendEmptyMessage(COMPLETED);
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(listView.getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
