package com.multiplatform.mashhadfoolad;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceID extends InstanceIDListenerService
{
    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Start the registration service.
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        // Token refresh hands off to the registration service, whose work runs on an IntentService
        // worker thread.
        startService(intent);
    }
}
