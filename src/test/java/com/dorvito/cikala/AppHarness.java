package com.dorvito.cikala;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.connection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import apiserver.ApiServer;

/** Runs the app against a fresh API replacement: the JVM's HTTPS proxy points the app's fixed URL at it, and trusts its certificate. */
public abstract class AppHarness {

    static final String GIULIA = "giulia.bianchi@mail.example";

    /** The start screen of the last startApp, which holds the alarm. */
    static Splashscreen splash;

    /** The controller of the last launched activity, to rotate or kill it. */
    static ActivityController<?> launched;

    /** The app's network while a case holds or fails it (see Gate, networkDown). */
    Gate gate;

    @Before
    public void startServer() {
        int port = ApiServer.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(ApiServer.tls().getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Requests still held when a case ends are cancelled, so that no reply reaches a later case. */
    @After
    public void closeGate() throws IOException {
        if (gate == null) return;
        MyApplication.getRequestQueue().cancelAll(request -> true);
        gate.drop();
        gate.server.close();
        gate.open();
    }

    /** The network for the app: holds each connection until drop() cuts it, as a link that fails. */
    static class Gate {
        final String port = System.getProperty("https.proxyPort");
        final List<Socket> held = new ArrayList<>();
        final ServerSocket server;
        boolean dropped;

        Gate() throws IOException {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = server.accept();
                        synchronized (held) {
                            if (dropped) s.close(); else held.add(s);
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
            System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        }

        /** Later requests reach the server again. */
        void open() {
            if (port != null) System.setProperty("https.proxyPort", port); else System.clearProperty("https.proxyPort");
        }

        /** The held requests fail, and so do later ones until open(). */
        void drop() throws IOException {
            synchronized (held) {
                dropped = true;
                for (Socket s : held) s.close();
            }
        }
    }

    /** The network fails: every request reaches a host that hangs up at once. */
    void networkDown() throws IOException {
        gate = new Gate();
        gate.drop();
    }

    /** Runs the main looper for 1.5 s (real time), so that the replies of the requests already sent arrive. */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper and waits (real time) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Launches the activity as Android would and runs it until it is resumed. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        launched = controller;
        return controller.setup().get();
    }

    /** Waits until the activity starts another one, then launches that one as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return launch(expected, next[0]);
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the app as the launcher does and follows it to its first screen. */
    public static <T extends Activity> T startApp(Class<T> expected) {
        splash = launch(Splashscreen.class, launcher());
        return follow(splash, expected);
    }

    public static Login loginScreen() {
        return loginScreen(startApp(Loginoption.class));
    }

    public static Login loginScreen(Loginoption options) {
        tap(options, "Accedi");
        return follow(options, Login.class);
    }

    /** Logs in through the login screen and follows to the home the account type opens. */
    public static <T extends Activity> T logIn(Login login, String email, String password, Class<T> home) {
        type(login, R.id.email_login, email);
        type(login, R.id.password_login, password);
        tap(login, "Accedi");
        return follow(login, home);
    }

    /** Starts the app and logs in as the seeded customer. */
    public static MainActivity_user giulia() {
        return logIn(loginScreen(), GIULIA, "giulia2024", MainActivity_user.class);
    }

    /** The device's Wi-Fi scan: one access point per BSSID. */
    public static void scan(String... bssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String b : bssids) results.add(ShadowScanResult.newInstance("net" + results.size(), b, "", -50, 2412));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts an action to the API replacement through the app's own URL (set-up and checks of its state). */
    public static JSONObject post(String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(connection.baseurl()).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Taps the control that shows this label, as a user would. */
    public static void tap(View root, String label) {
        View view = find(root, label);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        org.junit.Assert.assertNotNull("no control labelled " + label, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
                && (view.hasOnClickListeners() || view.getParent() instanceof View && ((View) view.getParent()).hasOnClickListeners())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void tap(Activity activity, String label) {
        tap(activity.getWindow().getDecorView(), label);
    }

    /** Taps the labelled control and shows the screen it opens, without letting a reply in yet. */
    static void press(FragmentActivity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Selects the host's tab, as a tap on it would. */
    public static void select(Fragment host, int tab) {
        ((TabLayout) host.getView().findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts shown under the view (with id, or all when id is 0), in order. */
    static List<String> texts(View view, int id, List<String> out) {
        if (view instanceof TextView && view.isShown() && (id == 0 || view.getId() == id)) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), id, out);
        return out;
    }

    public static List<String> texts(View view) {
        return texts(view, 0, new ArrayList<>());
    }

    /** Lays the view out on a phone-sized screen, so that its lists lay out their rows. */
    public static View layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** The list row (a RecyclerView item) that shows this text. */
    public static View row(View root, String label) {
        List<View> found = new ArrayList<>();
        collect(root, label, found);
        org.junit.Assert.assertFalse("no row " + label, found.isEmpty());
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    static void collect(View view, String label, List<View> out) {
        if (view instanceof TextView && view.isShown() && label.contentEquals(((TextView) view).getText())) out.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), label, out);
    }

    /** Taps a row of a list whose taps are read by a touch listener (RecyclerItemClickListener). */
    public static void touchRow(View root, String label) {
        View row = row(root, label);
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
