/*
 * Shows the installed version name and a description built from the app name and instruction
 * strings. The bottom text view is hidden when Manager.downTextSwitch is false.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.utils.Manager;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity_layout);
		PackageInfo pinfo;
		// If the package lookup throws, both text views keep their layout contents, because the
		// version and about text are set only after it succeeds.
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView version = (TextView) findViewById(R.id.versionText);
			version.setText(pinfo.versionName);

			TextView text = (TextView) findViewById(R.id.aboutText);
			// The leading tabs and spaces indent the first line of the about text.
			text.setText("\t\t\t " + this.getResources().getString(R.string.app_name) +
					this.getResources().getString(R.string.appinstruction));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(!Manager.downTextSwitch){
			((TextView)findViewById(R.id.textbottom)).setVisibility(View.GONE);
		}
		
	}

}
