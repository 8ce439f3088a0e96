/*
 * Runs a top-up from two radio groups. The checked buttons' tags give the amount and the payment
 * way, and pay() disables the submit button until an answer comes back. order() picks a branch by
 * the way's tag and asks the repository for an order of type "recharge". It then turns the SDK's
 * reply into a Boolean paid flag, which pay() shows as a success or not-complete message, while
 * failures show the error message. All subscriptions live in one CompositeDisposable that
 * onDestroy clears.
 */
package com.evbetor.iapp.ui.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.WechatPay;
import com.evbetor.iapp.exception.ApiObserver;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Top-up: the server makes an order for the amount and way picked, then the way's payment SDK
 * takes it. Only a paid answer counts; the balance is the server's to change.
 */
public class PayActivity extends AppCompatActivity {

    /**
     * Sent as the order type for every order this screen makes.
     */
    private static final String ORDER_TYPE = "recharge";

    /**
     * Holds the payment in progress. onDestroy clears it, so a late answer no longer updates the
     * views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DataRepository repository;
    private RadioGroup amounts;
    private RadioGroup ways;
    private View submit;
    private TextView result;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.account_center_pay);
        repository = RepositoryProvider.getInstance(this);
        amounts = findViewById(R.id.pay_amounts);
        ways = findViewById(R.id.pay_ways);
        submit = findViewById(R.id.pay_submit);
        result = findViewById(R.id.pay_result);
        submit.setOnClickListener(v -> pay());
    }

    private void pay() {
        // The tags of the checked radio buttons carry the values sent to the server: a money
        // string and a way name such as "wechat" or "alipay".
        String money = (String) findViewById(amounts.getCheckedRadioButtonId()).getTag();
        String way = (String) findViewById(ways.getCheckedRadioButtonId()).getTag();
        // Submit stays disabled until onSuccess or onError enables it again, so a second tap
        // cannot start another order in the meantime.
        submit.setEnabled(false);
        result.setText("正在支付…");
        // The result is observed on the main thread because both callbacks touch views.
        disposables.add(order(way, money)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean paid) {
                        submit.setEnabled(true);
                        result.setText(paid ? "支付成功，书币稍后到账" : "支付未完成，余额未变");
                    }

                    @Override
                    public void onError(int code, String message) {
                        submit.setEnabled(true);
                        result.setText(message);
                    }
                }));
    }

    /**
     * Whether the order was paid. The repository's order calls: createWechatPayOrder gives the
     * WeChat pay request, createAlipayOrder the Alipay order string, createIpaynowOrder the ipaynow one.
     */
    private Observable<Boolean> order(String way, String money) {
        // "wechat" and "alipay" pick their own SDKs, and any other tag goes to ipaynow.
        // PaymentActivity.wayName names ways by the same split.
        if ("wechat".equals(way)) {
            // Switching to the main thread before map makes wechatPay build and send its request
            // on the UI thread.
            return repository.createWechatPayOrder(ORDER_TYPE, way, money, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(this::wechatPay);
        }
        if ("alipay".equals(way)) {
            return repository.createAlipayOrder(ORDER_TYPE, way, money, null)
                    .map(order -> "9000".equals(new PayTask(this).payV2(order, true).get("resultStatus")));
        }
        return repository.createIpaynowOrder(ORDER_TYPE, way, money, null)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(preSign -> Observable.create(emitter -> IpaynowPlugin.getInstance().init(this)
                        .setCallResultReceiver(response -> {
                            emitter.onNext("00".equals(response.respCode));
                            emitter.onComplete();
                        })
                        .pay(preSign)));
    }

    /**
     * WeChat answers a sent request in a WXPayEntryActivity, which this app does not have, so no
     * WeChat payment is ever reported paid here.
     */
    private boolean wechatPay(WechatPay pay) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, pay.appId);
        if (api.isWXAppInstalled()) {
            PayReq request = new PayReq();
            request.appId = pay.appId;
            request.partnerId = pay.partnerId;
            request.prepayId = pay.prepayId;
            request.packageValue = pay.packageValue;
            request.nonceStr = pay.nonceStr;
            request.timeStamp = pay.timestamp;
            request.sign = pay.sign;
            api.sendReq(request);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
