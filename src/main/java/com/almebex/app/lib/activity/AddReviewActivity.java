/*
 * Declares an empty class with no fields or methods.
 */
package com.almebex.app.lib.activity;

public class AddReviewActivity {
}
