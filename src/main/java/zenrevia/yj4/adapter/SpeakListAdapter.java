/*
 * Lists the user's speak posts by title only, and a tap opens NewsContentShowActivity at an
 * absolute address built from INDEX plus the post's relative show URL. Rows are recycled through a
 * ViewHolder kept in the view tag. As in the other lists, each bind replaces the click listener so
 * that it uses the row's current position.
 */
package zenrevia.yj4.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zenrevia.main.R;
import zenrevia.main.yj4.activity.NewsContentShowActivity;
import zenrevia.yj4.bean.SpeakShow;

import java.util.List;

/**
 * 我的小喇叭列表：每行显示标题，点击打开小喇叭详情页
 */
public class SpeakListAdapter extends BaseAdapter {

	// SpeakByMeData gives a relative show URL ("/speak/speak_detail.html?myid=12") on the speak server.
	private static final String INDEX = "http://server.example";

	private Context context;
	private List<SpeakShow> items;

	public SpeakListAdapter(Context context, List<SpeakShow> items,
			View.OnClickListener itemButtonClickListener) {
		this.context = context;
		this.items = items;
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

		// Inflation happens only for a new row; recycled rows reuse the holder's TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.speak_list_view, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.speak_list_title_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getTitle());

		// Set on every bind because a recycled row may have belonged to another post.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is inserted between the two parts, so the relative URL has to start with
				// "/"; for example "/speak/speak_detail.html?myid=12" is appended directly after
				// INDEX.
				String url = INDEX + items.get(position).getShowUrl();
				Intent intent = new Intent(context,
						NewsContentShowActivity.class);
				intent.putExtra("go_url", url);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
	}
}
