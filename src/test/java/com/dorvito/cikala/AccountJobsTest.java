/*
 * Drives the app's account screens end to end under Robolectric: each case starts from the
 * launcher screen, taps and types through real activities and fragments, and checks toasts, field
 * errors, dialogs and the state recorded by the API replacement. The inherited harness starts a
 * server before each case and routes the app's HTTPS through it. follow waits until an activity
 * starts another one, then launches that one, so a tap must come before its follow. Several cases
 * call post to seed or check server data that no screen shows. Social sign-in accounts are
 * supplied as stub.* system properties and cleared after each case.
 */
package com.dorvito.cikala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.Option_fregment.Blacklist_Fragment;
import com.dorvito.cikala.Option_fregment.Category_Fragment_new;
import com.dorvito.cikala.Option_fregment.I_miei_datiFragment;
import com.dorvito.cikala.Option_fregment.Impostazioni_Fragment;
import com.dorvito.cikala.Option_fregment.Modifica_password;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** Account jobs, run from the app's start against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppHarness {

    /**
     * Exact dialog message, leading spaces included, that alert() is compared with when requests
     * fail.
     */
    static final String OFFLINE = "  Non è possibile collegarsi a Internet ... Controlla la connessione!";

    /**
     * Fails on the first captured log line containing the secret and uses that line as the failure
     * message, so the leak shows in the report.
     */
    static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(secret));
    }

    /**
     * System properties are shared by the whole JVM, so a fake social account left set would sign
     * later cases into the wrong account.
     */
    @After
    public void clearSignInAccounts() {
        for (String k : new String[]{"facebook.id", "facebook.email", "facebook.first_name",
                "google.id", "google.email", "google.name", "google.photo"}) System.clearProperty("stub." + k);
    }

    @Test
    public void customerLoginOpensTheUserHomeAndAWrongPasswordIsRefused() {
        // The first attempt uses an unknown address with mixed case and digits and must be
        // refused.
        Login login = loginScreen();
        // an address with a subdomain, digits and capitals is sent (and is nobody's)
        type(login, R.id.email_login, "Giulia.Bianchi@Posta2.Mail.example");
        type(login, R.id.password_login, "giulia2024");
        tap(login, "Accedi");
        toast("Email-id o password incorretti");
        // Without this reset the next toast wait would pass at once on the same text left by the
        // first failure.
        ShadowToast.reset();
        type(login, R.id.email_login, GIULIA);
        type(login, R.id.password_login, "giulia2025");
        tap(login, "Accedi");
        toast("Email-id o password incorretti");
        // After the two refused attempts the stored autologin value must read "2", before any
        // successful login.
        assertEquals("2", new gobel2data(login).getAutologinValue());
        logIn(login, GIULIA, "giulia2024", MainActivity_user.class);
        assertEquals("Login Effettuato", ShadowToast.getTextOfLatestToast());
        // The seeded customer's id is 201; later cases look up the server's records under that id.
        assertEquals("201", new gobel2data(login).getuserIdValue());
        // The typed password must not appear in any log line once login has gone through.
        assertNotLogged("giulia2024");
    }

    @Test
    public void alarmPostsTheWifiScanOfTheLoggedInUser() throws Exception {
        giulia();
        // Right after login, the server holds an empty scan for user 201, because no access points
        // have been set yet.
        waitFor(() -> "".equals(ApiServer.lastScan("201")));
        scan("aa:bb:cc:00:01:01", "aa:bb:cc:00:03:02");
        fireAlarm();
        // Both BSSIDs are expected in the order they were scanned, joined by a comma with no
        // spaces.
        String first = "aa:bb:cc:00:01:01,aa:bb:cc:00:03:02";
        waitFor(() -> first.equals(ApiServer.lastScan("201")));
        // the next alarm posts the scan of its own moment, not glued to the last one
        scan("aa:bb:cc:00:02:01");
        fireAlarm();
        // Waits for any change first; the exact check below then shows the new scan replaced the
        // old list instead of being appended to it.
        waitFor(() -> !first.equals(ApiServer.lastScan("201")));
        assertEquals("aa:bb:cc:00:02:01", ApiServer.lastScan("201"));
    }

    @Test
    public void signUpWithTheMailedCode() {
        // Gives the device a fixed Android ID before the app starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00c4a9b2d7e3");
        Loginoption options = startApp(Loginoption.class);
        tap(options, "Registrati");
        Registration form = follow(options, Registration.class);
        type(form, R.id.username_ET, "Marta Neri");
        type(form, R.id.email_ET, "marta.neri@posta2.mail.example");
        type(form, R.id.password_ET, "marta2024");
        tap(form, "Registrati");
        OTP_Activity otp = follow(form, OTP_Activity.class);
        // A made-up code must be refused before the real one is tried.
        type(otp, R.id.code_otp, "000000");
        tap(otp, "Verifica");
        toast("OTP Errato!");
        // Uses the code the server mailed to the new address, so the test never needs to know how
        // codes are made.
        type(otp, R.id.code_otp, ApiServer.lastMail("marta.neri@posta2.mail.example"));
        tap(otp, "Verifica");
        Login login = follow(follow(otp, welcome_screen.class), Login.class);
        logIn(login, "marta.neri@posta2.mail.example", "marta2024", MainActivity_user.class);
        assertEquals("Marta Neri", new gobel2data(login).getNameValue());
        // a welcome screen left with Back opens nothing; one recreated during its wait opens Login once
        launch(welcome_screen.class, new Intent()).onBackPressed();
        Robolectric.buildActivity(welcome_screen.class).setup().recreate();
        // Runs the looper for 3.5 s of real time so that the delayed work of both welcome screens
        // gets a chance to run.
        long end = System.currentTimeMillis() + 3500;
        waitFor(() -> System.currentTimeMillis() > end);
        int logins = 0;
        // Drains every queued activity start and counts only the Login ones; exactly one means the
        // recreated screen did not open Login twice.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(Login.class.getName())) logins++;
        }
        assertEquals(1, logins);
    }

    @Test
    public void emptyOrShortFieldsShowFieldErrorsAndSendNothing() {
        Loginoption options = startApp(Loginoption.class);
        tap(options, "Registrati");
        Registration form = follow(options, Registration.class);
        // The password "marta24" is 7 characters long, one short of the 8 required, so it gets the
        // length error.
        type(form, R.id.password_ET, "marta24");
        tap(form, "Registrati");
        assertEquals("Inserisci il tuo nome", error(form, R.id.username_ET));
        assertEquals("Si prega di inserire un indirizzo email valido", error(form, R.id.email_ET));
        assertEquals("Si prega di inserire almeno 8 caratteri", error(form, R.id.password_ET));
        // Back returns to the option screen, and the login form is then checked with an empty
        // email and afterwards an empty password.
        tap(form, "Indietro");
        Login login = loginScreen(follow(form, Loginoption.class));
        tap(login, "Accedi");
        assertEquals("Si prega di inserire l'indirizzo e-mail", error(login, R.id.email_login));
        type(login, R.id.email_login, GIULIA);
        tap(login, "Accedi");
        assertEquals("Si prega di inserire la password", error(login, R.id.password_login));
        // No dialog may have appeared, which shows that none of the invalid submits reached the
        // server.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void facebookLoginMakesACustomerAndFindsItAgainOnTheSecondLogin() {
        System.setProperty("stub.facebook.id", "fb-5550101");
        System.setProperty("stub.facebook.email", "luca.verdi@mail.example");
        System.setProperty("stub.facebook.first_name", "Luca");
        Loginoption options = startApp(Loginoption.class);
        socialSignIn(options, "Accedi con Facebook");
        follow(options, MainActivity_user.class);
        // A non-empty id shows the first Facebook sign-in created a customer account.
        String id = new gobel2data(options).getuserIdValue();
        assertNotEquals("", id);
        assertEquals("Luca", new gobel2data(options).getNameValue());
        socialSignIn(options, "Accedi con Facebook");
        MainActivity_user home = follow(options, MainActivity_user.class);
        // The second sign-in with the same stub must find that account again instead of making a
        // new one.
        assertEquals(id, new gobel2data(options).getuserIdValue());
        View profile = open(home, null);
        // Social accounts see the social-account row in their profile, not the change-password
        // row.
        assertEquals(View.GONE, profile.findViewById(R.id.change_password).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.change_social).getVisibility());
        // an account that shares no e-mail signs in too, as another customer
        System.clearProperty("stub.facebook.email");
        System.setProperty("stub.facebook.id", "fb-5550102");
        socialSignIn(options, "Accedi con Facebook");
        follow(options, MainActivity_user.class);
        assertNotEquals(id, new gobel2data(options).getuserIdValue());
    }

    @Test
    public void googleLoginMakesACustomerWithTheGooglePhoto() {
        String photo = "https://shop-api.example/img/circle.png";
        System.setProperty("stub.google.id", "g-777");
        System.setProperty("stub.google.email", "sara.blu@mail.example");
        System.setProperty("stub.google.name", "Sara Blu");
        System.setProperty("stub.google.photo", photo);
        Loginoption options = startApp(Loginoption.class);
        socialSignIn(options, "Accedi con Google");
        MainActivity_user home = follow(options, MainActivity_user.class);
        // A Google sign-in must store user type "1" and keep the photo URL it was given as the
        // profile picture.
        assertEquals("1", new gobel2data(options).getuserTypeValue());
        assertEquals(photo, new gobel2data(options).getProfile_pic());
        View profile = open(home, null);
        assertEquals("Sara Blu", text(profile, R.id.name_TV));
        ImageView picture = profile.findViewById(R.id.profile_image);
        // Each poll also advances the looper by 250 ms, so that work posted by the image loader
        // with a delay can run; the picture counts as loaded once it is a bitmap.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void guestSeesTheOffersAndIsAskedToLogInElsewhere() {
        // One access point is scanned before start, and the guest's home must then show exactly
        // one tab, Alimentari.
        scan("aa:bb:cc:00:01:01");
        Login login = loginScreen();
        tap(login, "Continua senza accedere");
        MainActivity_user home = follow(login, MainActivity_user.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 1);
        assertEquals("Alimentari", String.valueOf(tabs.getTabAt(0).getText()));
        for (String tab : new String[]{"Profilo", "Negozi", "Prenotazioni"}) {
            // Resets the dialog record before each tab, so each "Please Login" check can only be
            // satisfied by that tab's own tap.
            ShadowAlertDialog.reset();
            tap(home, tab);
            assertEquals("Please Login", alert());
        }
        // After all three refused tabs the guest must still be on the offers fragment.
        assertTrue(current(home) instanceof CIK_new_Fragment);
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        Login login = loginScreen();
        tap(login, "Password dimenticata?");
        Forget_one_Activity one = follow(login, Forget_one_Activity.class);
        type(one, R.id.email_otp, "nessuno@mail.example");
        tap(one, "Invia codice");
        // An unknown address brings a dialog and does not open the second step.
        waitFor(() -> "Utente non trovato!".equals(alert()));
        type(one, R.id.email_otp, GIULIA);
        tap(one, "Invia codice");
        Forget_two_Activity two = follow(one, Forget_two_Activity.class);
        // The new password and its confirmation match, so the refusal that follows can only come
        // from the wrong code.
        type(two, R.id.email_otp, "000000");
        type(two, R.id.new_password_login, "nuova2025");
        type(two, R.id.con_password_login, "nuova2025");
        tap(two, "Cambia password");
        toast("OTP Errato!");
        // The code mailed to the seeded customer is read from the server, typed in, and must not
        // appear in any log afterwards.
        String code = ApiServer.lastMail(GIULIA);
        type(two, R.id.email_otp, code);
        tap(two, "Cambia password");
        logIn(follow(two, Login.class), GIULIA, "nuova2025", MainActivity_user.class);
        assertNotLogged("nuova2025");
        assertNotLogged(code);
    }

    @Test
    public void profileShowsTheNameAndLogoutEndsTheSession() throws Exception {
        MainActivity_user home = giulia();
        View profile = open(home, null);
        assertEquals("Giulia Bianchi", text(profile, R.id.name_TV));
        // Waits until the login has posted any scan, then keeps it to compare with the value after
        // logout.
        waitFor(() -> ApiServer.lastScan("201") != null);
        String seen = ApiServer.lastScan("201");
        tap(home, "Esci");
        follow(home, Loginoption.class);
        // Logging out must open the option screen and finish the home activity.
        assertTrue(home.isFinishing());
        scan("aa:bb:cc:00:02:01");
        // Fires the alarm held by the splash screen of the login start; startApp below replaces
        // that static splash.
        fireAlarm();
        startApp(Loginoption.class);
        // The scan stored for user 201 must not change after logout, which shows the alarm posted
        // nothing for that user.
        assertEquals(seen, ApiServer.lastScan("201"));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        MainActivity_user home = giulia();
        View form = open(home, "Cambia password");
        assertTrue(current(home) instanceof Modifica_password);
        type(form, R.id.old_pass, "sbagliata1");
        type(form, R.id.new_pass, "nuova2025");
        type(form, R.id.con_pass, "nuova2025");
        // Salva is looked up across the whole activity window because the form sits in a fragment
        // inside it.
        tap(home, "Salva");
        toast("Non corretto vecchia password!");
        type(form, R.id.old_pass, "giulia2024");
        // The old password is now correct but "corta" has only 5 characters, so the form stops at
        // the length check.
        type(form, R.id.new_pass, "corta");
        tap(home, "Salva");
        assertEquals("Si prega di inserire almeno 8 caratteri", String.valueOf(((EditText) form.findViewById(R.id.new_pass)).getError()));
        type(form, R.id.new_pass, "nuova2025");
        tap(home, "Salva");
        toast("Password modificata!");
        // Logging in directly on the server proves the change took effect: the old password gives
        // result 0 and the new one gives 1.
        assertEquals(0, post("action", "login", "email", GIULIA, "password", "giulia2024").getInt("result"));
        assertEquals(1, post("action", "login", "email", GIULIA, "password", "nuova2025").getInt("result"));
    }

    @Test
    public void settingsAreSavedThenUpdatedAndShownAgain() {
        MainActivity_user home = giulia();
        View form = open(home, "Impostazioni");
        assertTrue(current(home) instanceof Impostazioni_Fragment);
        type(form, R.id.area, "5");
        type(form, R.id.notification, "10");
        // One click on the notification box; when the screen is reopened it must show unchecked.
        form.findViewById(R.id.check_noti).performClick();
        tap(home, "Salva");
        toast("Impostazione salvata con successo!");
        tap(home, "Indietro");
        View again = open(home, "Impostazioni");
        // The stored values load asynchronously, so the test waits until the area field shows 5
        // before reading the rest.
        waitFor(() -> "5".equals(text(again, R.id.area)));
        assertEquals("10", text(again, R.id.notification));
        assertEquals(false, ((CheckBox) again.findViewById(R.id.check_noti)).isChecked());
        type(again, R.id.area, "7");
        tap(home, "Salva");
        // The second save uses the update message, unlike the first save's message.
        toast("Impostazioni aggiornata con successo!");
        tap(home, "Indietro");
        View third = open(home, "Impostazioni");
        waitFor(() -> "7".equals(text(third, R.id.area)));
    }

    @Test
    public void myDataShowsTheSavedAccount() {
        MainActivity_user home = giulia();
        View data = open(home, "I miei dati");
        assertTrue(current(home) instanceof I_miei_datiFragment);
        // The fields must show the seeded account's name, e-mail, mobile number, birth date and
        // gender.
        assertEquals("Giulia Bianchi", text(data, R.id.name_TV));
        assertEquals(GIULIA, text(data, R.id.email_TV));
        assertEquals("3470002201", text(data, R.id.mobile_TV));
        assertEquals("1990-05-14", text(data, R.id.dob_TV));
        assertEquals("F", text(data, R.id.gender_TV));
    }

    @Test
    public void categoryChoicesAreSavedAndShownAgain() throws Exception {
        MainActivity_user home = giulia();
        List<View> rows = categoryRows(home);
        // Selects the first and the third of the four laid-out rows.
        rows.get(0).findViewById(R.id.check).performClick();
        rows.get(2).findViewById(R.id.check).performClick();
        tap(home, "Salva");
        toast("Categorie Selezionate!");
        tap(home, "Indietro");
        rows = categoryRows(home);
        assertTrue(current(home) instanceof Category_Fragment_new);
        for (int i = 0; i < 4; i++) {
            // Rows 0 and 2 must show the selected icon and rows 1 and 3 the unselected one.
            int icon = i == 0 || i == 2 ? R.drawable.circle_icon : R.drawable.circle_i;
            assertEquals(icon, shadowOf(((ImageView) rows.get(i).findViewById(R.id.check)).getDrawable()).getCreatedFromResId());
        }
        // Clears row 2 and selects row 3, which leaves rows 0 and 3 selected; the server lists
        // them as categories 1 and 4.
        rows.get(2).findViewById(R.id.check).performClick();
        rows.get(3).findViewById(R.id.check).performClick();
        tap(home, "Salva");
        toast("Categorie Aggiornate!");
        assertEquals("1,4", post("action", "category_view", "user_id", "201").getString("category-list"));
    }

    @Test
    public void blacklistShowsTheShopAndATapRemovesIt() throws Exception {
        MainActivity_user home = giulia();
        // Blacklists shop 101 directly on the server, because no screen in this flow adds one.
        assertEquals(1, post("action", "add_shop_blacklist", "user_id", "201", "merchant_id", "101").getInt("result"));
        View list = open(home, "Black List");
        assertTrue(current(home) instanceof Blacklist_Fragment);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Rows come from a server reply, so the test waits until exactly one row is laid out.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Panificio Rossi", text(rows.getChildAt(0), R.id.textView_name));
        tap(rows.getChildAt(0), "Sblocca");
        toast("Rimosso");
        // The tap must empty the adapter right away, and reopening the list then brings the
        // empty-list dialog.
        assertEquals(0, rows.getAdapter().getItemCount());
        tap(home, "Indietro");
        open(home, "Black List");
        waitFor(() -> "La Black List è vuota".equals(alert()));
    }

    // an empty blacklist's reply after leaving the screen does not crash
    @Test
    public void emptyBlacklistReplyAfterLeavingDoesNotCrash() {
        MainActivity_user home = giulia();
        tap(home, "Profilo");
        // press shows the Black List screen without running the looper, so the list request is
        // still waiting for its reply.
        press(home, "Black List");
        // Leaves the screen before the reply arrives; settle then delivers it, and the case passes
        // if no exception is thrown.
        home.onBackPressed();
        settle();
    }

    // the password reply after leaving the screen does not crash, and the password is changed
    @Test
    public void passwordReplyAfterLeavingDoesNotCrash() throws Exception {
        MainActivity_user home = giulia();
        View form = open(home, "Cambia password");
        type(form, R.id.old_pass, "giulia2024");
        type(form, R.id.new_pass, "nuova2025");
        type(form, R.id.con_pass, "nuova2025");
        // The form's save control has the id logout; pressing Back straight after sends the reply
        // to a screen that has already gone.
        form.findViewById(R.id.logout).performClick();
        home.onBackPressed();
        settle();
        // The server must accept the new password even though the screen left before the reply
        // came.
        assertEquals(1, post("action", "login", "email", GIULIA, "password", "nuova2025").getInt("result"));
    }

    // the settings reply after leaving the screen does not crash, and the settings are saved
    @Test
    public void settingsReplyAfterLeavingDoesNotCrash() throws Exception {
        MainActivity_user home = giulia();
        View form = open(home, "Impostazioni");
        // Lets the initial settings load finish before any field is typed.
        settle();
        type(form, R.id.area, "5");
        type(form, R.id.notification, "10");
        form.findViewById(R.id.imp_save).performClick();
        home.onBackPressed();
        settle();
        // The saved distance must reach the server as km "5" even though the screen left before
        // the reply came.
        assertEquals("5", post("action", "view_personal_setting", "userid", "201").getJSONObject("record").getString("km"));
    }

    // a save after the categories failed to load does not crash
    @Test
    public void saveAfterAFailedCategoryLoadDoesNotCrash() throws Exception {
        MainActivity_user home = giulia();
        tap(home, "Profilo");
        // Fails every request before Categorie is opened, so the category load never gets an
        // answer.
        networkDown();
        tap(home, "Categorie");
        waitFor(() -> OFFLINE.equals(alert()));
        tap(home, "Salva");
        // Salva on the unloaded list must neither crash nor leave the category fragment.
        assertTrue(current(home) instanceof Category_Fragment_new);
    }

    // --- helpers

    /** Opens the Profile tab and, when given, the Profile row with that label; returns the shown fragment's view. */
    static View open(MainActivity_user home, String row) {
        // Each call taps Profilo first, so it works from any tab; a null row stops at the profile
        // fragment itself.
        tap(home, "Profilo");
        if (row != null) tap(home, row);
        // Returns the view of the fragment currently in content_frame, whatever opened it.
        return current(home).getView();
    }

    static List<View> categoryRows(MainActivity_user home) {
        RecyclerView list = open(home, "Categorie").findViewById(R.id.cat_list);
        // Waits for all six categories to be in the adapter and at least four rows to be laid out;
        // rows beyond the fourth may not exist as children.
        waitFor(() -> list.getChildCount() >= 4 && list.getAdapter().getItemCount() == 6);
        List<View> rows = new ArrayList<>();
        // Returns child views by index, which match adapter positions only while the list is not
        // scrolled.
        for (int i = 0; i < 4; i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static void socialSignIn(Loginoption options, String label) {
        tap(options, label);
        // The sign-in tap starts an activity for result; that request is captured so its result
        // can be returned.
        ShadowActivity.IntentForResult request = shadowOf(options).getNextStartedActivityForResult();
        // Removes the same start from the plain started-activity queue, so the next follow sees
        // only the screen opened after sign-in.
        shadowOf(options).getNextStartedActivity();
        // Returns RESULT_OK with the request's own intent as the result data.
        shadowOf(options).receiveResult(request.intent, Activity.RESULT_OK, request.intent);
    }

    void fireAlarm() throws Exception {
        // Uses the alarm manager of the splash from the latest startApp and sends the operation of
        // the next scheduled alarm.
        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        // Runs the main looper once so the work started by the alarm gets going.
        waitFor(() -> true);
    }

    static String error(Activity activity, int id) {
        // String.valueOf turns a field without an error into the text "null" instead of a null
        // reference.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown since the last reset, otherwise the
        // latest dialog's message.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    // a blacklist row tapped twice quickly is removed once
    @Test
    public void blacklistRowTappedTwiceRemovesItOnce() throws Exception {
        MainActivity_user home = giulia();
        assertEquals(1, post("action", "add_shop_blacklist", "user_id", "201", "merchant_id", "101").getInt("result"));
        RecyclerView rows = AccountJobsTest.open(home, "Black List").findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        // Two clicks on the same row with no looper run between them, just as a fast double tap
        // would send.
        View row = rows.getChildAt(0).findViewById(R.id.show_LL);
        row.performClick();
        row.performClick();
        toast("Rimosso");
        assertEquals(0, rows.getAdapter().getItemCount());
        // The server must hold no blacklist entries afterwards, so the second tap removed nothing
        // more.
        assertEquals("No Records!", post("action", "blacklist_favourite", "user_id", "201", "type", "0").getString("msg"));
    }
}
