/*
 * Binds a list of cloud plan beans to rows that show a plan name, the pay type, the price with its
 * unit and a checkbox for the bean's choice flag. The adapter never changes a bean itself. A tap
 * only calls the ImgClick listener with the row and the opposite of its current flag, and that
 * listener must update the beans and redraw the list.
 */
package com.lansatro.camera.microcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.mqtt.bean.CloudMealListInfoGetBack;

import java.util.List;

/**
 * Rows of the alarm-recording cloud plans (rectype 1) in CloudActivity: price and a choice mark.
 * A tap reports the row and its new choice through ImgClick; CloudActivity keeps one plan chosen
 * and redraws the list.
 */
public class CloudListAdapter extends BaseAdapter {
	private Context context;
	private List<CloudMealListInfoGetBack.DataBean.PaylistBean> list;
	private LayoutInflater inflater;
	private ImgClick imgClick;

	public interface ImgClick {
		void ChoiceClick(int position, Boolean choice);
	}

	public CloudListAdapter(Context context, List<CloudMealListInfoGetBack.DataBean.PaylistBean> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnImgClick(ImgClick imgClick) {
		this.imgClick = imgClick;
	}

	/** Name of the kind of plan the list holds. */
	protected String getPlanName() {
		// CloudListAdapter2 overrides this with its own name; everything else in getView is
		// shared.
		return "Alarm recording";
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cloud_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.cloud_item_title);
			holder.type = (TextView) convertView.findViewById(R.id.cloud_item_type);
			holder.price = (TextView) convertView.findViewById(R.id.cloud_item_price);
			holder.choice = (ImageView) convertView.findViewById(R.id.cloud_item_choice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CloudMealListInfoGetBack.DataBean.PaylistBean bean = list.get(position);
		// A null choice counts as not chosen.
		final boolean chosen = Boolean.TRUE.equals(bean.getChoice());
		holder.title.setText(getPlanName());
		holder.type.setText("Plan " + bean.getPaytype());
		holder.price.setText(bean.getPrice() + context.getResources().getString(R.string.cloud_money_unit));
		holder.choice.setImageResource(chosen ? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background);
		// A new listener is set on every bind, so a recycled row reports its current position and
		// flag. With no ImgClick set, taps do nothing.
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imgClick != null)
					imgClick.ChoiceClick(position, !chosen);
			}
		};
		holder.choice.setOnClickListener(toggle);
		// The whole row and the checkbox share the listener, so a tap anywhere on the row toggles
		// the choice.
		convertView.setOnClickListener(toggle);
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView type;
		TextView price;
		ImageView choice;
	}
}
