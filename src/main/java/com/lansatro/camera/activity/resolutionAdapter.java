/*
 * Binds an array of strings to item_email rows, showing each string in the row's text view and
 * hiding its image. Row views are reused through a tagged ViewHolder, and getItemId returns the
 * position.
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

class resolutionAdapter extends BaseAdapter {

    Context context;
    String[] list;

    public resolutionAdapter(Context context, String[] list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int i) {
        return list[i];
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
            // This reuses the email row layout, so both views exist, but only the text view is
            // used.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_email,null);
            viewHolder.img_email = ((ImageView) convertView.findViewById(R.id.img_email));
            viewHolder.tv_email = ((TextView) convertView.findViewById(R.id.tv_email));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The image is hidden on every bind, not only on first inflation, so a recycled row never
        // shows it.
        viewHolder.tv_email.setVisibility(View.VISIBLE);
        viewHolder.img_email.setVisibility(View.GONE);

        viewHolder.tv_email.setText(list[i]);

        return convertView;
    }

    class ViewHolder{
        ImageView img_email;
        TextView tv_email;
    }
}
