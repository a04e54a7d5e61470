package com.dorlera.cashfreesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import stubcheckout.WebCheckout;

/**
 * Starts a payment for an order and hands its outcome to the caller's CFClientInterface. The
 * stage ("PROD", "TEST" or any other value for local endpoints) picks the endpoints the wallet
 * screens use.
 */
public class CFPaymentService {

    /**
     * One shared instance holds the client and the stage, so a new payment replaces the previous
     * payment's client.
     */
    private static CFPaymentService instance;
    /**
     * Static so the wallet screens can read it through getStage.
     */
    private static String stage = "";

    private CFClientInterface client;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized CFPaymentService getCFPaymentServiceInstance() {
        if (instance == null) {
            instance = new CFPaymentService();
        }
        return instance;
    }

    public static String getStage() {
        return stage;
    }

    public void setOrientation(int orientation) {
        // the payment screens do not lock an orientation
    }

    /** Opens the web checkout for the order; its answer comes back through onCFResponseReceived. */
    public void doPayment(Context context, Map<String, String> params, String token, CFClientInterface client, String stage) {
        begin(client, stage);
        // WebCheckout.pay returns the outcome map directly, so the client hears the result before
        // doPayment returns; context is not used.
        onCFResponseReceived(WebCheckout.pay(params, token));
    }

    /** Pays the order with Google Pay UPI (GooglePayActivity). */
    public void gPayPayment(Context context, Map<String, String> params, String token, CFClientInterface client, String stage) {
        start(context, GooglePayActivity.class, params, token, client, stage);
    }

    /** Pays the order with Amazon Pay (AmazonPayActivity). */
    public void amazonPayment(Context context, Map<String, String> params, String token, CFClientInterface client, String stage) {
        start(context, AmazonPayActivity.class, params, token, client, stage);
    }

    /** Hands a payment's outcome to the client: txStatus SUCCESS to onSuccess, any other to onFailure. */
    public void onCFResponseReceived(Map<String, String> params) {
        // Before any payment has begun there is no client, and the outcome is dropped.
        if (client == null) {
            return;
        }
        // Exact, case-sensitive match; a missing txStatus goes to onFailure.
        if ("SUCCESS".equals(params.get("txStatus"))) {
            client.onSuccess(params);
        } else {
            client.onFailure(params);
        }
    }

    private void begin(CFClientInterface client, String stage) {
        this.client = client;
        // Static, so the most recent payment's stage wins.
        CFPaymentService.stage = stage;
    }

    /** The wallet screens post every extra to the order endpoint, so all of them are strings. */
    private void start(Context context, Class<? extends Activity> screen, Map<String, String> params, String token,
                       CFClientInterface client, String stage) {
        begin(client, stage);
        Intent intent = new Intent(context, screen);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // Put after the params, so these two overwrite any param with the same key.
        intent.putExtra("tokenData", token);
        intent.putExtra("stage", stage);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task, otherwise the
            // platform refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
