/*
 * Shows one offer's details in a two-tab pager and lets the user reserve it, using form-encoded
 * POST requests on the shared Volley queue. onCreate builds the tabs and, when the launching
 * intent carries an offer_id, saves that id through gobel2data and requests the offer's details.
 * The reply fills the image, saves the merchant coordinates through gobel2data and chooses which
 * of two button layouts is visible. book later reads the saved id back and posts a reservation.
 * Both request methods show a progress dialog held in the shared pDialog field, and the success
 * and error callbacks of each request dismiss it.
 */
package com.dorvito.cikala;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.tabview_fregment.DESCRZIONE_notification_Fragment;
import com.dorvito.cikala.tabview_fregment.DOVE_Notification_Fragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification_Activity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Holds only the most recently shown dialog: each request method replaces it just before
     * queuing, and that request's callbacks dismiss it.
     */
    ProgressDialog pDialog;
    ImageView img;

    /**
     * offer_id comes from the launching intent's "offer_id" extra and stays null when that extra
     * is absent, in which case no details are requested.
     */
    String offer_id,selectiontype;

    /**
     * When a details reply has result 1, exactly one of these two layouts is made visible, chosen
     * by the offer's reservation count.
     */
    LinearLayout book_BT,not_book_BT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_);

        img=(ImageView)findViewById(R.id.img);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        // setupWithViewPager reads the adapter's page titles to create one tab per page, here
        // "DESCRZIONE" and "IL PARTNER".
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        if (selectiontype!=null)
        {
            if (selectiontype.equals("1")){
                viewPager.setCurrentItem(1);
            }
        }
        offer_id=getIntent().getStringExtra("offer_id");
        book_BT=(LinearLayout) findViewById(R.id.book_BT);
        not_book_BT=(LinearLayout) findViewById(R.id.not_book_BT);
        if (offer_id!=null){

            // Saving the id here lets book() reserve this same offer later, because book reads it
            // back through getNoti instead of using the offer_id field.
            new gobel2data(Notification_Activity.this).setNoti(offer_id);
            connection obj = new connection();
            String url = obj.baseurl();
            // The server picks its operation from the action parameter, and user_id is the value
            // gobel2data returns from getuserIdValue.
            HashMap<String, String> parms = new HashMap<>();
            parms.put("action", "single_offer_details");
            parms.put("user_id", new gobel2data(getApplicationContext()).getuserIdValue());
            parms.put("offer_id", offer_id);

            makepostconnection(url, parms);
        }
    }

    /**
     * Pages appear in insertion order, so index 0 is the description fragment and index 1 is the
     * partner fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DESCRZIONE_notification_Fragment(), "DESCRZIONE");
        adapter.addFragment(new DOVE_Notification_Fragment(), "IL PARTNER");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment always appends to
     * together, so one position indexes both a page and its tab title. All pages are added before
     * the adapter is set on the pager. FragmentPagerAdapter asks getItem for a position only when
     * the fragment manager does not already hold that page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private final ArrayList<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    /**
     * Posts postDataParam to url and handles the single_offer_details reply. The reply is JSON
     * with an integer result: 1 means offer_details is present, and any other value comes with a
     * msg. A JSONException from a missing key or malformed text is only printed, so apart from the
     * dismissed dialog the screen stays as it was.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.w("Respose: ", response);
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("json_object", jsonObject.toString());

                            if (jsonObject.getInt("result") == 1) {
                                JSONObject offer_details = jsonObject.getJSONObject("offer_details");

                                // Latitude and longitude are stored through gobel2data as the
                                // strings the server sent, not in this activity.
                                new gobel2data(Notification_Activity.this).setlat(offer_details.getString("merchant_lat"));
                                new gobel2data(Notification_Activity.this).setlon(offer_details.getString("merchant_long"));

                                // reservation arrives as a string and is parsed to an int. For
                                // example, "3" shows book_BT and hides not_book_BT, while "0" does
                                // the reverse.
                                int reservations=Integer.parseInt(offer_details.getString("reservation"));
                                if (reservations >0){
                                    book_BT.setVisibility(View.VISIBLE);
                                    not_book_BT.setVisibility(View.GONE);
                                }else {

                                    book_BT.setVisibility(View.GONE);
                                    not_book_BT.setVisibility(View.VISIBLE);
                                }
                                // A non-empty Image value is loaded as a URL, and offer_image is
                                // shown if that load fails.
                                if (!offer_details.getString("Image").equals("")) {
                                    Picasso.with(Notification_Activity.this).load(offer_details.getString("Image"))
                                            .error(R.drawable.offer_image)
                                            .into(img);
                                } else {
                                    // invalid path, so Picasso falls back to the error drawable
                                    Picasso.with(Notification_Activity.this).load("hdhdhd").error(R.drawable.offer_image)
                                            .into(img);

                                }

                            } else {
                                // Only these two msg values produce a toast, and any other failure
                                // message leaves the screen unchanged.
                                if (jsonObject.getString("msg").equals("Empty!")) {
                                    Toast.makeText(Notification_Activity.this, "Vuoto!", Toast.LENGTH_SHORT).show();
                                } else if (jsonObject.getString("msg").equals("Required fields missing!!")) {
                                    Toast.makeText(Notification_Activity.this, "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                                }
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed before anything else. Each listed Volley error
                        // type maps to an Italian alert, and error types not listed here show no
                        // alert.
                        pDialog.dismiss();
                        error.printStackTrace();
                        if (error instanceof NetworkError) {
                            Utills.showalert(Notification_Activity.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                        } else if (error instanceof ServerError) {
                            Utills.showalert(Notification_Activity.this, "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                        } else if (error instanceof AuthFailureError) {
                            Utills.showalert(Notification_Activity.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                        } else if (error instanceof ParseError) {
                            Utills.showalert(Notification_Activity.this, "  Errore di sintassi! Riprova dopo qualche tempo !!");
                        } else if (error instanceof NoConnectionError) {
                            Utills.showalert(Notification_Activity.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                        } else if (error instanceof TimeoutError) {
                            Utills.showalert(Notification_Activity.this, "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when building the body and form-encodes the returned map.
                // The whole map, including user_id and offer_id, goes to the debug log.
                Log.d("postdataparams", postDataParam.toString());

                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No headers are added beyond Volley's defaults.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // The dialog is created before queue.add, so it already exists when either callback runs
        // on the main thread and dismisses it.
        pDialog = ProgressDialog.show(this, "", "Attendere, caricameto dati in corso");
        // 10000 ms initial timeout with Volley's default retry count and backoff multiplier; a
        // TimeoutError reaches the error listener only after those retries are used up.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every call goes to the server instead of reusing a stored reply.
        sr.setShouldCache(false);
        queue.add(sr);
    }
    /**
     * Posts a reserved_offer request. The offer id comes from gobel2data.getNoti, the value
     * onCreate saved with setNoti, rather than from the offer_id field.
     */
    public void book(View v){
        connection obj = new connection();
        String url = obj.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action", "reserved_offer");
        parms.put("user_id", new gobel2data(Notification_Activity.this).getuserIdValue());
        parms.put("offer_id", new gobel2data(Notification_Activity.this).getNoti());

        makepostconnection_res(url,parms);
    }
    /**
     * Uses the same request setup as makepostconnection, but this reply carries only result and
     * msg. A success toast appears only when result is 1 and msg matches exactly. When result is
     * not 1, only "Already Reserved!!" and "Required fields missing!!" produce a toast.
     */
    public void makepostconnection_res(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.w("Respose: ", response);
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("json_object", jsonObject.toString());
                            if (jsonObject.getInt("result") == 1) {
                                if(jsonObject.getString("msg").equals("Offer Reserved Successfully!")){
                                    Toast.makeText(Notification_Activity.this,"Offerta Riservata!",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                if(jsonObject.getString("msg").equals("Already Reserved!!")){
                                    Toast.makeText(Notification_Activity.this,"Offerta Già riservata",Toast.LENGTH_SHORT).show();
                                }else if(jsonObject.getString("msg").equals("Required fields missing!!")) {
                                    Toast.makeText(Notification_Activity.this,"Campi obbligatori mancanti!",Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses the same error-to-alert mapping as the details request, after
                        // dismissing the dialog.
                        pDialog.dismiss();
                        error.printStackTrace();
                        if (error instanceof NetworkError) {
                            Utills.showalert(Notification_Activity.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                        } else if (error instanceof ServerError) {
                            Utills.showalert(Notification_Activity.this, "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                        } else if (error instanceof AuthFailureError) {
                            Utills.showalert(Notification_Activity.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                        } else if (error instanceof ParseError) {
                            Utills.showalert(Notification_Activity.this, "  Errore di sintassi! Riprova dopo qualche tempo !!");
                        } else if (error instanceof NoConnectionError) {
                            Utills.showalert(Notification_Activity.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                        } else if (error instanceof TimeoutError) {
                            Utills.showalert(Notification_Activity.this, "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams", postDataParam.toString());

                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // The dialog is created before the request is queued, so the callbacks always have a
        // dialog to dismiss.
        pDialog = ProgressDialog.show(this, "", "Attendere, caricameto dati in corso");
        // The timeout, retry and no-cache settings match the details request, so a reservation
        // always goes to the server.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }


}
