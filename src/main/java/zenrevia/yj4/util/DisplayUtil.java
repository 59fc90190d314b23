/*
 * Converts pixels to dp by dividing by the screen density and rounding half up; 75 px at density
 * 2.0 gives 37.5 + 0.5, so 38.
 */
package zenrevia.yj4.util;

import android.content.Context;

/**
 * 屏幕尺寸单位换算
 */
public class DisplayUtil {

	/**
	 * 将px值转换为dip(dp)值
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
