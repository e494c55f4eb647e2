package com.jalridor.wfp;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Asks whether to send the voice message just recorded (argument "voiceName"); the dialog comes
 * with its own issue (voice messages).
 */
public class AudioDialogFragment extends DialogFragment {

	public static AudioDialogFragment newInstance(String voiceName) {
		AudioDialogFragment f = new AudioDialogFragment();
		Bundle args = new Bundle();
		args.putString("voiceName", voiceName);
		f.setArguments(args);
		return f;
	}
}
