/*
 * Shows the user's coupons as rows with title, type label and short win date, and opens
 * CouponResultShowActivity with the whole CouponShow when a row is tapped. Rows are recycled
 * through a ViewHolder kept in the view tag. Each bind also replaces the row's click listener so
 * that it points at the row's current position.
 */
package zenrevia.yj4.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zenrevia.main.R;
import zenrevia.main.yj4.activity.CouponResultShowActivity;
import zenrevia.yj4.bean.CouponShow;
import zenrevia.yj4.tool.DateHelper;

import java.util.List;

/**
 * 我的优惠券列表：标题、券类型、中奖日期，点击打开优惠券详情
 */
public class CouponAdapter extends BaseAdapter {

	private Context context;
	private List<CouponShow> items;

	public CouponAdapter(Context context, List<CouponShow> items,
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

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.coupon_listview, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.coupon_listview_title);
			holder.type = (TextView) convertView
					.findViewById(R.id.coupon_listview_type);
			holder.date = (TextView) convertView
					.findViewById(R.id.coupon_listview_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getTitle());
		holder.type.setText(getTypeName(items.get(position).getType()));
		// zjiangDate is a long taken from the coupon JSON; DateHelper.getDateByHaomiao turns it
		// into a Date before it is formatted with the shared short pattern.
		holder.date.setText(DateHelper.sf_short.format(DateHelper
				.getDateByHaomiao(items.get(position).getZjiangDate())));

		// The listener is set on every bind, not only on inflate, because a recycled row may have
		// served another position; the final position is captured by the closure.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到奖券详情页面
				Intent intent = new Intent(context,
						CouponResultShowActivity.class);
				Bundle bundle = new Bundle();
				// The CouponShow goes in as a Serializable extra under "couponShow", so the detail
				// page has to read it back under that same key.
				bundle.putSerializable("couponShow", items.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	// 券类型：1 拼人品券，2 优惠券，其他 免费券（与优惠券详情页相同）
	private String getTypeName(int type) {
		// Any value other than 1 or 2, such as 0 or 3, falls through to the free coupon label.
		if (type == 1) {
			return "拼人品券";
		} else if (type == 2) {
			return "优惠券";
		} else {
			return "免费券";
		}
	}

	private static class ViewHolder {
		private TextView title;
		private TextView type;
		private TextView date;
	}
}
