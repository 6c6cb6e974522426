// Stand-in for the X5 web core's JsPromptResult (the maker's core is not served): the type that
// WebChromeClient.onJsPrompt takes; the system WebView answers the prompt itself.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult extends JsResult {
}
