/*
 * Binds news items to rows showing the title, the short publish date and a title image that
 * Universal Image Loader loads in the background; tapping a row starts NewsContentShowActivity
 * with that item's show URL. The constructor copies the incoming list and sets up the shared
 * ImageLoader and the display options once. After that, getView only binds data and attaches a
 * fresh click listener for the row's position.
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
import zenrevia.yj4.bean.NewsShow;
import zenrevia.yj4.tool.DateHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * List of NewsShow rows with image, title and date. A click opens the news page.
 */
public class NewsAdapter extends BaseAdapter {

	private final Context context;
	// NewsFragment reads the size to keep the list position after "load more".
	// A copy, so the fragment's workers can refill their list while this one is shown.
	public List<NewsShow> items;
	/**
	 * ImageLoader is a process-wide singleton, so its memory and disk caches are shared with the
	 * other adapters that call getInstance.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public NewsAdapter(Context context, List<NewsShow> items,
			View.OnClickListener itemButtonClickListener) {
		this.context = context;
		// Because of the copy, later changes to the caller's list reach the screen only through a
		// new adapter or by replacing this public field.
		this.items = new ArrayList<NewsShow>(items);
		// createDefault supplies the loader configuration; how images appear is set by the options
		// built next: li_icon while loading, for an empty URI and on failure, with caching in
		// memory and on disk so that scrolling back does not fetch again.
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Universal Image Loader 参数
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
					R.layout.news_list_view_show, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.news_title_show);
			holder.publishDate = (TextView) convertView
					.findViewById(R.id.news_date_show);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.news_img_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getTitle());
		// publishTime is already a Date, so it is formatted directly, with no conversion from
		// milliseconds as in CouponAdapter.
		holder.publishDate.setText(DateHelper.sf_short.format(items.get(
				position).getPublishTime()));
		// The request is tied to the row's ImageView, and the null listener means nothing is
		// called back when the load finishes.
		imageLoader.displayImage(items.get(position).getProImageUrl(),
				holder.imageView, options, null);

		// Replaced on every bind for the same reason as in the other lists: a recycled row must
		// open the URL of its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = items.get(position).getShowUrl();
				Intent intent = new Intent(context,
						NewsContentShowActivity.class);
				// The URL travels under "go_url", the key that NewsContentShowActivity is given by
				// every list in this package.
				intent.putExtra("go_url", url);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView publishDate;
		private ImageView imageView;
	}
}
