// Stand-in for the Facebook SDK's FacebookSdk (sign-in service not rebuilt): initialisation does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
