/*
 * Separator and equals signs for name=value&name=value parameter strings, and the transaction
 * endpoint address.
 */
package com.almebex.app.lib.payment.ccavenue.Utility;

public class Constants {
    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";
    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
}
