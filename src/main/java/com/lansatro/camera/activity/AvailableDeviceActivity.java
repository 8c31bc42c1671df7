/*
 * Shows a list of available devices through AvailableDeviceAdapter, fed from a fixed in-memory
 * list that init builds on create.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lansatro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AvailableDeviceActivity extends Activity {
	/**
	 * Each map has an "id" key and an "image" key; the image value is a drawable resource id
	 * written as a decimal string.
	 */
	private ArrayList<HashMap<String, String>> data;
	private AvailableDeviceAdapter availableAdapter;
	private ListView availableList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.available_device_activity_layout);
		init();
	}
	private void init(){
		availableList = (ListView) findViewById(R.id.available_list);
		
		// Three fixed entries; the second and third share id "234234" and differ only in their
		// icon.
		data = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> d = new HashMap<String, String>();
		d.put("id", "123123");
		d.put("image", R.drawable.camera_icon+"");
		HashMap<String, String> d2 = new HashMap<String, String>();
		d2.put("id", "234234");
		d2.put("image", R.drawable.camera_icon_doshow+"");
		HashMap<String, String> d3 = new HashMap<String, String>();
		d3.put("id", "234234");
		d3.put("image", R.drawable.camera_icon_nolanding+"");
		data.add(d);
		data.add(d2);
		data.add(d3);
		availableAdapter = new AvailableDeviceAdapter(this, data);
		availableList.setAdapter(availableAdapter);
	}
	
}
