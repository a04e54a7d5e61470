/*
 * Part of the stand-in store server (see StoreServer): checkout. The cart's order summary and the
 * store's delivery modes (AppConfig.DELIVERY_TYPE), its pickup stores and the customer's addresses
 * (DELIVERY_ADDRESS), recording the delivery choice and the shipping and billing addresses on the
 * cart's checkout (CHECKOUT_UPDATE_DATA, kept in StoreState.checkouts by the cart's order id), the
 * address form's customer/add_customer_address and customer/update_customer_address, the payment
 * step's order/get_shipping_options and order/get_payment_methods, and order/confirm_order, which
 * records the chosen shipping option and payment method and answers what the gateway is given; for
 * cash on delivery it places the order (StorePayments.placeOrder) unpaid. Delivery modes, pickup
 * stores, shipping options, payment methods with their gateway settings, tax and discount rates
 * come from data/checkout.json.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static stubstore.Catalogue.*;
import static stubstore.StoreAccount.customer;

public final class StoreCheckout {

    /** A form's "<prefix>_<field>" and the address book's "shipping_<key>" it is kept under. */
    private static final String[][] PARTS = {{"first_name", "first_name"}, {"last_name", "last_name"}, {"phone", "phone"},
            {"address", "address"}, {"country_id", "country_id"}, {"state_id", "state_id"}, {"state_name", "state"},
            {"city_id", "city_id"}, {"city_name", "city"}, {"zip", "postal_code"}};
    private static final String[] REQUIRED = {"shipping_first_name", "shipping_last_name", "shipping_phone", "shipping_address",
            "shipping_city", "shipping_state", "shipping_country", "shipping_postal_code"};

    private StoreCheckout() {
    }

    static void register(StoreServer s) {
        s.on("app/delivery_type", f -> {
            JSONObject order = summary(s, order(f), null);
            return order == null ? Replies.web(false, "Your cart is empty", null) : Replies.web(true, "", new JSONObject()
                    .put("order", order).put("allow_checkout", inStock(s, order(f)) ? "1" : "0")
                    .put("store_delivery_modes", s.data.getJSONArray("store_delivery_modes")));
        });
        s.on("app/delivery_address", f -> deliveryAddress(s, f));
        s.on("app/checkout_update_data", f -> updateCheckout(s, f));
        s.on("customer/add_customer_address", f -> saveAddress(s, f, null));
        s.on("customer/update_customer_address", f -> saveAddress(s, f, f.getOrDefault("customer_address_id", "")));
        s.on("order/get_shipping_options", f -> {
            JSONObject checkout = s.state.checkouts.get(order(f));
            if (checkout == null || summary(s, order(f), null) == null) {
                return Replies.error("Please choose a delivery type first").toString();
            }
            JSONArray options = new JSONArray();
            double[] goods = goods(s, order(f));
            String chosen = shippingOption(s, order(f), null).getString("id");
            for (JSONObject option : shippingOptions(s, checkout.getString("store_delivery_mode_id"))) {
                options.put(new JSONObject().put("id", option.getString("id")).put("name", option.getString("name"))
                        .put("description", option.getString("description")).put("is_selected", option.getString("id").equals(chosen))
                        .put("amount", money(shippingCost(option, goods[0] - goods[1]))));
            }
            return Replies.ok(new JSONObject().put("success", true).put("shipping_options", options)
                    .put("currency_code", s.data.getJSONObject("checkout").getString("currency_code"))).toString();
        });
        s.on("order/get_payment_methods", f -> {
            JSONObject order = summary(s, order(f), null);
            if (order == null) {
                return Replies.error("Your cart is empty").toString();
            }
            JSONArray methods = new JSONArray();
            for (JSONObject method : objects(s.data.getJSONArray("payment_methods"))) {
                if (offered(method, order)) {
                    methods.put(method);
                }
            }
            return Replies.ok(new JSONObject().put("success", true).put("payment_methods", methods)).toString();
        });
        s.on("order/confirm_order", f -> confirmOrder(s, f));
    }

    /**
     * The order's amounts as the checkout and cart screens read them: total_order_amount (the lines
     * at their prices), total_discount (the bundle discount for enough items), total_tax (on the
     * discounted amount), total_shipping (the shipping option's cost, free above its threshold),
     * shipping_option_name, total_payable_amount and currency_code. The shipping option is the one
     * the checkout chose for the given store delivery mode, else that mode's first; a null mode
     * means the checkout's mode, else the store's first. Null for an empty or unknown cart.
     */
    public static JSONObject summary(StoreServer s, String orderId, String storeDeliveryModeId) throws JSONException {
        double[] goods = goods(s, orderId);
        if (goods == null) {
            return null;
        }
        JSONObject settings = s.data.getJSONObject("checkout"), option = shippingOption(s, orderId, storeDeliveryModeId);
        double net = goods[0] - goods[1], tax = round(net * settings.getDouble("tax_percent") / 100);
        double shipping = option == null ? 0 : shippingCost(option, net);
        return new JSONObject().put("currency_code", settings.getString("currency_code")).put("total_order_amount", money(goods[0]))
                .put("total_discount", money(goods[1])).put("total_tax", money(tax)).put("total_shipping", money(shipping))
                .put("shipping_option_name", option == null ? "" : option.getString("name"))
                .put("total_payable_amount", money(net + tax + shipping));
    }

    /** What a placed order keeps of its checkout: amounts, delivery choice, addresses, shipping option. */
    static JSONObject orderFields(StoreServer s, String orderId) throws JSONException {
        JSONObject order = summary(s, orderId, null), checkout = s.state.checkouts.remove(orderId), placed = new JSONObject();
        if (order != null) {
            placed.put("currency_code", order.getString("currency_code")).put("discount", order.getDouble("total_discount"))
                    .put("tax", order.getDouble("total_tax")).put("shipping", order.getDouble("total_shipping"))
                    .put("shipping_option", order.getString("shipping_option_name"));
        }
        if (checkout != null) {
            for (String key : new String[]{"store_delivery_mode_id", "store_pickup_address_id", "shipping_address", "billing_address"}) {
                placed.put(key, checkout.get(key));
            }
            placed.put("email", checkout.getJSONObject("billing_address").getString("email"));
        }
        return placed;
    }

    private static String deliveryAddress(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject mode = find(s.data.getJSONArray("store_delivery_modes"), f.getOrDefault("store_delivery_mode_id", ""));
        JSONObject order = summary(s, order(f), mode == null ? null : mode.getString("id"));
        if (order == null || mode == null) {
            return Replies.web(false, order == null ? "Your cart is empty" : "Please choose a delivery type", null);
        }
        JSONArray book = s.state.addresses.getOrDefault(customer(f), new JSONArray());
        JSONObject chosen = find(book, f.getOrDefault("customer_address_id", ""));
        for (JSONObject address : objects(book)) {
            chosen = chosen == null && address.getString("is_default").equals("1") ? address : chosen;
        }
        JSONObject checkout = s.state.checkouts.getOrDefault(order(f), new JSONObject());
        JSONArray stores = new JSONArray();
        if (mode.getString("delivery_mode_id").equals("3")) {
            JSONArray all = s.data.getJSONArray("pickup_stores");
            String pickedId = checkout.optString("store_pickup_address_id"); // none is flagged until the checkout records one
            for (JSONObject store : objects(all)) {
                stores.put(new JSONObject(store.toString()).put("is_default", store.getString("id").equals(pickedId) ? "1" : "0"));
            }
        }
        JSONObject shipping = new JSONObject(), billing = new JSONObject();
        for (String[] part : PARTS) {
            shipping.put("shipping_" + part[0], chosen == null ? "" : chosen.getString("shipping_" + part[1]));
            billing.put("payment_" + part[0], chosen == null ? "" : chosen.getString("shipping_" + part[1]));
        }
        for (String key : new String[]{"company_name", "gstin", "address_type_id"}) {
            shipping.put("shipping_" + key, chosen == null ? "" : chosen.getString("shipping_" + key));
        }
        shipping.put("shipping_country_name", chosen == null ? "" : chosen.getString("shipping_country"));
        billing.put("payment_country_name", chosen == null ? "" : chosen.getString("shipping_country"));
        return Replies.web(true, "", new JSONObject().put("order", order).put("allow_checkout", inStock(s, order(f)) ? "1" : "0")
                .put("customer_address_id", chosen == null ? "0" : chosen.getString("id")).put("customer_addresses", book)
                .put("store_addresses", stores).put("Shipping", shipping).put("Billing", billing));
    }

    /** Records the delivery mode, the pickup store and the order's shipping and billing addresses; a new choice drops an earlier shipping option. */
    private static String updateCheckout(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject mode = find(s.data.getJSONArray("store_delivery_modes"), field(f, "store_delivery_mode_id"));
        JSONObject store = find(s.data.getJSONArray("pickup_stores"), field(f, "store_pickup_address_id"));
        String message = summary(s, order(f), null) == null ? "Your cart is empty" : mode == null ? "Please choose a delivery type"
                : mode.getString("delivery_mode_id").equals("3") && store == null ? "Please choose a store to pick up from"
                : find(s.state.addresses.getOrDefault(customer(f), new JSONArray()), field(f, "customer_address_id")) == null
                ? "Please choose one of your addresses" : !inStock(s, order(f)) ? "Some items in your cart are no longer in stock" : null;
        if (message != null) {
            return Replies.web(false, message, null);
        }
        JSONObject checkout = new JSONObject().put("store_delivery_mode_id", mode.getString("id"))
                .put("customer_address_id", field(f, "customer_address_id")).put("store_pickup_address_id", store == null ? "" : store.getString("id"))
                .put("shipping_address", orderAddress(s, f, "shipping")).put("billing_address", orderAddress(s, f, "payment"));
        s.state.checkouts.put(order(f), checkout);
        return Replies.web(true, "", new JSONObject().put("order", summary(s, order(f), null)));
    }

    /** Adds an address to the customer's book, or with an id updates that one; the first or an is_default one becomes the default. */
    private static String saveAddress(StoreServer s, Map<String, String> f, String id) throws JSONException {
        JSONArray book = s.state.addresses.computeIfAbsent(customer(f), k -> new JSONArray());
        JSONObject address = id == null ? new JSONObject().put("id", s.state.newId()) : find(book, id);
        JSONObject country = null, type = find(s.data.getJSONArray("address_types"), f.getOrDefault("shipping_address_type_id", "1"));
        for (JSONObject c : objects(s.data.getJSONArray("countries"))) {
            country = c.getString("name").equalsIgnoreCase(f.getOrDefault("shipping_country", "").trim()) ? c : country;
        }
        for (String key : REQUIRED) {
            if (f.getOrDefault(key, "").trim().isEmpty()) {
                return Replies.error("Please fill in " + key.substring(9).replace('_', ' ')).toString();
            }
        }
        if (address == null || country == null || type == null) {
            return Replies.error(address == null ? "Address not found" : country == null
                    ? "Sorry, we do not deliver to " + f.get("shipping_country") : "Unknown address type").toString();
        }
        synchronized (book) {
            for (String key : REQUIRED) {
                address.put(key, f.get(key).trim());
            }
            address.put("shipping_country", country.getString("name")).put("shipping_country_id", country.getString("id"))
                    .put("shipping_state_id", address.optString("shipping_state_id", "0")).put("shipping_city_id", address.optString("shipping_city_id", "0"))
                    .put("shipping_company_name", f.getOrDefault("shipping_company_name", "")).put("shipping_gstin", f.getOrDefault("shipping_gstin", ""))
                    .put("shipping_address_type_id", type.getString("id")).put("shipping_address_type_name", type.getString("name"));
            boolean makeDefault = book.length() == 0 || f.getOrDefault("is_default", "0").equals("1");
            for (JSONObject other : objects(book)) {
                other.put("is_default", makeDefault ? "0" : other.getString("is_default"));
            }
            address.put("is_default", makeDefault ? "1" : address.optString("is_default", "0"));
            if (id == null) {
                book.put(address);
            }
        }
        return Replies.ok(new JSONObject().put("success", true).put("message", "Address saved").put("customer_address", address)).toString();
    }

    /** Records the shipping option and payment method; answers the amount and the billing details a gateway takes, and places a cash-on-delivery order. */
    private static String confirmOrder(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject checkout = s.state.checkouts.get(order(f));
        JSONObject method = find(s.data.getJSONArray("payment_methods"), f.getOrDefault("payment_method_id", ""));
        JSONObject option = find(s.data.getJSONArray("shipping_options"), f.getOrDefault("shipping_option_id", ""));
        if (checkout == null || summary(s, order(f), null) == null) {
            return Replies.error("Please choose a delivery type first").toString();
        }
        if (option == null || !shippingOptions(s, checkout.getString("store_delivery_mode_id")).contains(option)) {
            return Replies.error("Please choose a shipping option").toString();
        }
        checkout.put("shipping_option_id", option.getString("id"));
        JSONObject order = summary(s, order(f), null).put("order_id", order(f));
        if (method == null || !offered(method, order)) {
            return Replies.error("Please choose a payment method").toString();
        }
        JSONObject billing = checkout.getJSONObject("billing_address");
        JSONObject reply = new JSONObject().put("success", true).put("order", order).put("billing", billing);
        if (method.getString("type").equals("cod")) {
            Map<String, String> payment = new HashMap<>();
            payment.put("customer_id", customer(f));
            payment.put("amount", order.getString("total_payable_amount"));
            payment.put("payment_mode", method.getString("name"));
            payment.put("description", "Pay " + order.getString("currency_code") + " " + order.getString("total_payable_amount") + " on delivery");
            reply.put("transaction_id", StorePayments.placeOrder(s, order(f), payment, "COD-" + order(f), "Pending").getString("transaction_id"))
                    .put("message", payment.get("description"));
        }
        return Replies.ok(reply).toString();
    }

    /** An order address in the address book's shape, from the form's "StoreOrder[<prefix>_...]" fields. */
    private static JSONObject orderAddress(StoreServer s, Map<String, String> f, String prefix) throws JSONException {
        JSONObject address = new JSONObject().put("email", field(f, prefix + "_email"));
        for (String[] part : PARTS) {
            address.put("shipping_" + part[1], field(f, prefix + "_" + part[0]));
        }
        JSONObject country = find(s.data.getJSONArray("countries"), field(f, prefix + "_country_id"));
        return address.put("shipping_country", country == null ? "" : country.getString("name")).put("country_code", country == null ? "" : country.getString("code"));
    }

    /** Sub-total and bundle discount of the cart's lines; null for an empty or unknown cart. */
    private static double[] goods(StoreServer s, String orderId) throws JSONException {
        JSONArray lines = s.state.carts.get(orderId);
        if (lines == null || lines.length() == 0) {
            return null;
        }
        double sub = subtotal(s, lines);
        int items = 0;
        for (JSONObject line : objects(lines)) {
            items += line.getInt("quantity");
        }
        JSONObject bundle = s.data.getJSONObject("checkout").getJSONObject("bundle_discount");
        return new double[]{round(sub), items >= bundle.getInt("min_items") ? round(sub * bundle.getDouble("percent") / 100) : 0};
    }

    private static boolean inStock(StoreServer s, String orderId) throws JSONException {
        for (JSONObject line : objects(s.state.carts.getOrDefault(orderId, new JSONArray()))) {
            if (line.getInt("quantity") > lineProduct(s, line).getInt("quantity")) {
                return false;
            }
        }
        return true;
    }

    private static java.util.List<JSONObject> shippingOptions(StoreServer s, String storeDeliveryModeId) throws JSONException {
        JSONObject mode = find(s.data.getJSONArray("store_delivery_modes"), storeDeliveryModeId);
        java.util.List<JSONObject> options = new java.util.ArrayList<>();
        for (JSONObject option : objects(s.data.getJSONArray("shipping_options"))) {
            if (mode != null && option.getString("delivery_mode_id").equals(mode.getString("delivery_mode_id"))) {
                options.add(option);
            }
        }
        return options;
    }

    private static JSONObject shippingOption(StoreServer s, String orderId, String storeDeliveryModeId) throws JSONException {
        JSONObject checkout = s.state.checkouts.getOrDefault(orderId, new JSONObject());
        String modeId = storeDeliveryModeId != null ? storeDeliveryModeId
                : checkout.optString("store_delivery_mode_id", s.data.getJSONArray("store_delivery_modes").getJSONObject(0).getString("id"));
        java.util.List<JSONObject> options = shippingOptions(s, modeId);
        for (JSONObject option : options) {
            if (modeId.equals(checkout.optString("store_delivery_mode_id")) && option.getString("id").equals(checkout.optString("shipping_option_id"))) {
                return option;
            }
        }
        return options.isEmpty() ? null : options.get(0);
    }

    private static double shippingCost(JSONObject option, double net) throws JSONException {
        return option.has("free_above") && net >= option.getDouble("free_above") ? 0 : option.getDouble("amount");
    }

    private static boolean offered(JSONObject method, JSONObject order) throws JSONException {
        return !method.has("max_amount") || order.getDouble("total_payable_amount") <= method.getDouble("max_amount");
    }

    private static String order(Map<String, String> f) {
        return f.getOrDefault("order_id", "");
    }

    private static String field(Map<String, String> f, String name) {
        return f.getOrDefault("StoreOrder[" + name + "]", "");
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

}
