/*
 * Switches the temperature display between two scales: the radio button checked on entry comes
 * from the tempdisplay extra ("1" checks mode_bz), and each click converts the passed temperature
 * and reports the new value and scale to AlertSetActivity.switchTemperature. Converting only when
 * the choice differs from key keeps repeated clicks on the current button from converting twice.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;

//模式设置

public class ScaleSwitchActivity extends Activity implements View.OnClickListener
{
	private RadioGroup mode_group;
	private int position;
	private DeviceInfo device;
	private int key=0;
	private String tempdisplay;
	private double temperature;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scale_switch);

		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		tempdisplay = intent.getStringExtra("tempdisplay");
		temperature = Double.parseDouble(intent.getStringExtra("temperature"));
		device = MainActivity.list.get(position);

		mode_group = (RadioGroup) findViewById(R.id.mode_group);
		RadioButton mode_rh = (RadioButton) findViewById(R.id.mode_rh);
		RadioButton mode_bz = (RadioButton) findViewById(R.id.mode_bz);
		key=Integer.parseInt(tempdisplay);
		if (key==1) {
			mode_bz.setChecked(true);
		}else {
			mode_rh.setChecked(true);
		}
		mode_rh.setOnClickListener(this);
		mode_bz.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.mode_bz:
			case R.id.mode_rh:
				setTemperature();
				break;
			default:
				break;
		}
	}
	public double selsiusToFahrenheit(double celius) {
		// Celsius to Fahrenheit: 25 gives 1.8 × 25 + 32 = 77. Writing 9/5.0 keeps the division in
		// floating point, where 9/5 would be the integer 1.
		double c = (9/5.0)*celius+32;
		Log.i("==>","c="+c);
		return  c;
	}
	public double fahrenheitToCelsius(double fahrenheit) {
		double c = (fahrenheit-32.0)/1.8;
		Log.i("==>","c1="+c);
		return c;
	}

	private void setTemperature()
	{
		int scale=0;
		int tmpkey = mode_group.getCheckedRadioButtonId();
		if (tmpkey==R.id.mode_bz) {
			tmpkey=1;
		}else {
			tmpkey=0;
		}
		if (key!=tmpkey) {
			key=tmpkey;
			// Scale 0 pairs with Celsius and 1 with Fahrenheit; for example 77 converts back to
			// (77 - 32) / 1.8 = 25.
			if (key == 0) {
				scale = 0;
				temperature = fahrenheitToCelsius(temperature);
			} else {
				scale = 1;
				temperature = selsiusToFahrenheit(temperature);
			}
			AlertSetActivity.switchTemperature(temperature,scale+"");
		}
	}

}
