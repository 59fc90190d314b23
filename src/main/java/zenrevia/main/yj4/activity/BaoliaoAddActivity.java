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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.adapter.SpeakGridViewAdapter;
import zenrevia.yj4.data.BaoliaoData;
import zenrevia.yj4.tool.ImageHelper;
import zenrevia.yj4.tool.ProjectHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * 添加报料
 * 
 */
public class BaoliaoAddActivity extends Activity {

	private static final int COMPLETED = 1;

	private ImageView img_btn_publish;
	ProgressDialog dialog = null;

	/**
	 * Written by the worker before it posts COMPLETED and read by doAddResult on the UI thread; it
	 * stays false if the worker throws, so that path reports failure.
	 */
	private boolean final_result = false;

	/**
	 * Bound to the UI thread's looper because the activity is built there, so doAddResult can
	 * dismiss the dialog and finish the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				doAddResult();
				break;
			default:
				break;
			}
		}
	};

	private EditText editText;
	private GridView gridView;

	private Button btn_camera;
	private Button btn_img_select;

	private static final int REQUEST_CODE_PICK_IMAGE = 4;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 5;

	/**
	 * Path the camera app is told to write to; it is set before the capture starts and read back
	 * in onActivityResult, because the result intent is not used for the path.
	 */
	private String filePathAndName = "";

	private ArrayList<String> uriResultList = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoliao_add);

		init();

		mybind();

	}

	private void mybind() {
		img_btn_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editContent = editText.getText().toString();
				// Only fully empty text is rejected; a tip made only of spaces still goes through.
				if (editContent == null || editContent.equals("")) {
					Toast.makeText(BaoliaoAddActivity.this, "内容不可以为空哟", Toast.LENGTH_SHORT).show();
				} else {
					// Not cancelable, so the tip is not sent a second time while it uploads.
					// doAddResult dismisses it when the upload completes or fails.
					dialog = ProgressDialog.show(BaoliaoAddActivity.this, "", "发布中，请稍候…", true, false);
					new MyThread().start();
				}
			}
		});
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Limit for the camera path: with 0 to 3 entries a capture starts, and with 4 the
				// toast shows instead.
				if (uriResultList.size() < 4) {
					getImageFromCamera();
				} else {
					Toast.makeText(BaoliaoAddActivity.this, "最多只能上传四张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_img_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker receives the current list and returns the full updated list, which
				// replaces ours in onActivityResult.
				Intent intent = new Intent(BaoliaoAddActivity.this, ImageSelectActivity.class);
				intent.putStringArrayListExtra("uriResultList", uriResultList);
				startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			}
		});
	}

	private void init() {
		img_btn_publish = (ImageView) findViewById(R.id.baoliao_add_send);
		editText = (EditText) findViewById(R.id.baoliao_add_edit_content);
		gridView = (GridView) findViewById(R.id.baoliao_add_gridview);
		btn_camera = (Button) findViewById(R.id.baoliao_add_btn_camera);
		btn_img_select = (Button) findViewById(R.id.baoliao_add_btn_select);
	}

	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// The photo is written to external storage, so capture is offered only when that storage
		// is mounted.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The current time in milliseconds becomes the file name, so each capture gets a new
			// file.
			filePathAndName = ProjectHelper.getYJ4PejectImageSDCardSavePath() + new Date().getTime() + ".jpg";
			Uri uri = Uri.fromFile(new File(filePathAndName));
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker's result code is not checked; if no intent comes back, data is null, the call
		// throws, and the catch redraws the grid with the old list.
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			try {
				uriResultList = data.getStringArrayListExtra("uriResultList");
				doResult();
			} catch (Exception e) {
				doResult();
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA && resultCode == RESULT_OK) {
			doResult(filePathAndName);
		}
	}

	private void doResult(String path) {
		try {
			uriResultList.add("file:///" + path);
			// A new adapter is set each time instead of notifying the old one, so the grid redraws
			// from the whole list.
			SpeakGridViewAdapter adapter = new SpeakGridViewAdapter(getApplicationContext(), uriResultList);
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doResult() {
		try {
			SpeakGridViewAdapter adapter = new SpeakGridViewAdapter(getApplicationContext(), uriResultList);
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyThread extends Thread {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				String imagelist = "";
				BaoliaoData baoliaoData = new BaoliaoData(getApplicationContext());
				// Images are decoded, compressed, Base64-encoded and uploaded one at a time; an
				// image whose upload returns null is left out of the URL list rather than failing
				// the tip.
				for (int i = 0; i < uriResultList.size(); i++) {
					// strip the "file:///" prefix
					String filePath = uriResultList.get(i).substring(8, uriResultList.get(i).length());
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					String base64BitmapCode = ImageHelper.bitmapToBase64(ImageHelper.compressImage(bitmap));
					String fileUrl = baoliaoData.baoliaoUpImageByBase64String(base64BitmapCode);
					if (fileUrl != null) {
						imagelist += fileUrl + ",";
					}
				}

				String editContent = editText.getText().toString();
				// Drops the trailing comma: "u1,u2," becomes "u1,u2". With no successful uploads
				// the string stays empty and the tip is saved with no images.
				String images = imagelist.length() > 0 ? imagelist.substring(0, imagelist.length() - 1) : imagelist;
				String result = baoliaoData.saveBaoliao(images, editContent, baoliaoData.getLoginName());
				// A null or empty server reply counts as failure and skips the local save.
				if (result == null || result.equals("")) {
					final_result = false;
				} else {
					// On a non-empty reply, final_result takes whatever the local save returns, so
					// a failed local insert also reports failure.
					final_result = baoliaoData.saveIntoDatabases(result, result, editContent, baoliaoData.getLoginName());
				}
				// Sent on success and on failure; the catch below sends it too if anything above
				// throws.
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

	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any file at spath; try-with-resources
	 * closes the stream even when compress throws, and errors are only printed.
	 */
	public static void saveImage(Bitmap photo, String spath) {
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(spath, false))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doAddResult() {
		// dialog is set by the publish click, the only path that starts the worker, so it exists
		// when this runs.
		dialog.dismiss();
		if (final_result) {
			Toast.makeText(getApplicationContext(), "报料成功！！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), "报料不成功,请查看网络或联系运营人员", Toast.LENGTH_LONG).show();
		}
		// The screen finishes on failure too, so the typed text and the attachments are not kept.
		finish();
	}
}
