// Stand-in for the IM SDK (the maker's, not served; its server can't be had): an in-process
// group message service with only what whiteboard.sdk.core.wrapper calls. Log-in and the IM
// server are not rebuilt.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
