/*
 * Lists prize options (YouHuiShow) as rows with a name and a select button, highlighting the
 * button when the prize has balance left. Pressing a button copies the prize name into the
 * caller-supplied activityShow and passes it to ActivityYouhuiResult2Activity. It then closes the
 * hosting activity.
 */
package zenrevia.yj4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import zenrevia.main.R;
import zenrevia.main.yj4.activity.ActivityYouhuiResult2Activity;
import zenrevia.yj4.bean.ActivityShow;
import zenrevia.yj4.bean.YouHuiShow;

import java.util.List;

public class YouhuiAdapter extends BaseAdapter {

	private List<YouHuiShow> items;
	public Context context;
	private LayoutInflater inflater;

	/**
	 * Must be set by the caller before any select button is pressed. Every row writes its prize
	 * name into this one shared object.
	 */
	public ActivityShow activityShow;

	public YouhuiAdapter(Context context, List<YouHuiShow> items,
			View.OnClickListener itemButtonClickListener) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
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
		// A new row is inflated each time, so a row with zero balance keeps the layout's default
		// button background rather than a stale highlight.
		final View view = inflater.inflate(R.layout.youhui_listview, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.youhui_listview_txt);
		holder.bntSelectButton = (Button) view
				.findViewById(R.id.youhui_listview_bnt);
		view.setTag(holder);
		holder.title.setText(items.get(position).getPrizeName());
		// Only a positive balance switches the background. For example, a balance of 3 gets
		// ma_shang_chang, while 0 or a negative value keeps the default.
		if (items.get(position).getPrizeBalance() > 0) {
			holder.bntSelectButton
					.setBackgroundResource(R.drawable.ma_shang_chang);
		}
		holder.bntSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click mutates activityShow before bundling it, so the last pressed row's
				// prize name is the one sent. Context is then cast to Activity to finish it, so
				// this adapter needs an Activity context.
				Intent intent = new Intent(context,
						ActivityYouhuiResult2Activity.class);
				Bundle bundle = new Bundle();
				activityShow.setPrizeName(items.get(position).getPrizeName());
				bundle.putSerializable("ActivityShow", activityShow);
				intent.putExtras(bundle);
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});

		return view;
	}

	private static class ViewHolder {
		private TextView title;
		private Button bntSelectButton;
	}
}
