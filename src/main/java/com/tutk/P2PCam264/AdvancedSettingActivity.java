/*
 * Finds the stored record and the live session for the camera named by the intent extras, and
 * registers as that session's listener until onDestroy. Each IOCtrl reply from the session is
 * posted to a UI-thread Handler as a Message, with the reply type in what and the payload under
 * "data". The handler fills the network list and SSID (833), shows the join result (835) and
 * toasts the security-code result (819). Static fields share state with the listener classes, and
 * saveNewPassword writes through the instance in shown. onCreate clears the list and asks for a
 * fresh one.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.yarborough.sbt0004.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's security code, its Wi-Fi network and its SD card, for the camera matched by
 * "dev_uuid" and "dev_uid". The advanced part is hidden until asked for.
 */
public class AdvancedSettingActivity extends Activity implements IRegisterIOTCListener {

	//	the networks the camera sees (833), listed by WifiManageClickListener
	static List<AVIOCTRLDEFs.SWifiAp> wifiApList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	//	the security code SecurityCodeConfirmListener sent; saveNewPassword stores it
	static String newPassword;
	//	the screen shown, whose device saveNewPassword updates
	private static AdvancedSettingActivity shown;

	/**
	 * Stays null when no stored record matches both uuid and uid.
	 */
	CameraInfo deviceInfo;
	/**
	 * Null when no session matches; then no request is sent and no reply arrives.
	 */
	CameraDevice camera;
	TextView wifiSsidView;
	TextView wifiStatusView;
	long wifiConnectTime;
	private View showButton;
	private View advancedLayout;

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case 833:
				//	count, then 36-byte entries; status 1 marks the joined network
				wifiApList.clear();
				int count = Packet.byteArrayToInt_Little(data, 0);
				// Stops at the stated count or at the last whole entry in the payload, whichever
				// comes first; e.g. count 3 with a 76-byte payload reads 2 entries, since 4 + 3 ×
				// 36 = 112 exceeds 76.
				for (int i = 0; i < count && 4 + (i + 1) * AVIOCTRLDEFs.SWifiAp.getTotalSize() <= data.length; i++) {
					AVIOCTRLDEFs.SWifiAp ap = new AVIOCTRLDEFs.SWifiAp(data, 4 + i * AVIOCTRLDEFs.SWifiAp.getTotalSize());
					wifiApList.add(ap);
					// If several entries have status 1, the last one is the SSID left on screen.
					if (ap.status == 1) {
						wifiSsidView.setText(bytesToString(ap.ssid));
						wifiStatusView.setText(getText(R.string.txtWiFiConnected));
					}
				}
				break;
			case 835:
				// A first payload byte of 0 means joined; any other value shows the failure text.
				wifiStatusView.setText(getText(data[0] == 0 ? R.string.txtWiFiConnected : R.string.txtWiFiFailed));
				break;
			case 819:
				ToastUtil.makeToast(AdvancedSettingActivity.this, getText(data[0] == 0 ? R.string.tips_modify_security_code_ok
						: R.string.tips_modify_security_code_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// converts a NUL-terminated byte buffer to a string
	static String bytesToString(byte[] bytes) {
		return CameraSettings.bytesToString(bytes);
	}

	//	the list is stale once the camera joins another network; refreshWifiStatus asks again
	static void onWifiRequestSent() {
		wifiApList.clear();
	}

	//	the new security code is the password the app logs in with
	static void saveNewPassword() {
		// Precondition: a screen is open, since shown is set in onCreate and cleared in onDestroy.
		AdvancedSettingActivity activity = shown;
		activity.deviceInfo.viewPassword = newPassword;
		if (activity.camera != null)
			activity.camera.setPassword(newPassword);
		// The device-name and device-password columns are written as empty strings; the other
		// columns come from deviceInfo.
		new CameraDatabase(activity).updateDevice(activity.deviceInfo.dbId, activity.deviceInfo.uid,
				activity.deviceInfo.nickname, "", "", activity.deviceInfo.viewAccount, newPassword,
				activity.deviceInfo.eventNotification, activity.deviceInfo.channel);
	}

	final void refreshWifiStatus() {
		// Without a session nothing is sent, and the status keeps the "none" text set in onCreate.
		if (camera != null)
			camera.sendIOCtrl(0, 832, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
	}

	/**
	 * The show button and the advanced layout always take opposite visibilities.
	 */
	final void showAdvancedSettings(boolean show) {
		advancedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		showButton.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_settings);
		// Recorded first, so the static saveNewPassword writes to this screen.
		shown = this;

		Bundle bundle = this.getIntent().getExtras();
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		// Both uuid and uid must match, ignoring case; the first match is used.
		for (CameraInfo info : MainActivity.deviceList) {
			if (uuid.equalsIgnoreCase(info.uuid) && uid.equalsIgnoreCase(info.uid)) {
				deviceInfo = info;
				break;
			}
		}
		for (CameraDevice dev : MainActivity.cameraList) {
			if (uuid.equalsIgnoreCase(dev.getUuid()) && uid.equalsIgnoreCase(dev.getUid())) {
				camera = dev;
				camera.registerIOTCListener(this);
				break;
			}
		}

		showButton = findViewById(R.id.btnShowAdvanced);
		showButton.setOnClickListener(new AdvancedSettingShowListener(this));
		advancedLayout = findViewById(R.id.layoutAdvanced);
		findViewById(R.id.btnHideAdvanced).setOnClickListener(new AdvancedSettingHideListener(this));
		findViewById(R.id.btnModifySecurityCode).setOnClickListener(new ModifySecurityCodeListener(this));
		findViewById(R.id.btnManageWiFiNetworks).setOnClickListener(new WifiManageClickListener(this));
		findViewById(R.id.btnFormatSDCard).setOnClickListener(new FormatSdCardClickListener(this));
		wifiSsidView = (TextView) findViewById(R.id.txtWiFiSSID);
		wifiStatusView = (TextView) findViewById(R.id.txtWiFiStatus);
		wifiStatusView.setText(getText(R.string.txtWiFiNone));

		// Cleared so that entries from an earlier screen are not kept before the new 833 reply
		// arrives.
		wifiApList.clear();
		refreshWifiStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null)
			camera.unregisterIOTCListener(this);
		// Cleared only while it still points here, so a newer screen's entry is not wiped.
		if (shown == this)
			shown = null;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
			int onlineNumber, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		// The listener can be called for other sessions too; only this screen's session is
		// forwarded.
		if (this.camera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int result) {
	}
}
