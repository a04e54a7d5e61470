/*
 * Part of the stand-in store server (see StoreServer): the helpers the areas share for reading the
 * catalogue (StoreServer.data) and the JSON lists of the data and the state.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Catalogue {

    private Catalogue() {
    }

    /** The objects of a JSON array, to loop over. */
    static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The item of a list with the given id; null when none has it. */
    static JSONObject find(JSONArray items, String id) throws JSONException {
        for (JSONObject item : objects(items)) {
            if (item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The full URL of a catalogue image, served by this server. */
    static String imageUrl(StoreServer s, String file) {
        return "http://127.0.0.1:" + s.port() + s.data.optString("image_base", "/images/") + file;
    }

    /** A category's children in catalogue order; "0" gives the top-level ones. */
    static List<JSONObject> childrenOf(StoreServer s, String id) throws JSONException {
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject category : objects(s.data.getJSONArray("categories"))) {
            if (category.getString("parent_id").equals(id)) {
                children.add(category);
            }
        }
        return children;
    }
}
