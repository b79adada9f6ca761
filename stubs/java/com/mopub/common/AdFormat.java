// Stand-in for the MoPub SDK 4.x class com.mopub.common.AdFormat (that SDK is not served): only NATIVE is used.
package com.mopub.common;

public enum AdFormat {
    NATIVE
}
