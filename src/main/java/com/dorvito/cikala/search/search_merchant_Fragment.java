/*
 * Shows a merchant search screen: as the user types, it waits for a pause, then posts the query to
 * the server and lists the returned shops in a RecyclerView. A filter string stored through
 * gobel2data picks both the hint text and the server action: by city, by description, by category,
 * or otherwise by name. The text watcher, a Handler and the shared last_text_edit timestamp form a
 * debounce, in which each keystroke cancels the pending search and posts it again.
 * makepostconnection_search builds the Volley POST, and its listeners rebuild the shared View_list
 * and adapter, show a no-results message, or show an error alert. The keyboard is opened on
 * creation and hidden on back and in each teardown callback.
 */
package com.dorvito.cikala.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dorvito.cikala.Adapter.Shop_Adapter;
import com.dorvito.cikala.Controller.DividerItemDecoration;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;
import com.dorvito.cikala.model.Shop_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class search_merchant_Fragment extends Fragment {
    EditText search_edit;
    LinearLayout back;
    TextView error;
    InputMethodManager imgr;
    RecyclerView recycler_view001;
    /**
     * Holds the shops from the latest response; it is emptied at the start of each response and
     * whenever the field is cleared, and each new adapter is built on it.
     */
    ArrayList<Shop_model>View_list;
    Shop_Adapter adapter;

    long delay = 750; // wait after user stops typing before searching
    /**
     * Time of the last non-empty edit, written by afterTextChanged and read by the debounced
     * runnable.
     */
    long last_text_edit = 0;
    /**
     * Created with the fragment and bound to the Looper of the thread that creates it; the
     * debounced search runs on that thread and touches views from there.
     */
    Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_merchant, container, false);
        recycler_view001 =(RecyclerView)v.findViewById(R.id.recycler_view001);
        error = (TextView) v.findViewById(R.id.error);
        // Sets the initial hint from the stored filter; a filter matching none of the four strings
        // keeps the layout's own text. afterTextChanged repeats this when the field is emptied.
        if(new gobel2data(getActivity()).getmerch_filter().equals("Search by name")){
            error.setText("Ricerca per nome offerta");
        }
        if(new gobel2data(getActivity()).getmerch_filter().equals("Search by city")){
            error.setText("Ricerca per nome della città");
        }
        if(new gobel2data(getActivity()).getmerch_filter().equals("Search by description")){
            error.setText("Ricerca per descrizione");
        }

        if(new gobel2data(getActivity()).getmerch_filter().equals("Search by category")){
            error.setText("Ricerca per categoria");
        }
        View_list = new ArrayList<>();
        Runnable input_finish_checker = new Runnable() {
            public void run() {
                // The runnable is posted 750 ms after an edit, so this check passes once at least
                // 250 ms have gone by since that edit. Example: an edit at t=1000 posts for
                // t=1750, and 1750 > 1000+750-500 = 1250, so the search runs.
                if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                    String search = search_edit.getText().toString();
                    Log.d("text2",search);
                    connection con =new connection();
                    String url=con.baseurl();
                    // Only the action differs per filter; user_id and the typed text go into every
                    // request. Any filter other than city, description or category, including the
                    // name filter, falls through to search_merchantbyname.
                    if(new gobel2data(getActivity()).getmerch_filter().equals("Search by city")) {
                        final HashMap<String, String> parms = new HashMap<String, String>();
                        parms.put("action", "search_merchantbycity");
                        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
                        parms.put("name", search);
                        makepostconnection_search(url, parms);
                    }
                    else  if(new gobel2data(getActivity()).getmerch_filter().equals("Search by description")) {
                        final HashMap<String, String> parms = new HashMap<String, String>();
                        parms.put("action", "search_merchantbydescription");
                        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
                        parms.put("name", search);
                        makepostconnection_search(url, parms);
                    }
                    else  if(new gobel2data(getActivity()).getmerch_filter().equals("Search by category")) {
                        final HashMap<String, String> parms = new HashMap<String, String>();
                        parms.put("action", "search_merchantbycategory");
                        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
                        parms.put("name", search);
                        makepostconnection_search(url, parms);
                    }
                    else
                    {
                        final HashMap<String, String> parms = new HashMap<String, String>();
                        parms.put("action", "search_merchantbyname");
                        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
                        parms.put("name", search);
                        makepostconnection_search(url, parms);
                    }
                }

            }
        };
        search_edit = (EditText) v.findViewById(R.id.search_edit);
        // The keyboard is requested both by showSoftInput and by a forced toggle, and focus is put
        // on the field so typing can start at once.
        imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(search_edit, 0);
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        search_edit.requestFocus();
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Every change cancels the pending search, so only the runnable posted after the
                // latest edit survives. Typing a at t=0 and b at t=300 leaves a single search due
                // at t=1050.
                handler.removeCallbacks(input_finish_checker);

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only a non-empty field posts the search again; clearing the field leaves the
                // cancelled callback unposted and resets the screen instead.
                if (s.length() > 0) {
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }else{
                    View_list.clear();
                    recycler_view001.setVisibility(View.GONE);
                    // no text entered: clear results and show the filter hint
                    if(new gobel2data(getActivity()).getmerch_filter().equals("Search by name")){
                        error.setText("Ricerca per nome offerta");
                    }
                    if(new gobel2data(getActivity()).getmerch_filter().equals("Search by city")){
                        error.setText("Ricerca per nome della città");
                    }
                    if(new gobel2data(getActivity()).getmerch_filter().equals("Search by description")){
                        error.setText("Ricerca per descrizione");
                    }

                    if(new gobel2data(getActivity()).getmerch_filter().equals("Search by category")){
                        error.setText("Ricerca per categoria");
                    }
                    error.setVisibility(View.VISIBLE);

                }

            }

        });
        back = (LinearLayout) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
                // popBackStack is called only when an entry exists, so on an empty back stack the
                // button just hides the keyboard.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }

            }
        });
        return v;
    }
    @Override
    public void onPause() {
        // Each teardown step hides the keyboard, so it is closed whichever of these callbacks runs
        // first.
        super.onPause();
        imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }
    @Override
    public void onStop() {
        super.onStop();
        imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
        // A search still waiting for the typing to pause goes with the view.
        handler.removeCallbacksAndMessages(null);
    }

    public void makepostconnection_search(final String url, final HashMap<String, String> postDataParam){
        // Every search goes through the app's one request queue.
        final RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
// prepare the Request

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses arriving after the fragment is detached are dropped, since getContext
                // and getActivity would return null without a host.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                // The list is emptied before parsing, so a new response replaces the earlier
                // results rather than adding to them; this also happens when parsing then fails.
                View_list.clear();
                // The results list is shown and the hint hidden before parsing, so a no-results or
                // failure path below has to hide the list again itself.
                if(recycler_view001.getVisibility()==View.GONE){
                    recycler_view001.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                }
                try {
                    final JSONObject obj = new JSONObject(response);
                    Log.d("json_object", obj.toString());
                    // A result of 1 means shops follow; any other value shows the no-results text.
                    // getInt throws JSONException when result is missing, and that is caught
                    // below.
                    if(obj.getInt("result")==1)
                    {
                        JSONArray jsonarray = obj.optJSONArray("shopkeeper_list");

                        Log.d("jsonarray", jsonarray.toString());
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject shop = jsonarray.getJSONObject(i);
                            // The getString fields are required: a missing key throws and ends the
                            // loop, leaving the shops parsed so far in View_list with no new
                            // adapter set. latitude and longitude use optString, which gives a
                            // default instead of throwing.
                            String shop_id = shop.getString("user_id");
                            String shop_name = shop.getString("username");
                            String shop_image = shop.getString("cover_pic");
                            String email = shop.getString("email");
                            String mobile = shop.getString("mobile_number");
                            String office = shop.getString("office_number");
                            String address = shop.getString("address");
                            String status = shop.getString("status");
                            String desc = shop.getString("description");
                            String lat = shop.optString("latitude");
                            String lon = shop.optString("longitude");
                            View_list.add(new Shop_model(shop_id, shop_name, shop_image, email, mobile, office, address, desc, status,lat,lon));
                            Log.d("coming", shop_name);
                        }

                        Log.d("running", "this two");
                        // A new adapter and layout manager are made on each successful response,
                        // both bound to the same View_list.
                        adapter = new Shop_Adapter(getContext(), View_list,"yes","no","no","normal");
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recycler_view001.setLayoutManager(layoutManager);
                        recycler_view001.setItemAnimator(new DefaultItemAnimator());

// attaching divider line between recyclerView list items
                        // one divider, however many searches answer
                        if (recycler_view001.getItemDecorationCount() == 0)
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                        recycler_view001.setItemAnimator(new DefaultItemAnimator());
                        recycler_view001.setAdapter(adapter);
                    }
                    else
                    {
                        recycler_view001.setVisibility(View.GONE);
                        error.setVisibility(View.VISIBLE);
                        error.setText("Nessun risultato da visualizzare");

                    }


                } catch (JSONException e) {
                    Log.d("error" , e.toString());
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The parameter named error shadows the TextView field, so error in this method is
                // the VolleyError.
                if (!isAdded()) return;
                error.printStackTrace();
                // Each listed Volley error type maps to an Italian alert; any other type only has
                // its stack trace printed.
                if (error instanceof NetworkError) {
                    Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    Utills.showalert(getActivity(), "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    Utills.showalert(getActivity(), "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    Utills.showalert(getActivity(), "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams", postDataParam.toString());
                // Volley form-encodes this map as the POST body, so the map built by the runnable
                // is sent as it stands.
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The request adds no extra headers.
                HashMap<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // Uses a 10 second timeout with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each query reaches the server even when the same text is searched
        // twice.
        sr.setShouldCache(false);
        queue.add(sr);

    }

}
