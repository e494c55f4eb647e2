/*
 * Lets the user take a photo with the camera or pick one from the gallery, reads the whole image
 * into memory and uploads it as Base64 through the REST service. onCreate builds the service from
 * the session's domain and fixes the camera's output file. onClick starts one of two picker
 * activities, onActivityResult reads the bytes and passes them to upload, and upload's callback
 * reports the outcome. The static fields are shared with other screens: SetupFragment.oper chooses
 * the background upload, and the callback updates the static avatar view or calls
 * setupActivtyListener before finishing with a result.
 */
package com.jalridor.wfp.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.Base64Coder;
import com.jalridor.wfp.entity.UploadPictureRequest;
import com.jalridor.wfp.entity.UploadPictureResponse;
import com.jalridor.wfp.setup.SetupFragment;
import com.jalridor.wfpapk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Takes or picks a picture and uploads it as the user's avatar ("上传头像") or the "我" header's
 * background ("上传背景", while SetupFragment.oper is USER_BGICON_CHANGE). The avatar's new URL goes
 * back to the caller as "newUrl" (and the local file as "sdpath"); a new background is stored in
 * the session and shown in the "我" header at once.
 */
public class UserSetupPhotoActivity extends Activity implements View.OnClickListener {
	/** The row being edited on the profile screens. */
	public static PersonInfoBasicAdapter.MyObject myObject;
	/** The avatar view of the settings row, shown the new picture once it is uploaded. */
	public static ImageView imageView_headIcon;
	/**
	 * Set by the screen that opens this one. After a successful background upload its changBgIcon
	 * is called; if this is null, that step is skipped.
	 */
	public static SetupFragment setupActivtyListener;

	/**
	 * Request codes told apart in onActivityResult. Only PICK_PICTURE is tested there, so any
	 * other code reads cameraFile.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int PICK_PICTURE = 2;

	/**
	 * Fixed photo.jpg in the external cache that the camera writes into. Each capture overwrites
	 * it, and it is read back for every result that is not a gallery pick with data.
	 */
	private File cameraFile;
	private WPService restService;
	private String sessionId;
	private SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setup_photo);
		((TextView) findViewById(R.id.textView_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_album).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		session = new SessionManager(getApplicationContext());
		// SessionId and Domain are read once here, so the endpoint and session stay fixed for the
		// life of this screen.
		sessionId = session.getUserDetails().get("SessionId");
		restService = new RestAdapter.Builder().setEndpoint(session.getUserDetails().get("Domain")).build()
				.create(WPService.class);
		cameraFile = new File(getExternalCacheDir(), "photo.jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to cameraFile rather than return
			// it in the result, which is why onActivityResult reads the file.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(camera, TAKE_PICTURE);
			break;
		case R.id.btn_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PICTURE);
			break;
		// Only three buttons have this listener, so the default case is btn_cancel.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick uploads nothing and leaves this screen open.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A gallery result carries the chosen image's content URI in data. A camera result, or a
		// pick that returned no data, falls back to the file the camera wrote.
		Uri picture = requestCode == PICK_PICTURE && data != null ? data.getData() : Uri.fromFile(cameraFile);
		try {
			InputStream in = getContentResolver().openInputStream(picture);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies the stream in 8 KB blocks until no more bytes come, so the whole image is in
			// memory before the upload starts.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			upload(out.toByteArray(), picture);
		} catch (Exception e) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
		}
	}

	private void upload(final byte[] bytes, final Uri picture) {
		// oper is read once here, so the field name sent ("bgIcon" or "profilePicture") and the
		// branch taken in success always agree.
		final boolean background = SetupFragment.oper == SetupFragment.USER_BGICON_CHANGE;
		UploadPictureRequest request = new UploadPictureRequest();
		request.setImageData(new String(Base64Coder.encodeLines(bytes)));
		restService.setUserProfilePictureBase64(sessionId, "images.jpeg", background ? "bgIcon" : "profilePicture",
				request, new Callback<UploadPictureResponse>() {
					@Override
					public void success(UploadPictureResponse result, Response response) {
						// A reply that is null or not successful is handled like a network
						// failure. The screen stays open so the user can try again.
						if (result == null || !result.isSuccess()) {
							Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
						if (background) {
							session.putSessionInfo("bgIcon", result.newUrl);
							if (setupActivtyListener != null) {
								setupActivtyListener.changBgIcon();
							}
						} else if (imageView_headIcon != null) {
							// Decodes the same bytes that were uploaded, so the avatar changes
							// without downloading newUrl.
							imageView_headIcon.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
						}
						Intent intent = new Intent();
						// For a camera shot this is the cache file's path. For a gallery pick it
						// is the path part of the content URI.
						intent.putExtra("sdpath", picture.getPath());
						intent.putExtra("newUrl", result.newUrl);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void failure(RetrofitError error) {
						// No result is set, and the activity stays open.
						Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
