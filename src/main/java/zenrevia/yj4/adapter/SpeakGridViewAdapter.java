package zenrevia.yj4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import zenrevia.main.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 小喇叭/报料的图片网格。地址可以是网络图片，也可以是本地的 "file:///" + 路径。
 */
public class SpeakGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public SpeakGridViewAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		if (convertView == null) {
			// Passing parent with false applies the grid's layout params to the cell without
			// attaching it, because the GridView adds the cell itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.speak_gridview_item, parent, false);
			imageView = (ImageView) convertView
					.findViewById(R.id.speak_gridview_image);
			// The tag holds the ImageView itself instead of a holder object, because each cell has
			// only one view to bind.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}

		imageLoader.displayImage(items.get(position), imageView, options, null);
		return convertView;
	}
}
