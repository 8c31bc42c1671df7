/*
 * Shows a grid of device image types built from the three-level Manager.img_type table, and copies
 * the chosen type onto the ImageType received from the caller. Each non-zero table entry becomes
 * one grid item that carries its 1-based indices. A tap copies that item's Type_Major, Type_Sub
 * and Version_Hardware onto the received object. It then opens ResetActivity or
 * AirkissSetActivity, depending on the "From" extra.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lansatro.camera.R;
import com.lansatro.camera.adapter.DeviceImgAdapter;
import com.lansatro.camera.db.ImageType;
import com.lansatro.camera.utils.Manager;

import java.util.ArrayList;

public class SelectTypeActivity extends Activity {
    private ArrayList<ImageType> tpList;
    private GridView gridView;
    private DeviceImgAdapter adapter;
    private ImageType device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);
        initView();
        // Read after initView, but the click listener uses it only when a tap happens, so it is
        // set by then.
        device = (ImageType) getIntent().getSerializableExtra("ImageType");
    }

    private void initView() {
        gridView = findViewById(R.id.gd_type);
        tpList = new ArrayList<>();

        // Walks every entry of the table. Example: a non-zero img_type[0][1][2] becomes
        // ImageType(value, 1, 2, 3).
        for (int i = 0; i < Manager.img_type.length; i++) {
            for (int j = 0; j < Manager.img_type[i].length; j++) {
                for (int k = 0; k < Manager.img_type[i][j].length; k++) {
                    // Zero entries mark empty slots and get no grid item.
                    if (Manager.img_type[i][j][k] != 0) {
                        tpList.add(new ImageType(Manager.img_type[i][j][k], i + 1, j + 1, k + 1));
                    }
                }
            }
        }
        adapter = new DeviceImgAdapter(this, tpList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置选择的类型
                device.setType_Major(tpList.get(position).getType_Major())
                        .setType_Sub(tpList.get(position).getType_Sub())
                        .setVersion_Hardware(tpList.get(position).getVersion_Hardware());
                // Only a caller that set "From" to "CameraEditActivity" is sent to ResetActivity;
                // any other value goes to the Airkiss setup screen.
                if (getIntent().getStringExtra("From").equals("CameraEditActivity")) {
                    Intent intent = new Intent(SelectTypeActivity.this, ResetActivity.class);
                    intent.putExtra("ImageType", device);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SelectTypeActivity.this, AirkissSetActivity.class);
                    intent.putExtra("ImageType", device);
                    startActivity(intent);
                }
            }
        });
    }
}
