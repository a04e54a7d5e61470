/*
 * Drives HomeFragment under Robolectric against a local StoreServer and prints what each home
 * section shows. The fragment's public fields (session, database, customer id, listener) are
 * filled before the commit. The adapters and recycler views are touched only after commitNow, once
 * the fragment's views exist. After getHomeData is called, waitAndLayout pumps the main looper and
 * lays out the window until the data layout appears. Then section and texts read each part of the
 * screen, and the decor view is drawn to a PNG. The server is stopped in finally, so a failing
 * step does not leave it running.
 */
package com.almebex.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.CategoryProductAdapter;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.fragment.HomeFragment;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubstore.StoreServer;

/**
 * The README's example: an app's activity hosts HomeFragment, fills what it expects from outside
 * and loads the home page from the stand-in store; prints each section and writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeExample {

    @Test
    public void showHome() throws Exception {
        // The API and web URLs used below are read from this started server, so every request the
        // fragment makes goes to it.
        StoreServer store = new StoreServer().start(0);
        try {
            Robolectric.setupContentProvider(PicassoProvider.class); // an app's merged manifest installs it
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            String api = store.apiUrl(), domain = "127.0.0.1", web = store.webUrl(), storeId = "2940", token = "stand-in-token";
            // Currency, rate, number format and list options are written to the session before the
            // fragment is attached, so its first binding already reads them.
            SessionManager session = new SessionManager(activity, "com.example.store");
            session.setCurrencyCode("INR");
            session.setConversionRate("1");
            session.setCurrencyValueFormat("#,##0.00");
            session.setDisplayAddInList(true);
            session.setShowVariantCount(true);

            HomeFragment home = new HomeFragment();
            home.session = session;
            home.db = new SQLiteHandler(activity, "example.db");
            home.customerId = "1";
            home.listener = (v, position) -> System.out.println("slide tapped: " + position);
            // commitNow runs the fragment transaction synchronously, so home.productRecyclerView
            // and the other views exist for the lines that follow.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
            home.productAdapter = new GridProductAdapter(activity, home.productList, session, api, domain, web, storeId, token, "1", home.listener, false);
            // the app's own product list and details screens would go in the last two arguments
            home.categoryProductAdapter = new CategoryProductAdapter(activity, home.categoryProductList, session, api, domain, web, storeId, token, "1", null, null);
            home.productRecyclerView.setAdapter(home.productAdapter);
            home.categoryProductRecyclerView.setAdapter(home.categoryProductAdapter);
            home.getHomeData(api, domain, web, storeId, token);

            View screen = home.getView();
            // Waits up to 15 seconds for the data layout to become visible. On timeout the helper
            // simply returns without failing, so the sections below then print as hidden.
            waitAndLayout(activity, 15000, () -> screen.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE);
            // The condition never becomes true, so this pass always spends the full 3 seconds
            // idling the looper and laying out.
            waitAndLayout(activity, 3000, () -> false); // the images of the bound rows load meanwhile

            // An empty slide list is reported as hidden; otherwise the count and the first slide's
            // image URL are printed.
            System.out.println("== Slider: " + (home.imagesList.isEmpty() ? "hidden" : home.imagesList.size() + " slides, first " + home.imagesList.get(0).getImgUrl()));
            section(screen, "Coupon", R.id.couponLayout, null);
            StringBuilder banners = new StringBuilder();
            for (int i = 0; i < home.bannerRecyclerView.getChildCount(); i++) {
                // A row whose video player is visible is printed by its text. Otherwise it is
                // printed by the image URL of the banner at the same index in bannerList.
                View player = home.bannerRecyclerView.getChildAt(i).findViewById(R.id.youtube_player_view);
                banners.append(i > 0 ? " | " : "").append(player.getVisibility() == View.VISIBLE ? texts(player) : "image " + home.bannerList.get(i).getImgUrl());
            }
            System.out.println("== Banners: " + (banners.length() == 0 ? "hidden" : banners));
            section(screen, "Categories", R.id.categoryLayout, null);
            section(screen, "Categories with products", R.id.categoryProductLayout, null);
            section(screen, "HTML block", R.id.htmlLayout, screen.findViewById(R.id.htmlHomePage));
            // The adapter's item count can be lower than the list size, so both are printed to
            // show how many products are actually displayed.
            System.out.println("== Featured products: " + home.productAdapter.getItemCount() + " of " + home.productList.size() + " shown");
            ViewGroup products = home.productRecyclerView;
            // Prints at most the first four product rows that have been laid out; rows further
            // down are not yet children of the recycler.
            for (int i = 0; i < 4 && i < products.getChildCount(); i++) {
                System.out.println("   " + texts(products.getChildAt(i)));
            }
            section(screen, "Welcome block", R.id.welcomehtmlLayout, screen.findViewById(R.id.welcomehtmlHomePage));
            section(screen, "Review prompt", R.id.bottomProductReviewLayout, null);
            // The popup counts as shown only if the latest dialog exists and is still showing.
            System.out.println("== Popup image: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? "shown" : "not shown"));

            // At 360x640 dp and xxhdpi (3x), the screen is 1080x1920 px, which is the same size
            // waitAndLayout measures the decor view to.
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
            // FileOutputStream throws FileNotFoundException if the target directory does not
            // exist.
            try (FileOutputStream out = new FileOutputStream("target/home-example.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/home-example.png");
        } finally {
            store.stop();
        }
    }

    /**
     * Each pass first runs the work queued on the main looper, then measures and lays out the
     * decor view at exactly 1080x1920 px, so recyclers bind their rows before the condition is
     * checked again. If the condition is already true, no pass runs at all. For example, 15000 ms
     * with 10 ms sleeps allows at most about 1500 passes.
     */
    private static void waitAndLayout(AppCompatActivity activity, long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
    }

    /** Prints a section's visible text (or its web view's HTML as text), or that it is hidden. */
    private static void section(View screen, String name, int id, View webView) {
        View layout = screen.findViewById(id);
        // A hidden layout prints as hidden. For a web section, the HTML last given to
        // loadDataWithBaseURL has its head removed, so its styles are not counted as text. That
        // HTML is turned into plain text with whitespace runs collapsed; (?s) lets the pattern
        // span line breaks. Any other section prints the texts of its views.
        String shown = layout.getVisibility() != View.VISIBLE ? "hidden"
                : webView != null ? Html.fromHtml(shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<head>.*</head>", "")).toString().replaceAll("\\s+", " ").trim()
                : texts(layout);
        System.out.println("== " + name + ": " + shown);
    }

    /**
     * Recursively collects visible text: a hidden view gives an empty string, and a TextView
     * (including subclasses such as Button) gives its trimmed text. A group joins its non-empty
     * child texts with " | ". For example, children giving "A", "" and "B" produce "A | B",
     * because the empty one adds neither a separator nor text.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder out = new StringBuilder();
        // The instanceof test in the loop condition makes a plain non-text view end with no
        // iterations and return an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            out.append(out.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return out.toString();
    }
}
