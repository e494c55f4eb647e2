/*
 * Shows a publish-success screen whose share button opens the ShareSDK one-key share panel with
 * the static text and the first path in listImages. Both fields are static, so they must be set
 * before the button is tapped; if both are null or empty, the tap does nothing. Leaving through
 * the action bar's back view or the back key calls back(). back() tells
 * CommonField.chatNewActivity to switch to the fragment for this screen's key, then finishes.
 */
package com.jalridor.wfp.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;

public class NewsSendSuccessActivity extends Activity implements View.OnClickListener {
    private static final int TAKE_PICTURE = 0;
    Uri uri;
    private WPService restService;
    private SessionManager session;
    private String endpoint,sessionId;
    private String picPath;
    private String uploadBuffer;
    private String docId;
    private static String path = "";
    private LinearLayout back_actionBar,title_linner;
    private Button button_share;
    public static String text;
    public static ArrayList<String> listImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newssend_success);
        getWindow().getAttributes();
        getIntent();

        setActionBar();
        //点击分享
        button_share = (Button) findViewById(R.id.button_share);
        button_share.setOnClickListener(this);
    }
    private void setActionBar() {
        ActionBar actionBar = getActionBar();
        // Only the custom view is shown, so the title and the back control come entirely from
        // actionbar_common2.
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_common2);
        TextView textView_title = (TextView) actionBar.getCustomView().
                findViewById(R.id.textView_title);
        textView_title.setText("发布成功");
        back_actionBar=(LinearLayout) actionBar.getCustomView().
                findViewById(R.id.back_actionBar);
        back_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.back_actionBar:
                        back();
                        break;
                }
            }
        });
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not consumed by a child view closes the screen without calling back(), so
        // chatNewActivity is not told to switch fragments.
        this.finish();
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            back();
        // Returns false for every key, so after back() the system's default key handling still
        // runs.
        return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_share:
                shareWeiChat();
                break;
        }
    }
    public void back(){
        CommonField.chatNewActivity.gotoFragment("newsSendSuccessActivity");
        this.finish();
    }
    protected void shareWeiChat() {
        // Sharing starts when there is non-empty text or at least one image. For example, no text
        // with one image still opens the panel.
        if((text!=null&&text.length()>0)||(listImages!=null&&listImages.size()>0)){
            showShare();
        }
    }
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher1, getString(R.string.app_name));
        // 标题
        oks.setTitle(getString(R.string.share));
        // 分享文本
        if(text!=null&&text.length()>0){
            oks.setText(text);
        }
        // 图片的本地路径
        if(listImages!=null&&listImages.size()>0){
            // Only the first image is shared, even if several paths are listed.
            oks.setImagePath(listImages.get(0));
        }
        // 评论文本
        oks.setComment("我是测试评论文本");
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");
        // 启动分享GUI
        oks.show(this);
    }
}
