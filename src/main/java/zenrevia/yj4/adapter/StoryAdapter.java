/*
 * Binds StoryShow entries to recycled card rows with a publish date, title, indented description
 * and a remote image loaded through the Universal Image Loader singleton. A tap opens the entry's
 * show URL in StoryCardContentShowActivity. Display options are rebuilt on each bind and used for
 * that row's image request.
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
import zenrevia.main.yj4.activity.StoryCardContentShowActivity;
import zenrevia.yj4.bean.StoryShow;
import zenrevia.yj4.tool.DateHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class StoryAdapter extends BaseAdapter {

	private final Context context;
	private List<StoryShow> items;
	/**
	 * The same process-wide loader instance that ActivityAdapter uses. The constructor initialises
	 * it with a default configuration built from this context.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public StoryAdapter(Context context, List<StoryShow> items,
			View.OnClickListener itemButtonClickListener) {
		this.context = context;
		this.items = items;
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null)
			return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when the list changes.
		return position;
	}

	// 相当于界面的构造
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

		// convertView 相当于ListView的一个Item
		// LayoutInflater 根据一个XML配置文件布局
		ViewHolder holder;

		// Only a fresh row is inflated and given a holder. Recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.story_list_item_card, null);
			holder = new ViewHolder();
			holder.publishDate = (TextView) convertView
					.findViewById(R.id.story_card_show_date);
			holder.title = (TextView) convertView
					.findViewById(R.id.story_card_show_title);
			holder.description = (TextView) convertView
					.findViewById(R.id.story_card_show_description);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.story_card_image_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getTitle());
		// The image view may be recycled, so each bind starts a new display request for it. The
		// li_icon placeholder shows until the current URL finishes loading.
		imageLoader.displayImage(items.get(position).getProImageUrl(),
				holder.imageView, options, null);

		// The long publish time is converted with DateHelper.getDateByHaomiao and formatted with
		// the shared sf_short formatter.
		holder.publishDate.setText(DateHelper.sf_short.format(DateHelper
				.getDateByHaomiao(items.get(position).getPublishTimeLong())));

		// Four spaces indent the first line, e.g. "abc" becomes "    abc".
		holder.description.setText("    "
				+ items.get(position).getDescription());

		// The listener is replaced on every bind, so the click follows the row's current position;
		// the URL is read when clicked.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = items.get(position).getShowUrl();
				Intent intent = new Intent(context,
						StoryCardContentShowActivity.class);
				intent.putExtra("go_url", url);
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView publishDate;
		private TextView title;
		private TextView description;
		private ImageView imageView;
	}
}
