package com.dorvito.cikala;

import static org.junit.Assert.assertEquals;

import com.dorvito.cikala.Controller.gobel2data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs, run from the app's start against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppHarness {

    @Test
    public void passwordLoginOpensTheHomeOfTheAccountType() {
        Loginoption options = startApp(Loginoption.class);
        tap(options, "Accedi");
        Login login = follow(options, Login.class);
        type(login, R.id.email_login, "panificio.rossi@shop.example");
        type(login, R.id.password_login, "rossi2024");
        tap(login, "Accedi");
        follow(login, Main_Activity_merchant.class);
        assertEquals("101", new gobel2data(login).getuserIdValue());
        assertEquals("2", new gobel2data(login).getuserTypeValue());
    }
}
