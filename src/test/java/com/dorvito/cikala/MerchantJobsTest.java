package com.dorvito.cikala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dorvito.cikala.Option_fregment.Contratto_Fragment;
import com.dorvito.cikala.Option_fregment.Crea_CIK_Fragment;
import com.dorvito.cikala.Option_fregment.I_miei_CIK_Fragment;
import com.dorvito.cikala.Option_fregment.Prenotazioni_ricevute_Fragment;
import com.dorvito.cikala.Option_fregment.User_list_Fragment;
import com.dorvito.cikala.Option_fregment.miei_fav_Fragment;
import com.dorvito.cikala.details.view_details;
import com.dorvito.cikala.tabview_fregment.Bozza_Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Merchant jobs 23–29, run from the app's start through the Gestione menu against the replacement. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest extends AppHarness {

    /**
     * Ten days after today in ISO form, for example 2030-01-11 when today is 2030-01-01, which
     * matches the yyyy-mm-dd pattern the form asks for ("aaaa-mm-gg") and keeps the offer under IN
     * CORSO.
     */
    static final String FUTURE = LocalDate.now().plusDays(10).toString();

    /** Logs in as Panificio Rossi (101) and opens a Gestione option. */
    static Main_Activity_merchant menu(String option) {
        // The login screen must end on Main_Activity_merchant; the credentials belong to merchant
        // 101, whose seeded offers the later assertions name.
        Main_Activity_merchant home = logIn(loginScreen(), "panificio.rossi@shop.example", "rossi2024", Main_Activity_merchant.class);
        open(home, option);
        return home;
    }

    static void open(Main_Activity_merchant home, String option) {
        // The option labels only exist once Gestione is open, so the two taps must come in this
        // order.
        tap(home, "Gestione");
        tap(home, option);
    }

    /** Waits for a list to be filled, then gives the names its rows show. */
    static List<String> rows(Fragment f, int listId) {
        RecyclerView rv = f.getView().findViewById(listId);
        // Ends either when the list has an adapter or when the list is hidden, which is how an
        // empty result shows; in the hidden case the loop below finds no rows and an empty list is
        // returned.
        waitFor(() -> rv.getAdapter() != null || rv.getVisibility() != View.VISIBLE);
        layOut(f.getView());
        List<String> l = new ArrayList<>();
        // getChildCount counts only the rows the RecyclerView has attached after layOut, not the
        // adapter's item count, so only rows that fit the laid-out list are read.
        for (int i = 0; i < rv.getChildCount(); i++) l.add(text(rv.getChildAt(i), R.id.name));
        return l;
    }

    static void fill(Main_Activity_merchant home, String name, String price, String date, String places) {
        type(home, R.id.offer_name, name);
        // The description is made from the name, for example "Descrizione di Cornetti caldi", so
        // every filled form has a non-empty description.
        type(home, R.id.description, "Descrizione di " + name);
        type(home, R.id.price, price);
        type(home, R.id.expiration, date);
        type(home, R.id.places, places);
    }

    static JSONObject offer(String id) throws Exception {
        // Asks the server directly, bypassing the screens, so the test sees what was actually
        // saved for that offer id.
        return post("action", "single_offer_details", "offer_id", id).getJSONObject("offer_details");
    }

    /** The IN CORSO (0) or SCADUTE (1) tab of I miei CIK, selected. */
    static Fragment tab(Main_Activity_merchant home, int i) {
        I_miei_CIK_Fragment cik = (I_miei_CIK_Fragment) current(home);
        // The fragment's view is laid out before select so its tab strip has sizes to select
        // against.
        layOut(cik.getView());
        select(cik, i);
        // Returns what the pager's adapter gives for position i, 0 for IN CORSO or 1 for SCADUTE,
        // so the caller can read that page's list.
        return ((FragmentPagerAdapter) ((ViewPager) cik.getView().findViewById(R.id.viewpager)).getAdapter()).getItem(i);
    }

    @Test
    public void contractShowsTheMerchantsFigures() {
        Main_Activity_merchant home = menu("Contratto");
        View v = current(home).getView();
        // The contract fields are filled by a server reply, so the assertions wait until the name
        // field is non-empty.
        waitFor(() -> text(v, R.id.name_ET).length() > 0);
        assertEquals("Contratto Base", text(v, R.id.name_ET));
        assertEquals("2", text(v, R.id.local_ET));
        assertEquals("100", text(v, R.id.total_ET));
        assertEquals("75", text(v, R.id.rem_ET));
        assertEquals("Alimentari", text(v, R.id.cat_ET));
        assertTrue(current(home) instanceof Contratto_Fragment);
    }

    @Test
    public void createdCikShowsAsDraftOrPublishedAndOnlyThePublishedReachesCustomers() {
        Main_Activity_merchant home = menu("Crea CIK");
        // The first offer is saved as a draft and the second published; the two toasts confirm
        // which path each took.
        fill(home, "Cornetti caldi", "1.20", FUTURE, "15");
        tap(home, "Bozza");
        toast("CIK salvata in bozza!");
        tap(home, "Crea CIK");
        fill(home, "Torta della nonna", "9.50", FUTURE, "4");
        tap(home, "Pubblica");
        toast("CIK pubblicata!");

        open(home, "I miei CIK");
        assertTrue(rows(tab(home, 0), R.id.list0012).contains("Torta della nonna"));

        // The customer's scan is set before logging out so the customer's offer screen looks for
        // offers near that address.
        scan("aa:bb:cc:00:01:01");
        tap(home, "Profilo");
        tap(home, "Esci");
        // Logging out lands on Loginoption, from which loginScreen reaches the login form again
        // for the customer account.
        MainActivity_user user = logIn(loginScreen(follow(home, Loginoption.class)), GIULIA, "giulia2024", MainActivity_user.class);
        CIK_new_Fragment offers = (CIK_new_Fragment) current(user);
        waitFor(() -> ((ViewPager) offers.getView().findViewById(R.id.viewpager)).getAdapter() != null);
        List<String> seen = texts(layOut(offers.getView()));
        assertTrue(seen.toString(), seen.contains("Torta della nonna"));
        assertTrue(seen.contains("Pane integrale 2x1"));
        // The draft saved above must not reach customers, while the published one and an offer
        // already seeded for the same shop do.
        assertFalse(seen.contains("Cornetti caldi"));
    }

    /** Opens the details of a row and checks they show that offer with "Modifica", and no booking. */
    static view_details details(Main_Activity_merchant home, Fragment list, int listId, String name) {
        // Called first only to wait until the list is filled and laid out, so touchRow can find
        // the row.
        rows(list, listId);
        touchRow(list.getView(), name);
        view_details d = (view_details) current(home);
        List<String> seen = texts(layOut(d.getView()));
        // The seen list is the assertion message, so a failure prints every text the details
        // screen showed.
        assertTrue(seen.toString(), seen.contains(name) && seen.contains("Modifica"));
        // Merchants see their own offers with Modifica and never the customer's booking button.
        assertFalse(seen.contains("Prenota"));
        return d;
    }

    @Test
    public void myCiksSplitRunningFromExpiredAndARowOpensItsDetails() {
        Main_Activity_merchant home = menu("I miei CIK");
        // The seeded data gives the merchant exactly one running offer and one expired one, each
        // in its own tab.
        assertEquals(Collections.singletonList("Pane integrale 2x1"), rows(tab(home, 0), R.id.list0012));
        Fragment expired = tab(home, 1);
        assertEquals(Collections.singletonList("Focaccia del giorno"), rows(expired, R.id.list002));
        details(home, expired, R.id.list002, "Focaccia del giorno");
    }

    @Test
    public void draftsListTheMerchantsDraftsAndARowOpensItsDetails() {
        Main_Activity_merchant home = menu("Bozze");
        assertEquals(Collections.singletonList("Colomba artigianale"), rows(current(home), R.id.list0012));
        details(home, current(home), R.id.list0012, "Colomba artigianale");
    }

    @Test
    public void modifyFillsTheFormAndPublishesADraft() throws Exception {
        Main_Activity_merchant home = menu("Bozze");
        // details also checks that the draft's screen offers Modifica, which is tapped next.
        details(home, current(home), R.id.list0012, "Colomba artigianale");
        tap(home, "Modifica");
        View form = current(home).getView();
        // The form is filled from a reply, so the name is awaited before the other fields are
        // read.
        waitFor(() -> text(form, R.id.offer_name).equals("Colomba artigianale"));
        assertEquals("18.00", text(form, R.id.price));
        // The seeded draft expires 60 days after today, so the field must show that ISO date.
        assertEquals(LocalDate.now().plusDays(60).toString(), text(form, R.id.expiration));
        assertEquals("5", text(form, R.id.places));
        assertEquals("Colomba con canditi, prenotabile in anticipo.", text(form, R.id.description));
        type(home, R.id.price, "16.50");
        tap(home, "Pubblica");
        toast("CIK aggiornata!");
        // Offer 2 is the draft just edited; after Pubblica the server holds the new price and the
        // status "Conferma".
        JSONObject saved = offer("2");
        assertEquals("16.50", saved.getString("price"));
        assertEquals("Conferma", saved.getString("status"));

        // back to the drafts, reloaded: the published offer has left them
        shadowOf(Looper.getMainLooper()).idle();
        Bozza_Fragment drafts = (Bozza_Fragment) current(home);
        // texterrorm shows when the draft list is empty, which is the case once its only draft has
        // been published.
        waitFor(() -> drafts.getView().findViewById(R.id.texterrorm).getVisibility() == View.VISIBLE);
        open(home, "I miei CIK");
        // The published draft now follows the seeded running offer in the IN CORSO list.
        assertEquals(Arrays.asList("Pane integrale 2x1", "Colomba artigianale"), rows(tab(home, 0), R.id.list0012));
    }

    @Test
    public void reservationsReceivedListTheOffersAndTheirCustomers() throws Exception {
        // A reservation is made through the API first, so the merchant's received list has one
        // offer with one customer.
        assertEquals("Offer Reserved Successfully!", post("action", "reserved_offer", "user_id", "201", "offer_id", "1").getString("msg"));
        Main_Activity_merchant home = menu("Prenotazioni ricevute");
        Prenotazioni_ricevute_Fragment received = (Prenotazioni_ricevute_Fragment) current(home);
        assertEquals(Collections.singletonList("Pane integrale 2x1"), rows(received, R.id.recycler_view));
        touchRow(received.getView(), "Pane integrale 2x1");
        // Touching the offer row opens the list of customers who reserved it.
        assertEquals(Collections.singletonList("Giulia Bianchi"), rows((User_list_Fragment) current(home), R.id.recycler_view));
    }

    @Test
    public void favouritesReceivedListTheCustomersWhoLikeTheShop() throws Exception {
        // The customer 201 marks merchant 101 as a favourite through the API before the merchant
        // opens the list.
        post("action", "add_shop_favourite", "user_id", "201", "merchant_id", "101");
        Main_Activity_merchant home = menu("I miei preferiti");
        assertEquals(Collections.singletonList("Giulia Bianchi"), rows((miei_fav_Fragment) current(home), R.id.recycler_view));
    }

    @Test
    public void badDatesAndPricesAreRefusedAndAnExpiredOfferGoesUnderScadute() throws Exception {
        Main_Activity_merchant home = menu("Crea CIK");
        Crea_CIK_Fragment form = (Crea_CIK_Fragment) current(home);
        // "3,50" uses a comma, so the price field gets the "Prezzo non valido" error and nothing
        // is sent.
        fill(home, "Pizza al taglio", "3,50", FUTURE, "5");
        tap(home, "Pubblica");
        assertEquals("Prezzo non valido", String.valueOf(((EditText) home.findViewById(R.id.price)).getError()));
        // "31/12/2030" is not in yyyy-mm-dd form, so the date field gets its format error.
        fill(home, "Pizza al taglio", "3.50", "31/12/2030", "5");
        tap(home, "Pubblica");
        assertEquals("Data nel formato aaaa-mm-gg", String.valueOf(((EditText) home.findViewById(R.id.expiration)).getError()));
        // "2030-02-30" has the right form but is no real date; the form reports invalid data and
        // stays the current screen.
        fill(home, "Pizza al taglio", "3.50", "2030-02-30", "5");
        tap(home, "Pubblica");
        toast("Dati non validi!");
        assertTrue(current(home) == form);
        // no offer was added: below, Pizza al taglio is only the expired one

        fill(home, "Pizza al taglio", "3.50", LocalDate.now().minusDays(1).toString(), "5");
        tap(home, "Pubblica");
        toast("CIK pubblicata!");
        open(home, "I miei CIK");
        assertFalse(rows(tab(home, 0), R.id.list0012).contains("Pizza al taglio"));
        assertEquals(Arrays.asList("Focaccia del giorno", "Pizza al taglio"), rows(tab(home, 1), R.id.list002));
    }

    // the favourites' failed reply after leaving the screen does not crash
    @Test
    public void favouritesErrorAfterLeavingDoesNotCrash() throws Exception {
        Main_Activity_merchant home = logIn(loginScreen(), "panificio.rossi@shop.example", "rossi2024", Main_Activity_merchant.class);
        tap(home, "Gestione");
        // With the network down, the favourites request fails, and the reply lands after back has
        // left the screen; settle lets it arrive.
        networkDown();
        press(home, "I miei preferiti");
        assertTrue(current(home) instanceof miei_fav_Fragment);
        home.onBackPressed();
        settle();
    }
}
