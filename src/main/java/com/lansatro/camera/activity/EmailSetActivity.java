/*
 * Edits a device's e-mail alert settings and sends test mails through NetCore commands. onCreate
 * registers the handler on the selected DeviceInfo and starts getThread, which sends command 728.
 * The handler loads the reply into the form through setString. The confirm and test buttons copy
 * the form into fields with getString, set key, and start setThread, which sends 730 (save) or 732
 * (test) built from those fields. A popup of provider presets posts message 1 with a list
 * position, and the handler fills the form from that emailList entry.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.EmailInfo;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailSetActivity extends Activity implements View.OnClickListener {

	EditText et_server_name, et_port, et_sender, et_pwd, et_receiver1, et_receiver2, et_receiver3;
	Button ensureBtn, cancelBtn;
	SwitchButton cb_encrypt;
	ImageView img_email;
	/**
	 * Values sent by setThread; in the shown code getString overwrites all of them before every
	 * send, so these defaults are never transmitted.
	 */
	String server = "", port = "25", encrypt = "0", sender = "", pwd = "123456", receiver1 = "", receiver2 = "",
			receiver3 = "";
	DeviceInfo device;
	/**
	 * key picks the command in setThread and must be set before that thread starts.
	 */
	int index, position, key = 0;
	/**
	 * Time of the last accepted test-mail click in milliseconds; 0 lets the first click through.
	 */
	long lastClickTime = 0, currentTime = 10001;// 当前的时间
	TextView tv_pwd, email_test_btn;
	/**
	 * Provider presets; handler case 1 looks them up by the position passed in arg1, so list order
	 * matters.
	 */
	ArrayList<EmailInfo> emailList = new ArrayList<EmailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_set);

		init();
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		index = device.getIndex();
		getThread get = new getThread(this);
		get.start();

		emailList.add(new EmailInfo(R.drawable.email_gmail, "smtp.gmail.com", 465, true, true, "googleID", false,
				"to@Email.com"));
		emailList.add(new EmailInfo(R.drawable.email_163, "smtp.163.com", 25, false, true, "user@163.com", true,
				"to@Email.com"));
		emailList.add(new EmailInfo(R.drawable.email_qq, "smtp.qq.com", 465, true, true, "user@qq.com", true,
				"to@Email.com"));
		emailList.add(new EmailInfo(R.drawable.email_sina, "smtp.sina.com", 25, false, true, "user@sina.com", false,
				"to@Email.com"));
		emailList.add(new EmailInfo(R.drawable.email_yahoo, "smtp.mail.yahoo.com", 465, true, true, "user@yahoo.com",
				false, "to@Email.com"));
		// Generic template with no provider image, for servers not covered by the presets above.
		emailList.add(new EmailInfo(0, "smtp.xxx.com", 25, false, true, "user@Email.com", false, "to@Email.com"));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, "EmailSetActivity", "into EmailSetActivity.Handler");
			switch (msg.what) {
			case 728:
				String string = (String) msg.obj;
				// A reply containing "error" is ignored and the form keeps its current contents.
				if (!string.contains("error")) {
					// Splits the reply into fields that setString reads by fixed position.
					ArrayList<String> array = Commond.GET_CMD_RESULT(string, string.length());
					setString(array);
				}
				break;
			case 730:
				String reply = (String) msg.obj;
				// A reply containing "error" keeps the screen open without the success toast.
				if (reply != null && reply.contains("error")) {
					Utils.log(1, "EmailSetActivity", "set emailset reply error");
					break;
				}

				Toast.makeText(EmailSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(EmailSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 1:
				// arg1 is a position in emailList, chosen in the preset popup opened from
				// img_email.
				et_server_name.setText("" + emailList.get(msg.arg1).server);
				et_port.setText("" + emailList.get(msg.arg1).port);
				cb_encrypt.setState(emailList.get(msg.arg1).encrypt);
				et_sender.setText("" + emailList.get(msg.arg1).senderEmail);
				// Some presets expect an authorization code instead of the account password, so
				// only the password label changes.
				if (emailList.get(msg.arg1).senderPassword)
					tv_pwd.setText(R.string.text_email_authcode);
				else
					tv_pwd.setText(R.string.email_set_pwd);
				et_receiver1.setText("" + emailList.get(msg.arg1).receiverEmail);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// Any status other than 3 or 4 closes the screen on return; otherwise the heartbeat thread
		// is started.
		if (device.getStatus() == 3 || device.getStatus() == 4) {
			Utils.startHeartThread();
		} else {
			this.finish();
			return;

		}
	}

	void init() {
		et_server_name = (EditText) findViewById(R.id.et_server_name);
		et_port = (EditText) findViewById(R.id.et_port);
		cb_encrypt = (SwitchButton) findViewById(R.id.cb_encrypt);
		et_sender = (EditText) findViewById(R.id.et_sender);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_receiver1 = (EditText) findViewById(R.id.et_receiver1);
		et_receiver2 = (EditText) findViewById(R.id.et_receiver2);
		et_receiver3 = (EditText) findViewById(R.id.et_receiver3);
		email_test_btn = (TextView) findViewById(R.id.email_test_btn);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		img_email = (ImageView) findViewById(R.id.img_email);
		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		email_test_btn.setOnClickListener(this);
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		img_email.setOnClickListener(this);
	}

	/**
	 * Copies the form into the fields that setThread sends, turning the encryption switch into "1"
	 * or "0".
	 */
	void getString() {

		server = et_server_name.getText() + "";
		port = et_port.getText() + "";
		encrypt = cb_encrypt.getState() ? "1" : "0";
		sender = et_sender.getText() + "";
		pwd = et_pwd.getText() + "";
		receiver1 = et_receiver1.getText() + "";
		receiver2 = et_receiver2.getText() + "";
		receiver3 = et_receiver3.getText() + "";
	}

	/**
	 * Field positions: 0 server, 1 port, 2 encryption flag, 5 password, 6 sender, 7 receivers;
	 * positions 3 and 4 are not used. A shorter list throws, is caught below, and leaves only the
	 * fields set so far.
	 */
	void setString(ArrayList<String> array) {
		try {

			et_server_name.setText(array.get(0));
			et_port.setText(array.get(1));
			// An encryption value other than "0" or "1" leaves the switch as it was.
			if (array.get(2) != null && array.get(2).equals("0")) {
				cb_encrypt.setState(false);
			} else if (array.get(2) != null && array.get(2).equals("1")) {
				cb_encrypt.setState(true);
			}

			et_sender.setText(array.get(6));
			et_pwd.setText(array.get(5));
			// Receivers arrive as one comma-separated field
			String collect = array.get(7);
			// Sized one past the string length, which covers the largest possible number of
			// matches since each match consumes at least a comma.
			String[] str = new String[collect.length() + 1];
			Pattern pattern = Pattern.compile("(.*?),");
			Matcher matcher = pattern.matcher(collect + ",");
			int index = 0;
			while (matcher.find()) {
				str[index] = matcher.group().replaceAll(",", "");
				++index;
			}

			et_receiver1.setText(str[0]);
			et_receiver2.setText(str[1]);
			et_receiver3.setText(str[2]);

		} catch (Exception e) {
			Utils.log(4, "EmailSetActivity", " " + e.getMessage());
			e.printStackTrace();
		}
	}

	class getThread extends Thread {

		private EmailSetActivity emailSetActivity;

		public getThread(EmailSetActivity emailSetActivity) {
			this.emailSetActivity = emailSetActivity;
		}

		@Override
		public void run() {
			// A negative result from NMSendCmd drops the connection, as in setThread.
			int send = NetCore.NMSendCmd(index, 728, Commond.GET_EMAIL_CMD_BODY(),
					Commond.GET_EMAIL_CMD_BODY().length());
			if (send < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "EmailSetActivity", "send get sdinfo cmd fail");
			}
		}
	}

	class setThread extends Thread {

		private EmailSetActivity emailSetActivity;

		public setThread(EmailSetActivity emailSetActivity) {
			this.emailSetActivity = emailSetActivity;
		}

		@Override
		public void run() {
			// key 1 saves the settings, key 2 sends a test mail
			switch (key) {
			case 1:

				int nmSendCmd = NetCore.NMSendCmd(index, 730,
						Commond.SET_EMAIL_CMD_BODY(server, sender, pwd, receiver1, receiver2, receiver3, port, encrypt),
						Commond.SET_EMAIL_CMD_BODY(server, sender, pwd, receiver1, receiver2, receiver3, port, encrypt)
								.length());
				if (nmSendCmd < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, "EmailSetActivity", "send set emailset cmd fail");
				}
				break;
			case 2:
				// Same argument order as the save command, but sent as command 732 for a test
				// mail.
				int nmSend = NetCore.NMSendCmd(index, 732,
						Commond.SET_EMAIL_TEST_CMD_BODY(server, sender, pwd, receiver1, receiver2, receiver3, port,
								encrypt),
						Commond.SET_EMAIL_TEST_CMD_BODY(server, sender, pwd, receiver1, receiver2, receiver3, port,
								encrypt).length());
				if (nmSend < 0) {
					NetCore.NMDisConnect(index);
					Utils.log(1, "EmailSetActivity", "send set emailset cmd fail");
				}
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.email_test_btn:
			currentTime = Calendar.getInstance().getTimeInMillis();
			// Example: a click 4000 ms after the last accepted one gives the repeat alert; one
			// 12000 ms later is accepted. A negative gap, as after a clock change, is also
			// accepted.
			if (currentTime - lastClickTime <= 10000 && currentTime - lastClickTime >= 0) {
				Toast.makeText(this, R.string.repeatalert, Toast.LENGTH_SHORT).show();
			} else {
				lastClickTime = currentTime;
				Toast.makeText(this, R.string.email_set_tip, Toast.LENGTH_SHORT).show();
				key = 2;
				// The form must be copied into the fields before the thread starts, because run
				// reads those fields rather than the widgets.
				getString();
				setThread set = new setThread(this);
				set.start();
			}
			break;
		case R.id.ensureBtn:
			key = 1;
			getString();
			setThread set = new setThread(this);
			set.start();
			break;

		case R.id.img_email:
			// The popup receives this handler so that choosing a preset posts message 1 back here.
			Utils.showPopupWindow(this, new emailAdapter(this, emailList), handler);
			break;
		default:
			break;
		}
	}

}
