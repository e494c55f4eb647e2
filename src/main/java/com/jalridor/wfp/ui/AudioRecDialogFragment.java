/*
 * Records microphone audio to a fixed 3GP file on external storage, then lets the user play it
 * back and send it to the host activity. Recording starts on the first resume, and onResume
 * rebinds the negative button so it does not dismiss the dialog: the first press stops recording,
 * relabels it "Send" and enables play, and the second press hands the fragment to
 * onDialogSendClick and cancels the dialog. The positive button stops recording and playback.
 * onDestroyView releases any recorder or player still held.
 */
package com.jalridor.wfp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;

import com.jalridor.wfpapk.R;

import java.io.IOException;

/**
 * Dialog fragment that implements audio recording feature.
 * The Activity that calls this fragment must implement AudioRecDialogListener.
 */
public class AudioRecDialogFragment extends DialogFragment {

	private static final String TAG = AudioRecDialogFragment.class.getSimpleName();

	/**
	 * Matches the THREE_GPP container the recorder writes.
	 */
	public static final String MIME_TYPE = "video/3gpp";

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private String outputFile = null;

	private boolean mStartRecording = true;
	private boolean mStartPlaying = true;
	/**
	 * False while recording, true after the first negative press; it decides whether the next
	 * press stops or sends.
	 */
	private boolean mStoppedRecording = false;

	private Chronometer mTimer;
	private ImageButton play, stop;

	public interface AudioRecDialogListener {
		void onDialogSendClick(DialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	private AudioRecDialogListener mListener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Failing here surfaces a host that lacks the listener at attach time, with a message
			// naming the activity.
			mListener = (AudioRecDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AudioRecDialogListener");
		}
	}

	/**
	 * MediaRecorder needs source, then output format, then file and encoder, then prepare before
	 * start; reordering these makes the calls throw IllegalStateException.
	 */
	private void startRecording() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(outputFile);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			// If prepare fails, a log line is written and the recorder is released without
			// starting.
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e(TAG, "start recording prepare() failed");
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
		// Resetting the base to now makes the timer count from zero for this recording.
		mTimer.setBase(SystemClock.elapsedRealtime());
		mTimer.start();
	}
	
	/**
	 * Lets the listener read the recorded file's path in onDialogSendClick.
	 */
	public String getOutputFile() {
		return outputFile;
	}
	
	/**
	 * A path set before the dialog is created is overwritten by the fixed path in onCreateDialog.
	 */
	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	/**
	 * The null check lets this run after a failed prepare or a previous stop, when it only stops
	 * the timer.
	 */
	private void stopRecording() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		mTimer.stop();
	}

	/**
	 * The buttons are swapped before preparing, so if preparing fails only a log line is written
	 * and the buttons stay swapped.
	 */
	private void startPlaying() {
		play.setVisibility(View.INVISIBLE);
		stop.setVisibility(View.VISIBLE);
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(outputFile);
			mPlayer.prepare();
			mPlayer.start();
			mTimer.setBase(SystemClock.elapsedRealtime());
			mTimer.start();
		} catch (IOException e) {
			Log.e(TAG, "start playing prepare() failed");
		}
	}

	/**
	 * The null check lets this run when no playback was started, as the positive button does.
	 */
	private void stopPlaying() {
		stop.setVisibility(View.INVISIBLE);
		play.setVisibility(View.VISIBLE);
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		mTimer.stop();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_audio_rec, null);

		play = (ImageButton) view.findViewById(R.id.imageButtonPlay);
		// Play stays disabled until the first negative press ends the recording.
		play.setEnabled(false); // after stop recording is enabled
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle play button
				startPlaying();
			}
		});

		stop = (ImageButton) view.findViewById(R.id.imageButtonPause);
		stop.setVisibility(View.INVISIBLE);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle play button
				stopPlaying();
			}
		});

		mTimer = (Chronometer) view.findViewById(R.id.timer1);

		// Every recording uses this one path, so each new recording replaces the previous file.
		outputFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/workflowplus.3gp";
		
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The negative button gets no listener here; its real handler is set in onResume.
		builder.setTitle(R.string.dialog_recorder)
		.setView(view)
		
		.setNegativeButton(R.string.stop_record, null)
		
		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				stopRecording();
				stopPlaying();
			}
		});
		
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		final AlertDialog alertDialog = (AlertDialog)getDialog();
		// getButton returns a button only once the dialog is shown, which is why this is done in
		// onResume; a listener set directly on the button also skips the dialog's automatic
		// dismiss.
		final Button okButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStoppedRecording) {
					// Send to activity
					mListener.onDialogSendClick(AudioRecDialogFragment.this);
					alertDialog.cancel();
				} else {
					stopRecording();
					okButton.setText("Send");
					play.setEnabled(true);
				}
				// The flag flips after the action, so a press with false stops recording and sets
				// it true, and a press with true sends and sets it false.
				mStoppedRecording = !mStoppedRecording;
			}
		});
		// onResume runs on every resume, so a recording starts only when none is running and none
		// has been finished yet.
		if (!mStoppedRecording && mRecorder == null) {
			startRecording();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view destroyed mid-recording releases the recorder without calling stop.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

}
