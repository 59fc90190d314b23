/*
 * Changes the user's icon from a new camera photo. The button launches the camera with an output
 * file named by the current time in milliseconds. When the camera returns RESULT_OK, a progress
 * dialog shows and MyThread decodes, compresses, base64-encodes and uploads the photo. Its
 * COMPLETED message brings doUpdateResult onto the main thread, which stores the returned path on
 * success.
 */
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
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.data.SpeakData;
import zenrevia.yj4.tool.ImageHelper;
import zenrevia.yj4.tool.LoginHelper;
import zenrevia.yj4.tool.ProjectHelper;

import java.io.File;
import java.util.Date;

/**
 * 修改头像：拍照后压缩上传，成功后保存服务器返回的图片路径。
 */
public class UpdateIconActivity extends Activity {

	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 5; // 请求码
	private static final int COMPLETED = 1;

	private Button btn_camera;
	ProgressDialog dialog = null;
	private String filePathAndName = "";

	// 上传返回的图片路径
	private String returnResult = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				doUpdateResult();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_icon);

		btn_camera = (Button) findViewById(R.id.update_icon_btn_camera);
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromCamera();
			}
		});
	}

	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage, no file path is made and the camera is not opened.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			filePathAndName = ProjectHelper.getYJ4PejectImageSDCardSavePath() + (new Date()).getTime() + ".jpg";
			Uri uri = Uri.fromFile(new File(filePathAndName));
			// With EXTRA_OUTPUT the camera writes the full photo to this file, so onActivityResult
			// ignores the returned data.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture returns another result code and is ignored, leaving the icon
		// unchanged.
		if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA && resultCode == RESULT_OK) {
			dialog = ProgressDialog.show(UpdateIconActivity.this, "", "上传中，请稍候…", true, true);
			new MyThread().start();
		}
	}

	// 上传完成后在界面线程中执行
	private void doUpdateResult() {
		dialog.dismiss();
		// An empty or null path, including the one left after an upload exception, counts as
		// failure and keeps the screen open.
		if ((returnResult != null) && (!returnResult.equals(""))) {
			LoginHelper.setUserIcon(getApplicationContext(), returnResult);
			Toast.makeText(getApplicationContext(), "头像修改成功！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), "头像上传不成功,请查看网络或联系运营人员", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 压缩照片并以base64上传，返回值为服务器上的图片路径
	 */
	private class MyThread extends Thread {

		@Override
		public void run() {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// The decoder rounds a sample size down to a power of two, so each side actually
				// shrinks by four: a 4000x3000 photo decodes to 1000x750.
				options.inSampleSize = 5; // 宽高缩小为原来的五分之一
				Bitmap bitmap = BitmapFactory.decodeFile(filePathAndName, options);

				String base64BitmapCode = ImageHelper.bitmapToBase64(ImageHelper.compressImage(bitmap));

				// 与小喇叭图片同一上传接口
				returnResult = new SpeakData(getApplicationContext()).speakUpImageByBase64String(base64BitmapCode);
			} catch (Exception e) {
				System.out.println("上传头像时发生异常");
				e.printStackTrace();
			}

			// The message is sent after the try block, so the dialog is dismissed even when
			// decoding or uploading threw.
			Message msg = new Message();
			msg.what = COMPLETED;
			handler.sendMessage(msg);
		}
	}
}
