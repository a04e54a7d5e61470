/*
 * Checks the categories fragment and the two sub-category screens, grid and list, against a
 * StoreServer started fresh for each test. Each screen subclass makes its SessionManager on the
 * shared PREF name and its adapter before super.onCreate, then attaches the adapter once
 * categoryRecyclerView exists. Loads are started by hand and polled with waitFor, which also lays
 * the window out so rows can be read. badge reads the cart count by drawing the toolbar icon's
 * badge layer onto a Canvas that records text. Products is an empty activity, so a category tap
 * can be checked by the class name of the started intent.
 */
package com.almebex.app.lib.activity;

import static com.almebex.app.lib.Screens.layOut;
import static com.almebex.app.lib.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.almebex.app.lib.Screens;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.GridExpandCategoryAdapter;
import com.almebex.app.lib.adapter.LinearExpandCategoryAdapter;
import com.almebex.app.lib.fragment.CategoriesFragment;
import com.almebex.app.lib.helper.SessionManager;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubstore.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Shared by both screens and by the test that seeds a cart count, so the count written there
     * is the one the grid screen shows.
     */
    private static final String PREF = "com.test.categories";

    /** The app's product list screen, which a category tap opens. */
    public static class Products extends AppCompatActivity {
    }

    /** The app's grid sub-category screen. */
    public static class Grid extends SubCategoryGridListActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Assigned before super.onCreate, so the base setup already finds a session and an
            // adapter.
            session = new SessionManager(this, PREF);
            gridExpandCategoryAdapter = new GridExpandCategoryAdapter(this, categoryList, Products.class);
            // categoryRecyclerView is used only after this call, which has set it.
            super.onCreate(savedInstanceState);
            categoryRecyclerView.setAdapter(gridExpandCategoryAdapter);
        }
    }

    /** The app's list sub-category screen. */
    public static class Linear extends SubCategoryLinearListActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            session = new SessionManager(this, PREF);
            linearExpandCategoryAdapter = new LinearExpandCategoryAdapter(this, categoryList, Products.class);
            super.onCreate(savedInstanceState);
            categoryRecyclerView.setAdapter(linearExpandCategoryAdapter);
        }
    }

    private StoreServer store;

    @Before
    public void setUp() throws Exception {
        store = new StoreServer().start(0);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        store.stop();
    }

    /**
     * Polls until done holds, then lays out the decor view so the RecyclerView has children for
     * the loaded data.
     */
    private static void waitFor(AppCompatActivity activity, BooleanSupplier done) throws InterruptedException {
        Screens.waitFor(done);
        layOut(activity.getWindow().getDecorView());
    }

    /** The count the cart icon's badge draws. */
    private static String badge(Toolbar toolbar) {
        // The cart menu item's icon is a layer list, and its ic_badge layer draws the count.
        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.action_cart).getIcon();
        StringBuilder drawn = new StringBuilder();
        // Circles are dropped and text is collected, so the result is exactly the digits drawn, or
        // an empty string when the badge draws none.
        icon.findDrawableByLayerId(R.id.ic_badge).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        return drawn.toString();
    }

    @Test
    public void fragmentListsTheParentCategories() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CategoriesFragment fragment = new CategoriesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The reply fills categoryList asynchronously; waitFor watches its size.
        fragment.getDrawerCategory(store.apiUrl(), "127.0.0.1", store.webUrl(), "2940", "stand-in-token");
        waitFor(host, () -> fragment.categoryList.size() > 0);

        // Three parent categories. Clothing shows an arrow because it has children, and Home Decor
        // has none.
        assertEquals(3, fragment.categoryRecyclerView.getAdapter().getItemCount());
        View clothing = fragment.categoryRecyclerView.getChildAt(0), decor = fragment.categoryRecyclerView.getChildAt(2);
        assertEquals("Clothing", text(clothing, R.id.txtCategoryName));
        assertEquals(View.VISIBLE, clothing.findViewById(R.id.txtArrow).getVisibility());
        assertEquals("Home Decor", text(decor, R.id.txtCategoryName));
        assertEquals(View.GONE, decor.findViewById(R.id.txtArrow).getVisibility());
    }

    @Test
    public void gridScreenShowsTheChildrenAndTheCartCount() throws Exception {
        // Written through PREF before the screen is built, so the toolbar badge reads "3".
        new SessionManager(org.robolectric.RuntimeEnvironment.getApplication(), PREF).setCartCount("3");
        Grid grid = Robolectric.buildActivity(Grid.class).setup().get();
        // Loads the children of category "1".
        grid.getChildCategory(store.apiUrl(), "127.0.0.1", store.webUrl(), "2940", "stand-in-token", "1");
        waitFor(grid, () -> grid.categoryList.size() > 0);

        // Men and Women have no children of their own: one nameless group holds both
        View group = grid.categoryRecyclerView.getChildAt(0);
        assertEquals(View.GONE, group.findViewById(R.id.txtCategoryName).getVisibility());
        RecyclerView cells = group.findViewById(R.id.childRecyclerView);
        // The single nameless group holds the two children, Men and Women.
        assertEquals(2, cells.getAdapter().getItemCount());
        assertEquals("Women", text(cells.getChildAt(1), R.id.txtCategoryName));
        assertEquals("3", badge(grid.mToolbar));
    }

    @Test
    public void listScreenShowsTheChildrenAndATapOpensTheProductList() throws Exception {
        Linear linear = Robolectric.buildActivity(Linear.class).setup().get();
        // Loads the children of category "2"; Audio is the second of its two.
        linear.getChildCategory(store.apiUrl(), "127.0.0.1", store.webUrl(), "2940", "stand-in-token", "2");
        waitFor(linear, () -> linear.categoryList.size() > 0);

        assertEquals(2, linear.categoryRecyclerView.getAdapter().getItemCount());
        View audio = linear.categoryRecyclerView.getChildAt(1);
        assertEquals("Audio", text(audio, R.id.txtCategoryName));
        // No count was seeded under PREF in this test, so the badge draws nothing.
        assertEquals("", badge(linear.mToolbar));
        audio.findViewById(R.id.txtCategoryName).performClick(); // no sub-categories: opens its products
        Intent opened = shadowOf(linear).getNextStartedActivity();
        assertEquals(Products.class.getName(), opened.getComponent().getClassName());
        // The tapped category's id travels as the "catId" extra.
        assertEquals("7", opened.getStringExtra("catId"));
    }

    @Test
    public void anUnknownCategoryShowsTheStoresMessage() throws Exception {
        Linear linear = Robolectric.buildActivity(Linear.class).setup().get();
        // Category "99" is unknown to the store, which answers with a message.
        linear.getChildCategory(store.apiUrl(), "127.0.0.1", store.webUrl(), "2940", "stand-in-token", "99");
        waitFor(linear, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Category not found", ShadowToast.getTextOfLatestToast());
        // The refused request leaves the adapter with no items.
        assertEquals(0, linear.categoryRecyclerView.getAdapter().getItemCount());
    }
}
