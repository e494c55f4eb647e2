package com.jalridor.wfp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a picture for a chat (extra "docId"): asks the camera app for it, written to image.jpg on
 * external storage, and hands the camera's answer back to the chat screen, which sends the picture.
 */
public class CameraDialogFragmentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
		// Request code 1 is the only request this screen makes, so onActivityResult does not check
		// it.
		startActivityForResult(camera, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code goes back; the picture is in image.jpg, not in data.
		setResult(resultCode);
		finish();
	}
}
