/*
 * Scratch card view: it draws centered prize text, then an overlay bitmap filled light grey on
 * top. Finger moves draw wide strokes with a CLEAR transfer mode into the overlay, which punches
 * transparent holes that reveal the text. Both flags are static, so every card in the process
 * shares them. shareStatus, set from outside, decides whether touches scratch or call the share
 * listener; mComplete hides the overlay and ends touch handling.
 */
package zenrevia.main.yj4.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import zenrevia.main.R;

/**
 * 刮刮卡：底层是奖项文字，上面盖一层灰色涂层。分享之后才能刮，刮开超过60%即完成。
 */
public class GuaGuaKa extends View {

	// 是否已刮完（刮完后不再显示涂层，也不再响应触摸）
	public static boolean mComplete = false;

	// 是否已分享（未分享时触摸只通知分享监听）
	public static boolean shareStatus = false;

	// 刮开的面积超过这个百分比即完成
	private static final int COMPLETE_PERCENT = 60;

	private String mText;
	private Paint mTextPaint;
	private Rect mTextBound = new Rect();

	// 涂层及擦除涂层的画笔
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mOuterPaint;

	private int mLastX;
	private int mLastY;

	/**
	 * Both listeners are called without a null check, so they must be set before the card is
	 * touched.
	 */
	private OnShareClickListener mOnShareClickListener;
	private OnGuaGuaKaCompleteListener mOnGuaGuaKaCompleteListener;

	public interface OnShareClickListener {
		void onClick();
	}

	public interface OnGuaGuaKaCompleteListener {
		void complete();
	}

	public GuaGuaKa(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GuaGuaKa);
		mText = a.getString(R.styleable.GuaGuaKa_text);
		int textColor = a.getColor(R.styleable.GuaGuaKa_textColor, Color.BLACK);
		int textSize = a.getDimensionPixelSize(R.styleable.GuaGuaKa_textSize,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
						getResources().getDisplayMetrics()));
		a.recycle();
		if (mText == null) {
			mText = "";
		}

		// 新的刮刮卡从未刮开开始
		mComplete = false;

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(textColor);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setStyle(Paint.Style.FILL);

		mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOuterPaint.setStyle(Paint.Style.STROKE);
		mOuterPaint.setStrokeJoin(Paint.Join.ROUND);
		mOuterPaint.setStrokeCap(Paint.Cap.ROUND);
		// Round caps and joins at 20 dp keep the short segments drawn on each move event joined
		// into one smooth path.
		mOuterPaint.setStrokeWidth(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		mOuterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		mOnShareClickListener = listener;
	}

	public void setOnGuaGuaKaCompleteListener(OnGuaGuaKaCompleteListener listener) {
		mOnGuaGuaKaCompleteListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 涂层
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 奖项文字居中
		mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
		// Centering uses the measured text box. Example: a 400x200 view and 120x40 text give x =
		// 140 and a baseline y = 120.
		canvas.drawText(mText, (getWidth() - mTextBound.width()) / 2,
				(getHeight() + mTextBound.height()) / 2, mTextPaint);
		if (!mComplete) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mComplete) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			// 还没分享，提示分享
			if (!shareStatus) {
				mOnShareClickListener.onClick();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (shareStatus) {
				mCanvas.drawLine(mLastX, mLastY, x, y, mOuterPaint);
			}
			// The last point moves even before sharing, so scratching after sharing starts from
			// where the finger is.
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (shareStatus) {
				checkComplete();
			}
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * 统计涂层上已刮开（透明）的像素，超过60%时完成，只通知一次
	 */
	private void checkComplete() {
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		int[] pixels = new int[w * h];
		mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int wiped = 0;
		for (int pixel : pixels) {
			if (Color.alpha(pixel) == 0) {
				wiped++;
			}
		}
		// The integer percent must be strictly above 60. Example: on a 100x100 overlay, 6,050
		// cleared pixels give 60 and do not finish, while 6,100 give 61 and do.
		if (wiped * 100 / (w * h) > COMPLETE_PERCENT) {
			// Setting mComplete before calling the listener makes later touches return at once, so
			// the listener is called only once.
			mComplete = true;
			mOnGuaGuaKaCompleteListener.complete();
		}
	}
}
