/*
 * Robolectric tests of the start screen, Splashscreen: each writes values through gobel2data,
 * launches the screen and checks which screen it leads to. With no saved login, it must reset the
 * stored notification count to 0, schedule a 60 000 ms repeating alarm aimed at
 * MyBroadcastReceiver, and lead to Loginoption. With autologin "1", user type "2" must lead to the
 * merchant home and user type "1" to the user home.
 */
package com.dorvito.cikala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.Receiver.MyBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 1: the start screen routes by the saved login and sets the 60 s alarm. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    @Test
    public void nobodyLoggedInOpensLoginOptions() {
        // The count is written before launch, so the 0 checked below must come from the start
        // screen's own reset.
        new gobel2data(RuntimeEnvironment.getApplication()).setNo_noti(4);
        Splashscreen splash = launch(Splashscreen.class, launcher());
        assertEquals(0, new gobel2data(splash).getNo_noti());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) splash.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(MyBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        follow(splash, Loginoption.class);
    }

    @Test
    public void savedLoginOpensTheHomeOfItsType() {
        gobel2data saved = new gobel2data(RuntimeEnvironment.getApplication());
        saved.setAutologinValue("1");
        saved.setUserTypeValue("2");
        Splashscreen splash = launch(Splashscreen.class, launcher());
        follow(splash, Main_Activity_merchant.class);
        // the start screen is done: Back from the home leaves the app
        assertTrue(splash.isFinishing());
        // Autologin stays "1" and only the type changes, so this second launch checks that type
        // "1" alone switches the target home.
        saved.setUserTypeValue("1");
        follow(launch(Splashscreen.class, launcher()), MainActivity_user.class);
    }
}
