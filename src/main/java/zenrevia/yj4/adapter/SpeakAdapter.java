/*
 * Binds SpeakShow posts to recycled card rows showing a title, a short-format publish time, the
 * content with the phone number on the next line, and a non-scrolling grid of the post's images.
 * Tapping a card opens its show URL in NewsContentShowActivity.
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
import zenrevia.main.yj4.activity.NoScrollGridView;
import zenrevia.yj4.bean.SpeakShow;
import zenrevia.yj4.tool.DateHelper;

import java.util.List;

public class SpeakAdapter extends BaseAdapter {

	private Context context;
	private List<SpeakShow> items;

	public SpeakAdapter(Context context, List<SpeakShow> items,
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
		if (items != null)
			return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.speak_list_item_card, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.speak_items_title);
			holder.publishTime = (TextView) convertView
					.findViewById(R.id.speak_items_publish_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.speak_items_content);
			// This may be null if the inflated layout lacks the view, so binding checks it before
			// use.
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.speak_gridview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getTitle());
		// The long publish time goes through DateHelper.getDateByHaomiao and is then formatted
		// with the shared sf_short formatter.
		holder.publishTime.setText(DateHelper.sf_short.format(DateHelper
				.getDateByHaomiao(items.get(position)
						.getPublishTimeLong())));
		// Content and phone are joined with a newline, so the phone always starts its own line.
		holder.content.setText(items.get(position).getContent() + "\n"
				+ items.get(position).getPhone());

		if (holder.gridView != null) {
			// A new grid adapter is created on every bind, so a recycled row never keeps the
			// previous post's images.
			SpeakGridViewAdapter adapter = new SpeakGridViewAdapter(context,
					items.get(position).getDrawableListUrl());
			holder.gridView.setAdapter(adapter);
		}

		// The listener is replaced on every bind, and the item is looked up by position at click
		// time.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = items.get(position).getShowUrl();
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
		private TextView publishTime;
		private TextView content;
		private NoScrollGridView gridView;
	}
}
