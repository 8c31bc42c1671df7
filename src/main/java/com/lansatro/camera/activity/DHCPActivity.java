/*
 * Loads and edits a device's network settings (DHCP flag, IP address, netmask, gateway, DNS
 * fields) over the NetCore command channel. onCreate registers the screen's handler on the
 * selected DeviceInfo and starts getThread, which sends command 642 ("netcfg -act list"). The
 * handler fills the form from the 642 reply and later reacts to the 644 reply produced by
 * setThread. A wait popup is dismissed either by the 642 reply or by a 6-second fallback message.
 * Message 3 closes the screen with a disconnect toast.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.NetCore;

import org.json.JSONObject;

public class DHCPActivity extends Activity implements View.OnClickListener {

	/**
	 * Wait popup shown while the 642 query is outstanding; message -1 dismisses it.
	 */
	private Dialog wait;
	SwitchButton Switch_dhcp;
	EditText et_ip_address, et_subnet_mask, et_gateway, et_pdns, et_adns;
	private int index;
	private int position;
	private DeviceInfo device;
	Button ensureBtn;
	boolean swich = true;
	String TAG = "DHCPActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dhcp);
		init();
		// Index into MainActivity.list; a missing extra selects entry 0.
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		// Registering the handler before sending anything lets the 642/644 replies, which are
		// handled below, reach this screen.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		getThread get = new getThread();
		get.start();
		wait = Utils.showWaitPopupWindow(this);
		// Fallback so the wait popup closes after 6000 ms even if no 642 reply arrives; a reply
		// dismisses it sooner.
		handler.sendEmptyMessageDelayed(-1, 6000);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, TAG, "into RTMPSetActivity.Handler");
			// Every message's obj is cast to String, including what 3 and -1, which do not use it.
			String string = (String) msg.obj;
			switch (msg.what) {

			case 644:
				// Success is judged only by the reply text containing var status="0"; any other
				// reply keeps the screen open and re-enables the confirm button for another try.
				if (string.contains("var status=\"0\"")) {
					Toast.makeText(DHCPActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					ensureBtn.setClickable(true);
					ensureBtn.setEnabled(true);
					Utils.log(4, TAG, "fail  :" + string);
					Toast.makeText(DHCPActivity.this, R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
				}
				break;
			case 642:
				// Dismisses the wait popup as soon as the query reply arrives, before parsing, so
				// a parse failure still clears it.
				handler.sendEmptyMessage(-1);

				try {
					// org.json's getString throws on a missing key instead of returning null, so a
					// missing key jumps to the catch and leaves all later fields unfilled.
					JSONObject js = CmdUtil.GET_CMD_RESULT(string);
					if (js.getString("dhcpflag") != null) {
						// A flag of "1" means the device uses DHCP, so the address fields are
						// locked; any other value unlocks them.
						if (js.getString("dhcpflag").equals("1")) {
							Switch_dhcp.setState(true);
							setDisable();
						} else {
							Switch_dhcp.setState(false);
							setEnable();
						}
					}
					if (js.getString("ip") != null) {
						String ip_string = js.getString("ip");
						et_ip_address.setText(ip_string);
					}
					if (js.getString("netmask") != null) {

						String netmask_string = js.getString("netmask");

						et_subnet_mask.setText(netmask_string);
					}
					if (js.getString("gateway") != null) {

						String gateway_string = js.getString("gateway");

						et_gateway.setText(gateway_string);
					}
					if (js.getString("fdnsip") != null) {

						String fdnsip_string = js.getString("fdnsip");

						et_pdns.setText(fdnsip_string);
					}
					if (js.getString("sdnsip") != null) {

						String sdnsip_string = js.getString("sdnsip");

						et_adns.setText(sdnsip_string);
					}

				} catch (Exception e) {

					Utils.log(4, TAG, "js get error");
					for (int i = 0; i < e.getStackTrace().length; i++) {
						Utils.log(4, TAG, " " + e.getStackTrace()[i]);
					}
				}
				break;
			case 3:
				Toast.makeText(DHCPActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			// May run twice, once from the 642 reply and once from the 6-second timer.
			case -1:
				if (wait != null)
					wait.dismiss();
				break;
			}

		}
	};

	void init() {
		Switch_dhcp = (SwitchButton) findViewById(R.id.switch_dhcp);
		et_ip_address = (EditText) findViewById(R.id.et_ip_address);
		et_subnet_mask = (EditText) findViewById(R.id.et_subnet_mask);
		et_gateway = (EditText) findViewById(R.id.et_gateway);
		et_pdns = (EditText) findViewById(R.id.et_pdns);
		et_adns = (EditText) findViewById(R.id.et_adns);

		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		ensureBtn.setOnClickListener(this);
		// Any toggle, on or off, enables the fields; only a 642 reply with dhcpflag "1" disables
		// them.
		Switch_dhcp.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				setEnable();
			}
		});

	}

	private void setDisable() {
		et_ip_address.setEnabled(false);
		et_subnet_mask.setEnabled(false);
		et_gateway.setEnabled(false);
		et_pdns.setEnabled(false);
		et_adns.setEnabled(false);
	}

	private void setEnable() {
		et_ip_address.setEnabled(true);
		et_subnet_mask.setEnabled(true);
		et_gateway.setEnabled(true);
		et_pdns.setEnabled(true);
		et_adns.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.ensureBtn:
			// All five fields must be non-empty, DNS included, even though the set command carries
			// only IP, netmask and gateway.
			if (et_ip_address.getText().length() > 0 && et_subnet_mask.getText().length() > 0
					&& et_gateway.getText().length() > 0 && et_pdns.getText().length() > 0
					&& et_adns.getText().length() > 0) {
				Utils.log(1, TAG, "=============ensureBtn");
				setThread set = new setThread();
				set.start();
			} else {
				Toast.makeText(DHCPActivity.this, R.string.alert_inputnotnulltext, Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}
	}

	class getThread extends Thread {
		@Override
		public void run() {
			// The body is built twice, once for the payload and once for its length; both calls
			// return the same fixed string.
			int send = NetCore.NMSendCmd(index, 642, GETPARA_DHCP_CMD_BODY(),
					GETPARA_DHCP_CMD_BODY().length());
			// A negative result from NMSendCmd is treated as a failed send and drops the
			// connection with NMDisConnect.
			if (send < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get dhcp cmd fail");
			}
		}
	}

	class setThread extends Thread {
		@Override
		public void run() {
			// The switch and text fields are read when the thread runs, so the command reflects
			// the form at that moment.
			swich = Switch_dhcp.getState();
			int nmSendCmd = NetCore.NMSendCmd(index, 644,
					SETPARA_DHCP_CMD_BODY(Switch_dhcp.getState(), et_ip_address.getText() + "",
							et_subnet_mask.getText() + "", et_gateway.getText() + "", et_pdns.getText() + "",
							et_adns.getText() + ""),
					SETPARA_DHCP_CMD_BODY(Switch_dhcp.getState(), et_ip_address.getText() + "",
							et_subnet_mask.getText() + "", et_gateway.getText() + "", et_pdns.getText() + "",
							et_adns.getText() + "").length());
			Utils.log(1, TAG,
					"send dhcp cmd :" + SETPARA_DHCP_CMD_BODY(Switch_dhcp.getState(), et_ip_address.getText() + "",
							et_subnet_mask.getText() + "", et_gateway.getText() + "", et_pdns.getText() + "",
							et_adns.getText() + ""));

			if (nmSendCmd < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send set dhcp cmd fail");
			}
		}
	}

	// The DNS servers are accepted but not sent to the device
	public String SETPARA_DHCP_CMD_BODY(boolean createdhcp, String ip, String createnetmask, String creategateway,
			String createFirstserver, String create_spare_server) {
		String cur_dhcp;
		if (createdhcp) {
			cur_dhcp = "1";
		} else {
			cur_dhcp = "0";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("netcfg -act set -dhcpflag " + cur_dhcp);
		buffer.append(" -ip " + ip);
		buffer.append(" -netmask " + createnetmask);
		buffer.append(" -gateway " + creategateway);
		return buffer.toString();
	}

	public String GETPARA_DHCP_CMD_BODY() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("netcfg -act list");
		return buffer.toString();

	}
}
