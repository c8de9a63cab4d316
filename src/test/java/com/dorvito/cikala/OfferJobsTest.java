/*
 * Customer-side tests: most log the customer 201 in through giulia(), drive the screens with taps,
 * filters and searches, then check the shown texts and read the server's state back with post. The
 * helpers find tab pages in a host fragment's child fragment manager, drive the debounced search
 * with both the wall clock and looper time, and stand in for process death by resetting the tab
 * fragments' static fields through reflection. A request listener records the bodies the app
 * queues, and stopListening removes it after each test. The gate tests hold the network, recreate
 * or leave a screen, then fail the held replies and check nothing breaks.
 */
package com.dorvito.cikala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.dorvito.cikala.Adapter.CIK_offer_adapter;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.Notification_data.MyFirebaseMessagingService;
import com.dorvito.cikala.details.Shop_details_Fragment;
import com.dorvito.cikala.details.view_details;
import com.dorvito.cikala.model.Cloumn_model;
import com.dorvito.cikala.tabview_fregment.CHI_SIAMO_Fragment;
import com.dorvito.cikala.tabview_fregment.CONTATTI_Fragment;
import com.dorvito.cikala.tabview_fregment.DOVE_SIAMO_map_Fragment;
import com.dorvito.cikala.tabview_fregment.IN_EVIDENZA_Fragment;
import com.dorvito.cikala.tabview_fregment.NUOVI_Fragment;
import com.dorvito.cikala.tabview_fregment.OFFERTE_Fragment;
import com.dorvito.cikala.tabview_fregment.PREFERITI_Fragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;

/** Customer offer and shop jobs (15-22), run from the app's start against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class OfferJobsTest extends AppHarness {

    // ---- helpers ----

    static List<String> names(View view, int id) {
        // Collects, through the harness's texts, the strings of the views with this id under view,
        // for example every row's name field.
        return texts(view, id, new ArrayList<>());
    }

    static List<String> tabs(View screen) {
        // Reads the tab labels in tab order; String.valueOf turns a tab without text into "null"
        // instead of throwing.
        TabLayout tabs = screen.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    /** The view of the host's tab page of this class. */
    static View page(Fragment host, Class<? extends Fragment> type) {
        // One-slot holder written by the waitFor lambda, since the lambda cannot assign a local
        // variable.
        View[] page = new View[1];
        waitFor(() -> {
            // Tab pages live in the host's child fragment manager; each check scans them all, and
            // the last one of the class that already has a view wins.
            for (Fragment f : host.getChildFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) page[0] = f.getView();
            return page[0] != null;
        });
        return page[0];
    }

    /** Picks an item of the screen's filter menu. */
    static void filter(View screen, int item) {
        // Tapping Filtro shows the popup, and the item's action is then run directly on the newest
        // popup menu Robolectric recorded, with flags 0.
        tap(screen, "Filtro");
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /** Types into a search screen, which searches once typing has paused (750 ms on its handler, 250 ms by the wall clock). */
    static void search(Activity activity, String query) {
        type(activity, R.id.search_edit, query);
        // The search needs a pause on both clocks: 300 ms of real time covers the 250 ms
        // wall-clock wait, and idling the main looper for 750 ms runs what the search posted on
        // its handler.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
    }

    /** Lets the wait for the typing to pause pass, after the search screen was left. */
    static void leftTyping() {
        // Same double wait as search, but with nothing typed, so any search still pending after
        // the screen was left gets its chance to run.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
    }

    /** Follows to the started MapsActivity and gives where its map points. */
    static LatLng mapTarget(Activity from) {
        MapsActivity maps = follow(from, MapsActivity.class);
        LatLng[] target = new LatLng[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> target[0] = m.getCameraPosition().target);
        return target[0];
    }

    static ViewPager offers(MainActivity_user home) {
        ViewPager pager = current(home).getView().findViewById(R.id.viewpager);
        // Waits until the pager has an adapter and at least one text is shown, since the offers
        // arrive by reply.
        waitFor(() -> pager.getAdapter() != null && !texts(pager).isEmpty());
        return pager;
    }

    /** Logs Giulia in, keeping the home's controller so that the screen can be rotated. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity_user> giuliaHome() {
        giulia();
        // giulia() leaves the controller of the screen it launched in the harness's launched
        // field; the unchecked cast relies on that being the customer's home.
        return (ActivityController<MainActivity_user>) launched;
    }

    /** Opens the shops' TUTTI tab and waits for its four shops. */
    static View allShops(MainActivity_user home) {
        tap(home, "Negozi");
        // Position 1 of the shops' tabs is TUTTI, and the seeded data has four shops there.
        select(current(home), 1);
        View all = page(current(home), IN_EVIDENZA_Fragment.class);
        waitFor(() -> names(all, R.id.name).size() == 4);
        return all;
    }

    /** Opens Panificio Rossi's details from the shops' TUTTI tab, once its gallery is loaded. */
    static Shop_details_Fragment shopDetails(MainActivity_user home) {
        // The row's open_detail button opens the shop's details of merchant 101.
        click(row(allShops(home), "Panificio Rossi"), R.id.open_detail);
        Shop_details_Fragment shop = (Shop_details_Fragment) current(home);
        // The details are shown only once the gallery's pager has an adapter, which comes with the
        // reply.
        waitFor(() -> ((ViewPager) shop.getView().findViewById(R.id.viewpager1)).getAdapter() != null);
        return shop;
    }

    /** The bodies of the requests the app queues while this listens (see restoreShopOnTab). */
    final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    final RequestQueue.RequestEventListener queued = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) try {
            // Volley's getBody can throw AuthFailureError, and the charset name makes new String
            // throw a checked exception; any failure is kept as text so it shows among the bodies
            // instead of breaking the queue.
            bodies.add(new String(request.getBody(), "UTF-8"));
        } catch (Exception e) {
            bodies.add("no body: " + e);
        }
    };

    @After
    public void stopListening() {
        // The listener was added to the queue MyApplication returns, so removing it keeps it from
        // recording into later tests.
        MyApplication.getRequestQueue().removeRequestEventListener(queued);
    }

    /**
     * Opens a shop's details on the tab, then has the app killed in the background and restored
     * (the tab fragments' static values are as a new process has them), with the network held and
     * the requests it queues recorded.
     */
    void restoreShopOnTab(int tab, Class<? extends Fragment> type) throws Exception {
        ActivityController<MainActivity_user> home = giuliaHome();
        Shop_details_Fragment shop = shopDetails(home.get());
        select(shop, tab);
        page(shop, type);
        settle();
        Bundle saved = new Bundle();
        // State is saved before destroy, as when the system stops an app in the background, and
        // the bundle is handed to the new activity below.
        home.pause().stop().saveInstanceState(saved).destroy();
        // The tab fragments keep their data in static fields; a new process starts them as null,
        // and merc_name as an empty string.
        fresh(CHI_SIAMO_Fragment.class, "des", null);
        for (String f : new String[]{"office", "mobile", "email"}) fresh(CONTATTI_Fragment.class, f, null);
        for (String f : new String[]{"address", "mobile", "email_id", "office_no"}) fresh(DOVE_SIAMO_map_Fragment.class, f, null);
        fresh(DOVE_SIAMO_map_Fragment.class, "merc_name", "");
        fresh(OFFERTE_Fragment.class, "merch_id", null);
        // A new Gate holds the network from here, so replies cannot reach the restored screens
        // before the queued requests are recorded.
        gate = new Gate();
        // The listener is added only now, so only requests made by the restored screen are
        // recorded.
        MyApplication.getRequestQueue().addRequestEventListener(queued);
        // Rebuilt from the same intent and the saved bundle, as the system restores a killed
        // activity; setup(saved) runs create, start, restore and resume.
        ActivityController<MainActivity_user> again = Robolectric.buildActivity(MainActivity_user.class, home.getIntent()).setup(saved);
        waitFor(() -> current(again.get()) instanceof CIK_new_Fragment);
    }

    /** Sets a static field as a new process has it. */
    static void fresh(Class<?> type, String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, not inherited ones.
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The null target works because the field is static.
        f.set(null, value);
    }

    // ---- jobs ----

    @Test
    public void offersNearMeShowOneTabPerCategoryOfTheShopsInTheScan() {
        // Three scanned addresses; the offers screen shows one tab per category of the shops
        // found.
        scan("aa:bb:cc:00:01:01", "aa:bb:cc:00:03:02", "11:22:33:44:55:66");
        MainActivity_user home = giulia();
        ViewPager pager = offers(home);
        assertEquals(Arrays.asList("Alimentari", "Ristoranti"), tabs(current(home).getView()));
        // The pager's texts come in order: shop name, offer name and price for each offer.
        assertEquals(Arrays.asList("Panificio Rossi", "Pane integrale 2x1", "3.50 €", "Trattoria da Marco", "Menù degustazione", "35.00 €"), texts(pager));

        // With only the last of those addresses, no offer is found and the no-offer message is
        // shown.
        scan("11:22:33:44:55:66");
        tap(home, "Offerte");
        View screen = current(home).getView();
        waitFor(() -> screen.findViewById(R.id.text_result).isShown());
        assertEquals("Nessun offerta disponibile nell’area coperta", text(screen, R.id.text_result));

        // An empty scan gives the message asking to enable GPS instead.
        scan();
        tap(home, "Offerte");
        View again = current(home).getView();
        waitFor(() -> again.findViewById(R.id.text_result).isShown());
        assertEquals("Abilita GPS!", text(again, R.id.text_result));
    }

    @Test
    public void offerSearchByMerchantOrOfferNameShowsTabs() throws Exception {
        scan("aa:bb:cc:00:01:01", "aa:bb:cc:00:01:02");
        MainActivity_user home = giulia();
        offers(home);
        // The merchant filter searches by shop name, so "marco" finds the matching shop's offers
        // in one category tab.
        filter(current(home).getView(), R.id.merchant);
        click(current(home).getView(), R.id.search_edit);
        search(home, "marco");
        ViewPager pager = offers(home);
        assertEquals(Arrays.asList("Ristoranti"), tabs(current(home).getView()));
        assertEquals(Arrays.asList("Trattoria da Marco", "Menù degustazione", "35.00 €"), texts(pager));

        // Back reloads the offers near me with the scan as it is, not glued to the last one
        tap(home, "Indietro");
        assertTrue(current(home) instanceof CIK_new_Fragment);
        offers(home);
        // Going back reloads the offers near the customer, and the server's last scan for user 201
        // holds both addresses, comma-separated.
        assertEquals("aa:bb:cc:00:01:01,aa:bb:cc:00:01:02", ApiServer.lastScan("201"));

        filter(current(home).getView(), R.id.offer);
        click(current(home).getView(), R.id.search_edit);
        search(home, "marco");
        View screen = current(home).getView();
        // The same query under the offer-name filter finds nothing, while "pane" finds the
        // matching offer below.
        waitFor(() -> screen.findViewById(R.id.error).isShown() && text(screen, R.id.error).equals("Nessun risultato da visualizzare"));
        search(home, "pane");
        assertEquals(Arrays.asList("Panificio Rossi", "Pane integrale 2x1", "3.50 €"), texts(offers(home)));
        assertEquals(Arrays.asList("Alimentari"), tabs(screen));

        // a search left before the typing pauses runs no more
        type(home, R.id.search_edit, "torta");
        tap(home, "Indietro");
        leftTyping();
        assertTrue(current(home) instanceof CIK_new_Fragment);
    }

    @Test
    public void offerDetailsReserveOnceAndOpenTheMap() throws Exception {
        scan("aa:bb:cc:00:01:01");
        MainActivity_user home = giulia();
        touchRow(offers(home), "Pane integrale 2x1");
        view_details details = (view_details) current(home);
        View v = details.getView();
        assertEquals("Pane integrale 2x1", text(v, R.id.name));
        assertEquals("Due pagnotte integrali al prezzo di una.", text(v, R.id.des));
        // The expiry shows as "Scad : " plus the date 30 days after today, in ISO form.
        assertEquals("Scad : " + LocalDate.now().plusDays(30), text(v, R.id.exp));
        assertEquals("3.50 €", text(v, R.id.price_TV));
        tap(v, "Prenota");
        toast("Offerta Riservata!");
        // A second tap on Prenota only reports that the offer is already reserved.
        tap(v, "Prenota");
        toast("Offerta Già riservata");
        JSONObject offer = post("action", "single_offer_details", "user_id", "201", "offer_id", "1").getJSONObject("offer_details");
        // After one booking, the server's reservation field for offer 1 reads 9.
        assertEquals("9", offer.getString("reservation"));

        select(details, 1);
        View partner = page(details, DOVE_SIAMO_map_Fragment.class);
        assertEquals("Via Torino 12, 20123 Milano", text(partner, R.id.add_TV));
        assertEquals("Panificio Rossi", text(partner, R.id.merc_TV));
        click(partner, R.id.open_map);
        // Tapping open_map starts MapsActivity, whose camera must point at the shop's coordinates
        // within 1e-9.
        LatLng target = mapTarget(home);
        assertEquals(45.4620, target.latitude, 1e-9);
        assertEquals(9.1850, target.longitude, 1e-9);

        // the reservation is held: the details show it instead of the book button
        tap(home, "Indietro");
        touchRow(offers(home), "Pane integrale 2x1");
        View held = current(home).getView();
        // Opening the same offer again shows the reserved notice and hides the booking row.
        assertTrue(held.findViewById(R.id.already).isShown());
        assertFalse(held.findViewById(R.id.book_LL).isShown());
    }

    @Test
    public void myReservationsListOpenAndCancel() throws Exception {
        // Two reservations are made through the API so the list starts with two rows.
        post("action", "reserved_offer", "user_id", "201", "offer_id", "1");
        post("action", "reserved_offer", "user_id", "201", "offer_id", "6");
        scan("aa:bb:cc:00:01:01");
        MainActivity_user home = giulia();
        // An offer with a price is opened first, so a price left on the details screen would show
        // up in the check below.
        touchRow(offers(home), "Pane integrale 2x1");
        assertEquals("3.50 €", text(current(home).getView(), R.id.price_TV));
        tap(home, "Prenotazioni");
        View list = current(home).getView();
        waitFor(() -> names(list, R.id.textView_name).size() == 2);
        assertEquals(Arrays.asList("Pane integrale 2x1", "Menù degustazione"), names(list, R.id.textView_name));

        // the details of a reservation show its own data, and no price left from the offer seen before
        click(row(list, "Menù degustazione"), R.id.show_LL);
        view_details details = (view_details) current(home);
        assertEquals("Menù degustazione", text(details.getView(), R.id.name));
        // The details of a reservation hide the price field.
        assertFalse(details.getView().findViewById(R.id.price_TV).isShown());
        assertEquals("Via dell'Indipendenza 30, 40121 Bologna", text(page(details, DOVE_SIAMO_map_Fragment.class), R.id.add_TV));

        tap(home, "Indietro");
        View back = current(home).getView();
        waitFor(() -> names(back, R.id.textView_name).size() == 2);
        // Cancelling removes that row at once and the toast confirms it.
        click(row(back, "Pane integrale 2x1"), R.id.remove);
        toast("Prenotazione annullata");
        assertEquals(Arrays.asList("Menù degustazione"), names(back, R.id.textView_name));
        JSONObject offer = post("action", "single_offer_details", "user_id", "201", "offer_id", "1").getJSONObject("offer_details");
        // After the cancel the reservation field is back to 10 and the user no longer holds offer
        // 1.
        assertEquals("10", offer.getString("reservation"));
        assertEquals("0", offer.getString("user_reserved_offer"));
    }

    @Test
    public void pushMessageCountsAndOpensTheOfferToReserve() throws Exception {
        MainActivity_user home = giulia();
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, MyFirebaseMessagingService.class).putExtra("data",
                new JSONObject().put("title", "Nuova offerta").put("message", "Trattamento viso").put("is_background", "8").toString());
        // Starts the messaging service with the push intent as a start command with flags 0 and
        // start id 1, so it handles the data as a received message.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        // The notification counter stored through gobel2data is 1 after one message.
        assertEquals(1, new gobel2data(app).getNo_noti());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast must be the badge update carrying the same count, 1.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Nuova offerta", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        // Sending the notification's content intent opens Notification_Activity, which follow then
        // takes over.
        posted.get(0).contentIntent.send();
        Notification_Activity notice = follow(home, Notification_Activity.class);
        waitFor(() -> notice.findViewById(R.id.book_BT).isShown());
        tap(notice, "Prenota");
        toast("Offerta Riservata!");
        JSONObject offer = post("action", "single_offer_details", "user_id", "201", "offer_id", "8").getJSONObject("offer_details");
        // The booking from the notice screen is stored for offer 8, with the user marked as having
        // reserved it.
        assertEquals("1", offer.getString("user_reserved_offer"));
        assertEquals("2", offer.getString("reservation"));
    }

    @Test
    public void shopTabsLikeBlacklistAndRemoveAFavourite() throws Exception {
        MainActivity_user home = giulia();
        tap(home, "Negozi");
        Fragment shops = current(home);
        View fav = page(shops, PREFERITI_Fragment.class);
        // The favourites tab starts empty and shows its empty message.
        waitFor(() -> fav.findViewById(R.id.texterrorm).isShown());
        assertEquals("Nessun negoziante selezionato nei preferiti", text(fav, R.id.texterrorm));
        // Position 2 is NUOVI, which lists two shops.
        select(shops, 2);
        View fresh = page(shops, NUOVI_Fragment.class);
        waitFor(() -> !names(fresh, R.id.name).isEmpty());
        assertEquals(Arrays.asList("Panificio Rossi", "Trattoria da Marco"), names(fresh, R.id.name));

        select(shops, 1);
        View all = page(shops, IN_EVIDENZA_Fragment.class);
        waitFor(() -> names(all, R.id.name).size() == 4);
        // Blacklisting a shop removes its row from TUTTI at once.
        click(row(all, "Boutique Lucia"), R.id.black_button);
        toast("Negozio registrato in black List");
        assertEquals(Arrays.asList("Panificio Rossi", "Trattoria da Marco", "Profumeria Bella"), names(all, R.id.name));
        click(row(all, "Panificio Rossi"), R.id.like);
        toast("Negoziante inserito in lista favoriti");
        // The page is looked up again, since liking a shop can bring a new view, which must then
        // show three shops.
        View redone = page(current(home), IN_EVIDENZA_Fragment.class);
        waitFor(() -> names(redone, R.id.name).size() == 3);

        // Two seconds of looper time let delayed work posted by the like run before Negozi is
        // opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(home, "Negozi");
        Fragment again = current(home);
        View liked = page(again, PREFERITI_Fragment.class);
        View listed = page(again, IN_EVIDENZA_Fragment.class);
        waitFor(() -> names(liked, R.id.name).size() == 1 && names(listed, R.id.name).size() == 3);
        assertEquals(Arrays.asList("Panificio Rossi"), names(liked, R.id.name));
        View likedRow = row(listed, "Panificio Rossi"), otherRow = row(listed, "Trattoria da Marco");
        // A liked shop's row shows like_show instead of like, and other rows the reverse.
        assertTrue(likedRow.findViewById(R.id.like_show).isShown());
        assertFalse(likedRow.findViewById(R.id.like).isShown());
        assertTrue(otherRow.findViewById(R.id.like).isShown());
        assertFalse(otherRow.findViewById(R.id.like_show).isShown());

        // In the favourites tab the same button removes the favourite, and the list becomes empty.
        click(row(liked, "Panificio Rossi"), R.id.black_button);
        toast("Rimosso");
        assertTrue(names(liked, R.id.name).isEmpty());
        // The server answers "No Records!" for type 1, so the removal reached the server.
        assertEquals("No Records!", post("action", "blacklist_favourite", "user_id", "201", "type", "1").getString("msg"));
    }

    @Test
    public void shopSearchByNameCityDescriptionAndCategory() {
        MainActivity_user home = giulia();
        tap(home, "Negozi");
        // Each case is a filter item, a query and the one shop name expected, or null when no
        // result is expected; "bologna" finds nothing by name but one shop by city.
        Object[][] cases = {{R.id.name, "bologna", null}, {R.id.city, "bologna", "Trattoria da Marco"},
                {R.id.name, "lucia", "Boutique Lucia"}, {R.id.description, "cosmetici", "Profumeria Bella"},
                {R.id.category, "alimentari", "Panificio Rossi"}};
        for (Object[] c : cases) {
            filter(current(home).getView(), (Integer) c[0]);
            click(current(home).getView(), R.id.search_edit);
            search(home, (String) c[1]);
            View screen = current(home).getView();
            if (c[2] == null) {
                waitFor(() -> text(screen, R.id.error).equals("Nessun risultato da visualizzare"));
            } else {
                waitFor(() -> !names(screen, R.id.name).isEmpty());
                assertEquals(Arrays.asList(c[2]), names(screen, R.id.name));
            }
            // Going back after each case returns to the shops screen so the next filter can be
            // picked.
            tap(home, "Indietro");
        }

        // two searches on one screen draw one divider; a search left before the typing pauses runs no more
        filter(current(home).getView(), R.id.name);
        click(current(home).getView(), R.id.search_edit);
        search(home, "lucia");
        View screen = current(home).getView();
        waitFor(() -> !names(screen, R.id.name).isEmpty());
        search(home, "rossi");
        waitFor(() -> names(screen, R.id.name).equals(Arrays.asList("Panificio Rossi")));
        // After two searches on the same screen the list still has one item decoration, so a
        // repeated search does not add another divider.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view001)).getItemDecorationCount());
        // Typed and left before the pause, so leftTyping checks that no late search runs after
        // leaving.
        type(home, R.id.search_edit, "bella");
        tap(home, "Indietro");
        leftTyping();
    }

    @Test
    public void shopDetailsGalleryAndTabs() {
        MainActivity_user home = giulia();
        Shop_details_Fragment shop = shopDetails(home);
        ViewPager gallery = shop.getView().findViewById(R.id.viewpager1);
        // The gallery has two images and the details have four tabs in this order.
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(Arrays.asList("CHI SIAMO", "IL PARTNER", "CIK", "CONTATTI"), tabs(shop.getView()));
        assertEquals("Pane, focacce e dolci sfornati ogni mattina con lievito madre.", text(page(shop, CHI_SIAMO_Fragment.class), R.id.desc));
        View partner = page(shop, DOVE_SIAMO_map_Fragment.class);
        assertEquals("Via Torino 12, 20123 Milano", text(partner, R.id.add_TV));
        click(partner, R.id.open_map);
        // The map opened from the partner tab points at the shop's latitude.
        assertEquals(45.4620, mapTarget(home).latitude, 1e-9);

        tap(home, "Vedi tutte");
        ViewPager images = current(home).getView().findViewById(R.id.viewpager);
        waitFor(() -> images.getAdapter() != null);
        // "Vedi tutte" opens the full gallery with the same two images.
        assertEquals(2, images.getAdapter().getCount());
        home.onBackPressed();

        Fragment back = current(home);
        // Position 3 is CONTATTI: office, mobile and email of the shop.
        select(back, 3);
        View contacts = page(back, CONTATTI_Fragment.class);
        assertEquals(Arrays.asList("020001101", "3330001101", "panificio.rossi@shop.example"),
                Arrays.asList(text(contacts, R.id.office_TV), text(contacts, R.id.mobile_TV), text(contacts, R.id.email_TV)));
        // Position 2 is CIK, listing the shop's one offer; touching it opens details with the
        // booking row shown.
        select(back, 2);
        View cik = page(back, OFFERTE_Fragment.class);
        waitFor(() -> !names(cik, R.id.name).isEmpty());
        assertEquals(Arrays.asList("Pane integrale 2x1"), names(cik, R.id.name));
        touchRow(cik, "Pane integrale 2x1");
        View details = current(home).getView();
        assertEquals("Pane integrale 2x1", text(details, R.id.name));
        assertTrue(details.findViewById(R.id.book_LL).isShown());
    }

    /** Lets new requests through again, recreates the screen, then fails the replies still held. */
    private void recreateBeforeTheRepliesFail(ActivityController<?> screen) throws Exception {
        // New requests pass again, the screen is recreated, and the replies held from before the
        // recreate then fail; settle lets those failures arrive.
        gate.open();
        screen.recreate();
        gate.drop();
        settle();
    }

    // the push notice rotated before its two tabs' replies fail shows the offer again
    @Test
    public void noticeRotatedBeforeTheRepliesFail() throws Exception {
        giulia();
        // The gate is closed before the notice opens, so the replies for its two tabs are held.
        gate = new Gate();
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), Notification_Activity.class).putExtra("offer_id", "8");
        ActivityController<Notification_Activity> screen = Robolectric.buildActivity(Notification_Activity.class, notice).setup();
        recreateBeforeTheRepliesFail(screen);
        Notification_Activity again = screen.get();
        // After the failures, the recreated notice still shows the offer's booking button.
        waitFor(() -> again.findViewById(R.id.book_BT).isShown());
    }

    // the shops rotated before the PREFERITI and TUTTI replies fail list the shops again
    @Test
    public void shopTabsRotatedBeforeTheRepliesFail() throws Exception {
        ActivityController<MainActivity_user> home = giuliaHome();
        // The gate holds the PREFERITI and TUTTI replies that Negozi starts.
        gate = new Gate();
        tap(home.get(), "Negozi");
        recreateBeforeTheRepliesFail(home);
        tap(home.get(), "Negozi");
        View all = page(current(home.get()), IN_EVIDENZA_Fragment.class);
        // Opening Negozi again after the recreate lists all four shops.
        waitFor(() -> names(all, R.id.name).size() == 4);
    }

    // the shops rotated before the NUOVI reply fails show their tabs again
    @Test
    public void newShopsRotatedBeforeTheReplyFails() throws Exception {
        ActivityController<MainActivity_user> home = giuliaHome();
        tap(home.get(), "Negozi");
        View fav = page(current(home.get()), PREFERITI_Fragment.class);
        waitFor(() -> fav.findViewById(R.id.texterrorm).isShown());
        // The favourites tab is loaded first; only the NUOVI request from tab 2 is held.
        gate = new Gate();
        select(current(home.get()), 2);
        recreateBeforeTheRepliesFail(home);
        tap(home.get(), "Negozi");
        View fav2 = page(current(home.get()), PREFERITI_Fragment.class);
        waitFor(() -> fav2.findViewById(R.id.texterrorm).isShown());
    }

    // the shop's CIK tab left before its reply fails does not crash
    @Test
    public void shopOffersLeftBeforeTheReplyFails() throws Exception {
        MainActivity_user home = giulia();
        Shop_details_Fragment shop = shopDetails(home);
        gate = new Gate();
        select(shop, 2);
        Fragment offers = null;
        // The CIK tab's fragment is found among the child fragments, and it must be added while
        // its reply is held.
        for (Fragment f : shop.getChildFragmentManager().getFragments()) if (f instanceof OFFERTE_Fragment) offers = f;
        assertTrue(offers != null && offers.isAdded());
        gate.open();
        home.onBackPressed();
        gate.drop();
        settle();
        // After back and the failed reply, the fragment is no longer added, and the shops list
        // still loads its four rows.
        assertFalse(offers.isAdded());
        View list = page(current(home), IN_EVIDENZA_Fragment.class);
        waitFor(() -> names(list, R.id.name).size() == 4);
    }

    // the shop's CIK tab restored after the process was killed asks for its own shop's offers
    @Test
    public void shopOffersTabRestoredAfterProcessDeathAsksForItsShop() throws Exception {
        restoreShopOnTab(2, OFFERTE_Fragment.class);
        String[] asked = new String[1];
        waitFor(() -> {
            synchronized (bodies) {
                // Iterating a synchronized list needs a lock on the list itself; the last
                // offer_list body recorded is kept.
                for (String b : bodies) if (b.contains("action=offer_list")) asked[0] = b;
            }
            return asked[0] != null;
        });
        // The restored tab must send merchant_id=101 although its static merch_id was reset to
        // null.
        assertTrue(asked[0], asked[0].contains("merchant_id=101"));
    }

    // the shop's CHI SIAMO tab restored after the process was killed does not crash
    @Test
    public void shopAboutTabRestoredAfterProcessDeath() throws Exception {
        restoreShopOnTab(0, CHI_SIAMO_Fragment.class);
    }

    // the shop's CONTATTI tab restored after the process was killed does not crash
    @Test
    public void shopContactsTabRestoredAfterProcessDeath() throws Exception {
        restoreShopOnTab(3, CONTATTI_Fragment.class);
    }

    // the gallery shows each image once after the screen comes back
    @Test
    public void galleryShowsEachImageOnceAfterTheScreenComesBack() {
        MainActivity_user home = giulia();
        shopDetails(home);
        tap(home, "Vedi tutte");
        ViewPager images = current(home).getView().findViewById(R.id.viewpager);
        waitFor(() -> images.getAdapter() != null);
        PagerAdapter first = images.getAdapter();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        // Pausing and resuming reloads the gallery with a new adapter; it must still hold two
        // images, not a doubled list.
        waitFor(() -> images.getAdapter() != first);
        assertEquals(2, images.getAdapter().getCount());
    }

    // the gallery's failed reply after leaving the screen does not crash
    @Test
    public void galleryErrorAfterLeavingDoesNotCrash() throws Exception {
        MainActivity_user home = giulia();
        shopDetails(home);
        networkDown();
        press(home, "Vedi tutte");
        home.onBackPressed();
        settle();
    }

    // a remove tapped twice before the list lays out again cancels once
    @Test
    public void reservationRemoveTappedTwiceCancelsOnce() throws Exception {
        post("action", "reserved_offer", "user_id", "201", "offer_id", "1");
        post("action", "reserved_offer", "user_id", "201", "offer_id", "6");
        MainActivity_user home = giulia();
        tap(home, "Prenotazioni");
        View list = current(home).getView();
        waitFor(() -> names(list, R.id.textView_name).size() == 2);
        View remove = row(list, "Pane integrale 2x1").findViewById(R.id.remove);
        // Two clicks before the list lays out again send one cancel: one row leaves, and offer 6
        // stays reserved.
        remove.performClick();
        remove.performClick();
        toast("Prenotazione annullata");
        assertEquals(Arrays.asList("Menù degustazione"), names(list, R.id.textView_name));
        assertEquals("1", post("action", "single_offer_details", "user_id", "201", "offer_id", "6").getJSONObject("offer_details").getString("user_reserved_offer"));
    }

    // a blacklist button tapped twice quickly removes one row
    @Test
    public void shopBlacklistTappedTwiceRemovesOneRow() {
        MainActivity_user home = giulia();
        View all = allShops(home);
        View black = row(all, "Boutique Lucia").findViewById(R.id.black_button);
        // Two quick clicks remove only the one shop's row, leaving three.
        black.performClick();
        black.performClick();
        toast("Negozio registrato in black List");
        assertEquals(Arrays.asList("Panificio Rossi", "Trattoria da Marco", "Profumeria Bella"), names(all, R.id.name));
    }

    // a recycled offer row shows no text of the offer it showed before
    @Test
    public void recycledOfferRowShowsNoTextOfThePreviousOffer() {
        MainActivity_user home = giulia();
        CIK_offer_adapter adapter = new CIK_offer_adapter(home, Arrays.asList(
                new Cloumn_model("", "Panificio Rossi", "1", "Pane integrale 2x1", "3.50", "", "", "", "0", "0", "", ""),
                new Cloumn_model("", "Trattoria da Marco", "9", "", "4.00", "", "", "", "0", "0", "", "")));
        // One holder is bound twice; the second model has an empty string where the first has the
        // offer name, so add1 must be cleared, not kept.
        CIK_offer_adapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Pane integrale 2x1", text(holder.itemView, R.id.add1));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.add1));
    }

    // a failed reservation reply after leaving the offer's details does not crash
    @Test
    public void reserveReplyAfterLeavingTheDetailsDoesNotCrash() throws Exception {
        scan("aa:bb:cc:00:01:01");
        MainActivity_user home = giulia();
        touchRow(offers(home), "Pane integrale 2x1");
        networkDown();
        // The booking request fails with the network down, and its reply arrives after back has
        // left the details.
        press(home, "Prenota");
        home.onBackPressed();
        settle();
    }

    // a failed reservations reply after leaving that tab does not crash
    @Test
    public void reservationsReplyAfterLeavingDoesNotCrash() throws Exception {
        MainActivity_user home = giulia();
        networkDown();
        // The reservations request fails, and its reply arrives after the Profilo tab is shown.
        press(home, "Prenotazioni");
        press(home, "Profilo");
        settle();
    }

    // a failed reply of the shop's details after leaving them does not crash
    @Test
    public void shopDetailsReplyAfterLeavingDoesNotCrash() throws Exception {
        MainActivity_user home = giulia();
        View all = allShops(home);
        networkDown();
        row(all, "Panificio Rossi").findViewById(R.id.open_detail).performClick();
        // Runs the pending fragment transaction now, so the shop's details are the current
        // fragment before back is pressed.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(current(home) instanceof Shop_details_Fragment);
        home.onBackPressed();
        settle();
    }
}
