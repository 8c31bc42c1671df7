/*
 * Step of the network setup flow that takes the camera id, password and list index from its intent
 * and offers four actions. Help shows a tip popup, voice plays a short sound sample, skip goes
 * back to MainActivity and finishes, and next passes the id and password in an ImageType plus the
 * index on to AirkissSetActivity, keeping this screen on the back stack.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansatro.camera.R;
import com.lansatro.camera.db.ImageType;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.utils.Utils;

public class AirkissInActivity extends Activity implements View.OnClickListener {
	ImageView help,voice;
	Button nextstep_btn,skip_btn;
	private SoundPool soundPool;
	String DeviceId,DevicePwd;
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airkiss_in);
		nextstep_btn=(Button)findViewById(R.id.nextstep_btn);
		skip_btn=(Button)findViewById(R.id.skip_btn);
		help=(ImageView)findViewById(R.id.help);
		voice=(ImageView)findViewById(R.id.voice);
		nextstep_btn.setOnClickListener(this);
		skip_btn.setOnClickListener(this);
		help.setOnClickListener(this);
		voice.setOnClickListener(this);
		DeviceId=getIntent().getStringExtra("DeviceId");
		DevicePwd=getIntent().getStringExtra("DevicePwd");
		// -1 when the caller sent no index.
		index=getIntent().getIntExtra("index", -1);
		// A pool with one stream, loaded once here so the voice button can replay the sample.
		soundPool = new SoundPool(1,AudioManager.STREAM_SYSTEM, 5);			
		soundPool.load(this, R.raw.netfail, 1);
		MyWifiManager ma=new MyWifiManager(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help:
			Utils.showPopupWindow(this, help, R.string.text_tips_reset, R.drawable.tips_reset);
			break;
		case R.id.voice:
			// Plays the only sample loaded into this pool, by id 1, at full volume with no loop.
			soundPool.play(1, 1, 1, 0, 0, 1);
			break;
		case R.id.skip_btn:
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.nextstep_btn:			
			Intent intent1=new Intent(this,AirkissSetActivity.class);
			intent1.putExtra("ImageType", new ImageType(-1, -1, -1, -1).setDeviceId(DeviceId).setDevicePwd(DevicePwd));
			intent1.putExtra("index", index);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
}
