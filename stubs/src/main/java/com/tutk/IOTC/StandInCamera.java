// Stand-in for a camera device. A camera is a device with its own firmware: it is not rebuilt here.
// This class plays one in-process for the SDK stand-in (Camera): it keeps the state a camera keeps,
// answers every IO-control request the app sends from that state (set requests change it), and
// serves the camera's CGI over HTTP on port 80 of its own loopback address (127.0.0.2, ...).
// Cameras come from standin-cameras.properties (uid=password) or are added by tests.
package com.tutk.IOTC;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInCamera {
	public interface Replies {
		void reply(int channel, int type, byte[] data);
	}

	// A Wi-Fi network in range. security as the camera names it: None, WEP, WPA or WPA2-PSK.
	public static final class Network {
		public final String ssid;
		public final String security;
		public final String key;
		public final int signal;

		public Network(String ssid, String security, String key, int signal) {
			this.ssid = ssid;
			this.security = security;
			this.key = key;
			this.signal = signal;
		}
	}

	// A recorded event: UTC time in milliseconds, type (1 motion) and status.
	public static final class Event {
		public final long time;
		public final int type;
		public final int status;

		public Event(long time, int type, int status) {
			this.time = time;
			this.type = type;
			this.status = status;
		}
	}

	public static final int QVGA = 0, VGA = 1, HD = 2;
	static final int EVENTS_PER_REPLY = 10, FILES_PER_PAGE = 10, APS_PER_PAGE = 4;
	static final int MB_PER_FILE = 60;
	private static final String PROPERTIES = "standin-cameras.properties";
	// HTTP servers by host. Kept in the system properties so that a class loaded again (another
	// Robolectric sandbox) finds the server already bound to its address and takes it over.
	private static final String SERVERS = "com.tutk.IOTC.StandInCamera.servers";

	private static final Map<String, StandInCamera> cameras = new LinkedHashMap<String, StandInCamera>();
	private static boolean loaded;

	public final String uid;
	public volatile String password;
	public final String host;
	public volatile boolean online;

	//	Device
	public volatile String model, manufacturer, firmware;
	//	Storage (SD card): present, mounted, formatted, size in MB
	public volatile boolean sdCard, mounted, formatted;
	public volatile int storageMb;
	//	Recording: on/off, started at, recording resolution (0 HD, 1 VGA), recorded file names
	public volatile boolean recording;
	public volatile long recordingSince;
	public volatile int recordResolution;
	public final List<String> files = new CopyOnWriteArrayList<String>();
	public final List<Event> events = new CopyOnWriteArrayList<Event>();
	//	Video: resolution (QVGA, VGA, HD), bit rate (kbps), frame rate, power frequency (50/60 Hz)
	public volatile int resolution, bitRate, frameRate, powerFrequency;
	public volatile boolean mirror, flip, horizontalPatrol, verticalPatrol;
	//	Thermal sensor (1/0 to the app) and its reading in degrees Celsius
	public volatile boolean thermal;
	public volatile int temperature;
	//	Motion detection and its region in frame pixels
	public volatile boolean motionEnabled;
	public volatile int motionX, motionY, motionWidth, motionHeight;
	//	Channels the app is told to start for the motion snapshot and for playback
	public volatile int snapshotChannel, playbackChannel;
	public volatile String playing;
	public volatile boolean paused;
	//	Mail
	public volatile String mailAccount, mailPassword, mailServer, mailReceiver;
	public volatile int mailPort, mailSecurity;
	//	Vox: sensitivity and the sound uploaded over CGI
	public volatile int voxSensitivity;
	public volatile byte[] uploadedSound;
	public volatile String uploadedSoundName;
	//	Wi-Fi: networks in range and the joined one (joinedKey: the key it was joined with)
	public final List<Network> networks = new CopyOnWriteArrayList<Network>();
	public volatile String joinedSsid, joinedKey;
	//	Time zone: minutes from GMT
	public volatile int gmtDiff;

	private int recordCursor, apCursor;

	private StandInCamera(String uid, String password, String host) {
		this.uid = uid;
		this.host = host;
		reset(password);
	}

	//	The state of a camera out of the box (recordings and events of the last days).
	private synchronized void reset(String password) {
		this.password = password;
		online = true;
		model = "SBT-0004";
		manufacturer = "Yarborough";
		firmware = "1.0.4.12";
		sdCard = true;
		mounted = true;
		formatted = true;
		storageMb = 7580;
		recording = false;
		recordResolution = 0;
		resolution = VGA;
		bitRate = 1024;
		frameRate = 10;
		powerFrequency = 60;
		mirror = flip = horizontalPatrol = verticalPatrol = false;
		thermal = true;
		temperature = 24;
		motionEnabled = true;
		motionX = 160;
		motionY = 120;
		motionWidth = 320;
		motionHeight = 240;
		snapshotChannel = 1;
		playbackChannel = 2;
		playing = null;
		paused = false;
		mailAccount = "camera@example.com";
		mailPassword = "mailpass";
		mailServer = "smtp.example.com";
		mailReceiver = "owner@example.com";
		mailPort = 25;
		mailSecurity = 0;
		voxSensitivity = 5;
		uploadedSound = null;
		uploadedSoundName = null;
		networks.clear();
		networks.add(new Network("HomeNet", "WPA2-PSK", "homepass1", 80));
		networks.add(new Network("Office-5F", "WPA", "office123", 55));
		networks.add(new Network("Cafe", "WEP", "cafe1", 40));
		networks.add(new Network("Guest", "None", "", 30));
		networks.add(new Network("Neighbour", "WPA2-PSK", "n3ighbour", 15));
		joinedSsid = "HomeNet";
		joinedKey = "homepass1";
		gmtDiff = 0;
		long now = System.currentTimeMillis();
		events.clear();
		files.clear();
		for (long hoursAgo : new long[] { 1, 6, 20, 72 }) {
			long time = (now - hoursAgo * 3600000L) / 1000 * 1000;
			events.add(new Event(time, 1, 0));
			files.add(fileName(time));
		}
		recordCursor = apCursor = 0;
	}

	//	Every camera of the properties file, then those added; load order gives the addresses.
	private static void load() {
		if (loaded)
			return;
		loaded = true;
		Properties properties = new Properties();
		try {
			InputStream in = StandInCamera.class.getClassLoader().getResourceAsStream(PROPERTIES);
			if (in == null && new File("stubs/src/main/resources/" + PROPERTIES).exists())
				in = new FileInputStream("stubs/src/main/resources/" + PROPERTIES);
			if (in != null) {
				properties.load(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String uid : new TreeSet<String>(properties.stringPropertyNames()))
			register(uid, properties.getProperty(uid));
	}

	private static StandInCamera register(String uid, String password) {
		StandInCamera camera = new StandInCamera(uid, password, "127.0.0." + (2 + cameras.size()));
		cameras.put(uid, camera);
		camera.serve();
		return camera;
	}

	public static synchronized StandInCamera find(String uid) {
		load();
		return uid == null ? null : cameras.get(uid);
	}

	//	A new camera; a UID already known gets back its state out of the box, with this password.
	public static synchronized StandInCamera add(String uid, String password) {
		load();
		StandInCamera camera = cameras.get(uid);
		if (camera == null)
			return register(uid, password);
		camera.reset(password);
		return camera;
	}

	public static synchronized StandInCamera[] all() {
		load();
		return cameras.values().toArray(new StandInCamera[0]);
	}

	//	{width, height} of the current resolution.
	public int[] frameSize() {
		switch (resolution) {
		case QVGA:
			return new int[] { 320, 240 };
		case HD:
			return new int[] { 1280, 720 };
		default:
			return new int[] { 640, 480 };
		}
	}

	//	The media label the app shows: card size, "0M" when no card is in use.
	public String media() {
		if (!sdCard || !mounted)
			return "0M";
		return storageMb >= 1024 ? (storageMb / 1024) + "G" : storageMb + "M";
	}

	//	Free space in MB: each recording takes MB_PER_FILE.
	public int freeMb() {
		return Math.max(0, storageMb - MB_PER_FILE * files.size());
	}

	//	Joins the network in range named ssid; key must be its key unless it is open.
	public synchronized boolean join(String ssid, String key) {
		for (Network network : networks) {
			if (network.ssid.equals(ssid)) {
				if (!"None".equalsIgnoreCase(network.security) && !network.key.equals(key))
					return false;
				joinedSsid = ssid;
				joinedKey = key;
				return true;
			}
		}
		return false;
	}

	//	File names are the UTC start time of the recording.
	public static String fileName(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time) + ".avi";
	}

	//	Firmware from 1.0.3.62 on numbers QVGA 3 and VGA 4 on the wire.
	public boolean newFirmware() {
		String[] parts = firmware.trim().split("\\.");
		int[] reference = { 1, 0, 3, 62 };
		for (int i = 0; i < reference.length; i++) {
			int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			if (part != reference[i])
				return part > reference[i];
		}
		return true;
	}

	public synchronized void request(int channel, int type, byte[] data, Replies out) {
		int value = data != null && data.length >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;
		switch (type) {
		case 808: { // streams: one, index 0 on channel 0
			byte[] reply = new byte[8];
			reply[0] = 1;
			out.reply(channel, 809, reply);
			break;
		}
		case 810: // audio out format: channel, codec (ADPCM)
			out.reply(channel, 811, ints(0, 0x8B));
			break;
		case 816: { // model[16], vendor[16], version, channels, total MB (-1 unformatted), free MB
			byte[] reply = new byte[56];
			AVIOCTRLDEFs.text(reply, 0, 16, model);
			AVIOCTRLDEFs.text(reply, 16, 16, manufacturer);
			AVIOCTRLDEFs.intLE(reply, 32, versionNumber());
			AVIOCTRLDEFs.intLE(reply, 36, 1);
			AVIOCTRLDEFs.intLE(reply, 40, sdCard ? (formatted ? storageMb : -1) : 0);
			AVIOCTRLDEFs.intLE(reply, 44, sdCard && formatted ? freeMb() : 0);
			out.reply(channel, 817, reply);
			break;
		}
		case 818: { // old password[32], new password[32] -> result byte
			byte[] reply = new byte[4];
			if (data != null && data.length >= 64 && text(data, 0, 32).equals(password)
					&& text(data, 32, 32).length() > 0)
				password = text(data, 32, 32);
			else
				reply[0] = -1;
			out.reply(channel, 819, reply);
			break;
		}
		case 832: { // Wi-Fi list: count, then 36-byte SWifiAp entries
			byte[] reply = new byte[4 + AVIOCTRLDEFs.SWifiAp.getTotalSize() * networks.size()];
			AVIOCTRLDEFs.intLE(reply, 0, networks.size());
			int offset = 4;
			for (Network network : networks) {
				AVIOCTRLDEFs.text(reply, offset, 32, network.ssid);
				reply[offset + 32] = 1;
				reply[offset + 33] = (byte) enctype(network.security);
				reply[offset + 34] = (byte) network.signal;
				reply[offset + 35] = (byte) (network.ssid.equals(joinedSsid) ? 1 : 0);
				offset += AVIOCTRLDEFs.SWifiAp.getTotalSize();
			}
			out.reply(channel, 833, reply);
			break;
		}
		case 834: { // ssid[32], password[32], mode, enctype -> result
			boolean joined = data != null && data.length >= 64 && join(text(data, 0, 32), text(data, 32, 32));
			out.reply(channel, 835, ints(joined ? 0 : -1, 0));
			break;
		}
		case 836: { // joined network: ssid[32], password[32], mode, enctype, signal, status
			byte[] reply = new byte[68];
			Network network = network(joinedSsid);
			if (network != null) {
				AVIOCTRLDEFs.text(reply, 0, 32, network.ssid);
				AVIOCTRLDEFs.text(reply, 32, 32, joinedKey);
				reply[64] = 1;
				reply[65] = (byte) enctype(network.security);
				reply[66] = (byte) network.signal;
				reply[67] = 1;
			}
			out.reply(channel, 837, reply);
			break;
		}
		case 792: { // events in [start, end]: pages with channel, total, index, end flag, count
			long start = new AVIOCTRLDEFs.STimeDay(slice(data, 4, 8)).getTimeInMillis();
			long end = new AVIOCTRLDEFs.STimeDay(slice(data, 12, 8)).getTimeInMillis();
			List<Event> found = new ArrayList<Event>();
			for (Event event : events)
				if (event.time >= start && event.time <= end)
					found.add(event);
			int pages = Math.max(1, (found.size() + EVENTS_PER_REPLY - 1) / EVENTS_PER_REPLY);
			for (int page = 0; page < pages; page++) {
				int count = Math.min(EVENTS_PER_REPLY, found.size() - page * EVENTS_PER_REPLY);
				int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
				byte[] reply = new byte[12 + count * size];
				AVIOCTRLDEFs.intLE(reply, 0, value);
				AVIOCTRLDEFs.intLE(reply, 4, found.size());
				reply[8] = (byte) page;
				reply[9] = (byte) (page == pages - 1 ? 1 : 0);
				reply[10] = (byte) count;
				for (int i = 0; i < count; i++) {
					Event event = found.get(page * EVENTS_PER_REPLY + i);
					System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(event.time), 0, reply, 12 + i * size, 8);
					reply[12 + i * size + 8] = (byte) event.type;
					reply[12 + i * size + 9] = (byte) event.status;
				}
				out.reply(channel, 793, reply);
			}
			break;
		}
		case 794: { // channel, command, param, file name[80] -> command, result (channel to start)
			int command = data != null && data.length >= 8 ? Packet.byteArrayToInt_Little(data, 4) : -1;
			int result = 0;
			if (command == 16) {
				String name = data.length >= 92 ? text(data, 12, 80) : "";
				if (sdCard && mounted && files.contains(name)) {
					playing = name;
					paused = false;
					result = playbackChannel;
				} else
					result = -1;
			} else if (command == 1) {
				playing = null;
				paused = false;
			} else if (command == 0) {
				paused = !paused;
			}
			out.reply(channel, 795, ints(command, result));
			break;
		}
		case 896: { // format the card: storage -> storage, result byte
			byte[] reply = AVIOCTRLDEFs.intLE(new byte[8], 0, value);
			if (sdCard) {
				formatted = true;
				mounted = true;
				recording = false;
				files.clear();
			} else
				reply[4] = -1;
			out.reply(channel, 0x381, reply);
			break;
		}
		case 928: { // time zone
			byte[] reply = AVIOCTRLDEFs.intLE(new byte[268], 0, 268);
			AVIOCTRLDEFs.intLE(reply, 4, 1);
			AVIOCTRLDEFs.intLE(reply, 8, gmtDiff);
			AVIOCTRLDEFs.text(reply, 12, 256, String.format(Locale.US, "GMT%+03d:%02d", gmtDiff / 60, Math.abs(gmtDiff) % 60));
			out.reply(channel, 929, reply);
			break;
		}
		case -16777215: // horizontal patrol on/off
			horizontalPatrol = !horizontalPatrol;
			out.reply(channel, type, ints(0));
			break;
		case -16777214: // vertical patrol on/off
			verticalPatrol = !verticalPatrol;
			out.reply(channel, type, ints(0));
			break;
		case -16777213: { // video: resolution, bit rate, frame rate
			int wire = value;
			int set = wire == 0 || wire == 3 ? QVGA : wire == 1 || wire == 4 ? VGA : wire == 2 ? HD : -1;
			if (set >= 0 && data.length >= 12) {
				resolution = set;
				bitRate = Packet.byteArrayToInt_Little(data, 4);
				frameRate = Packet.byteArrayToInt_Little(data, 8);
			}
			out.reply(channel, type, ints(set >= 0 ? 0 : -1));
			break;
		}
		case -16777212: // mirror on/off
			mirror = !mirror;
			out.reply(channel, type, ints(0));
			break;
		case -16777211: // flip on/off
			flip = !flip;
			out.reply(channel, type, ints(0));
			break;
		case -16777210: // power frequency
			if (value == 50 || value == 60)
				powerFrequency = value;
			out.reply(channel, type, ints(value == 50 || value == 60 ? 0 : -1));
			break;
		case -16777207: // motion: enabled, x, y, width, height (a region without size keeps the old)
			if (data != null && data.length >= 20) {
				motionEnabled = value != 0;
				if (Packet.byteArrayToInt_Little(data, 12) > 0 && Packet.byteArrayToInt_Little(data, 16) > 0) {
					motionX = Packet.byteArrayToInt_Little(data, 4);
					motionY = Packet.byteArrayToInt_Little(data, 8);
					motionWidth = Packet.byteArrayToInt_Little(data, 12);
					motionHeight = Packet.byteArrayToInt_Little(data, 16);
				}
			}
			out.reply(channel, type, ints(data != null && data.length >= 20 ? 0 : -1));
			break;
		case -16777206: // mail: account, password, server, receiver (60 each), port, security
			if (data != null && data.length >= 248) {
				mailAccount = text(data, 0, 60);
				mailPassword = text(data, 60, 60);
				mailServer = text(data, 120, 60);
				mailReceiver = text(data, 180, 60);
				mailPort = Packet.byteArrayToInt_Little(data, 240);
				mailSecurity = Packet.byteArrayToInt_Little(data, 244);
			}
			out.reply(channel, type, ints(data != null && data.length >= 248 ? 0 : -1));
			break;
		case -16777205: // model[60], manufacturer[30], version[20]
			out.reply(channel, -16776949, deviceInfo());
			break;
		case -16777185: // SBT info: the same block
			out.reply(channel, type, deviceInfo());
			break;
		case -16777204: // recording to 1 (on) or 0 (off); not without a card
			if (!sdCard || !mounted || !formatted) {
				out.reply(channel, type, ints(-1));
				break;
			}
			if (value != 0 && !recording) {
				recording = true;
				recordingSince = System.currentTimeMillis();
			} else if (value == 0 && recording) {
				recording = false;
				files.add(0, fileName(recordingSince));
			}
			out.reply(channel, type, ints(0));
			break;
		case -16777202: // vox sensitivity
			voxSensitivity = value;
			out.reply(channel, type, ints(0));
			break;
		case -16777200: // recordings, first page
			recordCursor = 0;
			// fall through
		case -16777199: { // recordings, next page: more flag, count, 80-byte names
			List<String> list = sdCard && mounted ? new ArrayList<String>(files) : new ArrayList<String>();
			int count = Math.max(0, Math.min(FILES_PER_PAGE, list.size() - recordCursor));
			byte[] reply = new byte[8 + 80 * count];
			for (int i = 0; i < count; i++)
				AVIOCTRLDEFs.text(reply, 8 + 80 * i, 80, list.get(recordCursor + i));
			recordCursor += count;
			AVIOCTRLDEFs.intLE(reply, 0, recordCursor < list.size() ? 1 : 0);
			AVIOCTRLDEFs.intLE(reply, 4, count);
			out.reply(channel, type, reply);
			break;
		}
		case -16777198: { // media label[10]
			byte[] reply = new byte[10];
			AVIOCTRLDEFs.text(reply, 0, 10, media());
			out.reply(channel, type, reply);
			break;
		}
		case -16777197: // recording resolution: 0 HD, 1 VGA
			out.reply(channel, type, ints(recordResolution));
			break;
		case -16777196:
			if (value == 0 || value == 1)
				recordResolution = value;
			out.reply(channel, type, ints(value == 0 || value == 1 ? 0 : -1));
			break;
		case -16777195: // 0 not recording, 1 recording, -1 no media
			out.reply(channel, type, ints("0M".equals(media()) || !formatted ? -1 : recording ? 1 : 0));
			break;
		case -16777194:
			out.reply(channel, type, ints(voxSensitivity));
			break;
		case -16777193: { // resolution (wire number), bit rate, frame rate
			int wire = resolution == HD ? 2 : newFirmware() ? resolution + 3 : resolution;
			out.reply(channel, type, ints(wire, bitRate, frameRate));
			break;
		}
		case -16777190:
			out.reply(channel, type, ints(powerFrequency));
			break;
		case -16777189: { // mail, 248 bytes
			byte[] reply = new byte[248];
			AVIOCTRLDEFs.text(reply, 0, 60, mailAccount);
			AVIOCTRLDEFs.text(reply, 60, 60, mailPassword);
			AVIOCTRLDEFs.text(reply, 120, 60, mailServer);
			AVIOCTRLDEFs.text(reply, 180, 60, mailReceiver);
			AVIOCTRLDEFs.intLE(reply, 240, mailPort);
			AVIOCTRLDEFs.intLE(reply, 244, mailSecurity);
			out.reply(channel, type, reply);
			break;
		}
		case -16777188:
			out.reply(channel, type, ints(motionEnabled ? 1 : 0, motionX, motionY, motionWidth, motionHeight));
			break;
		case -16777187: // the channel to start for the motion snapshot
			out.reply(channel, type, ints(snapshotChannel));
			break;
		case -16777184:
			out.reply(channel, type, ints(flip ? 1 : 0));
			break;
		case -16777183:
			out.reply(channel, type, ints(mirror ? 1 : 0));
			break;
		case -16777182: // snapshot taken
			out.reply(channel, type, ints(0));
			break;
		case -16777180: // thermal sensor, then its reading
			out.reply(channel, type, ints(thermal ? 1 : 0));
			if (thermal)
				out.reply(channel, -16777203, ints(temperature));
			break;
		case -16777168: // networks in range, first page
			apCursor = 0;
			// fall through
		case -16777167: { // next page: more flag, count, 133-byte "\"ssid\",security,signal"
			int count = Math.max(0, Math.min(APS_PER_PAGE, networks.size() - apCursor));
			byte[] reply = new byte[8 + 133 * count];
			for (int i = 0; i < count; i++) {
				Network network = networks.get(apCursor + i);
				AVIOCTRLDEFs.text(reply, 8 + 133 * i, 132, "\"" + network.ssid + "\"," + network.security + "," + network.signal);
			}
			apCursor += count;
			AVIOCTRLDEFs.intLE(reply, 0, apCursor < networks.size() ? 1 : 0);
			AVIOCTRLDEFs.intLE(reply, 4, count);
			out.reply(channel, type, reply);
			break;
		}
		case -16777166: // join: ssid[64], password[64], security
			boolean joined = data != null && data.length >= 128 && join(text(data, 0, 64), text(data, 64, 64));
			out.reply(channel, type, ints(joined ? 0 : -1));
			break;
		default:
			break;
		}
	}

	private byte[] deviceInfo() {
		byte[] reply = new byte[110];
		AVIOCTRLDEFs.text(reply, 0, 60, model);
		AVIOCTRLDEFs.text(reply, 60, 30, manufacturer);
		AVIOCTRLDEFs.text(reply, 90, 20, firmware);
		return reply;
	}

	//	"1.0.4.12" as the bytes 1, 0, 4, 12 (most significant first).
	private int versionNumber() {
		int number = 0;
		String[] parts = firmware.trim().split("\\.");
		for (int i = 0; i < 4; i++)
			number = (number << 8) | (i < parts.length ? Integer.parseInt(parts[i]) & 0xFF : 0);
		return number;
	}

	private Network network(String ssid) {
		for (Network network : networks)
			if (network.ssid.equals(ssid))
				return network;
		return null;
	}

	//	SWifiAp enctype: 1 none, 2 WEP, 4 WPA AES, 6 WPA2 AES.
	static int enctype(String security) {
		if ("None".equalsIgnoreCase(security))
			return 1;
		if ("WEP".equalsIgnoreCase(security))
			return 2;
		return security.contains("WPA2") ? 6 : 4;
	}

	public static byte[] ints(int... values) {
		byte[] data = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++)
			AVIOCTRLDEFs.intLE(data, i * 4, values[i]);
		return data;
	}

	//	The NUL-terminated text in data[offset, offset + max).
	public static String text(byte[] data, int offset, int max) {
		int end = offset;
		while (end < offset + max && end < data.length && data[end] != 0)
			end++;
		return new String(data, offset, end - offset, StandardCharsets.UTF_8);
	}

	private static byte[] slice(byte[] data, int offset, int length) {
		byte[] part = new byte[length];
		if (data != null && data.length >= offset + length)
			System.arraycopy(data, offset, part, 0, length);
		return part;
	}

	//	CGI

	@SuppressWarnings("unchecked")
	private static Map<String, HttpServer> servers() {
		return (Map<String, HttpServer>) System.getProperties().computeIfAbsent(SERVERS,
				key -> new ConcurrentHashMap<String, HttpServer>());
	}

	//	Binds port 80 of host (or takes over the server already there) with Basic auth: user
	//	"admin", the camera's password.
	private void serve() {
		Map<String, HttpServer> servers = servers();
		synchronized (servers) {
			try {
				HttpServer server = servers.get(host);
				if (server == null) {
					server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 80), 0);
					// started from a daemon thread, so its dispatcher thread is a daemon too
					final HttpServer starting = server;
					Thread starter = new Thread(starting::start);
					starter.setDaemon(true);
					starter.start();
					starter.join();
					servers.put(host, server);
				} else {
					server.removeContext("/");
				}
				server.createContext("/", this::cgi).setAuthenticator(new BasicAuthenticator("camera") {
					@Override
					public boolean checkCredentials(String user, String pwd) {
						return "admin".equals(user) && password.equals(pwd);
					}
				});
			} catch (IOException | InterruptedException | IllegalArgumentException e) {
				System.err.println("StandInCamera " + uid + ": no CGI on " + host + ":80: " + e);
			}
		}
	}

	private void cgi(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String action = query.get("action");
		String body = null;
		synchronized (this) {
			if ("/cgi-bin/httpInfo.cgi".equals(path) && "device".equals(action)) {
				body = "Model:" + model + "<br>Manufacturer:" + manufacturer + "<br>SoftwareVersion:" + firmware + "<br>";
			} else if ("/cgi-bin/httpInfo.cgi".equals(path) && "storage".equals(action)) {
				body = "rcode=0<br>mount=" + (sdCard && mounted ? "yes" : "no") + "<br>total=" + (sdCard ? storageMb : 0)
						+ "<br>free=" + (sdCard ? freeMb() : 0) + "<br>";
			} else if ("/cgi-bin/http_get_wireless_list.cgi".equals(path) && "get_uid".equals(action)) {
				body = uid;
			} else if ("/cgi-bin/http_get_wireless_list.cgi".equals(path) && "get_wifi_list".equals(action)) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<wifi_list>\n");
				for (Network network : networks)
					xml.append("<wifi_ap><ESSID>").append(network.ssid).append("</ESSID><CONNECTION_STRING>ssid=")
							.append(network.ssid).append("&enc=").append(network.security).append("</CONNECTION_STRING><SIGNAL>")
							.append(network.signal).append("</SIGNAL></wifi_ap>\n");
				body = xml.append("</wifi_list>\n").toString();
			} else if ("/cgi-bin/dowireless.cgi".equals(path)) {
				String ssid = query.containsKey("ssid") ? query.get("ssid") : query.get("essid");
				body = "rcode=" + (ssid != null && join(ssid, query.containsKey("wkey") ? query.get("wkey") : "") ? 0 : -1);
			} else if ("/cgi-bin/httpUnmount.cgi".equals(path)) {
				boolean done = sdCard && mounted;
				if (done) {
					mounted = false;
					recording = false;
				}
				body = "rcode=" + (done ? 0 : -1);
			} else if ("/cgi-bin/upload.php".equals(path)) {
				body = "rcode=" + upload(exchange);
			}
		}
		byte[] bytes = (body != null ? body : "Not Found").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	//	Saves the file part of a multipart/form-data body: 0, -403 without a card, -1 without a file.
	private int upload(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;)
			buffer.write(chunk, 0, n);
		if (!sdCard || !mounted)
			return -403;
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type != null ? type.indexOf("boundary=") : -1;
		if (at < 0)
			return -1;
		String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
		String text = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
		for (int part = text.indexOf(boundary); part >= 0; part = text.indexOf(boundary, part + boundary.length())) {
			int headersEnd = text.indexOf("\r\n\r\n", part);
			int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headersEnd + 4);
			if (next < 0)
				break;
			String headers = text.substring(part, headersEnd);
			int name = headers.indexOf("filename=\"");
			if (name >= 0) {
				uploadedSoundName = headers.substring(name + 10, headers.indexOf('"', name + 10));
				uploadedSound = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				return 0;
			}
		}
		return -1;
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}
}
