package com.jalridor.wfp.voice;

import android.content.Context;

/**
 * Records a voice message to a raw file and converts it to MP3; the recorder comes with its own
 * issue (voice messages).
 */
public class AudioRecorder2Mp3Util {

	public AudioRecorder2Mp3Util(Context context) {
	}

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
	}

	public void startRecording() {
	}

	public void stopRecordingAndConvertFile() {
	}

	public void cleanFile(int which) {
	}

	public void close() {
	}

	public double getAmplitude() {
		return 0;
	}
}
