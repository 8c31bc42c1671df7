/*
 * Backs a list of weekday rows, each with a checkbox labelled from the string array and three
 * start-to-end time ranges shown as two-digit hour and minute text views. getView fills each row
 * from the WeekDay at the same position. The row's click listeners change that WeekDay: the
 * drop-down image flips its open flag, and the checkbox and the time-range picker both end in
 * timeSet, which parses all twelve time texts and the checkbox state back into it. The label array
 * and the weekday list are read at the same index, so weekday needs at least as many entries as
 * the array. The shared pk field holds the picker that was opened last, and the picker callbacks
 * read their values from it.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.db.WeekDay;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.PeriodTimePicker;

import java.util.ArrayList;

public class WeekAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row labels; the array length sets the row count, and each index also selects the WeekDay in
     * weekday.
     */
    private String[] list;
    private LayoutInflater layoutInflater;
    String TAG = "WeekAdapter";
    /**
     * Model entries that the listeners and timeSet change in place; getWeekday hands back this
     * same list, so the caller sees those changes.
     */
    private ArrayList<WeekDay> weekday;
    /**
     * Filled by getView only when it inflates a new row view.
     */
    ArrayList<ViewHolder> cvlist = new ArrayList<ViewHolder>();
    /**
     * Picker most recently created by mylayoutonclick or myonclick; each confirm callback reads
     * pk, so it acts on whichever picker was assigned last.
     */
    PeriodTimePicker pk;

    public WeekAdapter(Context context, String[] list, ArrayList<WeekDay> weekday) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.weekday = weekday;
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


    /**
     * Inflates time_period only when there is no view to recycle, and otherwise reuses the holder
     * kept in the view's tag. Listeners and texts are then set again on every call, because a
     * recycled view may have shown a different position before.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.time_period, null);
            holder.cb_week = (CheckBox) convertView.findViewById(R.id.cb_week);
            holder.img_drop_down = (ImageView) convertView.findViewById(R.id.img_drop_down);
            holder.down_time_period_layout = (LinearLayout) convertView.findViewById(R.id.down_time_period_layout);
            holder.tv_starthour1 = (TextView) convertView.findViewById(R.id.tv_starthour1);
            holder.tv_starthour2 = (TextView) convertView.findViewById(R.id.tv_starthour2);
            holder.tv_starthour3 = (TextView) convertView.findViewById(R.id.tv_starthour3);
            holder.tv_startperiod1 = (TextView) convertView.findViewById(R.id.tv_startperiod1);
            holder.tv_startperiod2 = (TextView) convertView.findViewById(R.id.tv_startperiod2);
            holder.tv_startperiod3 = (TextView) convertView.findViewById(R.id.tv_startperiod3);
            holder.tv_tohour1 = (TextView) convertView.findViewById(R.id.tv_tohour1);
            holder.tv_tohour2 = (TextView) convertView.findViewById(R.id.tv_tohour2);
            holder.tv_tohour3 = (TextView) convertView.findViewById(R.id.tv_tohour3);
            holder.tv_toperiod1 = (TextView) convertView.findViewById(R.id.tv_toperiod1);
            holder.tv_toperiod2 = (TextView) convertView.findViewById(R.id.tv_toperiod2);
            holder.tv_toperiod3 = (TextView) convertView.findViewById(R.id.tv_toperiod3);
            holder.linearlayout1 = (LinearLayout) convertView.findViewById(R.id.linearlayout1);
            holder.linearlayout2 = (LinearLayout) convertView.findViewById(R.id.linearlayout2);
            holder.linearlayout3 = (LinearLayout) convertView.findViewById(R.id.linearlayout3);
            convertView.setTag(holder);
            // Holders are stored by the position that first inflated them; a recycled view keeps
            // its holder, so cvlist only records the first position each view served, and
            // cvlist is padded with null up to position so add(index, ...) stays in range.
            while (cvlist.size() < position) {
                cvlist.add(null);
            }
            cvlist.add(position, holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //展开/收起时间段
        holder.img_drop_down.setOnClickListener(new myonimgclick(holder, position));
        //点击勾选
        holder.cb_week.setOnClickListener(new myCheckboxClick(holder, position));
        //时间段设置
        holder.linearlayout1.setOnClickListener(new mylayoutonclick(context, holder.tv_starthour1, holder.tv_tohour1, holder.tv_startperiod1, holder.tv_toperiod1, holder, position));
        holder.linearlayout2.setOnClickListener(new mylayoutonclick(context, holder.tv_starthour2, holder.tv_tohour2, holder.tv_startperiod2, holder.tv_toperiod2, holder, position));
        holder.linearlayout3.setOnClickListener(new mylayoutonclick(context, holder.tv_starthour3, holder.tv_tohour3, holder.tv_startperiod3, holder.tv_toperiod3, holder, position));


        // Values below 10 get a leading zero, so 7 shows as "07" and 15 stays "15"; timeSet later
        // reads these back with Integer.parseInt, which accepts the leading zero.
        holder.tv_starthour1.setText((weekday.get(position).starthour1 < 10 ? "0" : "") + weekday.get(position).starthour1 + "");
        holder.tv_startperiod1.setText((weekday.get(position).starperiod1 < 10 ? "0" : "") + weekday.get(position).starperiod1 + "");
        holder.tv_tohour1.setText((weekday.get(position).tohour1 < 10 ? "0" : "") + weekday.get(position).tohour1 + "");
        holder.tv_toperiod1.setText((weekday.get(position).toperiod1 < 10 ? "0" : "") + weekday.get(position).toperiod1 + "");


        holder.tv_starthour2.setText((weekday.get(position).starthour2 < 10 ? "0" : "") + weekday.get(position).starthour2 + "");
        holder.tv_startperiod2.setText((weekday.get(position).starperiod2 < 10 ? "0" : "") + weekday.get(position).starperiod2 + "");
        holder.tv_tohour2.setText((weekday.get(position).tohour2 < 10 ? "0" : "") + weekday.get(position).tohour2 + "");
        holder.tv_toperiod2.setText((weekday.get(position).toperiod2 < 10 ? "0" : "") + weekday.get(position).toperiod2 + "");


        holder.tv_starthour3.setText((weekday.get(position).starthour3 < 10 ? "0" : "") + weekday.get(position).starthour3 + "");
        holder.tv_startperiod3.setText((weekday.get(position).starperiod3 < 10 ? "0" : "") + weekday.get(position).starperiod3 + "");
        holder.tv_tohour3.setText((weekday.get(position).tohour3 < 10 ? "0" : "") + weekday.get(position).tohour3 + "");
        holder.tv_toperiod3.setText((weekday.get(position).toperiod3 < 10 ? "0" : "") + weekday.get(position).toperiod3 + "");


        // setChecked does not fire the checkbox's OnClickListener, so binding a row does not call
        // timeSet.
        holder.cb_week.setChecked(weekday.get(position).isChecked());
        // Visibility comes from the model's open flag rather than from the view's previous state,
        // so a recycled view does not carry another row's expanded panel.
        holder.down_time_period_layout.setVisibility(weekday.get(position).open ? View.VISIBLE : View.GONE);
        Utils.log(1, TAG, "===open[" + position + "][" + (list[position]) + "]:" + (weekday.get(position).open) + "--" + (weekday.get(position).open ? "VISIBLE" : "GONE"));
        holder.cb_week.setText(list[position]);
        return convertView;

    }

    /**
     * Caches the row's child views so a recycled view skips the findViewById lookups.
     */
    class ViewHolder {
        CheckBox cb_week;
        ImageView img_drop_down;
        LinearLayout down_time_period_layout, linearlayout1, linearlayout2, linearlayout3;
        TextView tv_starthour1, tv_startperiod1, tv_tohour1, tv_toperiod1,
                tv_starthour2, tv_startperiod2, tv_tohour2, tv_toperiod2,
                tv_starthour3, tv_startperiod3, tv_tohour3, tv_toperiod3;
        Button btn_save;
    }

    /**
     * By the time onClick runs, the checkbox has already toggled, so timeSet stores the new
     * checked value together with the current time texts.
     */
    class myCheckboxClick implements View.OnClickListener {
        ViewHolder holder;
        int position;

        public myCheckboxClick(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            timeSet(holder, position);
        }
    }

    /**
     * Toggles the period panel based on its current visibility and copies the result into the
     * model's open flag, which getView uses when it binds the row again.
     */
    class myonimgclick implements View.OnClickListener {
        int position;
        ArrayList<ViewHolder> list;
        ViewHolder holder;

        public myonimgclick(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        public myonimgclick(ArrayList<ViewHolder> list, int position) {
            this.list = list;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (holder.down_time_period_layout.getVisibility() == View.GONE) {
                holder.down_time_period_layout.setVisibility(View.VISIBLE);
                weekday.get(position).open = true;
            } else {
                holder.down_time_period_layout.setVisibility(View.GONE);
                weekday.get(position).open = false;
            }
            Utils.log(1, TAG, "myonimgclick[" + position + "]" + weekday.get(position).open);
        }
    }

    /**
     * Opens a picker for one time range. getView passes the start hour, end hour, start minute and
     * end minute views as hour1, hour2, minute1 and minute2.
     */
    class mylayoutonclick implements View.OnClickListener {

        Context context;
        TextView hour1, hour2, minute1, minute2;
        ViewHolder holder;
        int position;

        public mylayoutonclick(Context context, TextView hour1, TextView hour2, TextView minute1, TextView minute2, ViewHolder holder, int position) {
            this.context = context;
            this.hour1 = hour1;
            this.hour2 = hour2;
            this.minute1 = minute1;
            this.minute2 = minute2;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The confirm callback closes the dialog, forces the minute to "00" when its hour
            // string ends in "24" (24:30 becomes 24:00), and writes the four values into the row's
            // views.
            pk = new PeriodTimePicker(context, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pk.getmDateDialog().dismiss();
                    if (pk.hour1.endsWith("24") && !pk.minute1.equals("00")) {
                        pk.minute1 = "00";
                    }
                    if (pk.hour2.endsWith("24") && !pk.minute2.equals("00")) {
                        pk.minute2 = "00";
                    }
                    hour1.setText(pk.hour1);
                    hour2.setText(pk.hour2);
                    minute1.setText(pk.minute1);
                    minute2.setText(pk.minute2);

                    // Checking the box before timeSet means that editing any range also turns that
                    // day on in the model.
                    holder.cb_week.setChecked(true);
                    timeSet(holder, position);


                    Utils.log(1, TAG, pk.getPeriod());
                }
            });
            pk.show();
            // Seeds the picker with the texts the row shows, so it opens on the current range.
            pk.setPeriod(hour1.getText().toString(), hour2.getText().toString(), minute1.getText().toString(), minute2.getText().toString());
        }
    }

    /**
     * Opens a picker whose confirm button only closes the dialog; no value is written back to any
     * row.
     */
    class myonclick implements View.OnClickListener {

        Context context;
        ArrayList<String> list;

        public myonclick(Context context, ArrayList<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public void onClick(View v) {
            Utils.log(1, TAG, "onClick");
            pk = new PeriodTimePicker(context, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pk.getmDateDialog().dismiss();
                }
            });
            pk.show();
        }
    }

    /**
     * When built with two views (sep false), a self text of exactly "24" sets the other view to
     * "0" and makes it unclickable, and any other text makes it clickable again. With either
     * constructor, every change checks the day's box and calls timeSet.
     */
    class myTextWatcher implements TextWatcher {

        TextView selfTextview, influentialTextview;
        ViewHolder holder;
        int position;
        /**
         * Both constructors overwrite this initial value.
         */
        boolean sep = true;

        public myTextWatcher(TextView selfTextview, TextView influentialTextview, ViewHolder holder, int position) {
            this.selfTextview = selfTextview;
            this.influentialTextview = influentialTextview;
            this.holder = holder;
            this.position = position;
            sep = false;
        }

        public myTextWatcher(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
            sep = true;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Utils.log(1, TAG, "beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Utils.log(1, TAG, "onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Utils.log(1, TAG, "afterTextChanged");
            if (!sep) {
                // Concatenating with "" turns the CharSequence into a String so that equals
                // compares the text.
                if (("" + selfTextview.getText()).equals("24")) {
                    influentialTextview.setText("0");
                    influentialTextview.setClickable(false);
                } else {
                    influentialTextview.setClickable(true);
                }
            }

            holder.cb_week.setChecked(true);
            timeSet(holder, position);


        }

    }

    /**
     * Each setPeriod call takes start hour, start minute, end hour and end minute in that order.
     * Integer.parseInt throws NumberFormatException on empty or non-numeric text, so all twelve
     * views must hold digits; getView fills them from the model before any listener can run.
     */
    public void timeSet(ViewHolder holder, int position) {
        weekday.get(position).setPeriod1(Integer.parseInt(holder.tv_starthour1.getText() + ""), Integer.parseInt(holder.tv_startperiod1.getText() + ""), Integer.parseInt(holder.tv_tohour1.getText() + ""), Integer.parseInt(holder.tv_toperiod1.getText() + ""));
        weekday.get(position).setPeriod2(Integer.parseInt(holder.tv_starthour2.getText() + ""), Integer.parseInt(holder.tv_startperiod2.getText() + ""), Integer.parseInt(holder.tv_tohour2.getText() + ""), Integer.parseInt(holder.tv_toperiod2.getText() + ""));
        weekday.get(position).setPeriod3(Integer.parseInt(holder.tv_starthour3.getText() + ""), Integer.parseInt(holder.tv_startperiod3.getText() + ""), Integer.parseInt(holder.tv_tohour3.getText() + ""), Integer.parseInt(holder.tv_toperiod3.getText() + ""));
        // The checked state is read last, after a caller such as the picker callback has already
        // set the box.
        boolean flag = holder.cb_week.isChecked();
        weekday.get(position).setChecked(flag);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<WeekDay> getWeekday() {
        return weekday;
    }

    /**
     * Replaces the model; the list does not redraw until notifyDataSetChanged is called.
     */
    public void setWeekday(ArrayList<WeekDay> weekday) {
        this.weekday = weekday;
    }
}
