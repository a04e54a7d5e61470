/*
 * Part of the stand-in store server (see StoreServer): the home page, `store/home`. Its sliders,
 * banners, HTML blocks, coupon and popup come from data/home.json, its categories and products
 * from data/catalogue.json, prices in the caller's currency, and the products the customer has
 * not rated yet from the orders the server holds.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.Map;

import static stubstore.Catalogue.*;

public final class StoreHome {

    private StoreHome() {
    }

    static void register(StoreServer s) {
        s.on("store/home", fields -> home(s, fields));
    }

    private static String home(StoreServer s, Map<String, String> fields) throws JSONException {
        JSONObject store = s.data.getJSONObject("store");
        if (!store.getString("store_id").equals(fields.get("store_id")) || !store.getString("app_token").equals(fields.get("app_token"))) {
            return Replies.error("Invalid store id or app token").toString();
        }
        JSONObject home = s.data.getJSONObject("home");
        JSONArray categories = s.data.getJSONArray("categories");
        JSONArray products = s.data.getJSONArray("products");

        JSONArray sliders = new JSONArray();
        for (JSONObject slider : objects(s.data.getJSONArray("sliders"))) {
            sliders.put(link(s, slider, new JSONObject().put("id", slider.getString("id"))));
        }
        JSONArray banners = new JSONArray();
        for (JSONObject banner : objects(s.data.getJSONArray("banners"))) {
            banners.put(link(s, banner, new JSONObject().put("id", banner.getString("id"))
                    .put("banner_type", banner.getString("type"))
                    .put("is_autoplay_video", banner.getBoolean("autoplay"))
                    .put("link_url", banner.getString("link_url"))));
        }

        // top-level categories for the grid; with their featured products (own or a child's) for the rows
        JSONArray homeCategories = new JSONArray();
        JSONArray categoryProducts = new JSONArray();
        for (JSONObject category : childrenOf(s, "0")) {
            String id = category.getString("id");
            homeCategories.put(categoryItem(s, category).put("is_children", !childrenOf(s, id).isEmpty()));
            JSONArray rowProducts = new JSONArray();
            for (JSONObject product : objects(products)) {
                if (rowProducts.length() < home.getInt("category_product_limit") && product.optBoolean("featured")
                        && (product.getString("category_id").equals(id) || parentOf(categories, product.getString("category_id")).equals(id))) {
                    rowProducts.put(productItem(s, product, fields));
                }
            }
            categoryProducts.put(new JSONObject().put("id", id).put("category_name", category.getString("name")).put("products", rowProducts));
        }
        JSONArray featured = new JSONArray();
        for (JSONObject product : objects(products)) {
            if (product.optBoolean("featured")) {
                featured.put(productItem(s, product, fields));
            }
        }

        JSONArray coupons = new JSONArray();
        for (JSONObject coupon : objects(s.data.getJSONArray("coupons"))) {
            long left = Instant.parse(coupon.getString("valid_until")).toEpochMilli() - System.currentTimeMillis();
            if (coupon.optBoolean("show_on_home") && left > 0 && coupons.length() == 0) {
                coupons.put(new JSONObject().put("coupon_code", coupon.getString("code")).put("coupon_title", coupon.getString("title"))
                        .put("short_description", coupon.getString("short_description"))
                        .put("terms_and_conditions", coupon.getString("terms_and_conditions"))
                        .put("time_difference_miliseconds", left));
            }
        }

        // lines of the customer's delivered orders that have no review yet
        JSONArray unrated = new JSONArray();
        for (JSONObject order : s.state.orders.values()) {
            if (!order.getString("customer_id").equals(fields.get("customer_id")) || !order.getString("order_status").equals("Delivered")) {
                continue;
            }
            for (JSONObject line : objects(order.getJSONArray("products"))) {
                JSONObject product = product(s, line.getString("product_id"));
                if (!line.optBoolean("rated") && product != null) {
                    unrated.put(new JSONObject().put("id", line.getString("id")).put("product_id", line.getString("product_id"))
                            .put("product_name", product.getString("name"))
                            .put("medium_image", productImage(s, product)));
                }
            }
        }

        return Replies.ok(new JSONObject().put("success", true)
                .put("sliders", sliders)
                .put("home_banners", banners)
                .put("categories", homeCategories)
                .put("category_products", categoryProducts)
                .put("products", featured)
                .put("template_settings", new JSONArray().put(new JSONObject()
                        .put("featured_product_title", home.getString("featured_product_title"))
                        .put("popup_image", home.getString("popup_image").isEmpty() ? "" : imageUrl(s, home.getString("popup_image")))
                        .put("popup_link", home.getString("popup_link"))))
                .put("home_page_settings", new JSONArray().put(new JSONObject()
                        .put("homepage_additional_text", home.getString("homepage_additional_text"))
                        .put("homepage_text", home.getString("homepage_text"))))
                .put("coupon_info_timer", coupons)
                .put("unrated_orders", new JSONObject().put("orders", new JSONObject().put("products", unrated)))).toString();
    }

    /** The fields a slider or banner shares: image, target category/product/page. */
    private static JSONObject link(StoreServer s, JSONObject item, JSONObject out) throws JSONException {
        String categoryId = item.getString("category_id");
        return out.put("medium_image_url", imageUrl(s, item.getString("image")))
                .put("category_id", categoryId).put("product_id", item.getString("product_id"))
                .put("page_slug", item.getString("page_slug"))
                .put("is_children", !categoryId.equals("0") && !childrenOf(s, categoryId).isEmpty()); // "0": no target category
    }

    private static String parentOf(JSONArray categories, String id) throws JSONException {
        JSONObject category = find(categories, id);
        return category == null ? "" : category.getString("parent_id");
    }
}
