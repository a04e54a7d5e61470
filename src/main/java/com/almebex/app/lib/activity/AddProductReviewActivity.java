/*
 * A form screen for writing a product review. onCreate inflates the review layout, keeps the soft
 * keyboard hidden when the screen opens, and installs a toolbar with a black title and a close
 * icon in place of the Up arrow. Tapping that icon goes through onBackPressed, so both ways out
 * finish the screen with the same slide-down animation.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.almebex.app.lib.R;

public class AddProductReviewActivity extends AppCompatActivity {
    private static final String TAG = AddProductReviewActivity.class.getSimpleName();

    public Context mContext;
    public Toolbar mToolbar;

    private EditText inputTitle;
    private EditText inputDescription;
    private RatingBar productRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_review);
        // Hides the keyboard on entry, so it does not pop up over the rating and text fields
        // before the user taps one.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mContext = this;

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The Up slot shows a close icon, which suits a screen that is dismissed downward.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_black_24);
        getSupportActionBar().setTitle("Write a Review");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Sends Up through onBackPressed so this exit also gets the slide-down transition.
                onBackPressed();

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so it replaces the default exit animation of the
        // finishing activity.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);

    }

}
