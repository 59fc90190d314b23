package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.adapter.SpeakGridViewAdapter;
import zenrevia.yj4.data.SpeakData;
import zenrevia.yj4.tool.ImageHelper;
import zenrevia.yj4.tool.ProjectHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class SpeakAddActivity extends Activity {

	private PopupWindow mPopWindow; // 弹出的是popupwindow对象
	private ImageView img_btn_publish;
	private EditText editText;
	private EditText editTitle;
	private Button btn_camera;
	private Button btn_img_select;
	private Button btn_img_area;
	private GridView gridView;
	/**
	 * Created in the publish click and dismissed in doAddResult, so doAddResult must run only
	 * after a publish has started.
	 */
	ProgressDialog dialog = null;
	private static final int REQUEST_CODE_PICK_IMAGE = 4; // 请求码
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 5; // 请求码
	/**
	 * MyThread writes this and doAddResult reads it on the main thread after the COMPLETED
	 * message. It is true only when the server returned a non-empty result and the local save also
	 * returned true.
	 */
	private boolean final_result = false;
	/**
	 * Holds the camera target path across the camera round trip, so onActivityResult can add the
	 * same file once the capture succeeds.
	 */
	private String filePathAndName = "";

	/**
	 * Collects the uploaded image URLs as "url," pieces, and MyThread strips the last comma before
	 * sending.
	 */
	String imagelist = "";

	private ArrayList<String> uriResultList = new ArrayList<String>();
	private static final int COMPLETED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak_add);

		init();
		mybind();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				doAddResult();
				break;
			}
		}
	};

	private void mybind() {

		// 发布
		img_btn_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String editContent = editText.getText().toString();
				// Content is checked before title, so when both are empty only the content message
				// appears.
				if ((editContent != null) && (!editContent.equals(""))) {
					String titleContent = editTitle.getText().toString();

					if ((titleContent != null) && (!titleContent.equals(""))) {
						// Indeterminate and not cancelable, so the post is not sent a second time
						// while the started thread runs to the end.
						dialog = ProgressDialog.show(SpeakAddActivity.this, "",
								"发布中，请稍候…", true, false);

						// 开启线程
						new MyThread().start();
					} else {
						Toast.makeText(SpeakAddActivity.this, "标题不可以为空哟", Toast.LENGTH_SHORT)
								.show();
					}

				} else {

					Toast.makeText(SpeakAddActivity.this, "内容不可以为空哟", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 相机
		btn_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The four-image limit is checked only here, before taking a photo; the selection
				// screen is handed the current list instead.
				if (uriResultList.size() < 4) {
					getImageFromCamera();
				} else {
					Toast.makeText(SpeakAddActivity.this, "最多只能上传四张图片", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		// 选择图片
		btn_img_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SpeakAddActivity.this,
						ImageSelectActivity.class);
				// The whole current list goes to the selection screen, and the list that comes
				// back replaces this one in onActivityResult.
				intent.putStringArrayListExtra("uriResultList", uriResultList);
				startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			}
		});

		btn_img_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showPopupWindow();
			}
		});

	}

	private void showPopupWindow() {
		// 利用layoutInflater获得View
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.popuplayout, null);
		// The true focusable flag lets the popup take focus, so key events such as back reach it.
		mPopWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow的View：
		mPopWindow.setContentView(contentView);
		Button btn1 = (Button) contentView.findViewById(R.id.pop_btn_1);
		Button btn2 = (Button) contentView.findViewById(R.id.pop_btn_2);
		Button btn3 = (Button) contentView.findViewById(R.id.pop_btn_3);
		Button btn4 = (Button) contentView.findViewById(R.id.pop_btn_4);
		Button btn5 = (Button) contentView.findViewById(R.id.pop_btn_5);
		Button btn6 = (Button) contentView.findViewById(R.id.pop_btn_6);
		Button btn7 = (Button) contentView.findViewById(R.id.pop_btn_7);
		Button btn8 = (Button) contentView.findViewById(R.id.pop_btn_8);

		// Each of the eight buttons copies its own label onto the area button and closes the
		// popup. MyThread later sends that label as the area.
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_img_area.setText(btn1.getText());
				if (mPopWindow != null)
					mPopWindow.dismiss();

			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_img_area.setText(btn2.getText());
				if (mPopWindow != null)
					mPopWindow.dismiss();

			}
		});

		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_img_area.setText(btn3.getText());
				if (mPopWindow != null)
					mPopWindow.dismiss();

			}
		});

		btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_img_area.setText(btn4.getText());
				if (mPopWindow != null)
					mPopWindow.dismiss();

			}
		});

		btn5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_img_area.setText(btn5.getText());
				if (mPopWindow != null)
					mPopWindow.dismiss();

			}
		});

		btn6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_img_area.setText(btn6.getText());
				if (mPopWindow != null)
					mPopWindow.dismiss();

			}
		});

		btn7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_img_area.setText(btn7.getText());
				if (mPopWindow != null)
					mPopWindow.dismiss();

			}
		});

		btn8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_img_area.setText(btn8.getText());
				if (mPopWindow != null)
					mPopWindow.dismiss();

			}
		});

		View rootview = LayoutInflater.from(SpeakAddActivity.this).inflate(
				R.layout.speak_add, null);

		// For y, the code takes the area button's top on screen, adds the button's height and
		// subtracts the popup's reported height. For x, it takes the popup's reported width minus
		// the button's width.
		int[] location = new int[2];
		btn_img_area.getLocationOnScreen(location);
		mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
				mPopWindow.getWidth() - btn_img_area.getWidth(), location[1]
						- mPopWindow.getHeight() + btn_img_area.getHeight());

	}

	private void init() {
		img_btn_publish = (ImageView) findViewById(R.id.speak_add_send);
		editText = (EditText) findViewById(R.id.speak_add_edit_content);
		editTitle = (EditText) findViewById(R.id.speak_add_edit_title);

		gridView = (GridView) findViewById(R.id.speak_add_gridview);
		btn_camera = (Button) findViewById(R.id.speak_add_btn_camera);
		btn_img_select = (Button) findViewById(R.id.speak_add_btn_select);

		btn_img_area = (Button) findViewById(R.id.speak_add_btn_area);

	}

	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// The camera is launched only when external storage is mounted, because the photo is
		// written to a file there.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The name is the save directory plus the current time in milliseconds plus ".jpg", so
			// each capture gets a new file. EXTRA_OUTPUT tells the camera to write the full image
			// to that file.
			filePathAndName = ProjectHelper.getYJ4PejectImageSDCardSavePath()
					+ (new Date()).getTime() + ".jpg";
			Uri uri = Uri.fromFile(new File(filePathAndName));
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The pick result is taken whatever the result code is. When no Intent comes back,
		// data.getStringArrayListExtra throws before the assignment, so the catch redraws the grid
		// with the unchanged list.
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {

			try {

				uriResultList = data.getStringArrayListExtra("uriResultList");
				doResult();
			} catch (Exception e) {
				e.printStackTrace();
				doResult();
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA
				&& resultCode == RESULT_OK) {

			// Only a successful capture adds the file; a cancelled capture leaves the list as it
			// was.
			doResult(filePathAndName);
		}
	}

	private void doResult(String path) {
		try {
			uriResultList.add("file:///" + path);
			// A new adapter is built and set on the grid on each change, instead of notifying the
			// old one.
			SpeakGridViewAdapter adapter = new SpeakGridViewAdapter(
					getApplicationContext(), uriResultList);
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doResult() {
		try {
			SpeakGridViewAdapter adapter = new SpeakGridViewAdapter(
					getApplicationContext(), uriResultList);
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 and overwrites any file at spath.
	 * Try-with-resources closes the stream, and failures are only printed.
	 */
	public static void saveImage(Bitmap photo, String spath) {
		try (BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(spath, false))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doAddResult() {
		// Both outcomes finish the activity, so a failed post is not kept for another try.
		dialog.dismiss();
		if (final_result) {

			Toast.makeText(getApplicationContext(), "发布成功，等管理员审核中！",
					Toast.LENGTH_LONG).show();
		} else {

			Toast.makeText(getApplicationContext(), "发布不成功,请查看网络或联系运营人员",
					Toast.LENGTH_LONG).show();
		}
		finish();
	}

	private class MyThread extends Thread {

		@Override
		public void run() {
			try {

				// This runs off the main thread, so the uploads and the save do not block the UI
				// while the dialog is shown.
				SpeakData speakData = new SpeakData(SpeakAddActivity.this.getApplicationContext());

				// 上传图片
				for (int i = 0; i < uriResultList.size(); i++) {

					// 去掉 "file:///" 前缀
					String filePath = uriResultList.get(i).substring(8,
							uriResultList.get(i).length());
					// With inJustDecodeBounds false the pixels are decoded. An inSampleSize above
					// 1 asks the decoder for a reduced image, which is then compressed and
					// Base64-encoded for upload.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 5; // 宽高缩小为原来的五分之一
					Bitmap bitmap = BitmapFactory
							.decodeFile(filePath, options);

					String base64BitmapCode = ImageHelper.bitmapToBase64(ImageHelper
							.compressImage(bitmap));

					String fileUrl = speakData
							.speakUpImageByBase64String(base64BitmapCode);

					// A failed upload returns a null URL and is skipped, so the post still goes
					// out with the images that did upload.
					if (fileUrl != null) {
						imagelist += fileUrl + ",";
					}
				}

				String editContent = editText.getText().toString();

				String title = editTitle.getText().toString();

				String area = btn_img_area.getText().toString();

				// If the area button still shows the select_area_heart text, no area was picked,
				// and the post is filed under the area_all text instead.
				if (area
						.equals(SpeakAddActivity.this
								.getApplicationContext().getResources()
								.getString(R.string.select_area_heart))) {
					area = SpeakAddActivity.this.getApplicationContext()
							.getResources().getString(R.string.area_all);
				}

				// 去掉末尾的逗号
				String result = SpeakData.saveSpeak(imagelist.length() > 0 ? imagelist.substring(0, imagelist.length()-1) : "", editContent,
						area, speakData.getLoginName(), title);

				// Two uploads give imagelist "u1,u2,", which is sent as "u1,u2"; with no uploads
				// it is sent as "". The returned result fills both of the first two arguments of
				// saveIntoDatabases, and a null or empty result skips the local save.
				if ((result != null) && (!result.equals(""))) {
					// 保存到数据库
					final_result = speakData.saveIntoDatabases(result, result,
							editContent, area, speakData.getLoginName(), title);
				} else {
					final_result = false;
				}

				// COMPLETED is sent here and in the catch, so the dialog is dismissed and the
				// activity finishes in both cases.
				Message msg = new Message();
				msg.what = COMPLETED;
				handler.sendMessage(msg);

			} catch (Exception e) {
				System.out.println("发布喇叭内容时发生异常");
				e.printStackTrace();
				handler.sendEmptyMessage(COMPLETED);
			}
		}
	}
}
