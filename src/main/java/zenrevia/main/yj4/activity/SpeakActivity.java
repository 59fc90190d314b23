/*
 * Shows eight area pages in a ViewPager, with a tab strip above them and a footer RadioGroup
 * below. onCreate inflates the layout, looks up the three views and then wires them. Each footer
 * choice opens another top-level screen and closes this one. The pager adapter supplies one
 * SpeakFragment per area, and the page index serves as the area key.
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

public class SpeakActivity extends FragmentActivity {

	private RadioGroup radioGroup;
	private CategoryTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findview, because findViewById searches it;
		// initAndSetFooter needs the fields that findview fills, so these three calls keep this
		// order.
		setContentView(R.layout.speak_index);
		findview();
		initAndSetFooter();
	}

	private void initAndSetFooter() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each known tab starts its screen and then finishes this activity, so switching
				// tabs replaces the screen instead of stacking it; any other id does nothing.
				switch (checkedId) {
				case R.id.speak_tab_yj_news:
					Intent intent1 = new Intent(SpeakActivity.this,
							NewsIndexActivity.class);
					startActivity(intent1);
					SpeakActivity.this.finish();
					break;
				case R.id.speak_tab_yj_activity:
					Intent intent2 = new Intent(SpeakActivity.this,
							ActivityIndexActivity.class);
					startActivity(intent2);
					SpeakActivity.this.finish();
					break;
				case R.id.speak_tab_yj_story:
					Intent intent3 = new Intent(SpeakActivity.this,
							StoryIndexActivity.class);
					startActivity(intent3);
					SpeakActivity.this.finish();
					break;
				case R.id.speak_tab_yj_me:
					Intent intent4 = new Intent(SpeakActivity.this,
							MeActivity.class);
					startActivity(intent4);
					SpeakActivity.this.finish();
					break;
				default:
					break;
				}
			}

		});

		// The pager gets its adapter before the strip is bound to it, so the pager already holds
		// the eight pages and their titles at that point.
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
	}

	private void findview() {
		radioGroup = (RadioGroup) findViewById(R.id.speak_tab_group);
		pager = (ViewPager) findViewById(R.id.speak_view_pager);
		tabs = (CategoryTabStrip) findViewById(R.id.speak_category_strip);
	}

	/**
	 * The class is non-static so it can call the activity's getString. The order of catalogs fixes
	 * the page order: position 0 gets the area_all title and position 7 the area_haibin title.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final List<String> catalogs;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			this.catalogs = new ArrayList<String>();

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
			return catalogs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for a page only when the fragment manager does not already
			// hold it. The position passed on is the same index used for the title.
			return SpeakFragment.newInstance(position);
		}

	}
}
