// Stand-in for the shop's web API server (test support): answers the app's actions from in-memory
// state seeded from seed.json, serves placeholder images from img/, and logs the mail it would send.
// It answers HTTPS as shop-api.example (key and self-signed certificate in api.p12, password
// "apiserver"), behind a tunnelling proxy on the port that start returns.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {
    static final String IMG = "https://shop-api.example/img/", REQ = "Required fields missing!!",
            NO_OFFERS = "Offers Not Available Your Location", INVALID = "Invalid Input";

    static class User {
        String id, type, email, password = "", name = "", mobile = "", office = "", address = "", city = "",
                description = "", lat = "", lon = "", dob = "", gender = "", gid = "", category = "", code,
                resetCode, contractName = "", localArea = "", maxNotif = "", remaining = "", lastScan;
        boolean verified;
        LocalDate joined = LocalDate.now();
        List<String> bssids = new ArrayList<>(), images = new ArrayList<>();
        Set<String> cats, fav = new LinkedHashSet<>(), black = new LinkedHashSet<>();
        String[] settings;
    }

    static class Offer {
        String id, merchant, name, description, price, image = "", status;
        LocalDate expiry;
        int places;
        Set<String> holders = new LinkedHashSet<>();
    }

    static HttpsServer server;
    static ServerSocket proxy;
    static Map<String, String> categories;
    static Map<String, User> users;
    static Map<String, Offer> offers;
    static Map<String, String> mails;
    static int nextUser, nextOffer;
    static final Random RND = new Random();

    public static void main(String[] args) {
        System.out.println("ApiServer listening on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts the server; the returned port is its proxy, for the JVM's https.proxyHost/https.proxyPort. */
    public static synchronized int start(int port) {
        if (server != null) server.stop(0);
        try {
            if (proxy != null) proxy.close();
            load();
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls()));
            proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException | GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", ApiServer::handle);
        server.start();
        ServerSocket listening = proxy;
        int target = server.getAddress().getPort();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = listening.accept();
                    new Thread(() -> tunnel(client, target)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "api-proxy");
        accept.setDaemon(true);
        accept.start();
        return proxy.getLocalPort();
    }

    /** TLS of shop-api.example: the server's key, and trust in its certificate, for the clients of this JVM. */
    public static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "apiserver".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(ApiServer.class.getResourceAsStream("api.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** Answers a proxy's CONNECT, then carries the bytes both ways between the client and the HTTPS server. */
    static void tunnel(Socket client, int target) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), target)) {
            InputStream in = c.getInputStream();
            for (int ends = 0, b; ends < 4 && (b = in.read()) >= 0; ) ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pipe(in, s));
            up.start();
            pipe(s.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException ignored) {
            // the client or the server closed the connection
        }
    }

    static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed first
        }
    }

    public static synchronized String lastMail(String email) {
        return mails == null || email == null ? null : mails.get(email.trim().toLowerCase(Locale.ROOT));
    }

    public static synchronized String lastScan(String userId) {
        User u = users == null ? null : users.get(userId);
        return u == null ? null : u.lastScan;
    }

    static void load() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(readAll(ApiServer.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
        LocalDate today = LocalDate.now();
        categories = new LinkedHashMap<>();
        users = new LinkedHashMap<>();
        offers = new LinkedHashMap<>();
        mails = new HashMap<>();
        nextUser = nextOffer = 1;
        JSONArray a = seed.getJSONArray("categories");
        for (int i = 0; i < a.length(); i++) categories.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i).getString("name"));
        a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            User u = new User();
            u.id = j.getString("id");
            u.type = j.getString("user_type");
            u.email = j.getString("email");
            u.password = j.getString("password");
            u.name = j.getString("username");
            u.category = j.optString("category");
            u.address = j.optString("address");
            u.city = j.optString("city");
            u.description = j.optString("description");
            u.mobile = j.optString("mobile");
            u.office = j.optString("office");
            u.lat = j.optString("latitude");
            u.lon = j.optString("longitude");
            u.dob = j.optString("dob");
            u.gender = j.optString("gender");
            u.verified = j.optBoolean("verified", true);
            u.joined = today.minusDays(j.optInt("joined_days_ago", 0));
            JSONArray b = j.optJSONArray("bssids");
            for (int k = 0; b != null && k < b.length(); k++) if (!b.getString(k).trim().isEmpty()) u.bssids.add(b.getString(k).trim());
            b = j.optJSONArray("images");
            for (int k = 0; b != null && k < b.length(); k++) u.images.add(b.getString(k));
            JSONObject c = j.optJSONObject("contract");
            if (c != null) {
                u.contractName = c.optString("name");
                u.localArea = c.optString("local_area");
                u.maxNotif = c.optString("max_notification");
                u.remaining = c.optString("remaining");
            }
            users.put(u.id, u);
            nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
        }
        a = seed.getJSONArray("offers");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Offer o = new Offer();
            o.id = j.getString("id");
            o.merchant = j.getString("merchant");
            o.name = j.getString("name");
            o.description = j.getString("description");
            o.price = j.getString("price");
            o.expiry = today.plusDays(j.getInt("expires_in_days"));
            o.places = j.getInt("reserved");
            o.status = j.getString("status");
            o.image = j.optString("image", firstImage(users.get(o.merchant)));
            offers.put(o.id, o);
            nextOffer = Math.max(nextOffer, Integer.parseInt(o.id) + 1);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
        byte[] body = null;
        try {
            if (path.startsWith("/img/") && path.substring(5).matches("[a-z0-9_]+\\.png")) {
                InputStream in = ApiServer.class.getResourceAsStream("img/" + path.substring(5));
                if (in != null) body = readAll(in);
                type = "image/png";
            } else if (path.equals("/newapi/apifilenew.php")) {
                Map<String, String> p = new HashMap<>();
                for (String kv : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                    int eq = kv.indexOf('=');
                    if (!kv.isEmpty()) p.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
                synchronized (ApiServer.class) {
                    body = act(p).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s.trim();
    }

    static boolean miss(Map<String, String> p, String... keys) {
        for (String k : keys) if (v(p, k).isEmpty()) return true;
        return false;
    }

    static JSONObject res(int result, String msg) throws JSONException {
        return new JSONObject().put("result", result).put("msg", msg);
    }

    static String img(String name) {
        return name == null || name.isEmpty() ? "" : IMG + name + ".png";
    }

    static String firstImage(User u) {
        return u == null || u.images.isEmpty() ? "" : u.images.get(0);
    }

    static boolean has(String text, String q) {
        return text.toLowerCase(Locale.ROOT).contains(q);
    }

    static User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    static User merchant(String id) {
        User u = users.get(id);
        return u != null && "2".equals(u.type) ? u : null;
    }

    static String code(String to, String subject) {
        String c = String.valueOf(100000 + RND.nextInt(900000));
        System.out.println("[mail] to=" + to + " subject=" + subject + " code=" + c);
        mails.put(to.toLowerCase(Locale.ROOT), c);
        return c;
    }

    static String state(Offer o) {
        return "Conferma".equals(o.status) && o.expiry.isBefore(LocalDate.now()) ? "Scadenza" : o.status;
    }

    static boolean live(Offer o) {
        return "Conferma".equals(state(o));
    }

    static JSONObject userRec(User u, User me) throws JSONException {
        String pic = u.images.isEmpty() ? "" : img(u.images.get(0));
        return new JSONObject().put("user_id", u.id).put("username", u.name).put("email", u.email)
                .put("mobile_number", u.mobile).put("office_number", u.office).put("address", u.address)
                .put("description", u.description).put("cover_pic", pic).put("Image", pic)
                .put("status", me != null && me.fav.contains(u.id) ? "1" : "0")
                .put("categoryname", categories.containsKey(u.category) ? categories.get(u.category) : "")
                .put("latitude", u.lat).put("longitude", u.lon).put("dob", u.dob).put("user_type", u.type)
                .put("gender", u.gender).put("gid", u.gid);
    }

    static JSONObject offerRec(Offer o, User me) throws JSONException {
        User m = users.get(o.merchant);
        String d = o.expiry.toString(), n = String.valueOf(o.places);
        return new JSONObject().put("offer_id", o.id).put("offer_name", o.name).put("description", o.description)
                .put("Image", img(o.image)).put("address", m.address).put("price", o.price)
                .put("expiration", d).put("validity", d).put("end_date", d).put("Reserved", n).put("reservation", n)
                .put("user_reserved_offer", me != null && o.holders.contains(me.id) ? "1" : "0")
                .put("mobile", m.mobile).put("mobile_number", m.mobile).put("latitude", m.lat).put("longitude", m.lon)
                .put("merchant_lat", m.lat).put("merchant_long", m.lon).put("emailid", m.email)
                .put("office_number", m.office).put("phone_number", m.office).put("merchant_username", m.name)
                .put("username", m.name).put("merchant_name", m.name).put("status", state(o));
    }

    static JSONArray shops(User me, Predicate<User> f) throws JSONException {
        JSONArray a = new JSONArray();
        for (User u : users.values())
            if ("2".equals(u.type) && (me == null || !me.black.contains(u.id)) && f.test(u)) a.put(userRec(u, me));
        return a;
    }

    static JSONObject list(JSONArray a, String key, String ok, String empty) throws JSONException {
        return a.length() == 0 ? res(0, empty) : res(1, ok).put(key, a);
    }

    static JSONObject act(Map<String, String> p) throws JSONException {
        String a = v(p, "action");
        User me = users.get(p.containsKey("userid") ? v(p, "userid") : v(p, "user_id"));
        switch (a) {
            case "login": {
                User u = null;
                boolean social = p.containsKey("gid");
                if (social) {
                    if (miss(p, "gid")) return res(0, REQ);
                    for (User x : users.values()) if (x.gid.equals(v(p, "gid"))) u = x;
                    if (u == null && !v(p, "email").isEmpty()) u = byEmail(v(p, "email"));
                    if (u == null) {
                        u = new User();
                        u.id = String.valueOf(nextUser++);
                        u.type = "1";
                        u.email = v(p, "email");
                        u.name = v(p, "username");
                        u.lat = v(p, "latitute");
                        u.lon = v(p, "longitute");
                        users.put(u.id, u);
                    }
                    u.gid = v(p, "gid");
                    u.verified = true;
                } else {
                    if (miss(p, "email", "password")) return res(0, REQ);
                    u = byEmail(v(p, "email"));
                    if (u == null || !u.verified || u.password.isEmpty() || !u.password.equals(p.get("password")))
                        return res(0, "Please Login Again Login Email-ID And Password Are Incorrect");
                }
                JSONObject rec = userRec(u, null);
                return res(1, "Login Succesfully").put("User_details", social ? rec : new JSONArray().put(rec));
            }
            case "Cus_sigup": {
                if (miss(p, "username", "password", "email")) return res(0, REQ);
                User u = byEmail(v(p, "email"));
                if (u != null && (u.verified || !u.gid.isEmpty()))
                    return res(0, "Please Enter different Email-ID And Mobile No ! Username already Exits");
                if (u == null) {
                    u = new User();
                    u.id = String.valueOf(nextUser++);
                    u.type = "1";
                    u.email = v(p, "email");
                    users.put(u.id, u);
                }
                u.name = v(p, "username");
                u.password = p.get("password");
                u.lat = v(p, "latitute");
                u.lon = v(p, "longitute");
                u.code = code(u.email, "Codice di verifica");
                return res(1, "Register Successfully ");
            }
            case "Verification": {
                if (miss(p, "email", "code")) return res(0, REQ);
                User u = byEmail(v(p, "email"));
                if (u == null) return res(0, "Emailid/mobile do not exist in over Database!");
                if (!v(p, "code").equals(u.code)) return res(0, "Incorrect OTP !");
                u.verified = true;
                return res(1, "Account verificato");
            }
            case "forget_pass": {
                if (miss(p, "email")) return res(0, REQ);
                User u = byEmail(v(p, "email"));
                if (u == null) return res(0, "User Not Found");
                u.resetCode = code(u.email, "Reimposta la password");
                return res(1, "Codice inviato");
            }
            case "forget_change": {
                if (miss(p, "email", "password", "code")) return res(0, REQ);
                User u = byEmail(v(p, "email"));
                if (u == null) return res(0, "User Not Found !");
                if (!v(p, "code").equals(u.resetCode)) return res(0, "Incorrect OTP !");
                u.password = p.get("password");
                u.verified = true;
                u.resetCode = null;
                return res(1, "Password aggiornata");
            }
            case "logout":
                if (miss(p, "user_id")) return res(0, REQ);
                return res(1, "Logout");
            case "change_password":
                if (miss(p, "userid", "old_password", "new_password")) return res(0, REQ);
                if (me == null || me.password.isEmpty() || !me.password.equals(p.get("old_password")))
                    return res(0, "Incorrect old Password !");
                me.password = p.get("new_password");
                return res(1, "Password Changed Successfully !");
            case "view_special_offer":
            case "search_all":
            case "search_offers":
            case "search_merchant_offers": {
                boolean scan = a.equals("view_special_offer");
                String mac = v(p, "mac_address").toLowerCase(Locale.ROOT), q = v(p, "name").toLowerCase(Locale.ROOT);
                if (scan && me != null) me.lastScan = v(p, "mac_address");
                if (scan && mac.isEmpty()) return res(0, "Mac address is empty");
                if (!scan && q.isEmpty()) return res(0, REQ);
                boolean chosen = me != null && me.cats != null && !me.cats.isEmpty();
                Map<String, JSONArray> groups = new LinkedHashMap<>();
                for (String cid : categories.keySet()) {
                    if (chosen && !me.cats.contains(cid)) continue;
                    for (Offer o : offers.values()) {
                        User m = users.get(o.merchant);
                        if (!cid.equals(m.category) || !live(o) || (me != null && me.black.contains(m.id))) continue;
                        boolean hit = false;
                        if (scan) for (String b : m.bssids) hit |= mac.contains(b.toLowerCase(Locale.ROOT));
                        else hit = (!a.equals("search_merchant_offers") && has(o.name, q))
                                || (!a.equals("search_offers") && has(m.name, q));
                        if (hit) groups.computeIfAbsent(categories.get(cid), k -> new JSONArray()).put(offerRec(o, me));
                    }
                }
                if (groups.isEmpty()) return res(0, NO_OFFERS);
                JSONObject byCat = new JSONObject();
                for (Map.Entry<String, JSONArray> e : groups.entrySet()) byCat.put(e.getKey(), e.getValue());
                boolean noCat = me != null && "1".equals(me.type) && !chosen;
                return res(1, noCat ? "Please selected any category!" : "Offerte trovate").put("offer_details",
                        new JSONObject().put("category_list", new JSONArray(groups.keySet())).put("offer_list", byCat));
            }
            case "single_offer_details": {
                if (miss(p, "offer_id")) return res(0, REQ);
                Offer o = offers.get(v(p, "offer_id"));
                return o == null ? res(0, "Empty!") : res(1, "Offer details").put("offer_details", offerRec(o, me));
            }
            case "reserved_offer": {
                if (miss(p, "user_id", "offer_id")) return res(0, REQ);
                Offer o = offers.get(v(p, "offer_id"));
                if (me == null || o == null) return res(0, "Offerta non trovata");
                if (o.holders.contains(me.id)) return res(0, "Already Reserved!!");
                if (!live(o) || o.places <= 0) return res(0, "Nessun posto disponibile");
                o.holders.add(me.id);
                o.places--;
                return res(1, "Offer Reserved Successfully!");
            }
            case "view_reservation": {
                if (miss(p, "user_id")) return res(0, REQ);
                JSONArray l = new JSONArray();
                for (Offer o : offers.values()) if (me != null && o.holders.contains(me.id)) l.put(offerRec(o, me));
                return list(l, "Reservation_list", "Records!", "No Reserved found!!");
            }
            case "remove_reserved_offer": {
                if (miss(p, "user_id", "offer_id")) return res(0, REQ);
                Offer o = offers.get(v(p, "offer_id"));
                if (me == null || o == null || !o.holders.remove(me.id)) return res(0, "Nessuna prenotazione trovata");
                o.places++;
                return res(1, "Prenotazione annullata");
            }
            case "offer_list": {
                if (miss(p, "merchant_id")) return res(0, REQ);
                JSONArray l = new JSONArray();
                for (Offer o : offers.values()) if (o.merchant.equals(v(p, "merchant_id")) && live(o)) l.put(offerRec(o, me));
                return list(l, "offerlist", "Successfully !", "No Data Found!!");
            }
            case "shop_list":
                return list(shops(me, u -> true), "shopkeeper_list", "Successfully !", "No Records!");
            case "two_months": {
                LocalDate cut = LocalDate.now().minusDays(61);
                return list(shops(me, u -> !u.joined.isBefore(cut)), "2 months", "Successfully !", "No Records!");
            }
            case "search_merchantbyname":
            case "search_merchantbycity":
            case "search_merchantbydescription":
            case "search_merchantbycategory": {
                if (miss(p, "name")) return res(0, REQ);
                String q = v(p, "name").toLowerCase(Locale.ROOT);
                Predicate<User> f = a.endsWith("name") ? u -> has(u.name, q)
                        : a.endsWith("city") ? u -> has(u.city, q) || has(u.address, q)
                        : a.endsWith("description") ? u -> has(u.description, q)
                        : u -> categories.containsKey(u.category) && has(categories.get(u.category), q);
                return list(shops(me, f), "shopkeeper_list", "Successfully !", "No Records!");
            }
            case "blacklist_favourite": {
                if (miss(p, "user_id", "type")) return res(0, REQ);
                if (!v(p, "type").matches("[01]")) return res(0, INVALID);
                JSONArray l = new JSONArray();
                if (me != null) for (String id : v(p, "type").equals("1") ? me.fav : me.black) l.put(userRec(users.get(id), me));
                return list(l, "shopkeeper_list", "Successfully !", "No Records!");
            }
            case "add_shop_favourite":
            case "add_shop_blacklist": {
                if (miss(p, "user_id", "merchant_id")) return res(0, REQ);
                User m = merchant(v(p, "merchant_id"));
                if (me == null || m == null) return res(0, "No Records!");
                boolean fav = a.equals("add_shop_favourite"), known = me.fav.remove(m.id) | me.black.remove(m.id);
                (fav ? me.fav : me.black).add(m.id);
                return res(1, !fav ? "Shopkeeper in Blacklisted successfully!"
                        : known ? "Updated Shopkeeper Successfully!" : "Save Shopkeeper Successfully!");
            }
            case "remove_blacklist_favourite": {
                if (miss(p, "user_id", "merchant_id")) return res(0, REQ);
                String id = v(p, "merchant_id");
                if (me == null || !(me.fav.remove(id) | me.black.remove(id))) return res(0, "No Records!");
                return res(1, "Removed Successfully !");
            }
            case "merchant_multiple_images": {
                if (miss(p, "merchant_id")) return res(0, REQ);
                User m = merchant(v(p, "merchant_id"));
                if (m == null) return res(0, "Negozio non trovato");
                JSONArray l = new JSONArray();
                for (String i : m.images) l.put(new JSONObject().put("cover_pic", img(i)));
                return res(1, "Successfully !").put("multiple_images", l);
            }
            case "categorylist": {
                JSONArray l = new JSONArray();
                for (Map.Entry<String, String> e : categories.entrySet())
                    l.put(new JSONObject().put("category_id", e.getKey()).put("category_name", e.getValue())
                            .put("category_selection", me != null && me.cats != null && me.cats.contains(e.getKey()) ? 1 : 0));
                return l.length() == 0 ? res(0, "Empty!") : res(1, "Successfully !").put("data", l);
            }
            case "category_selection": {
                if (miss(p, "user_id", "category_id")) return res(0, REQ);
                if (me == null) return res(0, "User Not Found");
                Set<String> s = new LinkedHashSet<>();
                for (String c : v(p, "category_id").split(",")) if (categories.containsKey(c.trim())) s.add(c.trim());
                if (s.isEmpty()) return res(0, INVALID);
                boolean first = me.cats == null;
                me.cats = s;
                return res(1, first ? "Category selected Successfully!" : "Category Updated Successfully!");
            }
            case "category_view":
                if (miss(p, "user_id")) return res(0, REQ);
                if (me == null || me.cats == null || me.cats.isEmpty()) return res(0, "Empty!");
                return res(1, "Successfully !").put("category-list", String.join(",", me.cats));
            case "view_personal_setting":
                if (miss(p, "userid")) return res(0, REQ);
                if (me == null || me.settings == null) return res(0, "No Records!");
                return res(1, "Successfully !").put("record", new JSONObject().put("km", me.settings[0])
                        .put("notification", me.settings[1]).put("sound", me.settings[2]));
            case "change_setting": {
                if (miss(p, "userid", "area_km", "max_notification", "sound_notification")) return res(0, REQ);
                if (me == null) return res(0, "User Not Found");
                boolean first = me.settings == null;
                me.settings = new String[]{v(p, "area_km"), v(p, "max_notification"), v(p, "sound_notification")};
                return res(1, first ? "Setting Saved Successfully!" : "Settings Updated Successfully!");
            }
            case "contract_type": {
                if (miss(p, "marchant_id")) return res(0, REQ);
                User m = merchant(v(p, "marchant_id"));
                if (m == null) return res(0, "No Records!");
                return res(1, "Successfully !").put("contract", new JSONObject().put("name", m.contractName)
                        .put("local_area", m.localArea).put("max_notification", m.maxNotif)
                        .put("category_name", categories.containsKey(m.category) ? categories.get(m.category) : "")
                        .put("remaning_notification", m.remaining));
            }
            case "my_special_offers": {
                if (miss(p, "marchant_id")) return res(0, REQ);
                User m = merchant(v(p, "marchant_id"));
                if (m == null) return res(0, "No Records!");
                JSONObject g = new JSONObject();
                JSONArray names = new JSONArray();
                for (String s : new String[]{"Conferma", "Bozza", "Scadenza"}) {
                    JSONArray l = new JSONArray();
                    for (Offer o : offers.values()) if (o.merchant.equals(m.id) && state(o).equals(s)) l.put(offerRec(o, null));
                    if (l.length() > 0) {
                        names.put(s);
                        g.put(s, l);
                    }
                }
                return res(1, "Successfully !").put("offer", g.put("category_name", names));
            }
            case "merchant_reservation": {
                if (miss(p, "merchant_id")) return res(0, REQ);
                JSONArray l = new JSONArray();
                for (Offer o : offers.values()) if (o.merchant.equals(v(p, "merchant_id")) && !o.holders.isEmpty()) l.put(offerRec(o, null));
                return res(1, "Successfully !").put("Offer_list", l);
            }
            case "user_reserved_offer": {
                if (miss(p, "offer_id")) return res(0, REQ);
                Offer o = offers.get(v(p, "offer_id"));
                JSONArray l = new JSONArray();
                if (o != null) for (String id : o.holders) l.put(userRec(users.get(id), null));
                return list(l, "Offer_list", "Successfully !", "No Records!");
            }
            case "getfav_user": {
                if (miss(p, "merchant_id")) return res(0, REQ);
                JSONArray l = new JSONArray();
                for (User u : users.values()) if (u.fav.contains(v(p, "merchant_id"))) l.put(userRec(u, null));
                return list(l, "getfav_user", "Successfully !", "No Data Found!!");
            }
            case "add_special_offer":
            case "edit_special_offer": {
                boolean add = a.equals("add_special_offer");
                if (miss(p, "marchant_id", "offer_name", "description", "price", "expiration", "Reserved", "status")
                        || (!add && miss(p, "offer_id"))) return res(0, REQ);
                LocalDate exp;
                int places;
                try {
                    if (!v(p, "expiration").matches("\\d{4}-\\d{2}-\\d{2}") || !v(p, "price").matches("\\d+([.,]\\d+)?")
                            || !v(p, "status").matches("Bozza|Conferma")) return res(0, INVALID);
                    exp = LocalDate.parse(v(p, "expiration"));
                    places = Integer.parseInt(v(p, "Reserved"));
                } catch (RuntimeException e) {
                    return res(0, INVALID);
                }
                if (places < 0) return res(0, INVALID);
                User m = merchant(v(p, "marchant_id"));
                Offer o = add ? new Offer() : offers.get(v(p, "offer_id"));
                if (!add && (o == null || m == null || !o.merchant.equals(m.id))) return res(0, "Offer Not Found!");
                if (m == null) return res(0, INVALID);
                if (add) {
                    o.id = String.valueOf(nextOffer++);
                    o.merchant = m.id;
                    o.image = firstImage(m);
                    offers.put(o.id, o);
                }
                o.name = v(p, "offer_name");
                o.description = v(p, "description");
                o.price = v(p, "price");
                o.expiry = exp;
                o.places = places;
                o.status = v(p, "status");
                return res(1, add ? "Offer Added Successfully!" : "Offer Updated Successfully!");
            }
            default:
                return res(0, "Post Parameter fields missing!!");
        }
    }
}
