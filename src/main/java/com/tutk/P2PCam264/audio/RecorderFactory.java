package com.tutk.P2PCam264.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a 16-bit mono PCM WAV file: INITIALIZING, setOutputFile and
 * prepare (READY), start (RECORDING), stop (STOPPED), reset (INITIALIZING again).
 */
public final class RecorderFactory implements Runnable
{
	private static final int SAMPLE_RATE = 8000;

	private AudioRecord audioRecord;
	private byte[] buffer;
	private String outputFile;
	private RandomAccessFile wavFile;
	private int payloadSize;
	private Thread thread;
	private volatile RecState state;

	private RecorderFactory(int bufferSize)
	{
		buffer = new byte[bufferSize];
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		state = (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) ? RecState.INITIALIZING : RecState.ERROR;
	}

	/**
	 * Returns null when the device has no usable recording format.
	 */
	public static RecorderFactory getInstance()
	{
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0)
			return null;
		RecorderFactory recorder = new RecorderFactory(bufferSize);
		return (recorder.state == RecState.ERROR) ? null : recorder;
	}

	public RecState getState()
	{
		return state;
	}

	public void setOutputFile(String path)
	{
		outputFile = path;
	}

	// opens the file and writes a header whose sizes stop() fills in
	public void prepare()
	{
		try {
			wavFile = new RandomAccessFile(outputFile, "rw");
			wavFile.setLength(0);
			wavFile.writeBytes("RIFF");
			wavFile.writeInt(0);
			wavFile.writeBytes("WAVEfmt ");
			wavFile.writeInt(Integer.reverseBytes(16));
			wavFile.writeShort(Short.reverseBytes((short) 1));		// PCM
			wavFile.writeShort(Short.reverseBytes((short) 1));		// mono
			wavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			wavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));	// byte rate
			wavFile.writeShort(Short.reverseBytes((short) 2));		// block align
			wavFile.writeShort(Short.reverseBytes((short) 16));		// bits per sample
			wavFile.writeBytes("data");
			wavFile.writeInt(0);
			payloadSize = 0;
			state = RecState.READY;
		} catch (IOException e) {
			e.printStackTrace();
			state = RecState.ERROR;
		}
	}

	public void start()
	{
		if (state != RecState.READY)
			return;
		audioRecord.startRecording();
		state = RecState.RECORDING;
		thread = new Thread(this, "RecorderFactory");
		thread.start();
	}

	// copies the samples into the file while recording
	public void run()
	{
		while (state == RecState.RECORDING) {
			int count = audioRecord.read(buffer, 0, buffer.length);
			try {
				if (count > 0 && state == RecState.RECORDING) {
					wavFile.write(buffer, 0, count);
					payloadSize += count;
				}
			} catch (IOException e) {
				e.printStackTrace();
				state = RecState.ERROR;
			}
		}
	}

	public void stop()
	{
		if (state != RecState.RECORDING)
			return;
		state = RecState.STOPPED;
		try {
			thread.join();
			audioRecord.stop();
			wavFile.seek(4);
			wavFile.writeInt(Integer.reverseBytes(36 + payloadSize));
			wavFile.seek(40);
			wavFile.writeInt(Integer.reverseBytes(payloadSize));
			wavFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			state = RecState.ERROR;
		}
	}

	// makes the recorder ready for a new file
	public void reset()
	{
		stop();
		if (state != RecState.ERROR)
			state = RecState.INITIALIZING;
	}

	public void release()
	{
		stop();
		audioRecord.release();
	}
}
