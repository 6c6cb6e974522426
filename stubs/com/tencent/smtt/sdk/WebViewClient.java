// Stand-in for the X5 web core's WebViewClient (the maker's core is not served): WebView joins
// the system client's calls back to it; by default it does nothing, as the system one does.
package com.tencent.smtt.sdk;

public class WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
