/*
 * Part of the stand-in store server (see StoreServer): the cart. A cart is kept per order id in
 * StoreState.carts, as lines {id, product_id, variant_id, quantity, price}, a gift card's line with
 * its "gift" fields (StoreProduct's app/addon adds "addons"); the first add (no order id yet, or
 * one whose order is already placed) opens a new one. cart/add_cart sets a line's quantity (within
 * the variant's stock, at the variant's price: see Catalogue.variant), cart/delete_cart removes
 * it; both answer the cart's order_id and total_products (its line count) in "cart".
 * cart/get_cart_detail lists the cart's lines with their products and its amounts
 * (StoreCheckout.summary) in "order_info".
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static stubstore.Catalogue.*;

public final class StoreCart {

    private StoreCart() {
    }

    static void register(StoreServer s) {
        s.on("cart/add_cart", f -> add(s, f));
        s.on("cart/delete_cart", f -> delete(s, f));
        s.on("cart/get_cart_detail", f -> detail(s, f));
    }

    /** The cart's lines as the cart screen reads them; an unknown or empty cart has none and no order_info. */
    private static String detail(StoreServer s, Map<String, String> f) throws JSONException {
        String orderId = f.getOrDefault("order_id", "");
        JSONArray out = new JSONArray();
        for (JSONObject line : objects(s.state.carts.getOrDefault(orderId, new JSONArray()))) {
            JSONObject product = lineProduct(s, line);
            String variantId = line.getString("variant_id");
            out.put(new JSONObject().put("product_id", product.getString("id")).put("product_name", product.getString("name"))
                    .put("medium_image_url", productImage(s, product))
                    .put("product_price", money(price(product, line)))
                    .put("quantity", String.valueOf(line.getInt("quantity"))).put("product_variant_id", variantId)
                    .put("variant_description", variantId.isEmpty() ? "" : variantText(product, variantId))
                    .put("is_gift_card", product.optBoolean("gift_card")));
        }
        JSONObject reply = new JSONObject().put("success", true).put("order_products", out);
        return Replies.ok(out.length() == 0 ? reply : reply.put("order_info", StoreCheckout.summary(s, orderId, null))).toString();
    }

    private static String add(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject product = product(s, f.getOrDefault("product_id", ""));
        int quantity = Integer.parseInt(f.getOrDefault("quantity", "1"));
        if (product == null) {
            return Replies.failure("Product not found");
        }
        // the variant named ("<product id>-<n>"), else the first: its stock and price count
        String variantId = f.getOrDefault("product_variant_id", "");
        JSONObject variant = Catalogue.variant(product, variantId.startsWith(product.getString("id") + "-")
                ? Integer.parseInt(variantId.substring(product.getString("id").length() + 1)) : 1);
        if (quantity < 1 || quantity > variant.getInt("quantity")) {
            return Replies.failure(variant.getInt("quantity") == 0 ? "Sold out"
                    : quantity < 1 ? "Quantity must be at least 1" : "Only " + variant.getInt("quantity") + " left in stock");
        }
        JSONObject gift = new JSONObject();
        for (String key : new String[]{"recipient_name", "recipient_email", "gift_message", "delivery_date"}) {
            if (product.optBoolean("gift_card") && f.getOrDefault(key, "").isEmpty()) {
                return Replies.failure("A gift card needs its recipient's name and email, a message and a delivery date");
            }
            gift.put(key, f.getOrDefault(key, ""));
        }
        String orderId = f.getOrDefault("order_id", "");
        if (!s.state.carts.containsKey(orderId)) {
            orderId = s.state.newId();
            s.state.carts.put(orderId, new JSONArray());
        }
        JSONArray lines = s.state.carts.get(orderId);
        JSONObject line = line(lines, f);
        if (line == null) {
            line = new JSONObject().put("id", s.state.newId())
                    .put("product_id", product.getString("id")).put("variant_id", variantId)
                    .put("price", variant.getDouble("special_price"));
            lines.put(line);
        }
        line.put("quantity", quantity);
        if (product.optBoolean("gift_card")) {
            line.put("gift", gift);
        }
        return reply(orderId, lines, "Product added to cart");
    }

    private static String delete(StoreServer s, Map<String, String> f) throws JSONException {
        String orderId = f.getOrDefault("order_id", "");
        JSONArray lines = s.state.carts.get(orderId);
        if (lines == null && s.state.orders.containsKey(orderId)) {
            // the cart became an order: the app starts a new cart
            return Replies.ok(new JSONObject().put("success", true).put("delete", "0").put("is_confirmed", "1")).toString();
        }
        JSONObject line = lines == null ? null : line(lines, f);
        if (line == null) {
            return Replies.failure("Product is not in the cart");
        }
        lines.remove(objects(lines).indexOf(line));
        return reply(orderId, lines, "Product removed from cart");
    }

    /** The cart's line for the request's product and variant. */
    private static JSONObject line(JSONArray lines, Map<String, String> f) throws JSONException {
        for (JSONObject line : objects(lines)) {
            if (line.getString("product_id").equals(f.get("product_id")) && line.getString("variant_id").equals(f.getOrDefault("product_variant_id", ""))) {
                return line;
            }
        }
        return null;
    }

    private static String reply(String orderId, JSONArray lines, String message) throws JSONException {
        return Replies.ok(new JSONObject().put("success", true).put("message", message).put("delete", "1")
                .put("cart", new JSONObject().put("order_id", orderId).put("total_products", String.valueOf(lines.length())))).toString();
    }
}
