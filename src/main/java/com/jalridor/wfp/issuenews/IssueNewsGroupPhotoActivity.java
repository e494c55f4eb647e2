/*
 * Presents a picture chooser that turns a camera shot or a gallery image into a rotated copy
 * written by AndroidMethod.writeSD, with its Base64 text stored in uploadBuffer. The camera button
 * saves the capture as image.jpg in external storage and returns through onActivityResult with
 * request code 1. There the copy's path is handed to IssueNewsActivity.placeholderFragment and the
 * screen closes. Request code 2 resolves a content URI to a file path and encodes it through
 * getImageString. uploadPicBase64 sends a Base64 string to the service with the session id and
 * docId and reports the outcome in a toast.
 */
package com.jalridor.wfp.issuenews;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.Base64Coder;
import com.jalridor.wfp.entity.UploadPictureRequest;
import com.jalridor.wfp.entity.UploadPictureResponse;
import com.jalridor.wfpapk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IssueNewsGroupPhotoActivity extends Activity implements View.OnClickListener {
    private static final int TAKE_PICTURE = 0;
    Uri uri;
    private Button button_cemara;
    private Button button_quit;
    private Button button_localtion_photo;
    private WPService restService;
    private SessionManager session;
    /**
     * Both values are read from SessionManager in onCreate. endpoint becomes the Retrofit base
     * URL, and sessionId is sent with each upload.
     */
    private String endpoint,sessionId;
    private String picPath;
    /**
     * Holds the Base64 text of the last processed image and is written by both result paths.
     */
    private String uploadBuffer;
    private String docId;
    /**
     * Static, so the last camera copy's path outlives this activity instance.
     */
    private static String path = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_photo);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stretches the window to the full screen width and shifts it 1500 pixels on the y axis.
        params.width=dm.widthPixels;
        params.y = 1500;
        getWindow().setAttributes(params);
        session = new SessionManager(getApplicationContext());
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        docId=getIntent().getStringExtra("docId");
        // Logging is NONE, so request bodies carrying image data are not printed.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(endpoint).build();
        restService = restAdapter.create(WPService.class);
        button_cemara=(Button)findViewById(R.id.button_cemara);
        button_cemara.setOnClickListener(this);
        button_localtion_photo=(Button)findViewById(R.id.button_localtion_photo);
        button_localtion_photo.setOnClickListener(this);
        button_quit=(Button)findViewById(R.id.button_quit);
        button_quit.setOnClickListener(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no button consumes closes the chooser.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_cemara:
                // EXTRA_OUTPUT makes the camera write its full image to image.jpg in external
                // storage. Request code 1 routes the result to the camera branch below.
                Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri imageUri = Uri.fromFile(new File(
                        Environment.getExternalStorageDirectory(),
                        "image.jpg"));
                it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(it, 1);
                break;
            case R.id.button_localtion_photo:
                // The album is opened with a plain startActivity and this chooser finishes at
                // once, so no result for it comes back here.
                Intent intent = new Intent(IssueNewsGroupPhotoActivity.this,
                        ShowAlbumActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.button_quit:
                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK skip all processing and go straight to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    uri = data.getData();
                    // 获取所选图片的路径
                    try {
                        // Finds the file path behind the picked URI through the MediaStore DATA
                        // column. Only paths ending in jpg, png or jpeg are encoded, and any
                        // exception ends the branch without feedback.
                        String[] projection = { MediaStore.Images.Media.DATA };
                        Cursor cursor = managedQuery(uri, projection, null, null, null);
                        if(cursor != null) {
                            this.getContentResolver();
                            int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            String path = cursor.getString(colunm_index);

                            if (path.endsWith("jpg") || path.endsWith("png") || path.endsWith("jpeg")) {
                                picPath = path;
                                getImageString();
                            }
                        }
                    } catch (Exception e) {
                    }

                    break;
                case 1:
                    // 拍照的图片保存在根目录下
                    Bitmap bit = null;
                    try {
                        // 读取该路径图片
                        bit = AndroidMethod.getimage(Environment
                                .getExternalStorageDirectory()
                                + "/image.jpg");
                        int degree = AndroidMethod.readPictureDegree(Environment
                                .getExternalStorageDirectory()
                                + "/image.jpg");
                        // The capture is read back, then rotated by the degree that
                        // readPictureDegree returns for the same file.
                        bit = AndroidMethod.rotaingImageView(degree, bit);
                    } catch (Exception e) {
                    }
                    String sdPicPathCamera;
                    // writeSD stores the rotated bitmap and returns its path. The temporary
                    // image.jpg is deleted right after, so later reads must use sdPicPathCamera.
                    sdPicPathCamera = AndroidMethod.writeSD(bit);
                    new File(Environment.getExternalStorageDirectory() + "/image.jpg").delete();
                    try {
                        FileInputStream fis = new FileInputStream(sdPicPathCamera);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        try {
                            // Copies the file in 1024-byte chunks until read returns -1. The whole
                            // byte array is then encoded with line breaks by
                            // Base64Coder.encodeLines.
                            while ((count = fis.read(buffer)) >= 0) {
                                baos.write(buffer, 0, count);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        uploadBuffer = new String(Base64Coder.encodeLines(baos.toByteArray()));
                        path = sdPicPathCamera;
                        // The fragment receives the file path, not the Base64 text, and the
                        // chooser closes once the path has been handed over.
                        IssueNewsActivity.placeholderFragment.addRowToCursorAtPhoto(path);
                        finish();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    protected void getImageString() {
        try {
            // A null picPath leaves uploadBuffer unchanged.
            if(picPath != null){
                Environment.getExternalStorageDirectory().getPath();
                String sdPicPath;
                Bitmap bit = AndroidMethod.getimage(picPath);
                int degree = AndroidMethod.readPictureDegree(picPath);
                bit = AndroidMethod.rotaingImageView(degree, bit);
                sdPicPath = AndroidMethod.writeSD(bit);

                FileInputStream fis = new FileInputStream(sdPicPath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = fis.read(buffer)) >= 0) {
                    baos.write(buffer, 0, count);
                }
                uploadBuffer = new String(Base64Coder.encodeLines(baos.toByteArray()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void uploadPicBase64(String uploadBuffer,String sdPicPathCamera){
        UploadPictureRequest request = new UploadPictureRequest();
        request.setImageData(uploadBuffer);
        // The file name and picture kind are fixed strings. docId, taken from the launching
        // intent, ties the upload to one document.
        restService.uploadPictureBase64(sessionId,"images.jpeg","profilePicture",docId,request,new Callback<UploadPictureResponse>(){
            @Override
            public void success(UploadPictureResponse result,
                                Response response) {
                if (result.isSuccess()) {
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
                }
                new File(sdPicPathCamera);
            }
            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
