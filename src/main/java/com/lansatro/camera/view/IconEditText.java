/*
 * Builds a single-row input field: an optional icon image, a borderless EditText and, when type is
 * 2 and an eye-button resource is given, a checkbox that toggles password masking. The attribute
 * constructor copies styled attributes into fields, and init() creates and configures the three
 * child views once. Each onMeasure records the measured size and calls init(Context), which
 * removes all children and re-adds them with sizes computed as fractions of the measured height.
 * Focus on the text field is mirrored into the container's selected state. Container clicks go to
 * an OnMyClickListener.
 */
package com.lansatro.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.camera.R;

public class IconEditText extends LinearLayout{

	int height;
	int width;
	ImageView left_image;
	EditText editText;
	CheckBox right_checkbox;
	private TextView right_tv;
	private int background;
	private int icon;
	private int icon_EyeButton;
	private int inputType;
	Context context;
	private int maxLenth;
	private int maxEms;
	private int minEms;
	int type;
	String text_hint;
	
	public IconEditText(Context context) {
		super(context);
		Log.d("==IconEditText==", "IconEditText(1)");
		this.context = context;
		// The one-argument constructor reads no attributes, so icon, eye button, type and input
		// type stay zero and only the length limit of 64 is set.
		maxLenth = 64;
				init();
	}

	public IconEditText(Context context,AttributeSet attrs){
		this(context, attrs, 0);
		Log.d("==IconEditText==", "IconEditText(2)");
		this.context = context;
	}
	public IconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d("==IconEditText==", "IconEditText(3)");
		this.context = context;
		// The indices passed to the getters below are positions in the R.styleable.IconEditText
		// array, so they must follow the attribute order declared there.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconEditText,defStyle,0);
		
		background = a.getResourceId(0, 0);
		icon = a.getResourceId(1, 0);
		icon_EyeButton = a.getResourceId(2, 0);
		inputType = a.getInt(3, 0);
		text_hint = a.getString(8);
		// Defaults when an attribute is absent: a 64-character limit, maxEms 30, minEms 0 and type
		// 0.
		maxLenth = a.getInt(5, 64);
		maxEms = a.getInt(4, 30);
		minEms = a.getInt(6, 0);
		type = a.getInt(7, 0);
		
		a.recycle();
		
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d("==IconEditText==", "onMeasure(2)");
		
		// getSize takes only the size part of each spec, whatever its mode, so these are the
		// parent's offered or exact dimensions.
		height = MeasureSpec.getSize(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		
		init(context);
	}
	
		
	
	private void init() {
		left_image = new ImageView(context);
		editText = new EditText(context);
		right_checkbox = new CheckBox(context);
		if (icon != 0) {
	        left_image.setId(R.id.id_IconEditText_image_icon);
	        left_image.setAdjustViewBounds(true);
	        left_image.setScaleType(ImageView.ScaleType.FIT_XY);
	        left_image.setImageResource(icon);
	    }
		editText.setId(R.id.id_IconEditText_edit_text);
		editText.setBackground(null);
		if(text_hint != null && text_hint.length() > 0)
			editText.setHint(text_hint);
		editText.setInputType(inputType);
		editText.setTextSize(15);
		editText.setMaxEms(maxEms);
		editText.setMinEms(minEms);
		editText.setOnFocusChangeListener(new OnMyFocusChangeListener(this));
		// setFilters replaces any existing filters with this single length filter.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenth)});
		// type 2 is a password field with an eye button to reveal the text
		if (icon_EyeButton != 0 && type == 2)
	    {
	        // 设置CheckBox的图标，效果就是图片按钮       
	        right_checkbox.setBackgroundResource(icon_EyeButton);
	        // An empty ColorDrawable hides the default check mark, so only the background resource
	        // is visible as the button.
	        right_checkbox.setButtonDrawable(new ColorDrawable());
	        right_checkbox.setChecked(false);
	        // The text starts masked, which matches the checkbox starting unchecked.
	        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        right_checkbox.setGravity(Gravity.CENTER);
	        right_checkbox.setOnCheckedChangeListener(new OnMyCheckedChangeListener(editText));
	    }
	}
	
	private void init(Context context)
	{
		Log.d("==IconEditText==", "init(1)");
		
		// Children are cleared first because this runs on every measure pass and would otherwise
		// add the same views again.
		removeAllViews();
		
		setBackgroundResource(background);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        int padding_left = 0;
        int padding_right = 0;
        int icon_w = 0;
        int icon_w_padding = 0;
        int icon_h_padding = 0;
        int rC = 0;
        int rW = 0;
        // Example with height 100: left padding 40, right padding 20, icon width 50 with 12 right
        // and 20 vertical padding, eye area 80 with a 12 inset.
        padding_left = 4 * height / 10;
        padding_right = 2 * height / 10;
        if (icon != 0) {
			icon_w = 5 * height / 10;
		}
        else {
			icon_w = 0;
		}
        icon_w_padding = icon_w * 5 / 20;
        icon_h_padding = icon_w * 8 / 20;
        if (icon_EyeButton != 0 && type == 2) {
			rW = 8 * height / 10;
		}
        else {
			rW = 0;
		}
        rC = rW * 3 / 20;
		setPadding(padding_left, 0, padding_right, 0);
		
		// Example with width 600 and height 100: 600 - 40 - 20 = 540, minus icon 50 = 490, minus
		// eye area 80 = 410 pixels for the EditText.
		width = width - padding_left - padding_right;
		
		if (icon != 0) {
			LayoutParams p1 = new LayoutParams(icon_w, LayoutParams.FILL_PARENT);
			width = width - icon_w;
			p1.gravity = Gravity.CENTER;
			left_image.setLayoutParams(p1);
			left_image.setPadding(0, icon_h_padding, icon_w_padding, icon_h_padding);
			this.addView(left_image, p1);
		}
		editText.setInputType(inputType);
		if (type == 2) {
			width = width - rW;
		}
		LayoutParams p = new LayoutParams(width, height);
		editText.setLayoutParams(p);
		editText.setPadding(0, 0, 0, 0);
		p.gravity = Gravity.CENTER;
		this.addView(editText, p);
		
		if (icon_EyeButton != 0 && type == 2) {
			// With rW 80 and rC 12 the checkbox is 68 wide and 100 - 24 = 76 tall, with 12-pixel
			// left, top and bottom margins.
			LayoutParams p2 = new LayoutParams(rW-rC-0, height-rC-rC);
			p2.gravity = Gravity.CENTER;
			right_checkbox.setLayoutParams(p2);
			right_checkbox.setLayoutParams(p2);
			p2.setMargins(rC, rC, 0, rC);
			this.addView(right_checkbox, p2);
		}
		
		// The anonymous View.OnClickListener selects View's own setOnClickListener, and it
		// forwards every container click to mClickListener.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickListener.onMenuClick(v);
			}
		});
		
	}

	class OnMyFocusChangeListener implements OnFocusChangeListener {

		LinearLayout layout;
		
		public OnMyFocusChangeListener(LinearLayout _layout){
			layout = _layout;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Setting the container selected lets a selector in the background resource change
			// appearance while the text field has focus.
			layout.setSelected(hasFocus);
		}
		
	}
	
	class OnMyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        EditText view;
        
        public OnMyCheckedChangeListener(EditText _view)
        {
        	this.view = _view;
        }
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // 如果选中，显示密码
            if (isChecked)
            {
                // Checked shows the text in plain form; unchecked brings back the dot masking.
                view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            else
            {
                // 否则隐藏密码
                view.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
        
    }

	public Editable getText()
	{
		Log.d("==IconEditText==", "getText()");
		return editText.getText();
	}
	
	public void setText(CharSequence text)
	{
		Log.d("==IconEditText==", "settText()");
		editText.setText(text);
	}
	
	public void setRightText(String text)
	{
		if(right_tv != null)
			right_tv.setText(text);
	}
	
	/**
	 * Starts as an empty listener, so container clicks do nothing until a caller supplies one.
	 */
	private OnMyClickListener mClickListener = new OnMyClickListener() {
		
		@Override
		public void onMenuClick(View view) {
			
		}
	};
	
	/**
	 * An overload of setOnClickListener by parameter type: it only changes which listener the
	 * container's click handler forwards to.
	 */
	public void setOnClickListener(OnMyClickListener l){
		mClickListener = l;
	}
	
	public interface OnMyClickListener{
		public void onMenuClick(View view);
	}
	
}
