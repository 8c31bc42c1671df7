/*
 * Shows the first step of a camera setup flow. It reads a ConfigInfro from the launching intent
 * and picks a device picture and a line end offset from its device type. It then slides the line
 * and device images into place with timed animations, and the Next button hands the same
 * ConfigInfro to ConfigCamStepTwoActivity. The launch helper stores the object under the
 * "configInfro" key that getConfigInfro reads back. onCreate has to run getConfigInfro before the
 * device-type switch, because the switch reads configInfro.dv_type directly.
 */
package com.lansatro.camera.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.logcat.ConfigInfro;
import com.lansatro.camera.utils.Utils;

import java.io.Serializable;

public class ConfigCamStepOneActivity extends Activity {
    private Button btn_next;
    TextView tv_tip;
    private ImageView iv_line;
    private ImageView iv_device;
    private ConfigInfro configInfro;
    /**
     * End translation of iv_line's animation. Both stay 0 unless the device-type switch sets them,
     * so for G7A1 the line ends at its layout position.
     */
    int toX = 0;
    int toY = 0;

    /**
     * The extra key must match the one read in getConfigInfro, or the next screen receives no
     * configuration.
     */
    public static void launch(Context context, ConfigInfro configInfro) {
        Intent intent = new Intent(context, ConfigCamStepOneActivity.class);
        intent.putExtra("configInfro", configInfro);
        context.startActivity(intent);
    }

    private void getConfigInfro() {
        Serializable serializableExtra = getIntent().getSerializableExtra("configInfro");
        // When the extra is absent, configInfro keeps its current value, which is null on a fresh
        // instance, and only a log line is written.
        if (serializableExtra != null) {
            configInfro = (ConfigInfro) serializableExtra;
        } else {
            Utils.log(Log.INFO, "ConfigCamStepOneActivity", "==serializable is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_cam_step_one);
        findViews();
        setListeners();
        getConfigInfro();
        // Device picture and end offset of the line animation depend on the device type
        switch (configInfro.dv_type == null ? "null" : configInfro.dv_type) {
            case "G6A1":
            case "G6P1":
            case "G6P2":
                iv_device.setImageResource(R.drawable.ap_side_g6);
                iv_line.setImageResource(R.drawable.ap_line2);
                toX = 25;
                toY = 100;
                break;
            case "P1A1":
            case "P1A2":
                iv_device.setImageResource(R.drawable.ap_side_p1a1);
                iv_line.setImageResource(R.drawable.ap_line2);
                toX = 25;
                toY = 100;
                break;
            case "G6A2":
            case "G6A3":
            case "P1A3":
            case "GX3H3":
            case "GX3S3":
            case "Q3A3":
            case "Q3B3":
            case "Q4A3":
            case "Q4B3":
            case "Q2A3":
            case "G6S2":
            case "G6S3":
            case "K6A2":
            case "B3A2":
            case "B3A3":
            case "G622":
            case "G623":
            case "P2A2":
            case "P2A3":
            case "G9A2":
            case "G9A3":
            case "BW5":
            // The default branch shares its body with the listed types. It shows ap_device, moves
            // the line end to x 40, y 120 and leaves iv_line's layout image in place.
            default:
                iv_device.setImageResource(R.drawable.ap_device);
                toX = 40;
                toY = 120;
                break;
            case "Q3S1":
            case "Q3H1":
            case "GX3S":
            case "GX3H":
                iv_device.setImageResource(R.drawable.ap_side_q3);
                toX = 25;
                toY = 170;
                break;
            case "G7A1":
            case "G7A2":
            case "G7A3":
                iv_device.setImageResource(R.drawable.ap_side_g7);
                // Branches that only set the picture leave toX and toY at 0.
                break;
            case "W1A2":
            case "W1A3":
                iv_device.setImageResource(R.drawable.ap_side_w1);
                break;
            case "Q8A3":
                iv_device.setImageResource(R.drawable.q8);
                break;
            case "BM1A3":
                iv_device.setImageResource(R.drawable.ap_bm1a3);
                break;
            case "J07A1":
                iv_device.setImageResource(R.drawable.ap_j07);
                break;
            case "G10A1":
            case "G10A2":
            case "G10A3":
                iv_device.setImageResource(R.drawable.ap_g10);
                break;
            case "K3A1":
            case "K3A2":
            case "K3A3":
                iv_device.setImageResource(R.drawable.ap_side_k3);
                toX = -20;
                toY = -80;
                break;
            case "K6A3":
                iv_device.setImageResource(R.drawable.ap_k6);
                toX = -20;
                toY = -80;
                break;
            case "HW1A1":
            case "HW1A2":
            case "HW1A3":
                iv_device.setImageResource(R.drawable.ap_hw1);
                break;
            case "G7M1":
            case "G7M2":
            case "G7M3":
            case "Q3A2":
            case "Q3B2":
            case "Q4A2":
            case "Q4B2":
            case "Q2A2":
                iv_device.setImageResource(R.drawable.ap_side_g7m1);
                iv_line.setImageResource(R.drawable.ap_line2);
                toX = 25;
                toY = 100;
                break;
            case "Y2A3":
                iv_device.setImageResource(R.drawable.ap_side_y2a3);
                break;
            case "Y6A3":
                iv_device.setImageResource(R.drawable.ap_side_y6a3);
                break;
            case "PF1A3":
            case "PF1A2":
                iv_device.setImageResource(R.drawable.ap_side_pf1a3);
                // Only the vertical end changes here, so the line finishes at x 0 and 30 pixels
                // above its layout position.
                toY = -30;
                break;
            case "F1A3":
            case "F1A2":
                iv_device.setImageResource(R.drawable.ap_side_f1a3);
                toY = -30;
                break;
            case "F2A3":
                iv_device.setImageResource(R.drawable.ap_f2);
                toY = -30;
                break;
        }
        // Must follow the switch, because the right-hand animator reads toX and toY when it is
        // built.
        frameAnimatorXMLFromRight(iv_line);
        frameAnimatorXMLFromLeft(iv_device);
        Utils.log(Log.INFO, "ConfigCamStepOneActivity", "onCreate out");
    }

    private void frameAnimatorXMLFromLeft(View view) {
        // The X and Y animators start together and both last 1.5 seconds, so the view moves
        // diagonally from 300 left and 400 below into its layout position. The Y keyframes are
        // spread evenly over time and drop by 20, 80, 120 and 180, so the rise speeds up toward
        // the end.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", -300, 0);
        animatorX.setDuration(1500);
        animatorX.start();

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", 400, 380, 300, 180, 0);
        animatorY.setDuration(1500);
        animatorY.start();
    }

    private void frameAnimatorXMLFromRight(View view) {
        // Mirrors the left-hand animation, starting 300 to the right and ending at the
        // device-specific offset. For K3A1 the line settles 20 left and 80 above its layout
        // position.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", 300, toX);
        animatorX.setDuration(1500);
        animatorX.start();

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", 400, 380, 300, 180, toY);
        animatorY.setDuration(1500);
        animatorY.start();
    }

    private void findViews() {
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        iv_line = (ImageView) findViewById(R.id.iv_line);
        iv_device = (ImageView) findViewById(R.id.iv_device);
    }

    private void setListeners() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same configInfro instance. If the intent carried no extra, this is
                // null.
                ConfigCamStepTwoActivity.launch(ConfigCamStepOneActivity.this, configInfro);
            }
        });
    }
}
