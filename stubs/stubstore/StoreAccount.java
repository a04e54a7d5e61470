/*
 * Part of the stand-in store server (see StoreServer): the customer's account. Its address book
 * (customer/get_customer_addresses, customer/delete_customer_address), order history
 * (order/get_order_history), repeating an order into the cart (order/repeat_order), an order's
 * details (AppConfig.ORDER_DETAIL_URL), returns (GET_PRODUCT_RETURN_DATA, SUBMIT_RETURN) and
 * content pages (PAGE). Addresses and past orders are seeded into the state from the data's
 * "addresses" and "orders" (an order's shipping_address_id and billing_address_id become copies of
 * those addresses); reasons and pages come from the data. An order holds the order fields
 * StorePayments writes plus order_no, order_date, currency_code, email, discount, shipping, tax and
 * its addresses; its lines are {id, product_id, variant_id, quantity, price} and returns made
 * against a line are kept on it, under "returns".
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubstore.Catalogue.*;

public final class StoreAccount {

    private StoreAccount() {
    }

    static void register(StoreServer s) throws JSONException {
        for (JSONObject seeded : objects(s.data.optJSONArray("addresses"))) {
            JSONObject address = new JSONObject(seeded.toString());
            String customerId = (String) address.remove("customer_id");
            s.state.addresses.computeIfAbsent(customerId, k -> new JSONArray()).put(address);
        }
        for (JSONObject seeded : objects(s.data.optJSONArray("orders"))) {
            JSONObject order = new JSONObject(seeded.toString());
            String customerId = order.getString("customer_id");
            order.put("shipping_address", address(s, customerId, (String) order.remove("shipping_address_id")));
            order.put("billing_address", address(s, customerId, (String) order.remove("billing_address_id")));
            s.state.orders.put(order.getString("order_id"), order);
        }

        s.on("customer/get_customer_addresses", f -> Replies.ok(new JSONObject().put("success", true)
                .put("customer_addresses", s.state.addresses.getOrDefault(customer(f), new JSONArray()))).toString());
        s.on("customer/delete_customer_address", f -> deleteAddress(s, f));
        s.on("order/get_order_history", f -> orderHistory(s, f));
        s.on("order/repeat_order", f -> repeatOrder(s, f));
        s.on("app/order_detail", f -> orderDetail(s, f));
        s.on("app/get_product_return_data", f -> returnData(s, f));
        s.on("app/submit_return", f -> submitReturn(s, f));
        s.on("app/page", f -> {
            for (JSONObject page : objects(s.data.getJSONArray("pages"))) {
                if (page.getString("slug").equals(f.getOrDefault("slug", ""))) {
                    String banner = page.getString("banner_image");
                    return Replies.web(true, "", new JSONObject().put("page_name", page.getString("name"))
                            .put("banner_image", banner.isEmpty() ? "" : imageUrl(s, banner))
                            .put("page_description", page.getString("description")));
                }
            }
            return Replies.web(false, "The page you asked for does not exist", null);
        });
    }

    /** The request's customer id, "" for none. */
    static String customer(Map<String, String> f) {
        return f.getOrDefault("customer_id", "");
    }

    private static String deleteAddress(StoreServer s, Map<String, String> f) throws JSONException {
        JSONArray book = s.state.addresses.getOrDefault(customer(f), new JSONArray());
        JSONObject reply = new JSONObject().put("success", false).put("message", "Address not found");
        synchronized (book) {
            for (int i = 0; i < book.length(); i++) {
                if (book.getJSONObject(i).getString("id").equals(f.get("customer_address_id"))) {
                    JSONObject removed = (JSONObject) book.remove(i);
                    // the first address left becomes the default when the default goes
                    if (removed.getString("is_default").equals("1") && book.length() > 0) {
                        book.getJSONObject(0).put("is_default", "1");
                    }
                    reply.put("success", true).put("message", "Address deleted");
                    break;
                }
            }
        }
        return Replies.ok(reply).toString();
    }

    private static String orderHistory(StoreServer s, Map<String, String> f) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : s.state.orders.values()) {
            if (order.getString("customer_id").equals(customer(f))) {
                mine.add(order);
            }
        }
        // newest first
        mine.sort((a, b) -> (date(b) + b.optString("order_id")).compareTo(date(a) + a.optString("order_id")));
        JSONArray list = new JSONArray();
        for (JSONObject order : mine) {
            JSONArray items = new JSONArray();
            for (JSONObject line : objects(order.getJSONArray("products"))) {
                items.put(new JSONObject().put("product_quantity", line.getString("quantity"))
                        .put("product_name", lineProduct(s, line).getString("name")));
            }
            list.put(new JSONObject().put("id", order.getString("order_id")).put("order_no", orderNo(order))
                    .put("order_date", date(order)).put("delivery_status_name", order.getString("order_status"))
                    .put("currency_code", order.optString("currency_code", "INR"))
                    .put("total_payable_amount", money(payable(s, order))).put("order_products", items));
        }
        return Replies.ok(new JSONObject().put("success", true).put("orders", list)).toString();
    }

    /** Adds the order's lines to the customer's cart (the current one, or a new one), merging lines of the same variant. */
    private static String repeatOrder(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject order = s.state.orders.get(f.getOrDefault("repeat_order_id", ""));
        if (order == null || !order.getString("customer_id").equals(customer(f))) {
            return Replies.failure("Order not found");
        }
        String cartId = f.getOrDefault("current_order_id", "");
        if (cartId.isEmpty() || cartId.equals("0") || s.state.orders.containsKey(cartId)) {
            cartId = s.state.newId();
        }
        JSONArray cart = s.state.carts.computeIfAbsent(cartId, k -> new JSONArray());
        synchronized (cart) {
            for (JSONObject line : objects(order.getJSONArray("products"))) {
                JSONObject product = lineProduct(s, line);
                if (product.optInt("quantity") <= 0) {
                    continue;
                }
                JSONObject same = null;
                for (JSONObject cartLine : objects(cart)) {
                    if (cartLine.optString("variant_id").equals(variantId(line))) {
                        same = cartLine;
                    }
                }
                int quantity = Math.min(product.getInt("quantity"), line.getInt("quantity") + (same == null ? 0 : same.getInt("quantity")));
                if (same == null) {
                    cart.put(new JSONObject().put("id", s.state.newId())
                            .put("product_id", line.getString("product_id")).put("variant_id", variantId(line)).put("quantity", quantity));
                } else {
                    same.put("quantity", quantity);
                }
            }
        }
        return Replies.ok(new JSONObject().put("success", true).put("message", "The order's items are in your cart")
                .put("cart_response", new JSONArray().put(new JSONObject().put("cart", new JSONObject()
                        .put("order_id", cartId).put("total_products", String.valueOf(cart.length())))))).toString();
    }

    private static String orderDetail(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject order = customerOrder(s, f);
        if (order == null) {
            return Replies.web(false, "Order not found", null);
        }
        JSONObject billing = orderAddress(s, order, "billing_address"), shipping = orderAddress(s, order, "shipping_address");
        JSONObject out = new JSONObject().put("order_no", orderNo(order)).put("order_date", date(order))
                .put("payment_email", order.optString("email")).put("currency_code", order.optString("currency_code", "INR"))
                .put("total_order_amount", money(subtotal(s, order.getJSONArray("products")))).put("total_discount", amount(order, "discount"))
                .put("total_shipping", amount(order, "shipping")).put("total_tax", amount(order, "tax"))
                .put("total_payable_amount", money(payable(s, order))).put("payment_mode", order.optString("payment_mode"))
                .put("payment_status_name", order.getString("payment_status")).put("order_status_name", order.getString("order_status"));
        for (String part : new String[]{"first_name", "last_name", "phone", "address", "city", "state", "country", "postal_code"}) {
            out.put("payment_" + part, billing.optString("shipping_" + part)).put("shipping_" + part, shipping.optString("shipping_" + part));
        }
        JSONArray lines = new JSONArray();
        for (JSONObject line : objects(order.getJSONArray("products"))) {
            lines.put(orderLine(s, order, line).put("return_allowed", order.getString("order_status").equals("Delivered") && returnable(line) > 0));
        }
        return Replies.web(true, "", new JSONObject().put("order", out).put("order_products", lines));
    }

    private static String returnData(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject order = customerOrder(s, f);
        JSONObject line = order == null ? null : find(order.getJSONArray("products"), f.getOrDefault("store_product_id", ""));
        if (line == null || !order.getString("order_status").equals("Delivered") || returnable(line) <= 0) {
            return Replies.web(false, line == null ? "Order item not found" : "This item can no longer be returned", null);
        }
        JSONObject shipping = orderAddress(s, order, "shipping_address"), storeOrder = new JSONObject();
        for (String part : new String[]{"address", "city", "state", "country", "postal_code"}) {
            storeOrder.put("shipping_" + part, shipping.optString("shipping_" + part));
        }
        return Replies.web(true, "", new JSONObject().put("order_product", orderLine(s, order, line).put("quantity", String.valueOf(returnable(line))))
                .put("return_reasons", s.data.getJSONArray("return_reasons"))
                .put("order_info", new JSONObject().put("StoreOrder", storeOrder)));
    }

    /** Records a return against the order line; refused without a known reason or above the quantity left to return. */
    private static String submitReturn(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject order = customerOrder(s, f);
        JSONObject line = order == null ? null : find(order.getJSONArray("products"), f.getOrDefault("store_product_id", ""));
        if (line == null || !order.getString("order_status").equals("Delivered")) {
            return Replies.web(false, line == null ? "Order item not found" : "This item can no longer be returned", null);
        }
        boolean knownReason = false;
        for (JSONObject reason : objects(s.data.getJSONArray("return_reasons"))) {
            knownReason |= reason.getString("reason_id").equals(f.get("reason_id"));
        }
        if (!knownReason) {
            return Replies.web(false, "Please choose a reason for the return", null);
        }
        int quantity;
        try {
            quantity = Integer.parseInt(f.getOrDefault("quantity", ""));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        synchronized (line) {
            if (quantity <= 0 || quantity > returnable(line)) {
                return Replies.web(false, "Only " + returnable(line) + " of this item can be returned", null);
            }
            JSONObject ret = new JSONObject().put("return_id", s.state.newId())
                    .put("reason_id", f.get("reason_id")).put("quantity", quantity).put("comment", f.getOrDefault("comment", ""))
                    .put("date", LocalDate.now().toString()).put("status", "Requested");
            if (!line.has("returns")) {
                line.put("returns", new JSONArray());
            }
            line.getJSONArray("returns").put(ret);
            return Replies.web(true, "Your return request " + ret.getString("return_id") + " has been received", ret);
        }
    }

    private static JSONObject customerOrder(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject order = s.state.orders.get(f.getOrDefault("order_id", ""));
        return order != null && order.getString("customer_id").equals(customer(f)) ? order : null;
    }

    private static JSONObject orderLine(StoreServer s, JSONObject order, JSONObject line) throws JSONException {
        JSONObject product = lineProduct(s, line);
        return new JSONObject().put("id", line.optString("id")).put("order_id", order.getString("order_id"))
                .put("product_id", line.getString("product_id")).put("product_name", product.getString("name"))
                .put("sku", product.getString("sku")).put("quantity", line.getString("quantity"))
                .put("product_price", money(price(product, line))).put("variant_description", variantText(product, variantId(line)))
                .put("medium_image", productImage(s, product));
    }

    /** One of the order's amounts with two decimals; blank when the order holds none. */
    private static String amount(JSONObject order, String key) throws JSONException {
        return order.has(key) ? money(order.getDouble(key)) : "";
    }

    /** What an order comes to: its lines, less its discount, plus its shipping and tax. */
    private static double payable(StoreServer s, JSONObject order) throws JSONException {
        return subtotal(s, order.getJSONArray("products")) - order.optDouble("discount", 0) + order.optDouble("shipping", 0) + order.optDouble("tax", 0);
    }

    private static int returnable(JSONObject line) throws JSONException {
        int left = line.getInt("quantity");
        for (JSONObject ret : objects(line.optJSONArray("returns"))) {
            left -= ret.getInt("quantity");
        }
        return left;
    }

    /** A line's variant, "<product id>-<n>"; 1, the default, for lines that name none. */
    private static String variantId(JSONObject line) throws JSONException {
        return line.optString("variant_id", line.getString("product_id") + "-1");
    }

    /** The order's copy of an address, or for orders placed without one the customer's default address. */
    private static JSONObject orderAddress(StoreServer s, JSONObject order, String key) throws JSONException {
        JSONObject address = order.optJSONObject(key);
        return address != null ? address : address(s, order.getString("customer_id"), null);
    }

    /** A copy of the customer's address by id, or of the default one when the id is null. */
    private static JSONObject address(StoreServer s, String customerId, String id) throws JSONException {
        JSONObject found = new JSONObject();
        for (JSONObject address : objects(s.state.addresses.getOrDefault(customerId, new JSONArray()))) {
            if (id == null ? address.getString("is_default").equals("1") : address.getString("id").equals(id)) {
                found = new JSONObject(address.toString());
            }
        }
        return found;
    }

    private static String orderNo(JSONObject order) throws JSONException {
        return order.optString("order_no", order.getString("order_id"));
    }

    private static String date(JSONObject order) {
        return order.optString("order_date", LocalDate.now().toString());
    }

}
