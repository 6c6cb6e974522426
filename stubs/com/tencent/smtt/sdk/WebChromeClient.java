// Stand-in for the X5 web core's WebChromeClient (the maker's core is not served): WebView joins
// the system client's dialog calls back to it; false leaves the dialog to the system.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }
}
