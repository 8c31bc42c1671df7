/*
 * Backs a grid of 240 cells, each holding 0 or 1, and draws the grid image for 0 and the grid1
 * image otherwise. The two inner listener classes toggle a cell's value and its image together.
 * getList and setList expose the array itself, so callers read and replace the live cell states.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansatro.camera.R;

public class GridAdapter extends BaseAdapter {
		Context context;
		/**
		 * Cell states. getCount uses the array's length, so an array of another length passed to
		 * setList changes the cell count.
		 */
		private int[] list=new int[240];
		int size;
		
		public GridAdapter(Context context,int size){
			this.context=context;
			this.size=size;
		}
		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.grid_layout_alertarea, null);
				vh=new ViewHolder();
				vh.img=(ImageView)convertView.findViewById(R.id.imageView1);
				// Each cell's image is a square of size by size pixels. It is set once when the
				// row is inflated and kept when the view is recycled.
				RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(size, size);
				vh.img.setLayoutParams(param);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			
			if(list[position]==0){
				vh.img.setImageResource(R.drawable.grid);
			}else{
				vh.img.setImageResource(R.drawable.grid1);
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView img;
		}
		class onMyclick implements View.OnClickListener{
			
			int position;
			ViewHolder holder;
			
			public onMyclick(int position,ViewHolder holder){
				this.position=position;
				this.holder=holder;
			}
			
			@Override
			public void onClick(View v) {
				if(list[position]==0){
					list[position]=1;
					holder.img.setImageResource(R.drawable.grid1);
				}else{
					list[position]=0;
					holder.img.setImageResource(R.drawable.grid);
				}
				
			}
		}
		
		
		class onMytouch implements View.OnTouchListener{
			
			int position;
			ViewHolder holder;
			
			public onMytouch(int position,ViewHolder holder){
				this.position=position;
				this.holder=holder;
			}
			
			/**
			 * Toggles on each touch event passed in, with no check of the action, and returns
			 * false so the event is not consumed.
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(list[position]==0){
					list[position]=1;
					holder.img.setImageResource(R.drawable.grid1);
				}else{
					list[position]=0;
					holder.img.setImageResource(R.drawable.grid);
				}
				return false;
			}
		}
		
		
		public int[] getList() {
			return list;
		}
		public void setList(int[] list) {
			this.list = list;
		}
		
		
}
