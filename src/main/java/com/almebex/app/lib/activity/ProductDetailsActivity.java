package com.almebex.app.lib.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's product screen, which hosts DetailsFragment. A non-empty pageSlug (an seo
 * URL, e.g. from a banner or a shared link) makes the fragment look the product up by it instead
 * of by its id.
 */
public abstract class ProductDetailsActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every product screen in the process. Empty means the lookup is by
     * id.
     */
    public static String pageSlug = "";
}
