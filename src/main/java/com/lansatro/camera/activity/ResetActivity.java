/*
 * Shows the reset picture for the device chosen by its ImageType, then on Next opens
 * AirkissSetActivity with the same ImageType.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansatro.camera.R;
import com.lansatro.camera.db.ImageType;
import com.lansatro.camera.utils.Manager;

public class ResetActivity extends Activity implements View.OnClickListener {
	ImageView img_reset;
	Button btn_next;
	private ImageType device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restart);
		initView();
		device = (ImageType)getIntent().getSerializableExtra("ImageType");
		// Type_Major, Type_Sub and Version_Hardware are 1-based indices into the three levels of
		// Manager.img_reset; for major 2, sub 1, hardware 3 the image is img_reset[1][0][2]. When
		// any index is past the length of its level, the layout's own image stays.
		if(Manager.img_reset.length >= device.getType_Major() 
				&& Manager.img_reset[device.getType_Major()-1].length >= device.getType_Sub() 
				&& Manager.img_reset[device.getType_Major()-1][device.getType_Sub()-1].length >= device.getVersion_Hardware()){
			
			img_reset.setImageResource(Manager.img_reset[device.getType_Major()-1][device.getType_Sub()-1][device.getVersion_Hardware()-1]);
		}
	}

	private void initView() {
		img_reset = (ImageView) findViewById(R.id.img_reset);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			Intent intent = new Intent(this,AirkissSetActivity.class);
			intent.putExtra("ImageType", device);
			startActivity(intent);
			break;

		default:
			break;
		}
	}


}
