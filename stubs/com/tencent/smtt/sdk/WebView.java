// Stand-in for the X5 web core's WebView (the maker's core is not served). It renders nothing of
// its own: it holds one system android.webkit.WebView and hands every call on to it, joining the
// system clients' calls back to the X5-style clients with this view.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebView extends FrameLayout {

    private final android.webkit.WebView systemWebView;
    private final WebSettings settings;

    public WebView(Context context) {
        super(context);
        systemWebView = new android.webkit.WebView(context);
        settings = new WebSettings(systemWebView.getSettings());
        addView(systemWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        systemWebView.evaluateJavascript(script, callback == null ? null : new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        });
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    public void setWebViewClient(final WebViewClient client) {
        // Only the page-finished and error calls reach the client; other WebViewClient callbacks
        // keep the system defaults.
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        systemWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
                // The client gets a fresh result with no link to the system one; only the returned
                // flag reaches the system WebView.
                return client.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult());
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                return client.onJsConfirm(WebView.this, url, message, new JsResult());
            }
        });
    }

    public void clearView() {
        systemWebView.clearView();
    }

    public void destroy() {
        systemWebView.destroy();
    }
}
