/*
 * Shows one event invitation and lets the user answer it. onCreate reads the server domain and
 * session id from SessionManager, builds a Retrofit service and sets a custom action bar. Only
 * when the static invite was assigned before launch does it inflate a header filled from that
 * invite and attach the list adapter. Tapping join, maybe or decline stores an answer code of 1, 2
 * or 3 and posts it through setRSVPGuestjoin. On success, setStatusMark recolours the status label
 * and, when the static eventInviteListAdapter is set, writes the answer back into the shared
 * invite so that adapter's rows show it too.
 */
package com.jalridor.wfp.event;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.AsyncImageTask;
import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.ImageLoaderFactory;
import com.jalridor.wfp.model.SetRSVPGuestjoinRequest;
import com.jalridor.wfp.model.SetRSVPGuestjoinResult;
import com.jalridor.wfp.model.searchAvailableEventResult;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventInviteActivity extends Activity implements View.OnClickListener
{
    /**
     * Static so another screen can hand over its adapter. When it is non-null, setStatusMark
     * updates the shared invite and refreshes this adapter.
     */
    public static EventInviteListAdapter eventInviteListAdapter;
    /**
     * Backing list passed to this screen's own adapter in makeListItems.
     */
    private ArrayList<searchAvailableEventResult.Invite> al = new ArrayList<searchAvailableEventResult.Invite>();

    EventInviteListAdapter adapter;
    /**
     * The static invite to display must be assigned before the activity starts: onCreate skips the
     * header when it is null, and setRSVPGuestjoin reads invite.wfpollid on every answer tap.
     */
    public static searchAvailableEventResult.Invite invite;
    ListView listView;

    LayoutInflater inflater;
    private View theView;

    private TextView tv_eventTitle, tv_userName, tv_limit, tv_startDateTime,
            tv_endDateTime, tv_ownerGroupName, tv_mark, tv_content;
    private LinearLayout tv_timeout;
    private TextView tv_address;
    private LinearLayout ll_favorite;

    private ImageView iv_userHead;
    private ImageView iv_bk;
    private AsyncImageTask imageTask;
    public static Drawable drawable_bk;

    private int pxDeviceWidth = CommonField.deviceWidth;
    private int pxDeviceHeight = CommonField.deviceHeight;
    /**
     * The header image height is a third of the screen height, read from CommonField when the
     * activity object is constructed; a 1920-pixel-tall screen gives 640.
     */
    private int pxItemHeight = pxDeviceHeight / 3;

    private Button join;
    private Button maybe;
    private Button decline;
    /**
     * Answer code sent to the server and used to pick the label colour: 1 is join (green), 2 is
     * maybe (yellow), 3 is decline (red).
     */
    private int guestanswerid;
    private String sessionId;
    private SessionManager session;
    private String endpoint;
    private WPService restService;

    private View mLoginStatusView;
    private View container;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_event_invite );
        inflater = LayoutInflater.from( this );
        imageTask = new AsyncImageTask();
        session = new SessionManager( getApplicationContext() );
        // The domain stored in the session becomes the Retrofit endpoint, and sessionId is passed
        // with each call.
        endpoint = session.getUserDetails().get( "Domain" );
        sessionId = session.getUserDetails().get( "SessionId" );
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel( RestAdapter.LogLevel.NONE ).setEndpoint( endpoint )
                .build();
        restService = restAdapter.create( WPService.class );
        ActionBar actionBar = getActionBar();
        // The custom view must be set before setActionBar runs, because setActionBar looks up the
        // back button inside it.
        actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
        actionBar.setCustomView( R.layout.actionbar_common2 );
        ( (TextView) actionBar.getCustomView()
                .findViewById( R.id.textView_title ) )
                .setText( "活动邀请详情" );
        setActionBar( actionBar );
        // initView runs before setListView because makeHeader adds the header to listView, which
        // initView looks up.
        initView();
        if ( invite != null )
        {
            setListView( al );
        }
    }

    public void initView()
    {
        container = findViewById( R.id.container );
        listView = (ListView) findViewById( R.id.listview );
        join = (Button) findViewById( R.id.join );
        maybe = (Button) findViewById( R.id.maybe );
        decline = (Button) findViewById( R.id.decline );
        join.setOnClickListener( this );
        maybe.setOnClickListener( this );
        decline.setOnClickListener( this );
    }

    // actionBar上button监听器
    View.OnClickListener actionBarListener = new View.OnClickListener()
    {
        // Only the back area finishes the activity; any other view id is ignored.
        @Override
        public void onClick( View v )
        {
            switch ( v.getId() )
            {
                case R.id.back_actionBar:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void setActionBar( ActionBar actionBar )
    {
        LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
                .findViewById( R.id.back_actionBar );
        contact_linear.setOnClickListener( actionBarListener );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick( View v )
    {
        // Only the three answer buttons register this listener in initView, so each tap sets a
        // code before the request goes out. A second tap sends again with the new code.
        switch ( v.getId() )
        {
            case R.id.join:
                guestanswerid = 1;
                break;
            case R.id.maybe:
                guestanswerid = 2;
                break;
            case R.id.decline:
                guestanswerid = 3;
                break;
        }
        setRSVPGuestjoin();
    }

    /**
     * Posts the current answer for invite.wfpollid with the code turned into text; tapping maybe,
     * for example, sends guestanswerid "2".
     */
    private void setRSVPGuestjoin()
    {
        SetRSVPGuestjoinRequest request = new SetRSVPGuestjoinRequest();
        request.wfpollid = invite.wfpollid;
        request.guestanswerid = String.valueOf( guestanswerid );
        restService.setRSVPGuestjoin( sessionId, request,
                new Callback<SetRSVPGuestjoinResult>()
                {
                    @Override
                    public void success( SetRSVPGuestjoinResult result,
                            Response response )
                    {
                        // A response is dropped when AndroidMethod's shared timeout flag is set or
                        // the body is null. In that case no toast is shown and the label does not
                        // change.
                        if ( !AndroidMethod.requestTimeOut && result != null )
                        {
                            try
                            {
                                if ( result.isSuccess )
                                {
                                    ( Toast.makeText(
                                            getApplicationContext(), "回复成功",
                                            Toast.LENGTH_SHORT ) ).show();
                                    // The label text comes from the server's message, not a fixed
                                    // string.
                                    setStatusMark( result.message );
                                } else
                                {
                                    ( Toast
                                            .makeText( getApplicationContext(),
                                                    result.message,
                                                    Toast.LENGTH_LONG ) )
                                            .show();
                                }
                            } catch ( Exception e )
                            {
                                ( Toast.makeText( getApplicationContext(),
                                        result.message, Toast.LENGTH_LONG ) )
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void failure( RetrofitError error )
                    {
                        // The failure toast is wrapped so an exception while showing it is
                        // swallowed. No retry is made.
                        try
                        {
                            ( Toast.makeText( getApplicationContext(), "回复失败",
                                    Toast.LENGTH_LONG ) ).show();
                        } catch ( Exception e )
                        {
                        }
                    }
                } );
    }

    private void setStatusMark( String statusStr )
    {
        // The colour follows the code set by the last button tap; any other value keeps the
        // current background.
        switch ( guestanswerid )
        {
            case 1:
                tv_mark.setBackgroundResource( R.drawable.event_mark_green );
                break;
            case 2:
                tv_mark.setBackgroundResource( R.drawable.event_mark_yellow );
                break;
            case 3:
                tv_mark.setBackgroundResource( R.drawable.event_mark_red );
                break;
        }
        tv_mark.setText( statusStr );
        tv_mark.setVisibility( View.VISIBLE );
        // The adapter is created only in makeListItems and tv_mark only in initHeaderView, so this
        // step relies on onCreate having built the header for a non-null invite.
        adapter.notifyDataSetChanged();
        if ( eventInviteListAdapter != null )
        {
            // Writes the new answer into the static invite before refreshing, so any adapter
            // drawing that same object picks up the new code and text.
            invite.astatusid = String.valueOf( guestanswerid );
            invite.astatusMsg = statusStr;
            eventInviteListAdapter.notifyDataSetChanged();
        }
    }

    private void makeHeader()
    {
        RelativeLayout rl_header = (RelativeLayout) inflater.inflate(
                R.layout.eventpage_header, null );
        // Header views must be looked up before setData writes to them. The header is also added
        // before makeListItems sets the adapter, the order older ListView versions require.
        initHeaderView( rl_header );
        setData();
        listView.addHeaderView( rl_header );
    }

    private void makeFooter()
    {

    }

    public void setData()
    {
        tv_address.setText( invite.venue );
        tv_eventTitle.setText( invite.pollsubject );
        tv_userName.setText( invite.userName + "  邀请您" );

        String startDateTime = CalendarUtil.getDateTimeAMPM( invite.startDateTime );
        tv_startDateTime.setText( startDateTime );
        String endDateTime = CalendarUtil.getDateTimeAMPM( invite.endDateTime );
        tv_endDateTime.setText( endDateTime );
        tv_ownerGroupName.setText( invite.ownergroupname );
        // A null, empty or whitespace-only message hides the label with INVISIBLE, which keeps its
        // space in the layout.
        if ( invite.astatusMsg == null
                || invite.astatusMsg.trim().length() == 0 )
        {
            tv_mark.setVisibility( View.INVISIBLE );
        } else
        {
            // astatusid uses the same codes as guestanswerid. With any other id the message is
            // still shown, on the default background.
            if ( invite.astatusid.equals( "1" ) )
            {
                tv_mark.setBackgroundResource( R.drawable.event_mark_green );
            } else if ( invite.astatusid.equals( "2" ) )
            {
                tv_mark.setBackgroundResource( R.drawable.event_mark_yellow );
            } else if ( invite.astatusid.equals( "3" ) )
            {
                tv_mark.setBackgroundResource( R.drawable.event_mark_red );
            }
            tv_mark.setVisibility( View.VISIBLE );
            tv_mark.setText( invite.astatusMsg );
        }
        // url 追加屏幕宽度
        String url = invite.bkgdUrl;
        // Appends the screen width as a query parameter after an "&"; with bkgdUrl "...?id=7" on a
        // 1080-pixel-wide screen, the request ends in "?id=7&width=1080".
        url += "&width=" + pxDeviceWidth;
        iv_bk.setTag( 0 );
        setImageToViewNew( url );

        try
        {
            // Picasso shows the placeholder while loading and on load errors. The catch only
            // covers exceptions thrown while the request is being set up.
            Picasso.with( getApplicationContext() ).load( invite.picUrl )
                    .placeholder( R.drawable.contact_picture_placeholder )
                    .error( R.drawable.contact_picture_placeholder )
                    .into( iv_userHead );
        } catch ( Exception e )
        {
            iv_userHead
                    .setImageResource( R.drawable.contact_picture_placeholder );
        }
        // The HTML goes through AndroidMethod.correctionErrorHtml first; Html.fromHtml then calls
        // imgGetter for each img tag it meets.
        String contentHtml = AndroidMethod
                .correctionErrorHtml( invite.contentHtml );
        System.out.println( contentHtml );
        tv_content.setText( Html.fromHtml( contentHtml, imgGetter, null ) );
    }

    /**
     * Sizes the background to the full device width by a third of the height, stretches it with
     * FIT_XY and hands loading to the shared image loader. Any exception falls back to the
     * placeholder.
     */
    public void setImageToViewNew( String url )
    {
        try
        {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_bk
                    .getLayoutParams();
            linearParams.width = pxDeviceWidth;
            linearParams.height = pxItemHeight;
            setImageViewScaletype( iv_bk, null, pxDeviceWidth, pxItemHeight );
            iv_bk.setLayoutParams( linearParams );
            ImageLoaderFactory.getImageLoader( this ).displayImage( url, iv_bk );
        } catch ( Exception e )
        {
            e.getMessage();
            iv_bk.setImageResource( R.drawable.contact_picture_placeholder );
        }

    }

    public void initHeaderView( RelativeLayout rl_header )
    {
        tv_address = (TextView) rl_header.findViewById( R.id.tv_address );
        tv_eventTitle = (TextView) rl_header.findViewById( R.id.tv_eventTitle );
        tv_userName = (TextView) rl_header.findViewById( R.id.tv_userName );
        tv_limit = (TextView) rl_header.findViewById( R.id.tv_limit );
        tv_startDateTime = (TextView) rl_header
                .findViewById( R.id.tv_startDateTime );
        tv_endDateTime = (TextView) rl_header.findViewById( R.id.tv_endDateTime );
        tv_ownerGroupName = (TextView) rl_header
                .findViewById( R.id.tv_ownerGroupName );
        tv_mark = (TextView) rl_header.findViewById( R.id.tv_mark );
        tv_content = (TextView) rl_header.findViewById( R.id.tv_content );
        ll_favorite = (LinearLayout) rl_header
                .findViewById( R.id.ll_favorite );
        iv_bk = (ImageView) rl_header.findViewById( R.id.iv_bk );
        iv_userHead = (ImageView) rl_header.findViewById( R.id.iv_userHead );
    }

    private void setListView( ArrayList<searchAvailableEventResult.Invite> al )
    {
        makeHeader();
        makeListItems( al );
    }

    private void makeListItems( ArrayList<searchAvailableEventResult.Invite> al )
    {
        adapter = new EventInviteListAdapter( this, al );
        listView.setAdapter( adapter );
        adapter.notifyDataSetChanged();
    }

    /**
     * A second loading path through AsyncImageTask: the callback resizes and fills iv_bk only when
     * a drawable arrives, and a null image leaves the view unchanged. The position argument is
     * passed to the task and comes back in the callback.
     */
    public void setImageToView( int position, String url )
    {
        imageTask.loadImage( position, url,
                new AsyncImageTask.ImageCallback()
                {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void imageLoaded( Drawable image, int position )
                    {
                        if ( image != null )
                        {
                            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_bk
                                    .getLayoutParams();
                            linearParams.width = pxDeviceWidth;
                            linearParams.height = pxItemHeight;
                            setImageViewScaletype( iv_bk, null, pxDeviceWidth,
                                    pxItemHeight );
                            iv_bk.setLayoutParams( linearParams );
                            iv_bk.setImageDrawable( image );
                        }
                    }
                } );
    }

    /**
     * Always sets FIT_XY. The bitmap and size arguments are not read, so the image's aspect ratio
     * is not kept.
     */
    private void setImageViewScaletype( ImageView imageView, Bitmap bitmap,
            int ImageViewW, int ImageViewH )
    {
        imageView.setScaleType( ImageView.ScaleType.FIT_XY );
    }

    /**
     * Loads each inline image by opening its URL stream directly, while Html.fromHtml is running.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter()
    {
        @Override
        public Drawable getDrawable( String source )
        {
            Log.i( "RG", "source---?>>>" + source );
            Drawable drawable = null;
            URL url;

            try
            {
                url = new URL( source );
                Log.i( "RG", "url---?>>>" + url );
                drawable = Drawable.createFromStream( url.openStream(), "" ); // 获取网路图片
                // Bounds are set to the image's own pixel size, so inline images are drawn
                // unscaled. A malformed URL, a failed stream or a null decode lands in the catch,
                // which logs the error and returns null.
                drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
            } catch ( Exception e )
            {
                e.printStackTrace();
            }
            return drawable;
        }
    };
}
