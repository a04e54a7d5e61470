/*
 * Part of the stand-in store server (see StoreServer): the reply envelopes the library's parsers read.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Replies {

    private Replies() {
    }

    /** {"response":[{"status":"1"}],"data":[data]}: the API's success envelope. */
    public static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject()
                .put("response", new JSONArray().put(new JSONObject().put("status", "1").put("errormsg", "")))
                .put("data", new JSONArray().put(data));
    }

    /** {"response":[{"status":"0","errormsg":message}]}: the API's error envelope. */
    public static JSONObject error(String message) {
        try {
            return new JSONObject()
                    .put("response", new JSONArray().put(new JSONObject().put("status", "0").put("errormsg", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"response":[{"status":"1"}],"data":[{"success":false,"message":message}]}: a refusal in the API's envelope. */
    public static String failure(String message) throws JSONException {
        return ok(new JSONObject().put("success", false).put("message", message)).toString();
    }

    /** {"response":{"success","message","data"}}: the envelope of the web paths; no data when it is null. */
    public static String web(boolean success, String message, JSONObject data) throws JSONException {
        JSONObject r = new JSONObject().put("success", success).put("message", message);
        if (data != null) {
            r.put("data", data);
        }
        return new JSONObject().put("response", r).toString();
    }
}
