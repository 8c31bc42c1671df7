/*
 * Shows a list of frame-group names as buttons, highlights the one whose index is in select, and
 * reports user choices to the owning screen through the handler passed in. A tap stores the
 * position in select and sends message 2 with the position in arg1. A long press opens a yes/no
 * dialog. On yes, a group that the database finds is deleted there and from the list, message 1 is
 * sent, and select goes back to 0. The list given to the constructor is kept by reference, so the
 * caller and this adapter both see the removal.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lansatro.camera.R;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.utils.Utils;

import java.util.ArrayList;

public class FourFramesGroupAdapter extends BaseAdapter {
     Context context;
     /**
      * Index of the highlighted row. getView compares each position with it, so a change shows
      * only on the next redraw.
      */
     public int select=0;
     Handler handler;
    ArrayList<String> GroupName;
    
    
    public FourFramesGroupAdapter(Context context,ArrayList<String> GroupName,Handler handler){
    	this.context=context;
    	this.GroupName=GroupName;
    	this.handler=handler;
    
    }
	@Override
	public int getCount() {
		
		return GroupName.size();
	}

	@Override
	public Object getItem(int position) {
		
		return GroupName.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.framesgroup_adapter, null);
			vh.layout_group=(LinearLayout)convertView.findViewById(R.id.layout_group);
			vh.bt_framesgroup=(Button)convertView.findViewById(R.id.tv_framesgroup);
			convertView.setTag(vh);		
		}else{
			vh = (ViewHolder)convertView.getTag();
		}	
		// Listeners are made again on every bind because recycled rows show different positions,
		// and each one captures the position it was bound with.
		vh.bt_framesgroup.setText(GroupName.get(position));
		vh.bt_framesgroup.setOnLongClickListener(new ItemLongClick(position));
		vh.bt_framesgroup.setOnClickListener(new ItemClick(position));
		if(select==position){
			vh.bt_framesgroup.setBackgroundResource(R.color.device_list);
		}else{
			vh.bt_framesgroup.setBackgroundResource(R.color.app_banner_bg);
		}
		
		return convertView;
	}
	class ViewHolder{
		LinearLayout layout_group;
		Button bt_framesgroup;
	}
   class ItemLongClick implements View.OnLongClickListener{
	   int position;
	   
	   public ItemLongClick (int position){
		   this.position=position;
	   }
	
		@Override
		public boolean onLongClick(View v) {
			final MyAlertDialog al=new MyAlertDialog(context, context.getResources().getString(R.string.alert_deletegroup), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
			al.setYesClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletes only when the database still holds a group of that name; in either
					// case the dialog is dismissed afterwards.
					if (Utils.dbhelper.FramesGroupFind(GroupName.get(position))) {
						//删除分组
						Utils.dbhelper.FramesGroupDelete(GroupName.get(position));
						GroupName.remove(position);
						//通知表格页面更新该分组信息
						Message msg=new Message();
						msg.what=1;
						handler.sendMessage(msg);
						select=0;
					}
					al.getDialog().dismiss();
				}
			});
			al.show();
			return false;
		}
	   
   }
 //单击事件
	class ItemClick implements View.OnClickListener{
		  	int position;
			public ItemClick(int position) {
				this.position=position;
				
			}
			
			@Override
			public void onClick(View v) {
				select=position;
				Message msg=new Message();
				msg.what=2;
				msg.arg1=position;
				handler.sendMessage(msg);
				
			}
		  
	  }

}
