/*
 * Adapts the GHCApi.IGPay contract to a GooglePlayPayImpl delegate, forwarding initialisation, the
 * post-login query, payment, preparation and teardown to it. When the delegate is null, initial,
 * afterLoginQuery and pay report ERROR_PAY_FAILED to the handler, while payPrepare and destroy
 * return without a callback. onActivityResult only logs and never forwards.
 */
package com.galmera.google.pay;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayPay implements GHCApi.IGPay{

    static final String TAG = "GHome-GooglePlayPay";
    /**
     * Set by pay from productsData and read only by the log line in onActivityResult.
     */
    private String productId;
    /**
     * Created with each instance; it is package-private, so code in the same package may reassign
     * it, and the null checks below handle that case.
     */
    GooglePlayPayImpl mGooglePlayPay = new GooglePlayPayImpl();

    @Override
    public void initial(Activity act, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "initial");

        if(null == mGooglePlayPay)
        {
            if(null!=resultHandler)
            {
                // The ext map names the failing method under api_return_msg, and the message
                // carries the same suffix in all three methods, so ext is what tells them apart.
                Map<String,String> ext = new HashMap<String, String>();
                ext.put("api_return_msg","initial:mGooglePlayPay is null");
                resultHandler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED)+"!(1x1000005)"
                        ,ext);
            }
            return;
        }
        mGooglePlayPay.initial(act,resultHandler);
    }

    @Override
    public void afterLoginQuery(Activity act, GHCApi.ResultHandler resultHandler)
    {
        Log.debug(TAG, "afterLoginQuery");
        if(null == mGooglePlayPay)
        {
            if(null!=resultHandler)
            {
                Map<String,String> ext = new HashMap<String, String>();
                ext.put("api_return_msg","afterLoginQuery:mGooglePlayPay is null");
                resultHandler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED)+"!(1x1000005)"
                        ,ext);
            }
            return;
        }
        // Both afterLoginQuery and payPrepare end in this same inventory query.
        mGooglePlayPay.queryInventoryAsync(act,resultHandler);
    }

    @Override
    public void pay(Activity act, String payLoad,String PrepayID,String productsData,GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "pay");
        // Stored before the null check, so onActivityResult logs the last requested product even
        // when the payment was rejected here.
        productId = productsData;
        if(null == mGooglePlayPay)
        {
            if(null!=resultHandler)
            {
                Map<String,String> ext = new HashMap<String, String>();
                ext.put("api_return_msg","pay:mGooglePlayPay is null");
                resultHandler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED)+"!(1x1000005)"
                        ,ext);
            }
            return;
        }
        mGooglePlayPay.payGoogle(act,payLoad,PrepayID,productsData,resultHandler);
    }

    @Override
    public void destroy(Activity act, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "destory");
        if(null != mGooglePlayPay)
        {
            mGooglePlayPay.destrory(act,resultHandler);
        }
    }

    @Override
    public boolean onActivityResult(Activity act, int requestCode,
                                    int resultCode, Intent data) {

        Log.debug(TAG, "onActivityResult>>>productId:" + productId);
        // Always returns false and does not pass the result to the delegate.
        return false;
    }

    @Override
    public void payPrepare(Activity act, GHCApi.ResultHandler resultHandler) {
        // Null arguments throw here instead of going to the handler, and a null delegate then
        // returns with no callback at all.
        if(null == resultHandler || null == act)
        {
            throw new IllegalArgumentException("Parameter is null.");
        }

        if(null==mGooglePlayPay)
        {
            return;
        }

        mGooglePlayPay.queryInventoryAsync(act,resultHandler);
    }

    @Override
    public String GetPayType() {
        return "GooglePlayPay";
    }

}
