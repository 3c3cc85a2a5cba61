/*
 * Shows an offers web page full screen in a WebView, with a centered spinner, building its views
 * in code rather than from a layout. onCreate builds the views, wires the clients and loads a URL
 * whose query comes from the PersonaSdk singleton. Page script can close the screen through the
 * "Android" bridge. Links starting with "market" open in another activity. The back key walks the
 * WebView history before leaving.
 */
package ly.persona.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.connectivity.requests.BaseRequest;
import ly.persona.sdk.connectivity.requests.RequestType;
import ly.persona.sdk.util.PersonaLog;

public class OffersActivity extends Activity {

    private boolean isActivityRunning = true;
    ProgressBar progress;
    WebView offersWebView;
    boolean isLandscape;

    static void startActivity(Context context) {
        Intent startOffersActivity = new Intent(context, OffersActivity.class);
        // Android requires this flag when starting an activity from a non-Activity context, such
        // as the stored context PersonaSdk passes here.
        startOffersActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startOffersActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);
        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        offersWebView = new WebView(this);
        offersWebView.setLayoutParams(webViewParams);
        layout.addView(offersWebView);

        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progress = new ProgressBar(this);
        progress.setLayoutParams(progressParams);
        layout.addView(progress);

        offersWebView.getSettings().setJavaScriptEnabled(true);
        offersWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76K) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
        offersWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Such URLs go to whatever activity handles ACTION_VIEW, and returning true stops
                // the WebView loading them. Every other URL falls through to the default and loads
                // in the WebView.
                if (url.startsWith("market")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        offersWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner hides at the first report above 50 (51 hides it, 50 does not), and
                // not once onDestroy has cleared the running flag.
                if(newProgress > 50 && isActivityRunning) {
                    hideProgress();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Exposes this activity to page JavaScript as "Android". On API 17 and above, only methods
        // annotated @JavascriptInterface, here closeAd, are callable.
        offersWebView.addJavascriptInterface(this, "Android");

        isActivityRunning = true;
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        showProgress();
        PersonaLog.i("loading offers.");
        try {
            // If PersonaSdk.getInstance() is null, building the query map throws
            // NullPointerException, which lands in the catch below.
            offersWebView.loadUrl(getOffersWidgetUrl());
        } catch (NullPointerException e) {
            Toast.makeText(this,"Error! Please initiate Persona SDK", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Page script calls this as Android.closeAd(). Bridge calls arrive on a WebView thread rather
     * than the main thread.
     */
    @JavascriptInterface
    public void closeAd() {
        finish();
    }

    private String getOffersWidgetUrl() {
        // BaseRequest joins this base address with the query map below. Encoding of the parameters
        // is left to getUrl.
        BaseRequest offersWidgetRequest = new BaseRequest("https://offers.example/androidwidget/", null, RequestType.GET);
        offersWidgetRequest.setUrlParamsMap(generateOffersWidgetQueryMap());
        return offersWidgetRequest.getUrl();
    }

    /**
     * Several values may be null or empty. Date of birth and gender stay null unless their setters
     * ran. The user id becomes "0" if unset, and the advertising id is "" until
     * retrieveAdvertising sets it. Only the framework key is left out when null.
     */
    private Map<String, String> generateOffersWidgetQueryMap() {
        Map<String, String> offersWidgetQueryMap = new HashMap<String, String>();
        PersonaSdk personaSdk = PersonaSdk.getInstance();
        offersWidgetQueryMap.put("appid", personaSdk.getAppId());
        offersWidgetQueryMap.put("userid", personaSdk.getUserId());
        offersWidgetQueryMap.put("date_of_birth", personaSdk.getDateOfBirth());
        offersWidgetQueryMap.put("gender", personaSdk.getGender());
        offersWidgetQueryMap.put("google_aid", personaSdk.getAdvertisingID());
        offersWidgetQueryMap.put("locale", personaSdk.getLocale());
        if (personaSdk.getFramework() != null) {
            offersWidgetQueryMap.put("framework", personaSdk.getFramework());
        }

        return offersWidgetQueryMap;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so that later progress callbacks stop hiding the spinner.
        isActivityRunning = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Each back press goes one page back in the WebView history, and the activity closes only
        // when there is no earlier page.
        if (!offersWebView.canGoBack()) {
            super.onBackPressed();
        } else {
            offersWebView.goBack();
        }
    }

    public boolean isActivityRunning() {
        return isActivityRunning;
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }
}
