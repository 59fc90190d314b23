/*
 * Horizontal scrolling strip with one text tab per page of a ViewPager. setViewPager builds the
 * tabs from the adapter's page titles and installs a page listener. A tab click moves the pager,
 * and the pager's page change then calls selectTab, which recolors every tab and scrolls the
 * chosen one toward the center. The current page is also kept in the static targetPosition, which
 * every strip in the process shares.
 */
package zenrevia.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 区域导航条：ViewPager 每一页一个标签，点击标签切换页面，当前页面的标签高亮
 */
public class CategoryTabStrip extends HorizontalScrollView {

	// 当前显示的页面位置
	public static int targetPosition = 0;

	private LinearLayout tabsContainer;

	private ViewPager pager;

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Tabs go into one horizontal LinearLayout of wrap-content width, so a row of tabs wider
		// than the strip can be scrolled.
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 根据 ViewPager 的页面标题生成标签，并跟随页面切换
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Clearing first lets setViewPager be called again without duplicating tabs. The pager
		// must already have its adapter, because the tab count and titles come from it.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		// This replaces any page change listener set earlier on this pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				targetPosition = position;
				selectTab(position);
			}
		});
		// Highlights the page the pager already shows, since no page change event fires for it.
		targetPosition = pager.getCurrentItem();
		selectTab(targetPosition);
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.category_tab, tabsContainer, false);
		tab.setText(title);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager; the highlight follows from onPageSelected.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab);
	}

	/**
	 * 高亮当前标签，并把它滚动到导航条中间
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(getResources().getColor(
					i == position ? R.color.category_tab_highlight_text
							: R.color.category_tab_text));
		}
		View selected = tabsContainer.getChildAt(position);
		// Example: a tab at left 300 with width 100 in a 500-wide strip gives 300 - (500 - 100) /
		// 2 = 100, which places the tab at 200 to 300 on screen, its middle.
		smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
	}
}
