package com.galmera.ghomecore.pay;

/**
 * The answer of /pay/payprepare and /pay/querySupplementOrderList, filled by Converter from the
 * server's data: each field has a setter of its exact type. supplementOrderList is the JSON text
 * of the open supplement orders (a list of PayPrepareInfo).
 */
public class PayPrepareResponse {

    private int resultCode;
    private String orderId;
    private String supplementOrderList;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSupplementOrderList() {
        return supplementOrderList;
    }

    public void setSupplementOrderList(String supplementOrderList) {
        this.supplementOrderList = supplementOrderList;
    }
}
