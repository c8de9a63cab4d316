/*
 * Startup screen that picks the first activity to open. onCreate sets up the Facebook SDK and
 * clears the stored notification count and the launcher badge. Each onResume schedules a repeating
 * broadcast to MyBroadcastReceiver and starts a background thread that sleeps in 500 ms steps
 * until the progress counter reaches 5, then posts the routing step to the main thread. Routing
 * reads the stored autologin flag and user type.
 */
package com.dorvito.cikala;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.facebook.FacebookSdk;
import com.dorvito.cikala.Controller.BadgeUtils;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.Receiver.MyBroadcastReceiver;

public class Splashscreen extends Activity {

    /**
     * Created with the activity on the main thread, so Runnables posted to it run on the UI
     * thread.
     */
    Handler handler=new Handler();
    int progressStatus=0;
    int progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_splashscreen);

        // The stored unread count and the launcher badge are both set to 0 so they start in
        // agreement.
        new gobel2data(Splashscreen.this).setNo_noti(0);
        BadgeUtils.setBadge(getApplicationContext(), 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        startAlert();
        progress=0;
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run() {
                // Five steps of 500 ms give about 2.5 s; progressStatus is not reset on a later
                // onResume, so the loop is skipped and routing is posted at once.
                while(progressStatus<5)
                {
                    progressStatus=doSomeWork();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                      // Left or recreated during the wait: that screen opens nothing.
                      if (isFinishing() || isDestroyed()) return;
                      // With autologin "1", user type "1" or "2" picks the home activity; this
                      // screen is finished, and any other type starts nothing.
                      if(new gobel2data(Splashscreen.this).getAutologinValue().equals("1"))
                      {
                          if(new gobel2data(Splashscreen.this).getuserTypeValue().equals("1"))
                          {
                              Intent intent=new Intent(Splashscreen.this, MainActivity_user.class);
                              startActivity(intent);
                              finish();
                          }
                          if(new gobel2data(Splashscreen.this).getuserTypeValue().equals("2"))
                          {
                              Intent intent=new Intent(Splashscreen.this, Main_Activity_merchant.class);
                              startActivity(intent);
                              finish();
                          }
                      }
                      else
                        {
                            // Any autologin value other than "1" sends the user to Loginoption.
                            Intent intent=new Intent(Splashscreen.this, Loginoption.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }

            private  int doSomeWork()
            {
                try
                {
                    Thread.sleep(500);
                }catch (InterruptedException e)
                {
                    // An interrupted sleep is only logged, and the step still counts toward the
                    // five.
                    e.printStackTrace();
                }
                // Pre-increment returns 1 to 5 across the five calls, ending the loop when 5 is
                // returned.
                return ++progress;
            }
        });
        thread.start();
    }

    public void startAlert() {
        Intent intent = new Intent(this, MyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                234324243, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Fires first right away and then every 60 000 ms; ELAPSED_REALTIME does not wake a
        // sleeping device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                1000*60, pendingIntent);
    }
}
