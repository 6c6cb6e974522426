// Stand-in for the X5 web core's ValueCallback (the maker's core is not served).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
