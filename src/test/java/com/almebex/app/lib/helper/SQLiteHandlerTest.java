/*
 * Checks that SQLiteHandler.getUserDetails returns the customerId and customerEmail of the user
 * row written into the database of the given name, and an empty map for a database holding no such
 * row.
 */
package com.almebex.app.lib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHandlerTest {

    @Test
    public void userDetailsAreTheRowTheAppsLoginWroteIntoTheNamedDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // the embedding app's login stores the customer in its own database
        SQLiteHandler login = new SQLiteHandler(context, "shop_user.db");
        // The row goes in through raw SQL, so the test relies only on a user table with these two
        // columns, which must exist once the handler opens the database.
        login.getWritableDatabase().execSQL(
                "INSERT INTO user (customerId, customerEmail) VALUES (?, ?)", new Object[]{"42", "asha@example.com"});
        // Closing and then reading through a fresh handler shows the values come back from
        // storage, not from this instance.
        login.close();

        HashMap<String, String> user = new SQLiteHandler(context, "shop_user.db").getUserDetails();
        assertEquals("42", user.get("customerId"));
        assertEquals("asha@example.com", user.get("customerEmail"));
        // A differently named database has no row, so the result is an empty map rather than null.
        assertTrue(new SQLiteHandler(context, "other_store.db").getUserDetails().isEmpty());
    }
}
