/*
 * Stand-in for the old Android support library's FragmentActivity (com.android.support, which no
 * registry serves), for Glide 3, which names it in Glide.with's overloads and checks a context
 * against it. No screen here is one, so Glide takes its framework-activity path.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
