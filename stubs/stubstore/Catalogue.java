/*
 * Part of the stand-in store server (see StoreServer): the helpers the areas share for reading the
 * catalogue (StoreServer.data) and the JSON lists of the data and the state.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalogue {

    /** Each step up the first option (a bigger size) costs this much more. */
    private static final int STEP_PRICE = 50;
    /** Each variant holds this many fewer in stock than the one numbered before it. */
    private static final int STEP_STOCK = 3;

    private Catalogue() {
    }

    /** The objects of a JSON array, to loop over; none for a missing (null) array. */
    static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The strings of a JSON array; none for a missing (null) array. */
    static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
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

    /** The URL of a product's first image, the one the lists, cart and orders show. */
    static String productImage(StoreServer s, JSONObject product) throws JSONException {
        return imageUrl(s, product.getJSONArray("images").getString(0));
    }

    /** A category as the category lists read it: id, name and image. */
    static JSONObject categoryItem(StoreServer s, JSONObject category) throws JSONException {
        return new JSONObject().put("id", category.getString("id")).put("category_name", category.getString("name"))
                .put("thumb_image_url", imageUrl(s, category.getString("image")));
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

    /** The catalogue's product with the given id; null when there is none. */
    static JSONObject product(StoreServer s, String id) throws JSONException {
        return find(s.data.getJSONArray("products"), id);
    }

    /** The product a cart or order line is for; a line of an unknown product is an error. */
    static JSONObject lineProduct(StoreServer s, JSONObject line) throws JSONException {
        JSONObject product = product(s, line.getString("product_id"));
        if (product == null) {
            throw new JSONException("No product " + line.getString("product_id"));
        }
        return product;
    }

    /** The price paid for a line: its own, or the catalogue's special price for lines that carry none. */
    static double price(JSONObject product, JSONObject line) throws JSONException {
        return line.has("price") ? line.getDouble("price") : product.getDouble("special_price");
    }

    /** What the lines come to at their prices. */
    static double subtotal(StoreServer s, JSONArray lines) throws JSONException {
        double sub = 0;
        for (JSONObject line : objects(lines)) {
            sub += price(lineProduct(s, line), line) * line.getInt("quantity");
        }
        return sub;
    }

    /** An amount with two decimals, as order amounts are written. */
    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** A product as the lists read it, its prices converted by the request's conversion_rate and currency_value_format. */
    static JSONObject productItem(StoreServer s, JSONObject p, Map<String, String> fields) throws JSONException {
        int variants = variantCount(p);
        String tag = p.optString("custom_tag");
        return prices(new JSONObject().put("id", p.getString("id")).put("product_name", p.getString("name"))
                .put("medium_image_url", productImage(s, p)), p, fields)
                .put("variant_count_text", variants > 1 ? variants + " Variants" : "")
                .put("is_out_of_stock", p.getInt("quantity") > 0 ? "0" : "1")
                .put("is_popular", p.getDouble("rating") >= 4.5 ? "1" : "0")
                .put("is_new", p.getString("label").equals("New") ? "1" : "0")
                .put("is_custom_field_enabled", tag.isEmpty() ? "0" : "1")
                .put("custom_tag", tag)
                // variant ids are "<product id>-<n>", n from 1 over the option-value combinations; 1 is the default
                .put("product_varient_id", p.getString("id") + "-1")
                .put("is_gift_card", p.optBoolean("gift_card"));
    }

    /** Puts product_price, discount_price and net_price of a product or variant, in the request's currency, into out. */
    static JSONObject prices(JSONObject out, JSONObject v, Map<String, String> f) throws JSONException {
        double rate = rate(f);
        long price = Math.round(v.getDouble("price") * rate);
        long special = Math.round(v.getDouble("special_price") * rate);
        return out.put("product_price", String.valueOf(price)).put("discount_price", String.valueOf(price - special))
                .put("net_price", money(v.getDouble("special_price"), f));
    }

    private static double rate(Map<String, String> f) {
        String rate = f.getOrDefault("conversion_rate", "");
        return rate.isEmpty() ? 1 : Double.parseDouble(rate);
    }

    /** An amount in the request's currency and its currency_value_format. */
    static String money(double amount, Map<String, String> f) {
        String format = f.getOrDefault("currency_value_format", "");
        return new DecimalFormat(format.isEmpty() ? "0.00" : format).format(Math.round(amount * rate(f)));
    }

    /** How many variants a product has: the product of its options' value counts. */
    static int variantCount(JSONObject p) throws JSONException {
        int count = 1;
        for (JSONObject option : objects(p.getJSONArray("options"))) {
            count *= option.getJSONArray("values").length();
        }
        return count;
    }

    /**
     * Variant n (from 1) of a product: the n-th combination of its option values, the last option
     * changing fastest; its id is "<product id>-<n>", its option value ids "<option id>-<value n>".
     * Bigger sizes (later values of the first option) cost STEP_PRICE more each, and each variant
     * holds STEP_STOCK fewer than the one before it, down to none.
     */
    static JSONObject variant(JSONObject p, int n) throws JSONException {
        List<JSONObject> options = objects(p.getJSONArray("options"));
        int[] index = new int[options.size()];
        int rest = n - 1;
        for (int i = options.size() - 1; i >= 0; i--) {
            int size = options.get(i).getJSONArray("values").length();
            index[i] = rest % size;
            rest /= size;
        }
        JSONArray ids = new JSONArray();
        JSONArray names = new JSONArray();
        StringBuilder sku = new StringBuilder(p.getString("sku"));
        for (int i = 0; i < options.size(); i++) {
            String name = options.get(i).getJSONArray("values").getString(index[i]);
            ids.put(options.get(i).getString("id") + "-" + (index[i] + 1));
            names.put(name);
            sku.append('-').append(name.toUpperCase());
        }
        int step = options.isEmpty() ? 0 : index[0] * STEP_PRICE;
        return new JSONObject().put("id", p.getString("id") + "-" + n)
                .put("option_value_ids", ids).put("option_value_names", names)
                .put("price", p.getDouble("price") + step).put("special_price", p.getDouble("special_price") + step)
                .put("quantity", Math.max(0, p.getInt("quantity") - STEP_STOCK * (n - 1)))
                .put("sku", sku.toString());
    }

    /** "Size: M, Colour: Red" for variant "<product id>-<n>": its option values under their options' names. */
    static String variantText(JSONObject product, String variantId) throws JSONException {
        JSONArray names = variant(product, Integer.parseInt(variantId.substring(variantId.lastIndexOf('-') + 1))).getJSONArray("option_value_names");
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            parts.add(product.getJSONArray("options").getJSONObject(i).getString("name") + ": " + names.getString(i));
        }
        return String.join(", ", parts);
    }
}
