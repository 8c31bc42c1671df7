/*
 * Edits frame groups. One list shows the group names and the other shows every device from
 * MainActivity.list, each flagged as a member or not of the selected group. getDate rebuilds both
 * lists from the database and marks membership for group 0. Handler message 2 switches to the
 * group given in arg1, reloading the groups and re-marking the devices, and message 1 reloads
 * everything. The add button opens a dialog that checks a name, inserts the group and posts
 * message 2 to select it.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.adapter.FourFramesGroupAdapter;
import com.lansatro.camera.adapter.SimpleDevicesAdapter;
import com.lansatro.camera.db.DeviceExtend;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.FramesGroup;
import com.lansatro.camera.utils.Utils;

import java.util.ArrayList;

public class FourFramesSetActivity extends Activity implements View.OnClickListener{
	
	ListView groupset_group,groupset_device;
	Button btn_groupadd;
	
	ArrayList<String> grouplist;
	ArrayList<DeviceExtend> Devicelist;
	FourFramesGroupAdapter groupadpter;
	SimpleDevicesAdapter sdvlistadapter;
	ArrayList<DeviceInfo> list;
	ArrayList<FramesGroup> framesGroup;
	
	/**
	 * Set when the add dialog is shown and dismissed by the dialog's own buttons.
	 */
	AlertDialog mDialog=null;
	
	int selectGroup=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_four_frame_set);	
		
		init();
	}
	
	void init(){
		groupset_group=(ListView) findViewById(R.id.groupset_group);
		groupset_device=(ListView) findViewById(R.id.groupset_device);
		btn_groupadd=(Button) findViewById(R.id.btn_groupadd);
		
		btn_groupadd.setOnClickListener(this);
		

		grouplist=new ArrayList<String>();		
		Devicelist=new ArrayList<DeviceExtend>();
		
       // This runs before the adapters exist, so on the first pass getDate skips its adapter
       // refresh.
       getDate();
	
	   groupadpter=new FourFramesGroupAdapter(this,grouplist,handler);
       groupset_group.setAdapter(groupadpter);
       
       sdvlistadapter=new SimpleDevicesAdapter(this, Devicelist,handler);
       groupset_device.setAdapter(sdvlistadapter);
    }
	
	void getDate(){
		 grouplist.clear();
		 Devicelist.clear();
		 framesGroup=Utils.dbhelper.GetDevIdOfFramesGroup();
		 
		 for (int i = 0; i < framesGroup.size(); i++) {
			 grouplist.add(framesGroup.get(i).getGroupName());
		}
		 
		 list=new ArrayList<DeviceInfo>();
		 // list ends up referring to MainActivity.list itself, so Devicelist entry j and list
		 // entry j are the same device, which devListFresh relies on.
		 list=MainActivity.list;
		 
		 for (int i = 0; i < list.size(); i++) {
			 DeviceExtend devicex=new DeviceExtend(list.get(i),false);
			 Devicelist.add(devicex);
		}
		 
		 devListFresh(0);
		 if(groupadpter!=null) {
			 groupadpter.notifyDataSetChanged();
			 sdvlistadapter.notifyDataSetChanged();
			 // Tells the device adapter that group 0 is selected, matching the devListFresh(0)
			 // call above.
			 if(framesGroup.size()>0)sdvlistadapter.setGroupName(framesGroup.get(0).getGroupName());
		 }
	
	}
    
    //设备列表状态刷新
	void devListFresh(int position){
		
		// position must be a valid group index whenever a group exists. With no groups, isselect
		// stays false and every device is cleared.
		Boolean isselect=false;
		for (int j = 0; j < Devicelist.size(); j++) {
			if(framesGroup.size()>0){
				isselect= framesGroup.get(position).getDevId().contains(list.get(j).getDeviceId());
			 }
			Devicelist.get(j).setSelected(isselect);
        }
	}
		
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_groupadd:		

			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(R.layout.inputdialog_layout, null);
			((TextView)v.findViewById(R.id.title_tv)).setText(R.string.fourframegroupadd_title);
			final  EditText et=(EditText)v.findViewById(R.id.et_groupname);

			v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener () {
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

			v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Appending an empty string turns the editable text into a String.
					String str_from = et.getText() + "";

					if (str_from.equals("")) {
						Toast.makeText(FourFramesSetActivity.this, R.string.alert_inputnotnulltext, Toast.LENGTH_SHORT).show();
						return;
					}
					if(!str_from.matches(Utils.GROUPNAMESYNTAX)){
						Toast.makeText(FourFramesSetActivity.this, R.string.alert_inputvalidtext, Toast.LENGTH_SHORT).show();
						return;
					}
					//检测是否存在同名分组
					if(!Utils.dbhelper.FramesGroupFind(str_from)){
						Utils.dbhelper.FramesGroupInsert(str_from);
						grouplist.add(str_from);
						// grouplist has just grown, so this is its last index; with one group it
						// is 0.
						int i = grouplist.size()-1>0?grouplist.size()-1:0;
						groupadpter.select=i;
						//分组刷新
						Message message=new Message();
						message.what=2;
						message.arg1=i;
						handler.sendMessage(message);
					}else {
						Toast.makeText(FourFramesSetActivity.this, R.string.alert_groupexsit, Toast.LENGTH_SHORT).show();
						return;
					}
					// The dialog is dismissed only on success; each rejected name returns early
					// and leaves it open so the user can edit.
					mDialog.dismiss();
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Panel);
			builder.setView(v);
			mDialog = builder.show();
			
			break;

		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			 
			// Rebuilds both lists and marks the devices for group 0.
			case 1:
				getDate();
				devListFresh(0);
				break;
				
			case 2:
				selectGroup=msg.arg1;
				framesGroup=Utils.dbhelper.GetDevIdOfFramesGroup();
				devListFresh(msg.arg1);
				groupadpter.notifyDataSetChanged();
				sdvlistadapter.notifyDataSetChanged();
				// msg.arg1 must be within the reloaded group list, or get throws.
				sdvlistadapter.setGroupName(framesGroup.get(msg.arg1).getGroupName());
				
				break;
				
			default:
				break;
			}
		}
	};
}
