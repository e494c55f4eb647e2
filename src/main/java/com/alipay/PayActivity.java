/*
 * Reads the order from the intent extras and shows it. A tap on the pay button runs pay(), which
 * gets a status from PayTask, posts a paid or unpaid flag for the order to the backend, and calls
 * done() on both success and failure. done() picks one of the two static listeners by the judge
 * extra, notifies it and closes the screen.
 */
package com.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.restbean.GetPayResult;
import com.alipay.restbean.PayRequest;
import com.alipay.sdk.app.PayTask;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfpapk.R;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pays a shop order: shows its number, subject and sum; 付款 pays through the pay service, reports
 * the answer to the backend (getPayResponseResult) and hands back to the page that opened it
 * (judge "webActivity": payListener1, else payListener), which shows the order list.
 */
public class PayActivity extends Activity {
	/**
	 * Static, so the opening screen sets it before starting this one; done() reads it only once
	 * the backend has answered, and a null listener is skipped.
	 */
	public static DoneListener payListener;
	public static DoneListener payListener1;

	private String goodsOrderNum, goodsSumPrice, subject, judge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		goodsOrderNum = getIntent().getStringExtra("goodsOrderNum");
		goodsSumPrice = getIntent().getStringExtra("goodsSumPrice");
		subject = getIntent().getStringExtra("subject");
		judge = getIntent().getStringExtra("judge");
		((TextView) findViewById(R.id.tv_ordersn)).setText(goodsOrderNum);
		((TextView) findViewById(R.id.tv_subject)).setText(subject);
		((TextView) findViewById(R.id.tv_total)).setText("￥" + goodsSumPrice);
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before paying so a second tap cannot start a second payment; it is not
				// enabled again, because both answers end in finish().
				v.setEnabled(false);
				pay();
			}
		});
	}

	private void pay() {
		String status = new PayTask(this).pay("out_trade_no=" + goodsOrderNum + "&subject=" + subject
				+ "&total_fee=" + goodsSumPrice);
		PayRequest request = new PayRequest();
		request.ordersn = goodsOrderNum;
		// Only the exact status "9000" becomes "1"; any other status, null included, becomes "0",
		// so the backend hears of every attempt.
		request.pay_status = "9000".equals(status) ? "1" : "0";
		SessionManager session = new SessionManager(getApplicationContext());
		// A new adapter is built for each payment, pointed at the Domain stored in the session;
		// the session's SessionId goes with the request.
		WPService restService = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(session.getUserDetails().get("Domain")).build().create(WPService.class);
		restService.getPayResponseResult(session.getUserDetails().get("SessionId"), request,
				new Callback<GetPayResult>() {
					@Override
					public void success(GetPayResult result, Response response) {
						// This branch means only that the report reached the backend, not that the
						// payment went through; the backend's own message says which.
						Toast.makeText(PayActivity.this, result.message, Toast.LENGTH_LONG).show();
						done();
					}

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(PayActivity.this, "网络连接不给力哟！", Toast.LENGTH_LONG).show();
						done();
					}
				});
	}

	private void done() {
		// judge "webActivity" selects payListener1; any other value, null too, selects
		// payListener.
		DoneListener listener = "webActivity".equals(judge) ? payListener1 : payListener;
		if (listener != null) {
			listener.jobDone();
		}
		finish();
	}
}
