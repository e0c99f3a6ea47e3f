package com.galmera.ghomecore.pay;

/**
 * One open supplement order, as Gson reads it from supplementOrderList and hands it back to the
 * supplement page.
 */
public class PayPrepareInfo {

    public String payOrderNo;
    public String areaId;
    public String productId;
    public String payChannelCode;

    public String getPayOrderNo() {
        return payOrderNo;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPayChannelCode() {
        return payChannelCode;
    }
}
