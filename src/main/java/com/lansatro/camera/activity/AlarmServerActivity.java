/*
 * Lets the user view and edit a camera's alarm-server settings (server address, port, user name,
 * password and command) over the device's NetCore connection. onCreate takes the DeviceInfo at the
 * intent's "position" from MainActivity.list, registers this activity's handler on it, and starts
 * getThread, which sends command 746 to read the current values. The handler reacts by message
 * code: 746 fills the five fields from the JSON reply, 748 reports the result of a save, and 3
 * means the link dropped. The confirm button starts setThread, which sends code 748, only when all
 * five fields are non-empty.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import org.json.JSONObject;

public class AlarmServerActivity extends Activity implements View.OnClickListener{


    String TAG = "AlarmServerActivity";
	EditText et_server, et_port, et_user, et_password, et_cmd;
	Button ensureBtn;
    /**
     * index is the NetCore connection index used for every command sent from this screen; position
     * is the device's slot in MainActivity.list.
     */
    private DeviceInfo device;
    private int index;
    private int position;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Utils.log(1, TAG,"into AlARMSERVSetActivity.Handler");

			// msg.obj is taken as the reply text for every message code, including 3.
			String resp = (String) msg.obj;
			switch (msg.what) {
			case 748:
				// A save counts as successful only if the reply contains the literal status "0"
				// assignment; any other reply shows the failure toast and keeps the screen open
				// for another try.
				if(resp.contains("var status=\"0\"")) {
					Toast.makeText(AlarmServerActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
                    AlarmServerActivity.this.finish();
				}else {
					Utils.log(4, TAG,"fail  :"+resp);
					Toast.makeText(AlarmServerActivity.this, R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
				}
                break;
			case 746:
                try {
                    // org.json's getString throws on a missing key instead of returning null, so
                    // the null checks never skip a field; a missing key jumps to the catch and
                    // leaves that field and all later ones unchanged.
                    JSONObject object = CmdUtil.GET_CMD_RESULT(resp);
                    if (object.getString("servaddr") != null) {
                        String ans = object.getString("servaddr");
                        et_server.setText(ans);
                    }
                    if (object.getString("servport") != null) {
                        String ans = object.getString("servport");
                        et_port.setText(ans);
                    }
                    if (object.getString("name") != null) {
                        String ans = object.getString("name");
                        et_user.setText(ans);
                    }
                    if (object.getString("passwd") != null) {
                        String ans = object.getString("passwd");
                        et_password.setText(ans);
                    }
                    if (object.getString("command") != null) {
                        String ans = object.getString("command");
                        et_cmd.setText(ans);
                    }

                }catch (Exception e){
                    Utils.log(4, TAG,"js get error");
                    // The stack trace is logged one frame per line.
                    for (int i=0;i<e.getStackTrace().length;i++){
                        Utils.log(4, TAG," "+e.getStackTrace()[i]);
                    }
                }

                break;
		case 3:
			Toast.makeText(AlarmServerActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
			finish();
		default:
			break;
		}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_server);
        Intent intent = getIntent();
        try {
            // A missing extra falls back to 0, the first device in the list.
            position = intent.getIntExtra("position", 0);
            device = MainActivity.list.get(position);
            // Registering the handler on the device is what routes command replies to this screen.
            device.setHandlerActivity(handler);
            index = device.getIndex();
        }catch (Exception e){
            Utils.log(4, TAG," size:"+MainActivity.list.size());
            Utils.log(4, TAG," "+e.toString());
            for (int i=0;i<e.getStackTrace().length;i++){
                Utils.log(4, TAG," "+e.getStackTrace()[i]);
            }
            e.printStackTrace();
            finish();
        }
		init();
		// The fields stay empty until the 746 reply reaches the handler.
		new getThread().start();

	}

	void init() {
		et_server=(EditText)findViewById(R.id.et_server);
		et_port=(EditText)findViewById(R.id.et_port);
        et_user=(EditText)findViewById(R.id.et_user);
        et_password=(EditText)findViewById(R.id.et_password);
        et_cmd=(EditText)findViewById(R.id.et_cmd);
		ensureBtn = (Button)findViewById(R.id.ensureBtn);
		ensureBtn.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
            // All five fields are required; if any is empty, the user sees a toast and nothing is
            // sent.
            if(et_server.getText().length()>0 && et_port.getText().length()>0 && et_user.getText().length()>0 && et_password.getText().length()>0 && et_cmd.getText().length()>0){
                Utils.log(1, TAG,"=============ensureBtn");
                new setThread().start();
            }else{

                    Toast.makeText(this, R.string.alert_inputnotnulltext, Toast.LENGTH_LONG).show();

            }

			break;
		default:
			break;
		}
	}

	class setThread extends Thread {

		@Override
		public void run() {
            // Builds the set command from the current field text and sends it with its length
            // under code 748; the outcome arrives later at the handler as message 748.
            int cmdret = NetCore.NMSendCmd(index,748,
                    SETPARA_AlARMSERV_CMD_BODY(""+et_server.getText(), ""+et_port.getText(),""+et_user.getText(),""+et_password.getText(),""+et_cmd.getText()),
                    SETPARA_AlARMSERV_CMD_BODY(""+et_server.getText(), ""+et_port.getText(),""+et_user.getText(),""+et_password.getText(),""+et_cmd.getText()).length());
			// The logged copy replaces the password with asterisks.
			Utils.log(1, TAG,"send AlARMSERV cmd :"+SETPARA_AlARMSERV_CMD_BODY(""+et_server.getText(), ""+et_port.getText(),""+et_user.getText(),"******",""+et_cmd.getText()));
			// A negative return is treated as a send failure, and the device's connection is
			// dropped.
			if (cmdret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG,"send set AlARMSERV cmd fail");
                return;
			}
		}
	}
	public String SETPARA_AlARMSERV_CMD_BODY(String servaddr, String servport, String name,String passwd,String command) {
		// Values are inserted as typed, separated by spaces, with enable always 0. For example,
		// host, 80, u, p, c gives "alarmserv -act set -enable 0 -servaddr host -servport 80 -name
		// u -passwd p -command c ".
		String cmdstr = "alarmserv -act set -enable 0 -servaddr "+servaddr+" -servport "+servport+" -name "+name+" -passwd "+passwd+" -command "+command+" ";
		return cmdstr;
	}

	class getThread extends Thread {

		@Override
		public void run() {

            // Asks the device for its current alarm-server settings; the reply is handled as
            // message 746.
            int cmdret = NetCore.NMSendCmd(index,746,
                    GETPARA_AlARMSERV_CMD_BODY(),
                    GETPARA_AlARMSERV_CMD_BODY().length());
			if(cmdret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG,"get AlARMSERV cmd fail");
                return;
			}
		}
	}
    public String GETPARA_AlARMSERV_CMD_BODY() {
        String cmdstr = "alarmserv -act get ";
        return cmdstr;
    }

}
