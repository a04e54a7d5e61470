/*
 * Shows an HTML page in an AdvancedWebView. The page comes either from a "content" extra, drawn at
 * once in onCreate, or, when a "pageSlug" extra is given, from a page fetched by POST each time
 * the activity resumes. Both paths end in loadWebView. It wraps the body in a fixed template
 * loaded from the app's assets, adds an optional header image from the "imgurl" extra, and appends
 * a jQuery script that opens and closes FAQ lists. The fields set from the intent in onCreate are
 * read later by onResume, onBackPressed, the request and loadWebView, and whether content was
 * given picks the toolbar icon and the exit animation.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;

import im.delight.android.webview.AdvancedWebView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();
    public Toolbar mToolbar;
    public Context mContext;

    /**
     * All five start as empty strings, so the isEmpty checks in onResume, onBackPressed and
     * loadWebView work when an extra is absent; webUrl is read only when the pageSlug extra is
     * present.
     */
    private String title = "", content="", pageSlug="", webUrl="", imgurl="";
    private AdvancedWebView webView;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = this;
        webView = findViewById(R.id.webView);
        // Each extra is optional, and a missing one leaves the empty default in place.
        if(getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if(getIntent().hasExtra("imgurl")) {
            imgurl = getIntent().getStringExtra("imgurl");
        }
        if(getIntent().hasExtra("content")) {
            content = getIntent().getStringExtra("content");
            // Inline content swaps the up arrow for a close icon, which goes with the bottom-slide
            // exit chosen in onBackPressed.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);
            // Inline content is drawn at once with no network request; imgurl has to be read above
            // this line so its header image is included.
            loadWebView(webView, content);
        }
        if(getIntent().hasExtra("pageSlug")) {
            // webUrl is only taken together with pageSlug, since the page request made in onResume
            // needs both.
            webUrl = getIntent().getStringExtra("webUrl");
            pageSlug = getIntent().getStringExtra("pageSlug");
        }
        // Html.fromHtml turns markup or entities in the title into styled text; with no title
        // extra the bar stays blank until a fetched page_name replaces it.
        getSupportActionBar().setTitle(Html.fromHtml(title));
    }

    @Override
    protected void onResume() {
            super.onResume();
            // This runs on every resume, not only the first, so the page is fetched again whenever
            // the user returns to this screen; with no pageSlug nothing is requested.
            if(!pageSlug.isEmpty()) {
                getCustomerServiceData();
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up or close button goes through onBackPressed so it gets the same exit
        // animation as the system back key.
        if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called after super.onBackPressed so that it applies to the
        // transition started by finishing the activity.
        super.onBackPressed();
        // An empty content means a fetched or plain page, which slides out sideways; inline
        // content slides down, matching its close icon.
        if(content.isEmpty()) {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else {
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
        }
    }

    private  void getCustomerServiceData() {

                // Tag used to cancel the request
                String tag_string_req = "req_change_password";

                // POSTs the slug to webUrl plus AppConfig.PAGE and expects a reply shaped as
                // {"response": {"success", and "data" or "message"}}.
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        webUrl + AppConfig.PAGE, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Page Response: " + response.toString());


                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Missing keys, or a body that is not JSON, throw JSONException and
                            // end in the catch below, which shows the parser message in a toast.
                            JSONObject r = jObj.getJSONObject("response");

                            boolean success = r.getBoolean("success");


                            if (success) {
                                JSONObject customerObj = r.getJSONObject("data");
                                // The server's page_name replaces the title set in onCreate.
                                getSupportActionBar().setTitle(customerObj.getString("page_name"));
                                // The banner tag is built before the empty check, so banner_image
                                // must be present even when blank, and a blank value loads the
                                // description alone. With banner "b.png" and description
                                // "<p>Hi</p>" the body becomes <img src="b.png"><br/><p>Hi</p>.
                                String bannerImg = "<img src=\"" + customerObj.getString("banner_image") +"\"><br/>";
                                if(customerObj.getString("banner_image").isEmpty()) {
                                    loadWebView(webView, customerObj.getString("page_description"));
                                } else {
                                    loadWebView(webView, bannerImg + customerObj.getString("page_description"));
                                }

                            } else {
                                // When success is false, the server's message is shown and the web
                                // view keeps whatever it showed before.
                                String errorMsg = r.getString("message");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are only logged and shown in a toast; nothing
                        // is retried here, though the next onResume asks again.
                        Log.e(TAG, "Page Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
@Override
protected Map<String, String> getParams() {
    // Posting parameters to page url
    Map<String, String> params = new HashMap<String, String>();
    // Volley calls getParams when it builds the POST body, so the slug sent is the pageSlug value
    // at that moment.
    params.put("slug", pageSlug);

    Log.d(TAG, params.toString());

    return params;
}



                };

                // Adding request to request queue
                strReq.setShouldCache(false);
                // Because caching is turned off just above, every resume reaches the server
                // instead of being answered from Volley's cache.
                AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

        @Override
        protected void attachBaseContext(Context newBase) {
            // The base context is wrapped with ViewPumpContextWrapper so that views inflated by
            // this activity pass through ViewPump.
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }

        /**
         * Each call sets up the view again and replaces the whole document, so a fetched page
         * overwrites inline content rather than adding to it.
         */
        private void loadWebView(AdvancedWebView webView, String body) {
            try {
                // Keep all link navigation inside the page
                WebViewClient wvc = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Returning true tells the WebView the URL was handled, so a tapped link
                        // loads nothing and the current document stays on screen.
                        return true;
                    }
                };

                // Wide viewport together with overview mode scales the page to fit the screen
                // width.
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);

                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);

                webView.setWebViewClient(wvc);
                webView.addPermittedHostname(webUrl);
                webView.setDesktopMode(false);

                // JavaScript must be on for the jQuery FAQ script appended after the body.
                webView.getSettings().setJavaScriptEnabled(true);
                // The template opens the body, loads jQuery and the Futura font by relative paths,
                // and styles FAQ lists, images capped at full width and hidden helper classes; the
                // relative paths resolve only through the asset base URL given below.
                String html = "<body><script type=\"text/javascript\" src=\"js/jquery.min.js\"></script><style>@font-face{ font-family: 'Futura'; font-weight: normal; src: url('fonts/futura_lt_book.ttf');}    body { font-size: 14px; font-family: 'Futura'; color:#535353 } a {font-weight:bold; text-decoration:none;color: #000000;}#faq {list-style:none; margin:0; padding:0; margin-left:10px;}  #faq ul {list-style:none; margin:0; padding:0; margin-left:0px;margin-bottom: 1.5em;}  .faq-qs span {color:#000;} .app-hide{display:none;} #faq > li{margin-bottom:10px;} .faq-qs span {color:#000;} .app-hide{display:none;}  img{display: inline;height: auto;max-width: 100%;}  .app-about{ width:48%; padding:1%; display: inline-block;}  .hidden-xs { display: none;} iframe {width:100%; margin-bottom:1em;}</style> ";

                webView.loadDataWithBaseURL("file:///android_asset/", html +  (imgurl.isEmpty() ? body:"<img src='"+ imgurl + "'/><br/>" + body) + "<script type=\"text/javascript\">\n" +
                        "$(document).ready(function(){\n" +
                        "$(\"#faq > li > a\").on(\"click\", function(e){\n" +
                        "if($(this).parent().has(\"ul\")) {\n" +
                        "e.preventDefault();\n" +
                        "}\n" +
                        "\n" +
                        "if(!$(this).hasClass(\"open\")) {\n" +
                        "// hide any open menus and remove all other classes\n" +
                        "//$(\"#faq li ul\").slideUp(350);\n" +
                        "$(\"#faq li a\").removeClass(\"open\");\n" +
                        "\n" +
                        "// open our new menu and add the open class\n" +
                        "$(this).next(\"ul\").slideDown(350);\n" +
                        "$(this).addClass(\"open\");\n" +
                        "}\n" +
                        "\n" +
                        "else if($(this).hasClass(\"open\")) {\n" +
                        "$(this).removeClass(\"open\");\n" +
                        "$(this).next(\"ul\").slideUp(350);\n" +
                        "}\n" +
                        "});\n" +
                        "});\n" +
                        "</script></body>", "text/html; charset=utf-8", "utf-8", "");

            } catch (Exception ex) {
                // Any failure while setting up or loading is only printed, and the view is left as
                // it was.
                ex.printStackTrace();
            }
        }

        }
