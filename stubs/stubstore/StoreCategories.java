/*
 * Part of the stand-in store server (see StoreServer): categories. The top-level categories
 * (category/get_parent_category), a category's children with theirs
 * (category/get_category_children), from the catalogue's categories, and a category's products
 * (category/get_product_category_wise) filtered by the filter groups of data/filters.json and sorted.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubstore.Catalogue.*;

public final class StoreCategories {

    private StoreCategories() {
    }

    static void register(StoreServer s) {
        s.on("category/get_parent_category", f -> reply(childrenOf(s, "0"), s, false, "No categories found"));
        s.on("category/get_category_children", f -> {
            String id = f.getOrDefault("id", "");
            if (find(s.data.getJSONArray("categories"), id) == null) {
                return Replies.failure("Category not found");
            }
            return reply(childrenOf(s, id), s, true, "No sub-categories found");
        });
        s.on("category/get_product_category_wise", f -> products(s, f));
    }

    /**
     * A category's products and its sub-categories', the category found by category_id or, when
     * that is "0", by seo_url. A filter group sent (its key with comma-joined value ids) keeps the
     * products having one of those values; sort_by "product" sorts by name, "price" by net price,
     * anything else in catalogue order; order "DESC" reverses. The groups offered hold the values
     * the category's products have.
     */
    private static String products(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject category = null;
        for (JSONObject c : objects(s.data.getJSONArray("categories"))) {
            boolean bySlug = f.getOrDefault("category_id", "0").equals("0");
            if (bySlug ? c.getString("seo_url").equals(f.get("seo_url")) : c.getString("id").equals(f.get("category_id"))) {
                category = c;
            }
        }
        if (category == null) {
            return Replies.failure("Category not found");
        }
        List<String> ids = new ArrayList<>(Arrays.asList(category.getString("id")));
        for (JSONObject child : childrenOf(s, category.getString("id"))) {
            ids.add(child.getString("id"));
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject product : objects(s.data.getJSONArray("products"))) {
            if (ids.contains(product.getString("category_id"))) {
                all.add(product);
            }
        }

        List<JSONObject> shown = new ArrayList<>(all);
        JSONArray groups = new JSONArray();
        for (JSONObject group : objects(s.data.getJSONArray("filter_groups"))) {
            String key = group.getString("key");
            List<String> chosen = Arrays.asList(f.getOrDefault(key, "").split(","));
            Map<String, String> names = new TreeMap<>();
            for (JSONObject product : all) {
                for (String value : valuesOf(product, group)) {
                    names.put(slug(value), value);
                }
            }
            JSONArray values = new JSONArray();
            int selected = 0;
            for (Map.Entry<String, String> value : names.entrySet()) {
                boolean isSelected = chosen.contains(value.getKey());
                selected += isSelected ? 1 : 0;
                values.put(new JSONObject().put("seo_url", value.getKey()).put("filter_name", value.getValue()).put("is_selected", isSelected));
            }
            groups.put(new JSONObject().put("filter_group_name", group.getString("name")).put("seo_url", key)
                    .put("selected_count", String.valueOf(selected)).put("input_type", group.getString("input_type"))
                    .put("is_hex_code", false).put("values", values));
            if (f.containsKey(key)) {
                List<JSONObject> kept = new ArrayList<>();
                for (JSONObject product : shown) {
                    for (String value : valuesOf(product, group)) {
                        if (chosen.contains(slug(value)) && !kept.contains(product)) {
                            kept.add(product);
                        }
                    }
                }
                shown = kept;
            }
        }

        Comparator<JSONObject> order = Comparator.comparingInt(p -> Integer.parseInt(p.optString("id")));
        if (f.getOrDefault("sort_by", "").equals("product")) {
            order = Comparator.comparing(p -> p.optString("name").toLowerCase());
        } else if (f.getOrDefault("sort_by", "").equals("price")) {
            order = Comparator.comparingDouble(p -> p.optDouble("special_price"));
        }
        shown.sort(f.getOrDefault("order", "").equals("DESC") ? order.reversed() : order);
        JSONArray products = new JSONArray();
        for (JSONObject product : shown) {
            products.put(productItem(s, product, f));
        }
        return Replies.ok(new JSONObject().put("success", true)
                .put("category_info", new JSONObject().put("mobile_banner_image_url", imageUrl(s, category.getString("image"))))
                .put("products", products)
                .put("filter_filter_groups", groups)
                .put("template_settings", new JSONArray().put(s.data.getJSONObject("product_list_settings")))).toString();
    }

    /** A product's values in a filter group: one of its fields, or the values of one of its options. */
    private static List<String> valuesOf(JSONObject product, JSONObject group) throws JSONException {
        List<String> values = new ArrayList<>();
        if (group.has("field")) {
            if (!product.optString(group.getString("field")).isEmpty()) {
                values.add(product.getString(group.getString("field")));
            }
            return values;
        }
        for (JSONObject option : objects(product.getJSONArray("options"))) {
            if (option.getString("name").equals(group.getString("option"))) {
                values.addAll(strings(option.getJSONArray("values")));
            }
        }
        return values;
    }

    private static String slug(String value) {
        return value.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    /** The categories as the lists read them: with is_children, or with image and children. */
    private static String reply(List<JSONObject> categories, StoreServer s, boolean withChildren, String none) throws JSONException {
        if (categories.isEmpty()) {
            return Replies.failure(none);
        }
        JSONArray out = new JSONArray();
        for (JSONObject category : categories) {
            List<JSONObject> children = childrenOf(s, category.getString("id"));
            JSONObject item = categoryItem(s, category);
            if (withChildren) {
                JSONArray childItems = new JSONArray();
                for (JSONObject child : children) {
                    childItems.put(categoryItem(s, child));
                }
                item.put("children", childItems);
            } else {
                item.put("is_children", children.isEmpty() ? 0 : 1);
            }
            out.put(item);
        }
        return Replies.ok(new JSONObject().put("success", true).put("categories", out)).toString();
    }
}
