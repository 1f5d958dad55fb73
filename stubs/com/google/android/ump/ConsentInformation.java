// Stand-in for the consent SDK, not the real SDK: the update succeeds later, on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface OnSuccessListener {
        void onSuccess();
    }

    public interface OnFailureListener {
        void onFailure(FormError formError);
    }

    /** Kept for the whole app: once updated, ads may be requested. */
    static boolean consentUpdated;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnSuccessListener success, OnFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            consentUpdated = true;
            success.onSuccess();
        });
    }

    public boolean canRequestAds() {
        return consentUpdated;
    }
}
