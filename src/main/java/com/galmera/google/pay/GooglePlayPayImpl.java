/*
 * Sells one-time (INAPP) Google Play products and has each purchase checked by a payment server
 * before it is consumed. initial builds the BillingClient and connects. payGoogle then looks up
 * the product, saves the order number in SharedPreferences and launches the billing flow. Play
 * reports the outcome to onPurchasesUpdated, which passes each purchase to uploadToServer; a
 * server success triggers consumeItem and a success callback on the handler from the latest
 * purchase call. queryInventoryAsync sends owned purchases through the same path, and all
 * callbacks share the isServiceConnected flag and one _result map.
 */
package com.galmera.google.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.pay.PayValidateRspInfo;
import com.galmera.ghomecore.util.GHomeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlayPayImpl implements PurchasesUpdatedListener {
    private static final String TAG = "GHome-GooglePlayPayImpl";

    /**
     * Created in initial, set to null in destrory; payGoogle and consumeItem call it without a
     * null check, so initial must run first.
     */
    private BillingClient billingClient;

    /**
     * Handler from the most recent buy call; each purchase call overwrites it, so only the latest
     * caller hears about purchase, cancel and verification outcomes.
     */
    private GHCApi.ResultHandler payHandler;

    /**
     * Set in initial and used by onPurchasesUpdated and queryInventoryAsync's callback, which
     * receive no Activity of their own, to reach SharedPreferences and the network request.
     */
    private Activity activity;

    /**
     * Becomes true only after a setup result of OK, and false on disconnect or destrory; it
     * decides both initial's shortcut and whether executeServiceRequest launches the flow.
     */
    boolean isServiceConnected;

    /**
     * Assigned only in initial's already-connected branch; executeServiceRequest and the consume
     * callbacks report through this field rather than payHandler.
     */
    private GHCApi.ResultHandler handler;

    /**
     * One map shared by every callback and never reassigned, so the null checks on it always pass;
     * an api_return_msg put by one failure stays in it and is passed along with later results,
     * including successes.
     */
    private HashMap<String, String> _result = new HashMap<>();

    /**
     * The activity is stored before anything else, so a repeat call still updates the Activity
     * used later by purchase callbacks.
     */
    public void initial(final Activity context, final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "initial");
        activity = context;

        // Once connected, a repeat call reuses the existing client and reports success at once,
        // without reconnecting.
        if (isServiceConnected) {
            if (handler != null) {
                this.handler = handler;
                handler.handleResult(
                        0, ErrorCode.getErrMsg(0), _result);
                return;
            }
            return;
        }

        // Passing this as the listener routes every purchase result from the launched flows into
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // A client built just now is not ready yet, so this call normally always starts a
        // connection; the handler is told the result only when setup finishes.
        if (!billingClient.isReady()) {
            Log.debug(TAG, "BillingClient: Start connection...");
            startConnection(context, handler);
        }
    }

    /**
     * The listener captures the handler argument rather than the field, so the disconnect callback
     * later reports to whoever triggered this connection, possibly long after the original call
     * returned.
     */
    private void startConnection(final Activity context, final GHCApi.ResultHandler handler) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK marks the service connected; any other code leaves isServiceConnected
                // unchanged and reports ERROR_PAY_FAILED with Play's debug message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.debug(TAG, "Billing Service connected");
                    isServiceConnected = true;
                    if (handler != null) {
                        handler.handleResult(0,
                                ErrorCode.getErrMsg(0),
                                _result);
                    }
                } else {
                    if (handler != null && _result != null) {
                        _result.put("api_return_msg", "Problem setting up in-app billing: " + billingResult.getDebugMessage());
                        handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000003)",
                                _result);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.debug(TAG, "Billing service disconnected.");
                // Clearing the flag makes executeServiceRequest reconnect instead of launching on
                // the next purchase.
                isServiceConnected = false;
                if (handler != null && _result != null) {
                    _result.put("api_return_msg", "Billing service disconnected.");
                    handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                            ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000004)",
                            _result);
                }
            }
        });
    }

    /**
     * Fails at once with a fresh local map when the client is not ready, so a purchase made before
     * initial's connection finishes is rejected rather than queued.
     */
    public void payGoogle(final Activity context,
                          final String areaId,
                          final String payOrderNo,
                          final String productId,
                          final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "payGoogle:" + payOrderNo);
        Map<String, String> result = new HashMap<>();
        if (!billingClient.isReady()) {
            if (handler != null) {
                result.put("api_return_msg", "billingClient is not initialized");
                handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000006)",
                        result);
            }
        } else {
            // Use the product details API where supported, otherwise fall back to SKU details
            if (billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The product type passed here is only logged inside buyProduct, which builds its
                // query with INAPP regardless.
                buyProduct(context, payOrderNo, productId, BillingClient.ProductType.INAPP, handler);
            } else {
                // Fallback path that uses the older SkuDetails query and the SKU-based billing
                // flow builder.
                buyProductBySku(context, payOrderNo, productId, BillingClient.SkuType.INAPP, handler);
            }
        }
    }

    /**
     * Same sequence as buyProduct, but built on SkuDetails: store the order number, query the
     * single SKU, then launch the flow for the matching entry.
     */
    private void buyProductBySku(final Activity activity,
                                 final String payOrderNo,
                                 final String productId,
                                 final String productType,
                                 final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "buyProduct4() - productId:" + productId
                + " productType: " + productType + " payOrderNo: " + payOrderNo);

        // Persisting the order number lets uploadToServer read it later, after the flow returns
        // through onPurchasesUpdated; only one value is kept, so each purchase overwrites the
        // previous order number.
        SharedPreferencesUtil.setSharedPreferences(activity,"pay_payOrderNo",payOrderNo);
        Log.debug(TAG,"pay_payOrderNo:" + SharedPreferencesUtil.getSharedPreferencesValue(activity,"pay_payOrderNo",""));
        // Must be set before the async query so the query and purchase callbacks report to this
        // caller.
        payHandler = handler;

        List<String> ids = new ArrayList<>();
        ids.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(ids).setType(productType);
        // Results arrive asynchronously; this method returns before any flow is launched, and
        // errors go through payHandler.
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                for (SkuDetails productDetail : productDetailsList) {
                                    // Only an entry whose SKU equals the requested id is bought;
                                    // if the non-empty list has no match, the loop ends with
                                    // neither a launch nor a callback.
                                    if (productDetail.getSku().equals(productId)) {
                                        // The order number is attached to the flow through the
                                        // account-id setter, and uploadToServer logs it back from
                                        // the purchase's account identifiers.
                                        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(productDetail)
                                                .setObfuscatedAccountId(payOrderNo)
                                                .build();
                                        // If the connection has dropped, executeServiceRequest
                                        // reconnects instead of running this, so the flow is not
                                        // launched on this call.
                                        executeServiceRequest(activity, new Runnable() {
                                            @Override
                                            public void run() {
                                                billingClient.launchBillingFlow(activity, billingFlowParams);
                                            }
                                        });
                                        Log.debug(TAG, "start pay");
                                    }
                                }
                            } else {
                                // An OK response with a null or empty list means Play returned no
                                // details for the id; it is reported as failure tag 1x1000001.
                                if (payHandler != null && _result != null) {
                                    _result.put("api_return_msg", "productDetailsList is null");
                                    payHandler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                            ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000001)",
                                            _result);
                                }
                            }
                        } else {
                            Log.debug(TAG, "onProductDetailsResponse BillingResponseCode="
                                    + billingResult.getResponseCode() + ",BillingResponseMessage="
                                    + billingResult.getDebugMessage());
                            if (payHandler != null && _result != null) {
                                _result.put("api_return_msg", billingResult.getDebugMessage());
                                payHandler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000002)",
                                        _result);
                            }
                        }
                    }
                });
    }

    /**
     * Queries product details for one INAPP product, then launches a billing flow for the matching
     * entry; the outcome arrives later in onPurchasesUpdated.
     */
    private void buyProduct(final Activity activity,
                            final String payOrderNo,
                            final String productId,
                            final String productType,
                            final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "buyProduct6() - productId:" + productId
                + " productType: " + productType + " payOrderNo: " + payOrderNo);

        SharedPreferencesUtil.setSharedPreferences(activity,"pay_payOrderNo",payOrderNo);
        Log.debug(TAG,"pay_payOrderNo:" + SharedPreferencesUtil.getSharedPreferencesValue(activity,"pay_payOrderNo",""));
        payHandler = handler;

        List<String> ids = new ArrayList<>();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        ids.add(productId);
        // The loop turns the one-element id list into Product entries; with a single id it builds
        // exactly one Product.
        for (String id : ids) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            products.add(product);
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                Log.debug(TAG, "productDetailsList.length：" + productDetailsList.size());
                                Log.debug(TAG, "productId：" + productId);
                                for (ProductDetails productDetail : productDetailsList) {
                                    // As in the SKU path, an entry that does not match productId
                                    // is skipped, and no callback fires when none matches.
                                    if (productDetail.getProductId().equals(productId)) {
                                        Log.debug(TAG, "buyProduct：" + productDetail);
                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList
                                                = new ArrayList<>();
                                        BillingFlowParams.ProductDetailsParams productDetailsParams
                                                = BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetail)
                                                .build();
                                        productDetailsParamsList.add(productDetailsParams);
                                        // The flow carries a single ProductDetailsParams, so each
                                        // launch buys exactly one product, tagged with the order
                                        // number.
                                        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .setObfuscatedAccountId(payOrderNo)
                                                .build();
                                        executeServiceRequest(activity, new Runnable() {
                                            @Override
                                            public void run() {
                                                billingClient.launchBillingFlow(activity, billingFlowParams);
                                            }
                                        });
                                        Log.debug(TAG, "start pay");
                                    }
                                }
                            } else {
                                // Null or empty details are treated as failure 1x1000001, the same
                                // tag as the SKU path uses.
                                if (payHandler != null && _result != null) {
                                    _result.put("api_return_msg", "productDetailsList is null");
                                    payHandler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                            ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000001)",
                                            _result);
                                }
                            }
                        } else {
                            Log.debug(TAG, "onProductDetailsResponse BillingResponseCode="
                                    + billingResult.getResponseCode() + ",BillingResponseMessage="
                                    + billingResult.getDebugMessage());
                            if (payHandler != null && _result != null) {
                                _result.put("api_return_msg", billingResult.getDebugMessage());
                                payHandler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000002)",
                                        _result);
                            }
                        }
                    }
                });
    }

    /**
     * Runs the request only while isServiceConnected is true; otherwise it reconnects and drops
     * the runnable, so the caller has to start the purchase again.
     */
    private void executeServiceRequest(Activity activity, Runnable runnable) {
        Log.debug(TAG, "executeServiceRequest");
        if (isServiceConnected) {
            runnable.run();
        } else {
            // Passes the handler field, which is null unless initial was called while already
            // connected, so the connection result may go unreported.
            startConnection(activity, handler);
        }
    }

    /**
     * Receives the result of every flow launched on this client and routes it to verification, a
     * cancel code or a failure code.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.debug(TAG, "onPurchasesUpdated");
        // OK with a null purchase list falls through to the failure branch below, since both
        // conditions must hold here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Log.debug(TAG, "launchPurchaseFlowAsync onSuccess, " + purchases.toString());
                // Each purchase is verified on its own with verifyType true (sent as "1"), each
                // triggering a separate payHandler callback when its verification completes.
                uploadToServer(activity, purchase, true);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.debug(TAG, "onPurchasesUpdated USER_CANCELED");
            // User cancel is reported with code -10869509 and adds no api_return_msg entry to
            // _result.
            if (payHandler != null) {
                payHandler.handleResult(-10869509,
                        ErrorCode.getErrMsg(-10869509), _result);
            }
        } else {
            Log.debug(TAG, "onPurchasesUpdated iapResult faild");
            // Any other response code reports -10869510 with the code and debug message folded
            // into api_return_msg.
            if (payHandler != null && null != _result) {
                _result.put("api_return_msg", "onPurchasesUpdated iapResult faild"
                        + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
                payHandler.handleResult(-10869510,
                        ErrorCode.getErrMsg(-10869510) + "!(1x1000007)",
                        _result);
            }
        }
    }

    /**
     * Sends one purchase to the server's googlePayVerify endpoint and, on an accepted response,
     * consumes it and reports success to payHandler.
     */
    private void uploadToServer(final Activity activity,
                                final Purchase purchase,
                                final boolean verifyType) {
        Map<String, String> param = new HashMap<>();
        param.put("orderId", purchase.getOrderId());
        // The order number comes from SharedPreferences, not from the purchase, so it is the value
        // stored by the latest buy call, or an empty string if none was stored.
        param.put("payOrderNo", SharedPreferencesUtil.getSharedPreferencesValue(activity,"pay_payOrderNo",""));
        // verifyType true maps to "1" (fresh purchase from onPurchasesUpdated), false to "2"
        // (purchases found by queryInventoryAsync).
        param.put("verifyType", verifyType ? "1" : "2");
        // The raw purchase JSON and its signature are forwarded so the server can check the
        // purchase itself.
        param.put("inAppPurchaseData", purchase.getOriginalJson());
        param.put("inAppDataSignature", purchase.getSignature());
        Log.debug(TAG,"obfuscatedaccountid=" + purchase.getAccountIdentifiers().getObfuscatedAccountId());

        GHomeRequest.PostSecurity(activity,
                Domain.HOST_PAY + "/pay/googlePayVerify",
                param, new PayValidateRspInfo(),
                new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int responseCode, String message,
                                     Map<String, String> result) {
                // Both 0 and -10310514 count as accepted, and the item is consumed in either case.
                if (responseCode == 0 ||
                        responseCode == -10310514) {
                    //Consumption merchandise
                    consumeItem(activity, purchase.getPurchaseToken());
                    // Success is reported right after consumeAsync is started, before its result
                    // is known; a later consume failure is reported separately through the handler
                    // field.
                    if (payHandler != null) {
                        payHandler.handleResult(0,
                                ErrorCode.getErrMsg(0),
                                _result);
                    }
                } else {
                    // Any other server code is logged and reported to payHandler as -10869510 with
                    // the server message; the purchase is left unconsumed.
                    Log.error(TAG, "produce verify error code = "
                            + responseCode + ",message=" + message);
                    if (payHandler != null && _result != null) {
                        _result.put("api_return_msg", message);
                        payHandler.handleResult(-10869510,
                                ErrorCode.getErrMsg(-10869510) + "!(2x1000006)",
                                _result);
                    }
                }
            }
        }, true);
    }


    /**
     * Consumes a verified purchase so the product can be bought again; if the client is not ready
     * it reconnects first and consumes on a successful setup.
     */
    private void consumeItem(final Activity activity, final String purchaseToken) {
        Log.debug(TAG, "consumeItem");
        // The ready check goes to the client itself rather than isServiceConnected, since the two
        // can differ after a disconnect.
        if (billingClient.isReady()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                    Log.debug(TAG, "consumeAsync onSuccess, " + purchaseToken);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // A matching token only logs; failures go to the handler field rather than
                        // payHandler, so they reach whoever called initial when already connected,
                        // or no one.
                        if (purchaseToken.equals(consumedToken)) {
                            Log.debug(TAG, "token：" + purchaseToken);
                        } else if (handler != null && _result != null) {
                            _result.put("api_return_msg", "purchaseToken not equal");
                            handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                    ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000008)",
                                    _result);
                        }
                    } else if (handler != null && _result != null) {
                        _result.put("api_return_msg", billingResult.getDebugMessage());
                        handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000009)",
                                _result);
                    }
                }
            });
        } else {
            // Reconnect path with its own listener; a setup result other than OK ends here without
            // consuming and without any callback.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult != null &&
                            billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Marks the service connected again so executeServiceRequest can launch
                        // flows without another reconnect.
                        isServiceConnected = true;
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult,
                                                          String consumedToken) {
                                Log.debug(TAG, "consumeAsync onSuccess, " + purchaseToken);
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (purchaseToken.equals(consumedToken)) {
                                        Log.debug(TAG, "token：" + purchaseToken);
                                    } else if (handler != null && _result != null) {
                                        _result.put("api_return_msg", "purchaseToken not equal");
                                        handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                                ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000008)",
                                                _result);
                                    }
                                } else if (handler != null && _result != null) {
                                    _result.put("api_return_msg", billingResult.getDebugMessage());
                                    handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                            ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000009)",
                                            _result);
                                }
                            }
                        });
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.debug(TAG, "Billing service disconnected.");
                    isServiceConnected = false;
                    if (handler != null && _result != null) {
                        _result.put("api_return_msg", "Billing service disconnected.");
                        handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000004)",
                                _result);
                    }
                    // After reporting the drop, a new connection is started through
                    // startConnection; the purchase is not consumed on that path.
                    startConnection(activity, handler);
                }
            });
        }
    }

    /**
     * Finds INAPP purchases the account still owns, typically ones not consumed earlier, and sends
     * each through uploadToServer so they are verified and consumed.
     */
    public void queryInventoryAsync(final Activity context, final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "queryInventoryAsync");
        if (billingClient != null) {
            // A client that exists but is not connected gets the same 1x1000006 failure as a null
            // client below.
            if (!billingClient.isReady()) {
                Log.debug(TAG, "billingClient is not initialized");
                if (handler != null && _result != null) {
                    _result.put("api_return_msg", "billingClient is not initialized");
                    handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                            ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000006)",
                            _result);
                }
                return;
            }
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            // Uses the Activity stored by initial, not the context argument, when uploading each
            // purchase.
            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,
                                                     List<Purchase> list) {
                    if (billingResult != null &&
                            billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // An empty list only logs; the handler still receives success below.
                        if (list.size() == 0) {
                            Log.debug(TAG, "no consume data");
                        }
                        for (Purchase purchase : list) {
                            Log.debug(TAG,"queryInventoryAsync:uploadToServer");
                            Log.debug(TAG,"queryInventoryAsync:uploadToServer:purchase:" + purchase);
                            Log.debug(TAG,"queryInventoryAsync:uploadToServer:purchase.isAcknowledged():" + purchase.isAcknowledged());
                            // verifyType false marks these as recovered purchases; each result
                            // goes to payHandler, which may be null or belong to an earlier
                            // purchase.
                            uploadToServer(activity, purchase, false);
                        }
                        // Success means only that the query worked; it fires before any of the
                        // server verifications started above have finished.
                        if (handler != null) {
                            handler.handleResult(0,
                                    ErrorCode.getErrMsg(0),
                                    _result);
                        }
                    } else {
                        Log.debug(TAG, "queryPurchases: null purchase result");
                        if (handler != null && _result != null) {
                            _result.put("api_return_msg", billingResult.getDebugMessage());
                            handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                                    ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000010)",
                                    _result);
                        }
                    }
                }
            });
        } else {
            Log.debug(TAG, "billingClient is not initialized");
            if (handler != null && _result != null) {
                _result.put("api_return_msg", "billingClient is not initialized");
                handler.handleResult(ErrorCode.ERROR_PAY_FAILED,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000006)",
                        _result);
            }
        }
    }

    /**
     * SDK unload interface
     */
    public void destrory(Activity context, GHCApi.ResultHandler handler) {
        // Calling it again after the client is cleared does nothing, because of the null check.
        Log.debug(TAG, "destrory");
        // A client that exists but is not ready is left in place, and isServiceConnected keeps its
        // value.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            // Resetting the flag makes the next initial build a new client instead of taking the
            // already-connected shortcut.
            isServiceConnected = false;
            billingClient = null;
        }
    }
}
