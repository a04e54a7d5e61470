/*
 * Part of the stand-in store server (see StoreServer): categories. The top-level categories
 * (category/get_parent_category) and a category's children with theirs
 * (category/get_category_children), from the catalogue's categories.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class StoreCategories {

    private StoreCategories() {
    }

    static void register(StoreServer s) {
        s.on("category/get_parent_category", f -> reply(childrenOf(s, "0"), s, false, "No categories found"));
        s.on("category/get_category_children", f -> {
            String id = f.getOrDefault("id", "");
            if (StoreHome.find(s.data.getJSONArray("categories"), id) == null) {
                return failure("Category not found");
            }
            return reply(childrenOf(s, id), s, true, "No sub-categories found");
        });
    }

    /** The categories as the lists read them: with is_children, or with image and children. */
    private static String reply(List<JSONObject> categories, StoreServer s, boolean withChildren, String none) throws JSONException {
        if (categories.isEmpty()) {
            return failure(none);
        }
        JSONArray out = new JSONArray();
        for (JSONObject category : categories) {
            List<JSONObject> children = childrenOf(s, category.getString("id"));
            JSONObject item = entry(s, category);
            if (withChildren) {
                JSONArray childItems = new JSONArray();
                for (JSONObject child : children) {
                    childItems.put(entry(s, child));
                }
                item.put("children", childItems);
            } else {
                item.put("is_children", children.isEmpty() ? 0 : 1);
            }
            out.put(item);
        }
        return Replies.ok(new JSONObject().put("success", true).put("categories", out)).toString();
    }

    private static JSONObject entry(StoreServer s, JSONObject category) throws JSONException {
        return new JSONObject().put("id", category.getString("id")).put("category_name", category.getString("name"))
                .put("thumb_image_url", StoreHome.imageUrl(s, category.getString("image")));
    }

    /** A category's children in catalogue order; "0" gives the top-level ones. */
    static List<JSONObject> childrenOf(StoreServer s, String id) throws JSONException {
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject category : StoreHome.objects(s.data.getJSONArray("categories"))) {
            if (category.getString("parent_id").equals(id)) {
                children.add(category);
            }
        }
        return children;
    }

    static String failure(String message) throws JSONException {
        return Replies.ok(new JSONObject().put("success", false).put("message", message)).toString();
    }
}
