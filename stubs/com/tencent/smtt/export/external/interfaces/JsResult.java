// Stand-in for the X5 web core's JsResult (the maker's core is not served): the type that
// WebChromeClient.onJsConfirm takes; the system WebView answers the dialog itself.
package com.tencent.smtt.export.external.interfaces;

public class JsResult {
}
