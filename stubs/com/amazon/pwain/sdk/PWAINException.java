/*
 * Stand-in for the Amazon Pay SDK's (com.amazon.pwain.sdk) exception, which no registry serves.
 */
package com.amazon.pwain.sdk;

public class PWAINException extends Exception {

    public PWAINException(String message) {
        super(message);
    }
}
