/*
 * Receives push messages for a logged-in user, splits each one into text and type, shows a
 * notification that opens the news list, and broadcasts the text and type within the app.
 * onMessageReceived loads the "init" preferences into sp and spe before parsing. pares_json and
 * generateNotification then read and write those fields, so they depend on a message having
 * arrived first. A running count of shown notifications is kept in those preferences.
 */
package com.multiplatform.mashhadfoolad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.regex.Pattern;

public class GCMListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    SharedPreferences.Editor spe;
    SharedPreferences sp;

    String notification_image="";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        // A payload with no "message" key ends here, before the preferences are loaded.
        if (message == null) return;

        sp = GCMListenerService.this.getSharedPreferences("init", Context.MODE_PRIVATE);
        spe = sp.edit();
        pares_json(message);
    }

    public  boolean pares_json(String message)
    {
        if(message==null)  return false;
        if(message!=null && !message.trim().equals(""))
        {
            try
            {
                // Messages are dropped while the stored login flag is false or absent.
                if(sp.getBoolean("login",false)==false)
                    return false;
                // The payload has the form "text***type", so "Hello***2" gives the text "Hello"
                // and the type "2". Without the separator, index 1 is out of range and the catch
                // returns false.
                String msg_val=message.split(Pattern.quote("***"))[0];
                String msg_type=message.split(Pattern.quote("***"))[1];

                if(msg_type.equals("1"))
                {
                    // Type 1 also stores its text under "notification_msg", while type 2 only
                    // notifies.
                    spe.putString("notification_msg",msg_val).commit();
                    Intent intent=new Intent(GCMListenerService.this,NewsListActivity.class);
                    generateNotification(GCMListenerService.this,msg_val,msg_type,intent);
                }
                else if(msg_type.equals("2"))
                {
                    Intent intent=new Intent(GCMListenerService.this,NewsListActivity.class);
                    generateNotification(GCMListenerService.this,msg_val,msg_type,intent);
                }
                // Any other type reaches this line and returns true without a notification.
                return true;
            }catch (Exception ex)
            {
                return false;
            }
        }
        else
            return false;
    }
    private void generateNotification(Context context,String message,String type,Intent intent) {

        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String fullMessage=context.getString(R.string.app_name);
        // Counts the notifications shown, starting from 0 when the value is unset.
        int show_notification=sp.getInt("show_notification",0);
        show_notification=show_notification+1;
        spe.putInt("show_notification",show_notification).commit();
        intent.putExtra("show_notification",1);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context);

        mBuilder.setAutoCancel(false);
        mBuilder.setContentTitle(fullMessage);
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setOngoing(false);

        Notification notif = mBuilder.build();
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        // The pattern is off for 0 ms, vibrate 100, pause 200, then vibrate 300.
        long[] pattern = {0,100,200,300};
        notif.vibrate = pattern;
        notif.defaults |= Notification.DEFAULT_LIGHTS;
        notif.defaults |= Notification.DEFAULT_SOUND;

        // The fixed id 3 makes each new notification replace the previous one.
        notificationManager.notify(3, notif);
        updateMyActivityMessage(context, type,message);

    }
    static void updateMyActivityMessage(Context context, String type,String msg) {

        // Sent as an implicit broadcast with the action "notification_message", carrying the text
        // and type under "msg" and "type".
        Intent intent = new Intent("notification_message");

        intent.putExtra("msg", msg);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);

    }
}
