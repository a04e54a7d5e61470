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
    /** Placed orders by order id. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Amazon Pay orders of the payment backend stand-in by transaction id (StoreCashfree). */
    public final Map<String, JSONObject> amazonPayOrders = new ConcurrentHashMap<>();
    /** Google Pay UPI transactions of the payment backend stand-in by transaction id (StoreCashfree). */
    public final Map<String, JSONObject> upiOrders = new ConcurrentHashMap<>();
    /** Address book by customer id: each address as customer/get_customer_addresses lists it. */
    public final Map<String, JSONArray> addresses = new ConcurrentHashMap<>();
    /** Checkout choices by the cart's order id: delivery mode, pickup store, addresses, shipping option (StoreCheckout). */
    public final Map<String, JSONObject> checkouts = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);

    /** A new id, for carts, cart lines, addresses, returns and the payment stand-ins' transactions. */
    public String newId() {
        return String.valueOf(nextId.incrementAndGet());
    }
}
