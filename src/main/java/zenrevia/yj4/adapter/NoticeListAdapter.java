/*
 * Binds Notice items to rows showing the title, an image and the description, and starts
 * NewsContentShowActivity with the notice's show URL on tap. The caller's list is held as is, and
 * the shared ImageLoader and display options are set up once in the constructor. getView reuses
 * rows through a ViewHolder and attaches a new click listener for each position it binds.
 */
package zenrevia.yj4.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zenrevia.main.R;
import zenrevia.main.yj4.activity.NewsContentShowActivity;
import zenrevia.yj4.bean.Notice;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * List of notices with title, image and description. A click opens the notice page.
 */
public class NoticeListAdapter extends BaseAdapter {

	private Context context;
	private List<Notice> items;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public NoticeListAdapter(Context context, List<Notice> items,
			View.OnClickListener itemButtonClickListener) {
		this.context = context;
		// The list is not copied, unlike in NewsAdapter, so changes the caller makes to it appear
		// once the list view redraws.
		this.items = items;
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// These are the same options as the other image lists use: li_icon as placeholder while
		// loading, for an empty address and on failure, with memory and disk caching.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.li_icon)
				.showImageForEmptyUri(R.drawable.li_icon)
				.showImageOnFail(R.drawable.li_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_list_view, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.notice_title_show);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.notice_img_show);
			holder.description = (TextView) convertView
					.findViewById(R.id.notice_description_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Title, image and description are all rebound on every call, so a recycled row carries
		// nothing over from the previous notice.
		holder.title.setText(items.get(position).getTitle());
		// 手机端图片
		imageLoader.displayImage(items.get(position).getProImagewap(),
				holder.imageView, options, null);
		// A null description simply leaves the TextView empty.
		holder.description.setText(items.get(position).getDescription());

		// A new listener per bind keeps the tap tied to this position even after the row view has
		// been recycled.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = items.get(position).getShowUrl();
				Intent intent = new Intent(context,
						NewsContentShowActivity.class);
				// Uses the same "go_url" extra as the news list, so notices open in the same page
				// viewer.
				intent.putExtra("go_url", url);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private ImageView imageView;
		private TextView description;
	}
}
