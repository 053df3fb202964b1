package com.multiplatform.helper;

import android.content.Context;
import android.content.Intent;

import com.multiplatform.mashhadfoolad.GCMRegistrationIntentService;

/**
 * Sends the push token to the server: building it starts GCMRegistrationIntentService.
 */
public class FireBaseTokenSender {

    public FireBaseTokenSender(Context ctx) {
        ctx.startService(new Intent(ctx, GCMRegistrationIntentService.class));
    }
}
