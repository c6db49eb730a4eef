// Stand-in: a small working replacement of the camera SDK (com.tutk.IOTC), written from its callers.
// The IO-control structures the app builds or reads. Every layout is little-endian and matches
// what the stand-in device (StandInCamera) reads and what the app's handlers read back.
package com.tutk.IOTC;

import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {

	static byte[] intLE(byte[] buf, int offset, int value) {
		buf[offset] = (byte) value;
		buf[offset + 1] = (byte) (value >>> 8);
		buf[offset + 2] = (byte) (value >>> 16);
		buf[offset + 3] = (byte) (value >>> 24);
		return buf;
	}

	static void text(byte[] buf, int offset, int max, byte[] value) {
		if (value != null)
			System.arraycopy(value, 0, buf, offset, Math.min(max, value.length));
	}

	static void text(byte[] buf, int offset, int max, String value) {
		if (value != null)
			text(buf, offset, max, value.getBytes());
	}

	//	8 bytes: year (short), month, day, wday, hour, minute, second. UTC.
	public static class STimeDay {
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		public STimeDay(byte[] data) {
			year = (short) ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8));
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		public long getTimeInMillis() {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.clear();
			cal.set(year, month - 1, day, hour, minute, second);
			return cal.getTimeInMillis();
		}

		public String getLocalTime() {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			cal.setTimeInMillis(getTimeInMillis());
			return String.format("%04d/%02d/%02d %02d:%02d:%02d", cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		}

		public static byte[] parseContent(int year, int month, int day, int wday, int hour,
				int minute, int second) {
			return new byte[] { (byte) year, (byte) (year >>> 8), (byte) month, (byte) day,
					(byte) wday, (byte) hour, (byte) minute, (byte) second };
		}

		//	The UTC time of millis as 8 bytes.
		public static byte[] parseContent(long millis) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(millis);
			return parseContent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK) - 1,
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		}
	}

	//	12 bytes: STimeDay, event, status, 2 reserved.
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	//	36 bytes: ssid[32], mode, enctype, signal, status.
	public static class SWifiAp {
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] data) {
			this(data, 0);
		}

		public SWifiAp(byte[] data, int offset) {
			System.arraycopy(data, offset, ssid, 0, 32);
			mode = data[offset + 32];
			enctype = data[offset + 33];
			signal = data[offset + 34];
			status = data[offset + 35];
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	//	SBT requests: an int value and 4 reserved bytes.
	public static class SMsgAVIoctrlSBTReq {
		public static byte[] parseContent(int value) {
			return intLE(new byte[8], 0, value);
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	//	268 bytes: cbSize, isSupportTimeZone, GMT difference, 256-byte zone name.
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return intLE(new byte[268], 0, 268);
		}
	}

	//	8 bytes: storage index, 4 reserved.
	public static class SMsgAVIoctrlFormatExtStorageReq {
		public static byte[] parseContent(int storage) {
			return intLE(new byte[8], 0, storage);
		}
	}

	//	64 bytes: old password[32], new password[32].
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPassword, String newPassword) {
			byte[] buf = new byte[64];
			text(buf, 0, 32, oldPassword);
			text(buf, 32, 32, newPassword);
			return buf;
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	//	76 bytes: ssid[32], password[32], mode, enctype, 10 reserved.
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] buf = new byte[76];
			text(buf, 0, 32, ssid);
			text(buf, 32, 32, password);
			buf[64] = mode;
			buf[65] = enctype;
			return buf;
		}
	}

	//	132 bytes: ssid[64], password[64], security type.
	public static class SMsgAVIoctrlSBT_SET_AP_Req {
		public static byte[] parseContent(String ssid, String password, int security) {
			byte[] buf = new byte[132];
			text(buf, 0, 64, ssid);
			text(buf, 64, 64, password);
			return intLE(buf, 128, security);
		}
	}

	//	24 bytes: channel, start STimeDay, end STimeDay, event, status, 2 reserved.
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseContent(int channel, long startUTCTime, long endUTCTime,
				byte event, byte status) {
			byte[] buf = intLE(new byte[24], 0, channel);
			System.arraycopy(STimeDay.parseContent(startUTCTime), 0, buf, 4, 8);
			System.arraycopy(STimeDay.parseContent(endUTCTime), 0, buf, 12, 8);
			buf[20] = event;
			buf[21] = status;
			return buf;
		}
	}

	//	92 bytes: channel, command (16 start, 0 pause, 1 stop), param, file name[80].
	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param, String fileName) {
			byte[] buf = new byte[92];
			intLE(buf, 0, channel);
			intLE(buf, 4, command);
			intLE(buf, 8, param);
			text(buf, 12, 80, fileName);
			return buf;
		}
	}

	//	20 bytes: enabled, x, y, width, height (as the -16777188 reply).
	public static class SMsgAVIoctrlSBT_motion_Req {
		public static byte[] parseContent(int enabled, int x, int y, int width, int height) {
			byte[] buf = new byte[20];
			intLE(buf, 0, enabled);
			intLE(buf, 4, x);
			intLE(buf, 8, y);
			intLE(buf, 12, width);
			return intLE(buf, 16, height);
		}
	}

	//	12 bytes: resolution, bit rate, frame rate (as the -16777193 reply).
	public static class SMsgAVIoctrlSBT_video_Req {
		public static byte[] parseContent(int resolution, int bitRate, int frameRate) {
			byte[] buf = new byte[12];
			intLE(buf, 0, resolution);
			intLE(buf, 4, bitRate);
			return intLE(buf, 8, frameRate);
		}
	}

	//	252 bytes: account, password, server, receiver (60 each), port, security (as the
	//	248-byte -16777189 reply), then a reserved int.
	public static class SMsgAVIoctrlSBT_email_Req {
		public static byte[] parseContent(String account, String password, String server,
				String receiver, int port, int security, int reserved) {
			byte[] buf = new byte[252];
			text(buf, 0, 60, account);
			text(buf, 60, 60, password);
			text(buf, 120, 60, server);
			text(buf, 180, 60, receiver);
			intLE(buf, 240, port);
			intLE(buf, 244, security);
			return intLE(buf, 248, reserved);
		}
	}
}
