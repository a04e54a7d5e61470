package com.dorlera.cashfreesdk;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the payload the payment backend's order call returns for Amazon Pay: the backend sends the
 * payment request (a JSON object) Base64-encoded as encryptedPayload, and PayWithAmazon takes it
 * as JSON text.
 */
public class ResponseProcessor {

    /** Decodes encryptedPayload; text that is not Base64 of a JSON object throws JSONException. */
    public String processSignAndEncryptResponse(String encryptedPayload) throws JSONException {
        try {
            // Base64.DEFAULT accepts line breaks. Text that is not Base64 throws
            // IllegalArgumentException, which is turned into JSONException below.
            String payload = new String(Base64.decode(encryptedPayload, Base64.DEFAULT), StandardCharsets.UTF_8);
            // Parsing checks that the payload is a JSON object; an array or plain text throws
            // JSONException.
            return new JSONObject(payload).toString();
        } catch (IllegalArgumentException e) {
            throw new JSONException("Payload is not Base64: " + e.getMessage());
        }
    }
}
