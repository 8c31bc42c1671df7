/*
 * Lets the user pick one of five fixed server addresses from a list and store it as the app's
 * server address. onCreate builds one Linkpointlist row per address, taking each row's label from
 * the string array at the same index. A row click marks that row as chosen, updates the label
 * above the list and remembers its address in linkpoint. The save button stores that address
 * through CameraApplication, calls Mqtt.updata(), and returns RESULT_OK to the caller.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.mqtt.Linkpointlist;
import com.lansatro.camera.mqtt.Mqtt;

import java.util.ArrayList;
import java.util.List;

public class SelectIpActivity extends Activity {
    public static final String serverMQTT = "mqtt.primary-broker.example";
    public static final String serverMQTT2 = "mqtt.backup-broker.example";
    /**
     * Matched by index with the R.array.country labels: ip[i] is paired with country[i] in
     * onCreate.
     */
    String[] ip = {serverMQTT, serverMQTT2, "203.0.113.10", "203.0.113.20", "203.0.113.30"};
    private ListView lv_ips;
    private SelectIpAdapter alarmAdapter;
    /**
     * The adapter keeps this same list, so changing rows here and then calling
     * notifyDataSetChanged is enough to redraw them.
     */
    private ArrayList<Linkpointlist> objects;
    private TextView tv_ip_name;
    private Button btn_save;
    /**
     * Stays null until a row is clicked; the save button checks it before storing anything.
     */
    private String linkpoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ip_layout);
        lv_ips = findViewById(R.id.lv_ips);
        tv_ip_name = findViewById(R.id.tv_ip_name);
        btn_save = findViewById(R.id.btn_save);
        objects = new ArrayList<>();
        alarmAdapter = new SelectIpAdapter(this, objects);
        lv_ips.setAdapter(alarmAdapter);
        String[] country = getResources().getStringArray(R.array.country);
        // Example: i = 2 gives a row labelled country[2] that holds the third address.
        for (int i = 0; i < ip.length; i++) {
            Linkpointlist bean = new Linkpointlist();
            bean.setLocation(country[i]);
            bean.setLinkpoint(ip[i]);
            objects.add(bean);
        }
        alarmAdapter.notifyDataSetChanged();

        lv_ips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Linkpointlist bean = objects.get(position);
                tv_ip_name.setText(bean.getLocation());
                // Keeps exactly one row selected: clicking position 3 sets type 1 on row 3 and
                // type 0 on every other row.
                for (int i = 0; i < objects.size(); i++) {
                    Linkpointlist to = objects.get(i);
                    to.setType(position == i ? 1 : 0);
                }
                alarmAdapter.notifyDataSetChanged();
                linkpoint = bean.getLinkpoint();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved until a row has been chosen; otherwise a toast combines the two
                // strings to prompt for a choice.
                if (!TextUtils.isEmpty(linkpoint)) {
                    // The address is stored before Mqtt.updata() is called and before the screen
                    // finishes.
                    CameraApplication.saveServerIp(getApplication(), linkpoint);
                    Mqtt.updata();
                    Intent intent = new Intent();
                    // The caller receives RESULT_OK with this "result" extra; the address itself
                    // is not in the intent.
                    intent.putExtra("result", "chang ip");
                    SelectIpActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(SelectIpActivity.this, getString(R.string.server_address) + getString(R.string.nothing), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Draws each Linkpointlist row as its location text plus one of two icons, depending on the
     * row's type.
     */
    public class SelectIpAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private Context mContext;

        private List<Linkpointlist> mDatas;


        public SelectIpAdapter(Context ctx, List<Linkpointlist> da) {
            this.mInflater = LayoutInflater.from(ctx);
            this.mContext = ctx;
            this.mDatas = da;
        }

        public int getCount() {
            return this.mDatas.size();
        }

        public Object getItem(int position) {
            return mDatas.get(position);
        }

        /**
         * The row id is the row's position.
         */
        public long getItemId(int whichItem) {
            return whichItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when none is recycled; a recycled row reuses the
            // ViewHolder stored in its tag and skips the findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_ip_layout, parent, false);
                //根据自定义的Item布局加载布局
                holder = new ViewHolder();
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.iv_ip_type = convertView.findViewById(R.id.iv_ip_type);
                holder.iv_ip_type2 = convertView.findViewById(R.id.iv_ip_type2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Linkpointlist bean = mDatas.get(position);
            holder.tv_name.setText(bean.getLocation());
            // The two icons exclude each other: type 1 shows iv_ip_type and hides iv_ip_type2, and
            // type 0 does the reverse.
            holder.iv_ip_type.setVisibility(bean.getType() == 0 ? View.GONE : View.VISIBLE);
            holder.iv_ip_type2.setVisibility(bean.getType() == 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private final class ViewHolder {
            TextView tv_name;
            ImageView iv_ip_type;
            ImageView iv_ip_type2;
        }

    }
}
