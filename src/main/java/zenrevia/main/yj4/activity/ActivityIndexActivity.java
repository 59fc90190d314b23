/*
 * Shows a swipeable set of area pages under a tab strip, with a footer of radio tabs that jump to
 * other screens. onCreate inflates the layout, wires the footer, then builds an adapter holding
 * eight area titles and hands the pager to the strip. Each page is a fragment made by
 * ActivityFragment.newInstance from its page index. Picking a footer tab starts that screen and
 * finishes this one.
 */
package zenrevia.main.yj4.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import zenrevia.main.CategoryTabStrip;
import zenrevia.main.NewsIndexActivity;
import zenrevia.main.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityIndexActivity extends FragmentActivity {
	private RadioGroup radioGroup;
	private CategoryTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// setFooter must follow setContentView because it looks the radio group up in the inflated
		// layout.
		setFooter();
		tabs = (CategoryTabStrip) findViewById(R.id.activity_category_strip);
		pager = (ViewPager) findViewById(R.id.activity_view_pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		// The strip is bound after the adapter is set, so it can read the page count and titles
		// from it.
		tabs.setViewPager(pager);
	}

	/**
	 * The order of the titles fixes page positions: position 0 is the all-areas page and 1 to 7
	 * are single areas, and getItem passes the same index to the fragment.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final List<String> catalogs = new ArrayList<String>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			// getString works here because this inner, non-static class reaches the enclosing
			// activity.
			catalogs.add(getString(R.string.area_all));
			catalogs.add(getString(R.string.area_jiangcheng));
			catalogs.add(getString(R.string.area_yangxi));
			catalogs.add(getString(R.string.area_yangdong));
			catalogs.add(getString(R.string.area_yangchun));
			catalogs.add(getString(R.string.area_hailing));
			catalogs.add(getString(R.string.area_gaoxin));
			catalogs.add(getString(R.string.area_haibin));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return catalogs.get(position);
		}

		@Override
		public int getCount() {
			// Eight titles give eight pages; getPageTitle relies on the pager never asking for a
			// position at or past this size.
			return catalogs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ActivityFragment.newInstance(position);
		}
	}

	// bind the footer tabs to their activities
	private void setFooter() {
		radioGroup = (RadioGroup) findViewById(R.id.activity_tab_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case starts its screen and then calls finish, so the footer swaps
						// screens instead of stacking them; a checked id not listed here does
						// nothing.
						switch (checkedId) {
						case R.id.activity_tab_yj_news:
							Intent intent = new Intent(ActivityIndexActivity.this,
									NewsIndexActivity.class);
							startActivity(intent);
							finish();
							break;
						case R.id.activity_tab_yj_story:
							Intent intent2 = new Intent(ActivityIndexActivity.this,
									StoryIndexActivity.class);
							startActivity(intent2);
							finish();
							break;
						case R.id.activity_tab_yj_speak:
							Intent intent3 = new Intent(ActivityIndexActivity.this,
									SpeakActivity.class);
							startActivity(intent3);
							finish();
							break;
						case R.id.activity_tab_yj_me:
							Intent intent4 = new Intent(ActivityIndexActivity.this,
									MeActivity.class);
							startActivity(intent4);
							finish();
							break;
						}
					}
				});
	}

}
