/*
 * Shows a list of strings in a focusable PopupWindow and reports which row was picked. Each show
 * call first runs initPopupWindow, which dismisses a showing window or else inflates a new layout
 * and window at the constructor's width and height. showAsDropDown puts the list into a new
 * adapter, anchors the window under the given view, and keeps both the anchor and the list.
 * onItemClick then dismisses the window, copies the chosen text into the anchor when it is a
 * TextView, and forwards the click to the registered listener.
 */
package com.lansatro.camera.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansatro.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * popupwindow封装
 */

public class FilterPopupWindowTools implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Rebuilt by getPop whenever no window is showing, and null until the first show call.
     */
    private PopupWindow popupWindow;
    /**
     * Anchor view from the last showAsDropDown. onItemClick writes the picked text into it when it
     * is a TextView.
     */
    private View v;
    private View contentView;
    private int width;
    private int height;
    private ListView lv_filter;
    private MyOnItemClick itemClick;
    /**
     * Items from the last showAsDropDown. onItemClick looks up the picked text here by position.
     */
    private List<String> allSelectors = new ArrayList<String>();

    public MyOnItemClick getItemClick() {
        return itemClick;
    }

    public void setItemClick(MyOnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public FilterPopupWindowTools(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.allSelectors = allSelectors;
    }

    //初始化popwindow
    private void initPopupWindow() {
        // Works as a toggle. A showing window is dismissed and kept, otherwise a new layout and
        // window are built, so popupWindow and lv_filter are non-null afterwards.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            getPop();
        }
    }

    //加载布局
    private void getPop() {
        contentView = View.inflate(context, R.layout.filterpoplist, null);
        lv_filter = (ListView) contentView.findViewById(R.id.lv_filter);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lv_filter.getLayoutParams();
        if (linearParams == null) {
            linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        //顶部布局
        linearParams.gravity = Gravity.TOP;
        contentView.setLayoutParams(linearParams);
        // The last argument makes the window focusable from the moment it is created.
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 在父容器右上角显示popWindow
     */
    public void showAtLocation(LinearLayout parent) {
        // Sets no adapter or item listener, so the list shows only what an earlier showAsDropDown
        // put on the same list view.
        initPopupWindow();
        popupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * 显示popWindow
     */
    public void showAsDropDown(View parent, List<String> allSelectors) {
        initPopupWindow();
        v = parent;
        PopMenuAdapter_01 ltaAdapter = new PopMenuAdapter_01(allSelectors);
        // Stored so that onItemClick resolves positions against the same list the adapter
        // displays.
        this.allSelectors = allSelectors;
        lv_filter.setAdapter(ltaAdapter);
        lv_filter.setOnItemClickListener(this);
        popupWindow.showAsDropDown(parent);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * 隐藏popupWindow
     */
    public void dismiss() {
        // Needs a prior show call, because popupWindow is null before one.
        popupWindow.dismiss();
    }

    @SuppressLint("NewApi")
    class PopMenuAdapter_01 extends BaseAdapter {
        List<String> allSelectors;

        public PopMenuAdapter_01(List<String> allSelectors) {
            this.allSelectors = allSelectors;
        }

        @Override
        public int getCount() {
            return allSelectors.size();
        }

        @Override
        public Object getItem(int position) {
            return allSelectors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles rows: a new row is inflated only when convertView is null, and its views
            // are cached in the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.simple_textview, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_name);
                holder.colorlayout = (LinearLayout) convertView.findViewById(R.id.colorlayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText(allSelectors.get(position));

            return convertView;
        }

        private class ViewHolder {
            TextView tv;
            LinearLayout colorlayout;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (v != null && v instanceof TextView) {
            ((TextView) v).setText(allSelectors.get(position));
        }
        // Forwards only clicks from this popup's list, and only when a listener is registered.
        if (parent.getId() == R.id.lv_filter) {
            if (itemClick != null) {
                itemClick.onItemClick(parent, view, position, id);
            }
        }
    }

    public interface MyOnItemClick {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

}
