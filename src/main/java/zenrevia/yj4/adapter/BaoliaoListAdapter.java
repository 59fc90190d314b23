/*
 * Binds a list of BaoliaoShow entries to rows that show only each entry's content text. Row views
 * are recycled: a ViewHolder is stored in the view's tag on first inflate and read back on reuse.
 * A null list shows as empty, and each row's id is simply its position.
 */
package zenrevia.yj4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zenrevia.main.R;
import zenrevia.yj4.bean.BaoliaoShow;

import java.util.List;

/**
 * 我的报料列表：每行显示报料内容（报料只有内容，本地保存的标题是用户名）
 */
public class BaoliaoListAdapter extends BaseAdapter {

	private Context context;
	private List<BaoliaoShow> items;

	public BaoliaoListAdapter(Context context, List<BaoliaoShow> items,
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row is inflated only when the list view has no recycled one to offer; the holder keeps
		// the TextView lookup so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.baoliao_list_view, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.baoliao_list_title_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind overwrites the text, so a recycled row never keeps the previous item's
		// content.
		holder.content.setText(items.get(position).getContent());
		return convertView;
	}

	private static class ViewHolder {
		private TextView content;
	}
}
