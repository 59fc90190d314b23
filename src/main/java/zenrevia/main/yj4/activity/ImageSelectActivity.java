package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.tool.FileHelper;
import zenrevia.yj4.tool.SDCardHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机存储中选择图片。传入并返回uriResultList（"file:///"+路径）。
 */
public class ImageSelectActivity extends Activity {

	private static final int COMPLETED = 1;
	// 最多只能上传四张图片
	private static final int MAX_COUNT = 4;

	private GridView gridView;
	private Button btn_select;
	ProgressDialog dialog = null;

	// 手机上的图片路径
	private List<String> imagePathList = new ArrayList<String>();
	// 已选择的图片
	private ArrayList<String> uriResultList;

	private ImageSelectAdapter adapter;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				// Runs on the main thread after the scan finishes, even if the scan failed, so the
				// dialog always closes. The grid gets its adapter only now, so no tap can reach
				// onItemClick before then.
				dialog.dismiss();
				adapter = new ImageSelectAdapter();
				gridView.setAdapter(adapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select);

		// The caller must pass this list. It is changed in place and returned, so earlier
		// selections come back checked.
		uriResultList = getIntent().getStringArrayListExtra("uriResultList");

		// The image loader is configured here, before any grid cell asks it to display a picture.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.li_icon)
				.showImageOnFail(R.drawable.li_icon)
				.cacheInMemory(true)
				.build();

		gridView = (GridView) findViewById(R.id.image_select_id_gridView);
		btn_select = (Button) findViewById(R.id.image_select_btn_select);

		// 点击图片：选中或取消
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The key is built the same way as in getView, so list membership and checkbox
				// state agree.
				String uri = "file:///" + imagePathList.get(position);
				// At four selected, a new pick is refused with a toast; removing a picked image is
				// always allowed.
				if (uriResultList.contains(uri)) {
					uriResultList.remove(uri);
				} else if (uriResultList.size() >= MAX_COUNT) {
					Toast.makeText(ImageSelectActivity.this, "最多只能上传四张图片", Toast.LENGTH_SHORT).show();
				} else {
					uriResultList.add(uri);
				}
				adapter.notifyDataSetChanged();
			}
		});

		// 确定：返回选择的图片
		btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("uriResultList", uriResultList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// The dialog is indeterminate and cancelable, so the user can dismiss it before the scan
		// ends.
		dialog = ProgressDialog.show(this, "", "正在读取图片，请稍等 …", true, true);
		new MyThread().start();
	}

	/**
	 * 在线程中查找SD卡上的全部图片
	 */
	private class MyThread extends Thread {

		@Override
		public void run() {
			try {
				List<File> files = FileHelper.getAllFileByPath(SDCardHelper.SDPATH);
				if (files != null) {
					for (File file : files) {
						// Lower-casing makes the extension test ignore case, so IMG.JPG is kept.
						String name = file.getName().toLowerCase();
						if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
							imagePathList.add(file.getPath());
						}
					}
				}
			} catch (Exception e) {
				System.out.println("读取图片列表时发生异常");
				e.printStackTrace();
			}

			// The message goes out after the try block, so it is sent whether or not the scan
			// threw.
			Message msg = new Message();
			msg.what = COMPLETED;
			handler.sendMessage(msg);
		}
	}

	private class ImageSelectAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(ImageSelectActivity.this);

		@Override
		public int getCount() {
			return imagePathList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Rows are inflated once and then recycled through the ViewHolder tag.
				convertView = inflater.inflate(R.layout.grid_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.id_item_image);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.id_item_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String uri = "file:///" + imagePathList.get(position);
			imageLoader.displayImage(uri, holder.imageView, options);
			// The checkbox only reflects membership in uriResultList; taps are handled by the
			// grid's item listener.
			holder.checkBox.setChecked(uriResultList.contains(uri));
			return convertView;
		}
	}

	private static class ViewHolder {
		private ImageView imageView;
		private CheckBox checkBox;
	}
}
