/*
 * Stand-in for zf's zxing scanner screen (not served; there is no camera here): it asks the gallery
 * (ACTION_PICK) for a picture of the code, decodes it with zxing core and returns the text as the
 * result extra "result", also shown as a toast.
 */
package com.zf.myzxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
				.setType("image/*"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String text = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				Bitmap b = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				int[] pixels = new int[b.getWidth() * b.getHeight()];
				b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
				text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
			} catch (Exception e) {
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			}
		}
		if (text != null) {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		}
		finish();
	}
}
