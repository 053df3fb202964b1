/*
 * Fetches this device's messaging token for the configured sender and posts it, with the stored
 * user id, to the server so that pushes can reach that user. onHandleIntent loads the "init"
 * preferences into sp before calling sendRegistrationToServer, which reads the user id from them.
 * Any failure on this path is swallowed.
 */
package com.multiplatform.mashhadfoolad;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GCMRegistrationIntentService extends IntentService {


    SharedPreferences.Editor spe;
    SharedPreferences sp;
    private static final String TAG = "RegIntentService";

    private static final String[] TOPICS = {"global"};

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
try{
    sp = this.getSharedPreferences("init", Context.MODE_PRIVATE);
    spe = sp.edit();
    // getToken blocks on the network, which is allowed here because IntentService runs this method
    // on a worker thread.
    String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id), "GCM");
    sendRegistrationToServer(token, getString(R.string.gcm_server));
}catch (Exception ex){}


        return;
    }

    /**
     * Sends the user's GCM registration token to the server.
     *
     * @param token The new token.
     * @param server_url Base URL of the server.
     * @return The server's response, or null on failure.
     */
    public String sendRegistrationToServer(String token,String server_url) {

        // A missing user_id is sent as "0".
        FormBody formBody = new FormBody.Builder()
                .add("num", "11")
                .add("Gcm",token)
                .add("USER_ID",sp.getString("user_id","0"))
                .build();

        String resp=null;
        try {
            Request request = new Request.Builder()
                    .url(server_url+"UpdateUserGcm")
                    .post(formBody)
                    .build();

            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();

            resp = response.body().string();
            if(resp!=null)
            {

            }
            else
            {
                return null;
            }
        }catch (Exception ex){
            // Network errors and a missing body both yield null.
            return null;

        }
        return resp;
    }


}
