// Stand-in for the IM SDK (the maker's, not served; its server can't be had): an in-process
// group message service with only what whiteboard.sdk.core.wrapper calls. Log-in and the IM
// server are not rebuilt.
package com.tencent.imsdk;

/** The ext bytes that a message carries beside its elements. */
public class TIMMessageExt {
    private byte[] bytes;

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
