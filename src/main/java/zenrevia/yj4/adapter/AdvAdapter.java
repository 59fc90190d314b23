/*
 * Feeds a ViewPager from a fixed list of already built Views, using each View itself as the page
 * key, so adding, matching and removing a page all act on the same instance.
 */
package zenrevia.yj4.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片轮播的ViewPager适配器，每页是一个已经建好的广告图片View
 */
public class AdvAdapter extends PagerAdapter {

	private List<View> views;

	public AdvAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The View added to the container is also returned as the key, which is why
		// isViewFromObject can compare by identity.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
