package com.galmera.ghomecore.pay;

/**
 * The answer of /pay/googlePayVerify. Only its code is read, so no field of the data is bound.
 */
public class PayValidateRspInfo {
}
