// Stand-in for the consent SDK, not the real SDK: no form is ever required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnFormDoneListener {
        void onFormDone(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnFormDoneListener listener) {
        listener.onFormDone(null);
    }
}
