/*
 * Lists devices with a picture, id, name and checkbox, and uses the checkbox to edit which devices
 * belong to the group set through setGroupName. A click adds the device to that group in the
 * database when it is not already there and the group exists, up to framesMax members, or removes
 * it on uncheck. It then sends message 3 or 4 with the device id to the handler. groupName starts
 * null, so setGroupName should be called before any click.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceExtend;
import com.lansatro.camera.utils.BitmapUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;

public class SimpleDevicesAdapter extends BaseAdapter {
 ArrayList<DeviceExtend> Devicelist=null;
 String groupName=null;
 Context context;
 Handler handler;
 /**
  * Cap on devices per group: with 3 members a fourth is inserted, with 4 the box is unchecked
  * again and a toast is shown.
  */
 int framesMax=4;
 public SimpleDevicesAdapter(Context context, ArrayList<DeviceExtend> dlist,Handler handler) {
  this.context=context;
  Devicelist=dlist;
  this.handler=handler;
 }
 @Override
 public int getCount() {
  return Devicelist.size();
 }

 @Override
 public Object getItem(int position) {
  return Devicelist.get(position);
 }
 @Override
 public long getItemId(int position) {
  return position;
 }
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  ViewHolder viewHolder = null;
  if (convertView == null) {
   viewHolder = new ViewHolder();
   convertView = LayoutInflater.from(context).inflate(R.layout.simpledv_adapter, null);
   viewHolder.cameraImg=(RoundImageView)convertView.findViewById(R.id.cameraImg);
   viewHolder.cameraID=(TextView)convertView.findViewById(R.id.cameraID);
   viewHolder.cameraName=(TextView)convertView.findViewById(R.id.cameraName);
   viewHolder.checkBox=(CheckBox)convertView.findViewById(R.id.checkBox);
   convertView.setTag(viewHolder);
  } else {
   viewHolder = (ViewHolder) convertView.getTag();
  }
  viewHolder.cameraID.setText(Devicelist.get(position).getDevice().getDeviceId());//ID
  viewHolder.cameraName.setText(Devicelist.get(position).getDevice().getDeviceName());
  // The tick is restored from the item's selected flag on every bind, and the click handler does
  // not update that flag, so a rebind shows the flag rather than the database state.
  viewHolder.checkBox.setChecked(Devicelist.get(position).getSelected());
  viewHolder.checkBox.setOnClickListener(new onCheckBoxClick(position,viewHolder.checkBox));//点击时更新群组中的设备
  String str = Devicelist.get(position).getDevice().getDevicePic();
  // Pictures are read from the picture folder by the stored file name and scaled to fit 200 by
  // 150; a missing or empty file falls back to the bundled camera image.
  File f = new File(Manager.Path_pic + File.separator + str);
  if(f.exists()&&f.length()>0){
    viewHolder.cameraImg.setImageBitmap(BitmapUtil.decodeBitmap(context,Manager.Path_pic + File.separator + str, 200, 150));//图片
  }else{
    viewHolder.cameraImg.setImageResource(R.drawable.temp_camera);
  }
  return convertView;
 }
 //更改数据加载时所需群组
 public void setGroupName(String str){
  groupName=str;
 }
 class ViewHolder {

  RoundImageView cameraImg;
  TextView cameraID;
  TextView cameraName;
  CheckBox checkBox;
 }
 private class onCheckBoxChange implements android.widget.CompoundButton.OnCheckedChangeListener {
  int position;
  CheckBox cb;
  public onCheckBoxChange(int position,CheckBox cb) {
   this.position=position;
   this.cb=cb;
  }
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
   Message msg=new Message();
   String id=Devicelist.get(position).getDevice().getDeviceId();
   if(isChecked){
    if(!Utils.dbhelper.GroupDevicesFind(groupName, id)){
     if(Utils.dbhelper.FramesGroupFind(groupName)){
      int count=Utils.dbhelper.GroupDevicesFindCount(groupName);
      if(count<framesMax){
       Utils.dbhelper.GroupDevicesInsert(groupName,id);
      }else{
       cb.setChecked(false);
       Toast.makeText(context, R.string.alert_addmax, Toast.LENGTH_SHORT).show();
      }
     }
    }
    msg.what=3;
    msg.obj=Devicelist.get(position).getDevice().getDeviceId();
    handler.sendMessage(msg);
   }else{
    if(Utils.dbhelper.GroupDevicesFind(groupName, id)){
     if(Utils.dbhelper.FramesGroupFind(groupName)){
      Utils.dbhelper.GroupDevicesDelete(groupName, id);
     }
    }
    msg.what=4;
    msg.obj=Devicelist.get(position).getDevice().getDeviceId();
    handler.sendMessage(msg);
   }
  }
 }
 private class onCheckBoxClick implements android.view.View.OnClickListener {

  int position;
  CheckBox cb;
  public onCheckBoxClick(int position,CheckBox cb) {
   this.position=position;
   this.cb=cb;
  }
  /**
   * CompoundButton toggles its state before click listeners run, so isChecked already holds the
   * new state.
   */
  @Override
  public void onClick(View v) {
   Message msg=new Message();
   String id=Devicelist.get(position).getDevice().getDeviceId();
   if(cb.isChecked()){
    if(!Utils.dbhelper.GroupDevicesFind(groupName, id)){
     if(Utils.dbhelper.FramesGroupFind(groupName)){
      int count=Utils.dbhelper.GroupDevicesFindCount(groupName);
      // The count is read just before the insert; when the cap rejects it, message 3 is still
      // sent.
      if(count<framesMax){
       Utils.dbhelper.GroupDevicesInsert(groupName,id);
      }else{
       cb.setChecked(false);
       Toast.makeText(context, R.string.alert_addmax, Toast.LENGTH_SHORT).show();
      }
     }
    }
    msg.what=3;
    msg.obj=Devicelist.get(position).getDevice().getDeviceId();
    handler.sendMessage(msg);
   }else{
    // Removal happens only if the device is in the group and the group exists; message 4 is sent
    // either way.
    if(Utils.dbhelper.GroupDevicesFind(groupName, id)){
     if(Utils.dbhelper.FramesGroupFind(groupName)){
      Utils.dbhelper.GroupDevicesDelete(groupName, id);
     }
    }
    msg.what=4;
    msg.obj=Devicelist.get(position).getDevice().getDeviceId();
    handler.sendMessage(msg);
   }
  }

 }
}
