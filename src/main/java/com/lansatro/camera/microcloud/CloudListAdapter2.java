package com.lansatro.camera.microcloud;

import android.content.Context;

import com.lansatro.camera.mqtt.bean.CloudMealListInfoGetBack;

import java.util.List;

/**
 * Rows of the all-day-recording cloud plans (any rectype other than 1) in CloudActivity; the same
 * rows as CloudListAdapter, reported through ImgClick2.
 */
public class CloudListAdapter2 extends CloudListAdapter {

	public interface ImgClick2 {
		void ChoiceClick2(int position, Boolean choice);
	}

	public CloudListAdapter2(Context context, List<CloudMealListInfoGetBack.DataBean.PaylistBean> list) {
		super(context, list);
	}

	public void setOnImgClick2(final ImgClick2 imgClick2) {
		// Stored as the base ImgClick, so it replaces any listener set before, through either
		// setter. imgClick2 must not be null, as every tap calls it.
		setOnImgClick(new ImgClick() {
			@Override
			public void ChoiceClick(int position, Boolean choice) {
				imgClick2.ChoiceClick2(position, choice);
			}
		});
	}

	@Override
	protected String getPlanName() {
		return "All-day recording";
	}
}
