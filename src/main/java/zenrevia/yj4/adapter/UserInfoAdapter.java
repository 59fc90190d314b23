/*
 * Lists user profile settings as rows of a title and a current value, then routes a tap by the
 * row's tag. The displayed value comes from getUserSetText, which reads stored user data through
 * LoginHelper. A tap opens the matching update screen, shows a toast for USERNAME, or asks for
 * confirmation before logging out for EXIT. The value lookup and the tap routing compare the same
 * tag strings, so adding a setting needs a case in each.
 */
package zenrevia.yj4.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.main.yj4.activity.UpdateCompanyNameActivity;
import zenrevia.main.yj4.activity.UpdateIconActivity;
import zenrevia.main.yj4.activity.UpdateMailActivity;
import zenrevia.main.yj4.activity.UpdatePasswordActivity;
import zenrevia.main.yj4.activity.UpdatePhoneActivity;
import zenrevia.yj4.bean.UserInfoShow;
import zenrevia.yj4.tool.LoginHelper;

import java.util.List;

public class UserInfoAdapter extends BaseAdapter {

	private List<UserInfoShow> items;
	private Context context;

	public UserInfoAdapter(Context context, List<UserInfoShow> items,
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

		// Fresh rows are inflated with a holder for both text views, and recycled rows recover the
		// holder from their tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.userinfo_list_view_items,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.userinfo_listview_item_t1);
			holder.title_2 = (TextView) convertView
					.findViewById(R.id.userinfo_listview_item_t2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getTitle());
		// The second column shows the value for this row's tag. For example, a PASSWORD row shows
		// six asterisks instead of a stored value.
		holder.title_2.setText(getUserSetText(items.get(position).getTag()));

		// 在这里监听菜单按钮的点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			// The tag is re-read on every tap, and equals is called on it, so a null tag throws
			// here. The ifs are independent, but the tags are distinct literals, so at most one
			// branch runs.
			public void onClick(View v) {

				if (items.get(position).getTag().equals("MAIL")) {

					Intent intent = new Intent(context,
							UpdateMailActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets the launch work even when context is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (items.get(position).getTag().equals("PASSWORD")) {

					Intent intent = new Intent(context,
							UpdatePasswordActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (items.get(position).getTag().equals("PHONE")) {

					Intent intent = new Intent(context,
							UpdatePhoneActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (items.get(position).getTag().equals("COMPANYNAME")) {

					Intent intent = new Intent(context,
							UpdateCompanyNameActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (items.get(position).getTag().equals("ICON")) {

					Intent intent = new Intent(context,
							UpdateIconActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				// This row only shows a short toast and opens no screen.
				if (items.get(position).getTag().equals("USERNAME")) {

					Toast.makeText(context,
							"用户名无法修改！！",
							Toast.LENGTH_SHORT).show();

				}

				if (items.get(position).getTag().equals("EXIT")) {

					// Logout happens only through the positive button. The negative button's empty
					// handler just lets the dialog close.
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("确定要退出吗?")
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("退出",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// LoginHelper.getLogout carries out the logout with
											// this adapter's context.
											LoginHelper.getLogout(context);
										}
									})
							.setNegativeButton("不退出",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();

				}

			}
		});
		return convertView;
	}

	/**
	 * Chained ternaries map MAIL, PHONE, COMPANYNAME and ICON to values read through LoginHelper,
	 * and PASSWORD to a fixed mask. Any other tag, such as USERNAME or EXIT, maps to an empty
	 * string. The tag must be non-null because equals is called on it.
	 */
	private String getUserSetText(String tag) {

		return tag.equals("MAIL") ? LoginHelper.getUserMail(context): tag
				.equals("PASSWORD") ? "******": tag.equals("PHONE") ? LoginHelper
				.getUserPhone(context): tag.equals("COMPANYNAME") ? LoginHelper
				.getUserCompany(context): tag.equals("ICON") ? LoginHelper
				.getUserIcon(context): "";
	}

	private static class ViewHolder {
		private TextView title;
		private TextView title_2;
	}
}
