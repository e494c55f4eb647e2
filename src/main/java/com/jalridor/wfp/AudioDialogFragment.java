package com.jalridor.wfp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import com.jalridor.wfpapk.R;

/**
 * Asks whether to send the voice message just recorded (argument "voiceName", the MP3 file
 * <voiceName>.mp3 on external storage); sending hands it to the chat screen's fragment.
 */
public class AudioDialogFragment extends DialogFragment {

	/**
	 * The name goes into the arguments so it survives the fragment being recreated.
	 */
	public static AudioDialogFragment newInstance(String voiceName) {
		AudioDialogFragment f = new AudioDialogFragment();
		Bundle args = new Bundle();
		args.putString("voiceName", voiceName);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The cast holds only when the dialog is shown over ChatActivity.
		final ChatActivity.PlaceholderFragment chat = ((ChatActivity) getActivity()).getPlaceholderFragment();
		final String name = getArguments().getString("voiceName") + ".mp3";
		// the length of the message: from the press of the button until now, its release
		final String duration = String.valueOf(System.currentTimeMillis() - chat.startVoiceS);
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_recorder)
				.setMessage("发送这条语音？")
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The full path first, then the bare file name.
						chat.chuliVoice(Environment.getExternalStorageDirectory() + "/" + name, name, duration);
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}
}
