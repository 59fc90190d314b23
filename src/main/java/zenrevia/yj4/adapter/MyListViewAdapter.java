/*
 * Binds menu entries (MeListViewShow) to recycled rows with a title and a bitmap icon, and turns a
 * tap into navigation chosen by the entry's show tag. Tag s1 opens user info when LoginHelper
 * reports a logged-in user, and the login screen otherwise. Tags s2 and s5 open fixed web pages in
 * ActivityContentShowActivity, s3 opens feedback and s4 opens the version update screen. Any other
 * tag makes the tap do nothing.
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
import zenrevia.main.yj4.activity.ActivityContentShowActivity;
import zenrevia.main.yj4.activity.FeedbackActivity;
import zenrevia.main.yj4.activity.LoginActivity;
import zenrevia.main.yj4.activity.UpdateVersionActivity;
import zenrevia.main.yj4.activity.UserInfoActivity;
import zenrevia.yj4.bean.MeListViewShow;
import zenrevia.yj4.tool.LoginHelper;

import java.util.List;

public class MyListViewAdapter extends BaseAdapter {

	private List<MeListViewShow> items;
	private Context context;

	public MyListViewAdapter(Context context, List<MeListViewShow> items,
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

		// A fresh row is inflated and given a holder, while a recycled row brings its holder back
		// through its tag. Either way, holder ends up pointing at this row's views.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.me_listview_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.me_listview_item_t1);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.me_listview_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getTitle());
		// The icon is a Bitmap already held by the entry, so nothing is loaded here.
		holder.imageView.setImageBitmap(items.get(position).getIcon());

		// 在这里监听菜单按钮的点击事件如果是用户信息，那么就跳转到类UserInfoActivity
		convertView.setOnClickListener(new View.OnClickListener() {
			// The listener is set again on every bind, so a recycled row follows its current
			// position; the tag is read at click time.
			public void onClick(View v) {

				// Putting the literal first keeps a null tag from throwing. The checks are
				// separate ifs, but because the literals are distinct, at most one branch runs.
				if ("s1".equals(items.get(position).getShowTag())) {

					// Login state is checked at tap time, so logging in or out between taps
					// changes the target screen.
					if (LoginHelper.checkClientUserIsLogin(context)) {
						Intent intent = new Intent(context,
								UserInfoActivity.class);
						context.startActivity(intent);
					} else 
					{
						Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
					}
				}

				if ("s2".equals(items.get(position).getShowTag())) {

					// 点击公司简介的时候跳转到公司简介页面
					String url = "http://www.company.example/about.html";
					Intent intent = new Intent(context,
							ActivityContentShowActivity.class);
					// The URL travels under the go_url extra, the same key the other adapters use
					// for this screen.
					intent.putExtra("go_url", url);
					context.startActivity(intent);
				}

				if ("s3".equals(items.get(position).getShowTag())) {

					Intent intent = new Intent(context, FeedbackActivity.class);
					context.startActivity(intent);
				}
				if ("s4".equals(items.get(position).getShowTag())) {

					Intent intent = new Intent(context,
							UpdateVersionActivity.class);
					context.startActivity(intent);
				}

				if ("s5".equals(items.get(position).getShowTag())) {

					// 点击商家入驻的时候跳转到商家入驻详情页面
					String url = "http://www.company.example/platform/wap/index.html";
					Intent intent = new Intent(context,
							ActivityContentShowActivity.class);
					intent.putExtra("go_url", url);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private ImageView imageView;
	}
}
