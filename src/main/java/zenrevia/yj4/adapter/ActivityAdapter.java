/*
 * Binds a list of ActivityShow items to card rows for a ListView. Each card shows a title, an
 * indented description and a remote image loaded through the Universal Image Loader singleton.
 * Cards whose item has a prize check also get an extra button bar. One of its buttons opens the
 * item's show URL in ActivityContentShowActivity, and the other passes the whole item to
 * ActivityChouJiangDetail2Activity. Tapping anywhere else on a card opens the same URL as the
 * first button. Every click handler looks the item up by position when clicked, not when bound.
 */
package zenrevia.yj4.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenrevia.main.R;
import zenrevia.main.yj4.activity.ActivityChouJiangDetail2Activity;
import zenrevia.main.yj4.activity.ActivityContentShowActivity;
import zenrevia.yj4.bean.ActivityShow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

	/**
	 * Backing list that every callback reads directly. Changes the caller makes to the same list
	 * object show up here. It may be null, which the adapter reports as zero rows.
	 */
	private List<ActivityShow> items;
	public final Context context;
	private LayoutInflater inflater;
	/**
	 * Process-wide loader instance that StoryAdapter also obtains. The constructor initialises it
	 * with a default configuration built from this context.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ActivityAdapter(Context context, List<ActivityShow> items,
			View.OnClickListener itemButtonClickListener) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		// A null list yields 0, so no rows are requested.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a null list. An out-of-range position on a non-null list throws
		// from List.get.
		if (items != null)
			return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Universal Image Loader 参数
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.li_icon)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.li_icon)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.li_icon) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.build();

		// A new row is inflated on every call instead of reusing convertView. Because of this, the
		// optional button bar added below can never linger on a row whose item has no prize check.
		final View view = inflater.inflate(
				R.layout.activity_card_list_view_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view
				.findViewById(R.id.activity_card_show_title);
		holder.description = (TextView) view
				.findViewById(R.id.activity_card_show_description);
		holder.imageView = (ImageView) view
				.findViewById(R.id.acitvity_card_image_content);
		view.setTag(holder);

		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.acitvity_card_listView_1);
		// Only items with isCheckPrize() true get the button bar, which is appended to the end of
		// the card's inner LinearLayout.
		if (items.get(position).isCheckPrize()) {
			View buttonBar = inflater.inflate(
					R.layout.activity_detail_and_choujiang_into, null);
			Button detailButton = (Button) buttonBar
					.findViewById(R.id.activity_detail_and_choujiang_into_btn);
			// Both buttons take the row position as their view id, replacing the ids they were
			// looked up by. For example, row 2 gives both buttons id 2.
			detailButton.setId(position);
			Button chouJiangButton = (Button) buttonBar
					.findViewById(R.id.activity_detail_and_choujiang_into_btn2);
			chouJiangButton.setId(position);

			detailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the item at click time, so if the list changed since binding, the item
					// now at this position is used.
					String url = items.get(position)
							.getShowUrl();
					Intent intent = new Intent(context,
							ActivityContentShowActivity.class);
					intent.putExtra("go_url", url);
					context.startActivity(intent);
				}
			});
			chouJiangButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ActivityChouJiangDetail2Activity.class);
					Bundle bundle = new Bundle();
					// The item itself goes into the bundle as a Serializable under "ActivityShow",
					// so ActivityShow must stay serializable for this launch to work.
					bundle.putSerializable("ActivityShow",
							items.get(position));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			layout.addView(buttonBar);
		}
		holder.title.setText(items.get(position).getTitle());
		// Four leading spaces indent the first line, e.g. "abc" shows as "    abc".
		holder.description.setText("    "
				+ items.get(position).getDescription());
		// Loads asynchronously into this row's image view with the options built above. No loading
		// listener is passed.
		imageLoader.displayImage(items.get(position).getProImageUrl(),
				holder.imageView, options, null);

		// A whole-card tap does the same as the detail button, even on cards without a button bar.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = items.get(position).getShowUrl();
				Intent intent = new Intent(context,
						ActivityContentShowActivity.class);
				intent.putExtra("go_url", url);
				context.startActivity(intent);

			}
		});
		return view;
	}

	/**
	 * Holds the row's views, looked up once right after inflation.
	 */
	private static class ViewHolder {

		private TextView title;
		private TextView description;
		private ImageView imageView;
	}
}
