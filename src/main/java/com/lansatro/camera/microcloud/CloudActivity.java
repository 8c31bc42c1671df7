/*
 * Lists the cloud plans on offer for one camera and starts an order for the plan the user picks.
 * onCreate takes the camera from MainActivity.list by the "position" extra and gives it this
 * activity's handler. getLiost then posts message 2 at once if MqttUtils already holds a plan
 * list, or sends a plan query over MQTT. Message 2 sorts the enabled plans into two lists by
 * rectype, one per tab, and the tab clicks set choose. tv_play orders the plan selected in the
 * chosen tab and opens CloudPayActivity with the returned order id.
 */
package com.lansatro.camera.microcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.mqtt.MqttManager;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.mqtt.bean.CloudCallBack;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGet;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGetBack;
import com.lansatro.camera.mqtt.bean.CloudMealListInfoGetBack;
import com.lansatro.camera.mqtt.bean.CloudSubmitorderGet;
import com.lansatro.camera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CloudActivity extends Activity{

   private TextView tv_alarm,tv_day,tv_money,tv_play;
    private ImageView btn_help;
    private View view_day,view_alarm;
    private int position;
    private DeviceInfo device;
    private Dialog dialog;
    ListView listView,listView2;
     private CloudListAdapter cloudListAdapter;
     private CloudListAdapter2 cloudListAdapter2;
     /**
      * The entry last toggled in each tab. Each stays null until the user taps an entry in that
      * tab; tv_play reads the one that matches choose.
      */
     CloudMealListInfoGetBack.DataBean.PaylistBean payBean1, payBean2;
    List<CloudMealListInfoGetBack.DataBean.PaylistBean> list = null;
    List<CloudMealListInfoGetBack.DataBean.PaylistBean> list2 = null;
    private int rectype=1; //1是报警录制，2是全部录制
    String TAG="CloudActivity";
    /**
     * Set to 1 by tv_alarm and to 2 by tv_day. It picks which of payBean1 and payBean2 tv_play
     * submits.
     */
    int choose = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        listView = (ListView) findViewById(R.id.lv);
        listView2 = (ListView) findViewById(R.id.lv2);
        // position defaults to 0 and indexes MainActivity.list, so that list must hold at least
        // position+1 devices or get throws.
        position = getIntent().getIntExtra("position",0);
        device = MainActivity.list.get(position);
        // Hands the device this activity's handler; the cases below act on messages 2, 3, 100 and
        // 102.
        device.setHandlerActivity(handler);
        // The wait dialog closes when the list is shown (case 2) or after the 10 s timeout (case
        // 3). Being cancelable, the user can also close it.
        dialog = Utils.showWaitPopupWindow(this);
        dialog.setCancelable(true);
        tv_alarm = (TextView) findViewById(R.id.tv_alarm);
        tv_day = (TextView) findViewById(R.id.tv_day);
        view_alarm = (View) findViewById(R.id.view_alarm);
        view_day = (View) findViewById(R.id.view_day);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_play = (TextView) findViewById(R.id.tv_play);
        btn_help = (ImageView) findViewById(R.id.btn_help);

        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   Intent intent = new Intent(CloudActivity.this,CloudHelpActivity.class);
                    startActivity(intent);
            }
        });

        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudMealListInfoGetBack.DataBean.PaylistBean  payBean = null;
                if(choose == 1){
                    payBean = payBean1;
                }else{
                     payBean = payBean2;
                }
                // A bean can be set but deselected. For example, tap a plan (choice true), then
                // tap it again (choice false): payBean1 still points to it, but getChoice() is
                // false, so no order is sent.
                if(payBean!=null&&payBean.getChoice()){
                    /////获取订单号
                    Log.i("==>","获取订单号=");
                    final CloudSubmitorderGet cloudSubmitorderGet = new CloudSubmitorderGet();
                    // The message id is the current value of MqttUtils.mqttMsgCount, written as a
                    // string.
                    cloudSubmitorderGet.setMsgid(""+MqttUtils.mqttMsgCount);
                    CloudSubmitorderGet.DataBean dataBean = new CloudSubmitorderGet.DataBean();
                    dataBean.setCameraid(device.getDeviceId());
                    dataBean.setUsername("device");
                    dataBean.setPaytype(1);
                    cloudSubmitorderGet.setData(dataBean);
                    cloudSubmitorderGet.setSrctopic(MqttUtils.SRCTOPIC);
                    cloudSubmitorderGet.setDesttopic("minimal/mainserver/pullmsg");

                    // payBean is assigned in two branches, so it is not effectively final and the
                    // anonymous callback cannot capture it; this final copy can be captured.
                    final CloudMealListInfoGetBack.DataBean.PaylistBean paylistBean = payBean;
                    MqttUtils.sentMessage(MqttManager.appTotic, cloudSubmitorderGet, new CloudCallBack() {
                        @Override
                        public void send(final String orderid) {
                            // Starting the pay screen is moved onto the UI thread through
                            // runOnUiThread.
                            CloudActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("","订单号============"+orderid);
                                    // Subscribes to the order's own topic before the pay screen
                                    // opens; CloudPayActivity subscribes to the same topic again
                                    // in its onCreate.
                                    MqttUtils.mqttSub("minimal/" + orderid + "/pullmsg");
                                    Intent intent1 = new Intent(CloudActivity.this, CloudPayActivity.class);
                                    intent1.putExtra("position", position);
                                    intent1.putExtra("orderid", orderid);
                                    intent1.putExtra("paytype", paylistBean.getPaytype());
                                    intent1.putExtra("price", paylistBean.getPrice());
                                    startActivity(intent1);
                                }
                            });

                        }
                    });


                }
            }
        });


        tv_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_alarm.setBackgroundColor(getResources().getColor(R.color.color_328FFF));
                tv_alarm.setTextColor(getResources().getColor(R.color.color_328FFF));
                view_day.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                tv_day.setTextColor(getResources().getColor(R.color.color_4a4a4a));
                Log.d("=====","======tv_alarm==");

                // Shows only the alarm-recording list; choose = 1 makes tv_play use payBean1.
                listView2.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                 choose = 1;
            }
        });

        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_day.setBackgroundColor(getResources().getColor(R.color.color_328FFF));
                tv_day.setTextColor(getResources().getColor(R.color.color_328FFF));
                view_alarm.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                tv_alarm.setTextColor(getResources().getColor(R.color.color_4a4a4a));
                // Shows only the second list; choose = 2 makes tv_play use payBean2.
                listView.setVisibility(View.GONE);
                listView2.setVisibility(View.VISIBLE);
                choose = 2;
            }
        });
        // The lists are created empty before the adapters, and each adapter gets that same list
        // instance, which case 2 later fills.
        list = new ArrayList<>();
        list2 = new ArrayList<>();
         cloudListAdapter = new CloudListAdapter(this,list);

        cloudListAdapter2 = new CloudListAdapter2(this,list2);
        // The adapter reports the tapped row index and its new choice state, which changeChoice
        // uses to keep a single selection.
        cloudListAdapter.setOnImgClick(new CloudListAdapter.ImgClick() {
            @Override
            public void ChoiceClick(int position, Boolean choice) {
                 changeChoice(position,choice);
            }
        });

        cloudListAdapter2.setOnImgClick2(new CloudListAdapter2.ImgClick2() {
            @Override
            public void ChoiceClick2(int position, Boolean choice) {
                 changeChoice2(position,choice);
            }
        });

       // getLiost may only send a query. The delayed message 3 closes the wait dialog after 10000
       // ms even if no list ever arrives.
       getLiost();
        handler.sendEmptyMessageDelayed(3, 10000);

    }

    /**
     * Uses the cached MqttUtils.cloudMealListInfoGetBack if it has data, by posting message 2.
     * Otherwise, if the MQTT client is connected, sends a CloudMealInfoGet from a background
     * thread. If neither holds, nothing is sent and only the case 3 timeout closes the dialog.
     */
    public void getLiost(){
        if (MqttUtils.cloudMealListInfoGetBack != null && MqttUtils.cloudMealListInfoGetBack.getData() != null) {

            handler.sendEmptyMessage(2);
        } else if(MqttUtils.client.isConnected()) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Connection is checked again inside the thread, because it can drop between
                    // the outer check and this run.
                    if (MqttUtils.client.isConnected()) {

                        CloudMealInfoGet cloudMealInfoGet = new CloudMealInfoGet();
                        cloudMealInfoGet.setMsgid("" + MqttUtils.mqttMsgCount);
                            CloudMealInfoGet.DataBean dataBean = new CloudMealInfoGet.DataBean();
                            // cameraid carries MqttManager.APPID, while querryid carries the
                            // device id whose plans are wanted.
                            dataBean.setCameraid(MqttManager.APPID);
                            dataBean.setQuerryid(device.getDeviceId());

                        cloudMealInfoGet.setData(dataBean);
                        MqttUtils.sentMessage(MqttManager.appTotic, cloudMealInfoGet);

                    }
                }
            }).start();


        }
    }

    /**
     * Keeps a single selection in list. Every entry is cleared, then the tapped one gets choice.
     * For example, with three plans, tapping index 1 with true gives [false, true, false],
     * payBean1 becomes entry 1, and the label shows its price.
     */
    public void changeChoice(int position,Boolean choice){
        Log.d("==11===",position+"====="+choice);
        if(list!=null&&list.size()>0){
            int size = list.size();
            for (int i=0;i<size;i++){
                list.get(i).setChoice(false);
            }

            list.get(position).setChoice(choice);

            payBean1 = list.get(position);
        }
        if(choice == true){

            // The label is the pay-amount prefix, then the price, then the currency-unit suffix
            // from resources.
            String string = getResources().getString(R.string.cloud_activity_paynum)+list.get(position).getPrice()+getResources().getString(R.string.cloud_money_unit);

            tv_money.setText(string);
        }else{

            // When deselecting, the same label shows an amount of 0.0.
            String string = getResources().getString(R.string.cloud_activity_paynum)+"0.0"+getResources().getString(R.string.cloud_money_unit);

            tv_money.setText(string);
        }
        // Redraws the rows so the check marks match the new choice flags.
        cloudListAdapter.notifyDataSetChanged();
    }


    /**
     * Same rule as changeChoice, for list2, payBean2 and the second adapter. tv_money is shared,
     * so it shows the amount from whichever tab was toggled last.
     */
    public void changeChoice2(int position,Boolean choice){
        Log.d("==22===",position+"====="+choice);
        if(list2!=null&&list2.size()>0){
            int size = list2.size();
            for (int i=0;i<size;i++){
                list2.get(i).setChoice(false);
            }

            list2.get(position).setChoice(choice);

            payBean2 = list2.get(position);
        }
        if(choice == true){

            String string = getResources().getString(R.string.cloud_activity_paynum)+list2.get(position).getPrice()+getResources().getString(R.string.cloud_money_unit);

            tv_money.setText(string);
        }else{
            String string = getResources().getString(R.string.cloud_activity_paynum)+"0.0"+getResources().getString(R.string.cloud_money_unit);

            tv_money.setText(string);
        }
        cloudListAdapter2.notifyDataSetChanged();
    }

    /**
     * Made at field init on the UI thread, so handleMessage runs there and may touch views
     * directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    case 2:
                        try {

                            if (MqttUtils.cloudMealListInfoGetBack != null && MqttUtils.cloudMealListInfoGetBack.getData() != null) {
                                CloudMealListInfoGetBack.DataBean.PaylistBean paylistBean;
                                // Each entry's choice is reset to false first, which also clears a
                                // selection left in the shared cached beans. Only entries with
                                // paytypeenabled == 1 are kept. For example, (enabled 1, rectype
                                // 1) goes to list, (1, 2) goes to list2 and (0, 1) is dropped.
                                for (int i = 0; i < MqttUtils.cloudMealListInfoGetBack.getData().getPaylist().size(); i++) {
                                    paylistBean = MqttUtils.cloudMealListInfoGetBack.getData().getPaylist().get(i);
                                    paylistBean.setChoice(false);
                                    if (paylistBean.getPaytypeenabled() == 1) {
                                        // Any rectype other than 1 goes to the second tab's list2.
                                        if (paylistBean != null && paylistBean.getRectype() == 1) {
                                            list.add(paylistBean);
                                        } else {
                                            list2.add(paylistBean);
                                        }
                                    }
                                }
                                // The adapters are attached only after both lists are filled.
                                listView.setAdapter(cloudListAdapter);
                                listView2.setAdapter(cloudListAdapter2);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                        } catch (Exception e) {
                            Utils.log(Log.INFO, TAG, " " + e.getMessage());
                            e.printStackTrace();
                            //没有套餐信息，直接退出
                            finish();
                            break;
                        }
                        break;
                    // The 10 s timeout from onCreate lands here and closes the wait dialog whether
                    // or not a list was shown.
                    case 3:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;

                    // Same query as in getLiost, but it first makes sure
                    // device.cloudMealInfoGetBack exists and gives it the current message id.
                    case 100: ///发送套餐列表信息请求
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (MqttUtils.client.isConnected()) {
                                    CloudMealInfoGet cloudMealInfoGet = new CloudMealInfoGet();
                                    cloudMealInfoGet.setMsgid("" + MqttUtils.mqttMsgCount);
                                    if (device.cloudMealInfoGetBack == null) {
                                        device.cloudMealInfoGetBack = new CloudMealInfoGetBack();
                                        device.cloudMealInfoGetBack.setMsgid("" + MqttUtils.mqttMsgCount);
                                    }

                                    CloudMealInfoGet.DataBean dataBean = new CloudMealInfoGet.DataBean();
                                    dataBean.setCameraid(MqttManager.APPID);
                                    dataBean.setQuerryid(device.getDeviceId());

                                    cloudMealInfoGet.setData(dataBean);
                                    MqttUtils.sentMessage(MqttManager.appTotic, cloudMealInfoGet);

                                }

                            }
                        }).start();

                        break;


                    // Runs getLiost again, which renders at once if the cached list is filled by
                    // now.
                    case 102:
                        getLiost();
                        break;

                    default:
                        break;

                }
            }catch (Exception e){
                Utils.log(Log.INFO,TAG," "+e.toString());
                for(int i=0;i<e.getStackTrace().length;i++) {
                    Utils.log(Log.INFO, TAG, " "+e.getStackTrace()[i]);
                }
                e.printStackTrace();
            }

        }
    };


}
