package com.almebex.app.lib.payment.ccavenue.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ServiceUtility {

    /**
     * Gives an empty string for null, so callers can call toString on the result.
     */
    public static Object chkNull(Object pData) {
        return pData == null ? "" : pData;
    }

    /**
     * One "key=value" pair followed by Constants.PARAMETER_SEP, the value URL-encoded; a null value
     * gives an empty string, so the pair is left out.
     */
    public static String addToPostParams(String paramKey, String paramValue) {
        if (paramValue == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+" and reserved characters are percent-escaped, so
            // "a b&c" is sent as "a+b%26c".
            return paramKey + Constants.PARAMETER_EQUALS + URLEncoder.encode(paramValue, "UTF-8") + Constants.PARAMETER_SEP;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it is
            // rethrown unchecked so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the separator the last addToPostParams left at the end.
     */
    public static String removeLastSeparator(String params) {
        // Only one trailing separator is cut. A string that does not end with one comes back
        // unchanged, including the empty string.
        return params.endsWith(Constants.PARAMETER_SEP) ? params.substring(0, params.length() - Constants.PARAMETER_SEP.length()) : params;
    }
}
