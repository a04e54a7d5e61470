/*
 * Part of the stand-in store server (see StoreServer): the state it keeps in memory while it runs.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StoreState {

    /** Cart lines by the cart's order id. */
    public final Map<String, JSONArray> carts = new ConcurrentHashMap<>();
    /** Wishlisted product ids by customer id. */
    public final Map<String, JSONArray> wishlists = new ConcurrentHashMap<>();
    /** Orders by order id: those placed here, and the data's "orders" (each with its customer_id, status and products). */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Amazon Pay orders of the payment backend stand-in by transaction id (StoreCashfree). */
    public final Map<String, JSONObject> amazonPayOrders = new ConcurrentHashMap<>();
    /** Ids for new carts, cart lines, orders, addresses and returns. */
    public final AtomicInteger nextId = new AtomicInteger(1000);
}
