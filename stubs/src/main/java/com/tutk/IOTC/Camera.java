// Stand-in: a small working replacement of the camera SDK (com.tutk.IOTC), written from its callers.
// A Camera is a session to one stand-in device (StandInCamera), reached in-process. Connecting,
// logging in and IOCtrl requests run in order on one worker thread per Camera; frames are drawn
// by one thread per shown channel. Listeners are called on those threads.
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Camera {
	// Session mode reported for every session: the stand-in devices are on this machine.
	private static final int MODE_LAN = 2;
	private static final int FRAME_INTERVAL_MS = 100;

	private static final AtomicInteger nextSid = new AtomicInteger();
	private static final Map<Integer, Camera> sessions = new ConcurrentHashMap<Integer, Camera>();

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final ThreadPoolExecutor worker;
	// Raised by every disconnect: work queued for an older session is dropped.
	private volatile int generation;
	private volatile StandInCamera device;
	private volatile int sid = -1;
	private int nextAvIndex;
	private final Map<Integer, Integer> avIndexes = new ConcurrentHashMap<Integer, Integer>();
	private final Map<Integer, FrameThread> shows = new ConcurrentHashMap<Integer, FrameThread>();
	private final Map<Integer, Bitmap> lastFrames = new ConcurrentHashMap<Integer, Bitmap>();
	private final Set<Integer> listening = ConcurrentHashMap.newKeySet();
	private final Set<Integer> speaking = ConcurrentHashMap.newKeySet();
	private volatile int dispFrmPreSec;
	private volatile int recvFrmPreSec;

	public Camera() {
		worker = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
			Thread t = new Thread(r, "Camera-worker");
			t.setDaemon(true);
			return t;
		});
		worker.allowCoreThreadTimeOut(true);
	}

	static Camera sessionOf(int sid) {
		return sessions.get(sid);
	}

	// Every online stand-in device on this machine.
	public static st_LanSearchInfo[] SearchLAN() {
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		for (StandInCamera dev : StandInCamera.all()) {
			if (dev.online) {
				st_LanSearchInfo info = new st_LanSearchInfo();
				info.UID = dev.uid.getBytes();
				info.IP = dev.host.getBytes();
				found.add(info);
			}
		}
		return found.toArray(new st_LanSearchInfo[0]);
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		listeners.remove(listener);
	}

	// Session: 1 connecting, then 2 connected, 4 unknown UID or 8 device offline.
	public void connect(final String uid) {
		final int gen = generation;
		post(gen, () -> {
			if (sid >= 0)
				return;
			sessionInfo(1);
			StandInCamera dev = StandInCamera.find(uid);
			if (dev == null) {
				sessionInfo(4);
				return;
			}
			if (!dev.online) {
				sessionInfo(8);
				return;
			}
			synchronized (this) {
				if (gen != generation)
					return;
				device = dev;
				sid = nextSid.getAndIncrement();
				sessions.put(sid, this);
			}
			sessionInfo(2);
		});
	}

	// Ends the session, its channels, frames and audio. Listeners are not told.
	public void disconnect() {
		closeSession();
	}

	// Channel login: 1, then 2 when the password is the device's, else 5.
	public void start(final int avChannel, final String account, final String password) {
		final int gen = generation;
		post(gen, () -> {
			StandInCamera dev = device;
			if (dev == null)
				return;
			channelInfo(avChannel, 1);
			if (!dev.password.equals(password)) {
				channelInfo(avChannel, 5);
				return;
			}
			synchronized (this) {
				if (gen != generation)
					return;
				if (!avIndexes.containsKey(avChannel))
					avIndexes.put(avChannel, nextAvIndex++);
			}
			channelInfo(avChannel, 2);
		});
	}

	public void stop(int avChannel) {
		stopShow(avChannel);
		avIndexes.remove(avChannel);
		lastFrames.remove(avChannel);
		listening.remove(avChannel);
		speaking.remove(avChannel);
	}

	public boolean isSessionConnected() {
		return sid >= 0;
	}

	public boolean isChannelConnected(int avChannel) {
		return sid >= 0 && avIndexes.containsKey(avChannel);
	}

	// The device answers on the worker thread; each reply reaches the listeners through
	// receiveIOCtrlData. Requests on a channel that is not logged in are dropped.
	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		final int gen = generation;
		post(gen, () -> {
			StandInCamera dev = device;
			if (dev == null || !isChannelConnected(avChannel))
				return;
			if (!dev.online) {
				lost(gen);
				return;
			}
			dev.request(avChannel, type, data, (channel, replyType, reply) -> post(gen, () -> {
				for (IRegisterIOTCListener listener : listeners)
					listener.receiveIOCtrlData(this, channel, replyType, reply);
			}));
		});
	}

	public void startShow(int avChannel) {
		synchronized (shows) {
			if (shows.containsKey(avChannel))
				return;
			FrameThread show = new FrameThread(avChannel);
			shows.put(avChannel, show);
			show.start();
		}
	}

	public void stopShow(int avChannel) {
		FrameThread show = shows.remove(avChannel);
		if (show != null) {
			show.running = false;
			show.interrupt();
		}
		if (shows.isEmpty()) {
			dispFrmPreSec = 0;
			recvFrmPreSec = 0;
		}
	}

	// The last frame drawn on the channel, or null.
	public Bitmap Snapshot(int avChannel) {
		return lastFrames.get(avChannel);
	}

	public void startListening(int avChannel) {
		listening.add(avChannel);
	}

	public void stopListening(int avChannel) {
		listening.remove(avChannel);
	}

	public void startSpeaking(int avChannel) {
		speaking.add(avChannel);
	}

	public void stopSpeaking(int avChannel) {
		speaking.remove(avChannel);
	}

	public int getMSID() {
		return sid;
	}

	// 2 (LAN) while connected, -1 otherwise.
	public int getSessionMode() {
		return sid >= 0 ? MODE_LAN : -1;
	}

	public int getDispFrmPreSec() {
		return dispFrmPreSec;
	}

	public int getRecvFrmPreSec() {
		return recvFrmPreSec;
	}

	// The av index of channel 0, -1 when it is not logged in.
	public int gettempAvIndex() {
		Integer index = avIndexes.get(0);
		return index != null ? index : -1;
	}

	private void post(final int gen, final Runnable task) {
		worker.execute(() -> {
			if (gen == generation)
				task.run();
		});
	}

	private void closeSession() {
		synchronized (this) {
			generation++;
			if (sid >= 0)
				sessions.remove(sid);
			sid = -1;
			device = null;
			avIndexes.clear();
		}
		for (Integer channel : shows.keySet())
			stopShow(channel);
		lastFrames.clear();
		listening.clear();
		speaking.clear();
	}

	// The device went offline during the session: it ends and listeners get 3.
	private void lost(int gen) {
		synchronized (this) {
			if (gen != generation || sid < 0)
				return;
			closeSession();
		}
		worker.execute(() -> sessionInfo(3));
	}

	private void sessionInfo(int code) {
		for (IRegisterIOTCListener listener : listeners)
			listener.receiveSessionInfo(this, code);
	}

	private void channelInfo(int avChannel, int code) {
		for (IRegisterIOTCListener listener : listeners)
			listener.receiveChannelInfo(this, avChannel, code);
	}

	private static int onlineNumber(StandInCamera dev) {
		int count = 0;
		for (Camera camera : sessions.values())
			if (camera.device == dev)
				count++;
		return count;
	}

	// Draws about 10 frames a second while the channel is logged in: a plain colour with a bar
	// that moves one step each frame. Frame info follows about once a second.
	private final class FrameThread extends Thread {
		final int avChannel;
		volatile boolean running = true;

		FrameThread(int avChannel) {
			super("Camera-show-" + avChannel);
			this.avChannel = avChannel;
			setDaemon(true);
		}

		@Override
		public void run() {
			int frameCount = 0;
			int framesThisSecond = 0;
			long bytesThisSecond = 0;
			long secondStart = System.currentTimeMillis();
			while (running) {
				final int gen = generation;
				StandInCamera dev = device;
				if (dev != null && isChannelConnected(avChannel)) {
					if (!dev.online) {
						lost(gen);
						continue;
					}
					int[] size = dev.frameSize();
					Bitmap frame = drawFrame(size[0], size[1], frameCount);
					frameCount++;
					framesThisSecond++;
					// An encoded frame is taken to be a tenth of its pixel count in bytes.
					bytesThisSecond += size[0] * size[1] / 10;
					lastFrames.put(avChannel, frame);
					for (IRegisterIOTCListener listener : listeners)
						listener.receiveFrameData(Camera.this, avChannel, frame);
					long now = System.currentTimeMillis();
					if (now - secondStart >= 1000) {
						int fps = (int) (framesThisSecond * 1000 / (now - secondStart));
						long bitRate = bytesThisSecond * 8 / 1024 * 1000 / (now - secondStart);
						recvFrmPreSec = fps;
						dispFrmPreSec = fps;
						for (IRegisterIOTCListener listener : listeners)
							listener.receiveFrameInfo(Camera.this, avChannel, bitRate, fps, onlineNumber(dev), frameCount, 0);
						framesThisSecond = 0;
						bytesThisSecond = 0;
						secondStart = now;
					}
				}
				try {
					Thread.sleep(FRAME_INTERVAL_MS);
				} catch (InterruptedException e) {
					// stopShow: the loop ends on running = false.
				}
			}
		}

		private Bitmap drawFrame(int width, int height, int index) {
			Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			frame.eraseColor(0xff204060 + avChannel * 0x300000);
			int barWidth = Math.max(1, width / 16);
			int x = (index * barWidth) % width;
			int w = Math.min(barWidth, width - x);
			int[] bar = new int[barWidth * height];
			Arrays.fill(bar, 0xffe0e0e0);
			frame.setPixels(bar, 0, barWidth, x, 0, w, height);
			return frame;
		}
	}
}
