/*
 * startRecording opens the microphone and starts a thread that writes 16-bit little-endian samples
 * to rawPath and updates the volume level. stopRecordingAndConvertFile stops that thread, waits
 * for it, and encodes the raw file to mp3Path with the LAME encoder. The calls go in order: start,
 * stop and convert, then cleanFile and close; close releases the microphone. The one-argument
 * constructor leaves both paths null.
 */
package com.jalridor.wfp.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a voice message from the microphone as PCM (16 bit, mono, 8 kHz) to a raw file and
 * converts it to MP3. cleanFile: 1 deletes the raw file, 2 the MP3 file, 3 both.
 */
public class AudioRecorder2Mp3Util {

	private static final int SAMPLE_RATE = 8000;

	private String rawPath;
	private String mp3Path;
	private AudioRecord recorder;
	private Thread recording;
	/**
	 * Both fields are volatile because the recording thread and the calling thread share them.
	 */
	private volatile boolean isRecording;
	private volatile double amplitude;

	public AudioRecorder2Mp3Util(Context context) {
	}

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	public void startRecording() {
		// The buffer is at least 1600 bytes, which is 800 samples or 0.1 s at 8 kHz.
		final int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 1600);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		recorder.startRecording();
		isRecording = true;
		recording = new Thread() {
			public void run() {
				short[] pcm = new short[size / 2];
				byte[] bytes = new byte[size];
				try {
					OutputStream out = new FileOutputStream(rawPath);
					while (isRecording) {
						int n = recorder.read(pcm, 0, pcm.length);
						long sum = 0;
						for (int i = 0; i < n; i++) {
							sum += pcm[i] * pcm[i];
							// The low byte is written first, which matches the little-endian
							// (bigEndian false) format used when converting.
							bytes[2 * i] = (byte) pcm[i];
							bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
						}
						if (n > 0) {
							// volume in steps of 0..12: 2 per 10 dB of the mean level
							amplitude = Math.max(0, 10 * Math.log10(Math.max(1, sum / n)) / 5);
							out.write(bytes, 0, 2 * n);
						}
					}
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		recording.start();
	}

	public void stopRecordingAndConvertFile() {
		if (recorder == null) {
			return;
		}
		isRecording = false;
		try {
			// Joining makes sure the thread has closed the raw file before it is read for
			// encoding.
			recording.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recorder.stop();
		javax.sound.sampled.AudioFormat pcm = new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false);
		// Constant 32 kbit/s mono MP3 from the 8 kHz, 16-bit, signed, little-endian input.
		LameEncoder encoder = new LameEncoder(pcm, 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		try {
			InputStream in = new FileInputStream(rawPath);
			OutputStream out = new FileOutputStream(mp3Path);
			byte[] buf = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(mp3, 0, encoder.encodeBuffer(buf, 0, n, mp3));
			}
			// encodeFinish flushes the last frames still held by the encoder.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		encoder.close();
	}

	public void cleanFile(int which) {
		// which is a bitmask, so 3 (1 | 2) deletes both files.
		if ((which & 1) != 0) {
			new File(rawPath).delete();
		}
		if ((which & 2) != 0) {
			new File(mp3Path).delete();
		}
	}

	public void close() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public double getAmplitude() {
		return amplitude;
	}
}
