/*
 * Part of the stand-in store server (see StoreServer): one product's page. `product/get_by_id`
 * (by id, or by seo_url when one is sent) builds the details from data/catalogue.json and
 * data/product.json (colour codes, size charts, reviews, add-ons, attribute swatches);
 * `product/get_product_variant_info_by_option_values` finds the variant of the chosen option
 * values; `product/add_wishlist` and `product/delete_wishlist` keep StoreState.wishlists, which
 * `product/get_wishlist` lists; the web paths app/check_delivery_cod (serviceable pincodes from
 * data/product.json) and app/addon (the chosen add-ons recorded on the product's cart line)
 * answer {"response":{success, message}}.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubstore.Catalogue.*;
import static stubstore.Replies.failure;

public final class StoreProduct {

    private StoreProduct() {
    }

    static void register(StoreServer s) {
        s.on("product/get_by_id", f -> details(s, f));
        s.on("product/get_product_variant_info_by_option_values", f -> variantInfo(s, f));
        s.on("product/add_wishlist", f -> wishlist(s, f, true));
        s.on("product/delete_wishlist", f -> wishlist(s, f, false));
        s.on("product/get_wishlist", f -> wishlisted(s, f));
        s.on("app/check_delivery_cod", f -> delivery(s, f));
        s.on("app/addon", f -> addons(s, f));
    }

    private static String details(StoreServer s, Map<String, String> f) throws JSONException {
        String seo = f.getOrDefault("seo_url", "");
        JSONObject p = null;
        for (JSONObject item : objects(s.data.getJSONArray("products"))) {
            if (seo.isEmpty() ? item.getString("id").equals(f.get("product_id")) : item.getString("seo_url").equals(seo)) {
                p = item;
            }
        }
        if (p == null) {
            return failure("Product not found");
        }
        String id = p.getString("id");
        JSONObject main = variant(p, 1);
        int count = variantCount(p);
        JSONObject out = prices(new JSONObject(), main, f).put("id", id).put("product_name", p.getString("name"))
                .put("product_link_url", f.getOrDefault("store_website_url", "") + "product/" + p.getString("seo_url"))
                .put("is_gift_card", p.optBoolean("gift_card"))
                .put("category_id", p.getString("category_id"))
                .put("category_name", find(s.data.getJSONArray("categories"), p.getString("category_id")).getString("name"))
                .put("available", main.getInt("quantity") > 0)
                .put("is_wishlist", strings(s.state.wishlists.get(f.getOrDefault("customer_id", "0"))).contains(id) ? "1" : "0")
                .put("display_quantity", true)
                .put("quantity", String.valueOf(main.getInt("quantity")))
                .put("sku", p.getString("sku"))
                .put("variant_count_text", count > 1 ? count + " Variants" : "")
                .put("product_summary", p.getString("short_description")).put("product_summary_append", "")
                .put("product_description", p.getString("description")).put("product_description_append", "")
                .put("estimated_shipping_days", String.valueOf(p.getInt("shipping_days")))
                .put("spend_reward_points", "0").put("earn_reward_points", String.valueOf(p.getInt("reward_points")));

        JSONArray images = new JSONArray();
        for (String image : strings(p.getJSONArray("images"))) {
            images.put(new JSONObject().put("big_image_url", imageUrl(s, image)));
        }
        out.put("product_images", images);

        JSONArray charts = new JSONArray();
        for (JSONObject chart : objects(s.data.getJSONArray("size_charts"))) {
            if (strings(chart.getJSONArray("category_ids")).contains(p.getString("category_id"))) {
                charts.put(new JSONObject().put("size_chart_name", chart.getString("name")).put("size_chart_description", chart.getString("description")));
            }
        }
        out.put("product_size_charts", charts);

        int reviews = 0;
        double total = 0;
        for (JSONObject review : objects(s.data.getJSONArray("reviews"))) {
            if (review.getString("product_id").equals(id)) {
                reviews++;
                total += review.getDouble("rating");
            }
        }
        out.put("product_review", reviews == 0 ? new JSONArray() : new JSONArray().put(new JSONObject()
                .put("average_rating", new DecimalFormat("0.0").format(total / reviews)).put("total_review", String.valueOf(reviews))));

        // the brand's products of this category, one for each colour, this one for its own
        JSONArray colours = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject item : objects(s.data.getJSONArray("products"))) {
            String colour = item.optString("colour");
            if (!p.optString("colour").isEmpty() && !colour.isEmpty() && !seen.contains(colour)
                    && item.getString("brand").equals(p.getString("brand")) && item.getString("category_id").equals(p.getString("category_id"))) {
                JSONObject shown = colour.equals(p.getString("colour")) ? p : item;
                seen.add(colour);
                colours.put(new JSONObject().put("id", shown.getString("id")).put("product_name", shown.getString("name"))
                        .put("color_code", s.data.getJSONObject("colour_codes").getString(colour))
                        .put("thumb_image_url", productImage(s, shown)));
            }
        }
        out.put("product_color_variants", colours);

        List<JSONObject> options = objects(p.getJSONArray("options"));
        for (int i = 0; i < 3; i++) {
            JSONArray values = new JSONArray();
            for (int j = 0; i < options.size() && j < options.get(i).getJSONArray("values").length(); j++) {
                values.put(new JSONObject().put("id", options.get(i).getString("id") + "-" + (j + 1))
                        .put("option_value_name", options.get(i).getJSONArray("values").getString(j)));
            }
            out.put("option_name_" + (i + 1), i < options.size() ? options.get(i).getString("name") : "").put("option_values_" + (i + 1), values);
        }
        JSONArray variants = new JSONArray();
        for (int n = 1; !options.isEmpty() && n <= count; n++) {
            JSONObject v = variant(p, n);
            JSONObject item = new JSONObject().put("id", v.getString("id")).put("show_as_main", n == 1 ? "1" : "0")
                    .put("available", v.getInt("quantity") > 0).put("quantity", String.valueOf(v.getInt("quantity"))).put("sku", v.getString("sku"));
            for (int i = 0; i < 3; i++) {
                item.put("option_value_id_" + (i + 1), v.getJSONArray("option_value_ids").optString(i, "0"))
                        .put("option_value_name_" + (i + 1), v.getJSONArray("option_value_names").optString(i, ""));
            }
            variants.put(item);
        }
        out.put("product_option_values", variants);

        JSONArray addons = new JSONArray();
        for (JSONObject addon : objects(s.data.getJSONArray("addons"))) {
            if (strings(addon.getJSONArray("product_ids")).contains(id)) {
                addons.put(new JSONObject().put("id", addon.getString("id")).put("addon_value", addon.getString("value"))
                        .put("addon_price", money(addon.getDouble("price"), f)));
            }
        }
        out.put("product_addon_values", addons);

        JSONArray attributes = new JSONArray();
        for (JSONObject attribute : objects(s.data.getJSONArray("attributes"))) {
            if (!strings(attribute.getJSONArray("product_ids")).contains(id)) {
                continue;
            }
            JSONArray values = new JSONArray();
            for (String valueProductId : strings(attribute.getJSONArray("value_product_ids"))) {
                JSONObject item = product(s, valueProductId);
                String image = productImage(s, item);
                values.put(new JSONObject().put("attribute_value_id", item.getString("id")).put("product_id", item.getString("id"))
                        .put("attribute_value_name", item.getString("name")).put("attribute_value_description", item.getString("description"))
                        .put("attribute_thumb_image", image).put("attribute_big_image", image).put("is_checkbox", true));
            }
            attributes.put(new JSONObject().put("attribute_id", attribute.getString("id")).put("attribute_name", attribute.getString("name"))
                    .put("attribute_description", attribute.getString("description")).put("product_attribute_values", values));
        }
        out.put("product_attributes", attributes);

        return Replies.ok(new JSONObject().put("success", true).put("product", out)).toString();
    }

    /** The variant whose option value ids are the ones sent ("0" for an option the product lacks); none when no variant has them. */
    private static String variantInfo(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject p = product(s, f.getOrDefault("product_id", ""));
        if (p == null) {
            return failure("Product not found");
        }
        JSONArray found = new JSONArray();
        for (int n = 1; n <= variantCount(p) && found.length() == 0; n++) {
            JSONObject v = variant(p, n);
            boolean match = true;
            for (int i = 0; i < 3; i++) {
                String sent = f.getOrDefault("option_value_id_" + (i + 1), "");
                match &= v.getJSONArray("option_value_ids").optString(i, "0").equals(sent.isEmpty() ? "0" : sent);
            }
            if (match) {
                found.put(prices(new JSONObject(), v, f).put("id", v.getString("id")).put("available", v.getInt("quantity") > 0)
                        .put("quantity", String.valueOf(v.getInt("quantity"))).put("sku", v.getString("sku")));
            }
        }
        return Replies.ok(new JSONObject().put("success", true).put("product_option_values", found)).toString();
    }

    private static String wishlist(StoreServer s, Map<String, String> f, boolean add) throws JSONException {
        String customerId = f.getOrDefault("customer_id", "0");
        String productId = f.getOrDefault("product_id", "");
        if (customerId.isEmpty() || customerId.equals("0")) {
            return failure("Please sign in to use your wishlist");
        }
        if (product(s, productId) == null) {
            return failure("Product not found");
        }
        JSONArray list = s.state.wishlists.computeIfAbsent(customerId, k -> new JSONArray());
        int index = strings(list).indexOf(productId);
        String status = "1";
        String message;
        if (add) {
            if (index < 0) {
                list.put(productId);
            }
            message = "Product added to your wishlist";
        } else if (index >= 0) {
            list.remove(index);
            message = "Product removed from your wishlist";
        } else {
            status = "0";
            message = "This product is not in your wishlist";
        }
        return Replies.ok(new JSONObject().put("success", true).put("status", status).put("message", message)).toString();
    }

    /** The customer's wishlisted products, in the order they were added, as the product lists show them. */
    private static String wishlisted(StoreServer s, Map<String, String> f) throws JSONException {
        String customerId = f.getOrDefault("customer_id", "0");
        if (customerId.isEmpty() || customerId.equals("0")) {
            return failure("Please sign in to see your wishlist");
        }
        JSONArray ids = s.state.wishlists.getOrDefault(customerId, new JSONArray()), items = new JSONArray();
        for (String productId : strings(ids)) {
            JSONObject p = product(s, productId);
            items.put(productItem(s, p, f).put("product_id", p.getString("id")));
        }
        return Replies.ok(new JSONObject().put("success", true).put("wishlists", items)).toString();
    }

    /** Delivery to a serviceable pincode takes the product's shipping days plus the pincode's transit days. */
    private static String delivery(StoreServer s, Map<String, String> f) throws JSONException {
        String pincode = f.getOrDefault("shipping_pincode", "");
        for (JSONObject area : objects(s.data.getJSONArray("pincodes"))) {
            if (area.getString("pincode").equals(pincode)) {
                String days = f.getOrDefault("estimated_shipping_days", "");
                int total = (days.isEmpty() ? 0 : Integer.parseInt(days)) + area.getInt("transit_days");
                return Replies.web(true, "Delivery to " + pincode + " (" + area.getString("city") + ") in " + total + " days. Cash on Delivery "
                        + (area.getBoolean("cod") ? "available." : "not available."), null);
            }
        }
        return Replies.web(false, "Sorry, we do not deliver to " + pincode + " yet.", null);
    }

    /** Records the chosen add-ons (product_addon_value_id[i]) on the product's line in the cart order_id names. */
    private static String addons(StoreServer s, Map<String, String> f) throws JSONException {
        String productId = f.getOrDefault("product_id", "");
        JSONObject line = null;
        for (JSONObject cartLine : objects(s.state.carts.get(f.getOrDefault("order_id", "")))) {
            if (cartLine.getString("product_id").equals(productId)) {
                line = cartLine;
            }
        }
        if (line == null) {
            return Replies.web(false, "Add the product to your cart first", null);
        }
        JSONArray chosen = new JSONArray();
        for (int i = 0; f.containsKey("product_addon_value_id[" + i + "]"); i++) {
            JSONObject addon = find(s.data.getJSONArray("addons"), f.get("product_addon_value_id[" + i + "]"));
            if (addon == null || !strings(addon.getJSONArray("product_ids")).contains(productId)) {
                return Replies.web(false, "This add-on is not offered with the product", null);
            }
            chosen.put(new JSONObject().put("id", addon.getString("id")).put("name", addon.getString("value")).put("price", addon.getDouble("price")));
        }
        if (chosen.length() == 0) {
            return Replies.web(false, "Please select an Addon.", null);
        }
        line.put("addons", chosen);
        return Replies.web(true, chosen.length() + (chosen.length() == 1 ? " add-on" : " add-ons") + " added to your cart", null);
    }
}
