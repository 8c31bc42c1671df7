/*
 * Binds a list of EmailInfo to item_email rows, reusing each row's views through a tagged
 * ViewHolder. Every row but the last shows the entry's image; the last row shows the text view
 * instead.
 */
package com.lansatro.camera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.db.EmailInfo;

import java.util.ArrayList;

class emailAdapter extends BaseAdapter {

    Context context;
    ArrayList<EmailInfo> list;

    public emailAdapter(Context context, ArrayList<EmailInfo> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_email,null);
            viewHolder.img_email = ((ImageView) convertView.findViewById(R.id.img_email));
            viewHolder.tv_email = ((TextView) convertView.findViewById(R.id.tv_email));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Example: with 4 entries, positions 0 to 2 show their imgSrc images and position 3 shows
        // tv_email. The text is not set here, so that row keeps the layout's own text.
        if(i+1 == list.size()){
            viewHolder.tv_email.setVisibility(View.VISIBLE);
            viewHolder.img_email.setVisibility(View.GONE);
        }else{
            viewHolder.tv_email.setVisibility(View.GONE);
            viewHolder.img_email.setVisibility(View.VISIBLE);

            viewHolder.img_email.setImageResource(list.get(i).imgSrc);
        }

        return convertView;
    }

    class ViewHolder{
        ImageView img_email;
        TextView tv_email;
    }
}
