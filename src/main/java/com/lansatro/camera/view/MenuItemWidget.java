/*
 * Draws a white RelativeLayout menu row: an optional left icon, an optional grey title placed to
 * the right of that icon, and on the right either an image or a text label. The attribute
 * constructor reads the icon, title, right image and right text, then init builds the children.
 * Row clicks are passed to an OnMenuClickListener when one is set. The one-argument constructor
 * reads no attributes, so it builds only an empty right label.
 */
package com.lansatro.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.camera.R;

public class MenuItemWidget extends RelativeLayout{

	private int leftImage;
	private int rightImage;
	private String title;
	private String rightText;
	private TextView right_tv;
	private OnMenuClickListener mMenuListener;
	
	public MenuItemWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MenuItemWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemWidget, defStyle, 0);
		
		// Indices are positions in the R.styleable.MenuItemWidget array and must follow its
		// declared attribute order.
		leftImage = a.getResourceId(0, 0);
		title = a.getString(3);
		rightImage = a.getResourceId(1, 0);
		rightText = a.getString(2);
		a.recycle();
		
		init(context);
		
	}

	public MenuItemWidget(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.setBackgroundColor(Color.rgb(255, 255, 255));
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The shared params p are used only by the left icon; the other children get their own
		// params.
		if (leftImage != 0) {
			ImageView left_image = new ImageView(context);
			left_image.setId(R.id.id_menuitemwidget_image_left);
			left_image.setAdjustViewBounds(true);
			left_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			left_image.setImageResource(leftImage);
			p.addRule(ALIGN_PARENT_LEFT);
			p.addRule(CENTER_VERTICAL);
			p.setMargins(20, 10, 0, 10);
			this.addView(left_image, p);
		}
		if (title != null && title.length() > 0) {
			TextView tv_title = new TextView(context);
			tv_title.setText(title);
			tv_title.setTextSize(16);
			tv_title.setTextColor(Color.rgb(127, 127, 127));
			
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The title is anchored by the left icon's id, giving a 26-pixel gap after the icon.
			p2.addRule(RelativeLayout.RIGHT_OF,R.id.id_menuitemwidget_image_left);
			p2.addRule(RelativeLayout.CENTER_VERTICAL);
			p2.setMargins(26, 0, 0, 0);
			this.addView(tv_title, p2);
		}
		if (rightImage != 0) {
			ImageView right_image = new ImageView(context);
			right_image.setAdjustViewBounds(true);
			right_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			right_image.setImageResource(rightImage);
			
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p2.addRule(ALIGN_PARENT_RIGHT);
			p2.addRule(CENTER_VERTICAL);
			p2.setMargins(0, 20, 20, 20);
			this.addView(right_image, p2);
		}
		else {
			right_tv = new TextView(context);
			right_tv.setText(rightText);
			right_tv.setTextSize(14);
			right_tv.setTextColor(getResources().getColor(R.color.text));
			LayoutParams p3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p3.addRule(ALIGN_PARENT_RIGHT);
			p3.addRule(CENTER_VERTICAL);
			p3.setMargins(0, 0, 10, 0);
			this.addView(right_tv, p3);
		}
		
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null check lets the row be clicked safely before any listener is registered.
				if(mMenuListener != null)
					mMenuListener.onMenuClick(v);
			}
		});
	}
	
	public void setRightText(String text)
	{
		if(right_tv != null)
			right_tv.setText(text);
	}
	
	public void setOnMenuClickListener(OnMenuClickListener l){
		mMenuListener = l;
	}
	
	public static interface OnMenuClickListener{
		public void onMenuClick(View view);
	}
}
