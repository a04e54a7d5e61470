/*
 * Stand-in for the old Android support library's Fragment (com.android.support, which no registry
 * serves), for Glide 3, which names it among Glide.with's overloads. Nothing in this project
 * makes one; a host screen is an AndroidX or framework activity, which Glide serves through the
 * framework's own fragments.
 */
package android.support.v4.app;

public class Fragment {
}
