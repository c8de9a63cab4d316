/*
 * Turns incoming push data messages into system notifications. onMessageReceived parses the data
 * map, bumps a counter kept in gobel2data and shows it as the launcher badge, then hands the JSON
 * to handleDataMessage, which reads title, message and an id from a nested "data" object. The
 * stored gobel_noti value decides whether sendNotification, with the default notification sound,
 * or sendSilentNotification posts it; both open Notification_Activity with the id as the
 * "offer_id" extra.
 */
package com.dorvito.cikala.Notification_data;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvito.cikala.Controller.BadgeUtils;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.Controller.gobel_noti;
import com.dorvito.cikala.Notification_Activity;
import com.dorvito.cikala.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Myfirebase1", remoteMessage.getFrom());
        // Only messages with a data payload are counted and shown; a notification payload is
        // merely logged below.
        if (remoteMessage.getData().size() > 0) {
            Log.d("message_data", "" + remoteMessage.getData());
            try {
                // Parsing happens first: if the string form of the data map is not valid JSON, the
                // exception skips the counter, the badge and the notification together.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                // Read and write go through two instances that share the PREFS file; e.g. a stored
                // 4 becomes 5 and the badge shows 5.
                int count=new gobel2data(this).getNo_noti();
                count=count+1;
                new gobel2data(this).setNo_noti(count);
                Log.d("notification",""+count);
                BadgeUtils.setBadge(getApplicationContext(),count);
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e("Exception:", "" + e.getMessage());
            }
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("message_body", "" + remoteMessage.getNotification().getBody());
        }
    }

    private void handleDataMessage(JSONObject json) {
        Log.e("push json:", "" + json.toString());
        try {
            JSONObject data = json.getJSONObject("data");
            Log.d("jsonobject", data.toString());
            String title = data.getString("title");
            String message = data.getString("message");
            // The value passed on as offer_id is read from the "is_background" field.
            String offer_id = data.getString("is_background");
            Log.e("push json:", "title: " + title);
            Log.e("push json:", "message: " + message);
            Log.e("push json:", "offer_id: " + offer_id);
            // Only the exact string "1" plays a sound; an unset value (read as "noti") or anything
            // else goes silent.
            if (new gobel_noti(this).getNoti().equals("1")) {
                sendNotification(title, message, offer_id);
            }
            else
            {
                sendSilentNotification(title, message, offer_id);
            }
        } catch (JSONException e) {
            Log.e("Json Exception:", "" + e.getMessage());
        } catch (Exception e) {
            Log.e("Exception:", "" + e.getMessage());
        }
    }

    private void sendNotification(String title, String messageBody, String offer_id) {
        Random random = new Random();
        // nextInt(8999) yields 0 to 8998, so the id runs from 1000 to 9998. It is both the request
        // code and the notification id, so separate pushes get their own PendingIntent and
        // notification unless two draws repeat. In that case FLAG_UPDATE_CURRENT updates that
        // PendingIntent's extra.
        int m = random.nextInt(8999) + 1000;
        Intent in = new Intent(this, Notification_Activity.class);
        in.putExtra("offer_id", offer_id);
        Log.d("dataf", String.valueOf(offer_id));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, m, in, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(m, notifiBuilder.build());

    }

    private void sendSilentNotification(String title, String messageBody, String offer_id) {
        // Same as sendNotification except that no sound is set on the builder.
        Random random = new Random();
        int m = random.nextInt(8999) + 1000;
        Intent in = new Intent(this, Notification_Activity.class);
        in.putExtra("offer_id", offer_id);
        Log.d("dataf", offer_id);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, m, in, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(m, notifiBuilder.build());

    }


}
