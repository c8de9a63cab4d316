/*
 * Fetches the signed-in user's favourite shops from the server and shows them as a vertical list,
 * or shows a message when the server reports no records. onCreateView builds the form fields and
 * starts the request through makepostconnection. Both request methods send a Volley POST, show a
 * blocking progress dialog before queueing it, and dismiss the dialog in whichever callback runs.
 * makepostconnection_one also keeps only shops whose category matches a stored search value.
 * Parsed rows go into the shared offerList field, and the adapter and dialog fields are replaced
 * on every call.
 */
package com.dorvito.cikala.tabview_fregment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvito.cikala.Adapter.Shop_Adapter;
import com.dorvito.cikala.Controller.DividerItemDecoration;
import com.dorvito.cikala.Controller.MyApplication;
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

public class PREFERITI_Fragment  extends Fragment {
    /**
     * The list view that the response callbacks fill; it is bound in onCreateView and gets its
     * layout manager and adapter only after a successful response.
     */
    RecyclerView recycler_view001;
    /**
     * Rows added by both response parsers. onCreateView creates it anew, so a recreated view
     * starts empty instead of adding to the old rows.
     */
    ArrayList<Shop_model> offerList;
    Shop_Adapter adapter;
    /**
     * Holds the dialog of the most recent request. It is assigned just before the request is
     * queued, and both callbacks dismiss whatever it holds.
     */
    ProgressDialog pDialog;
    public TextView texterrorm;
    /**
     * Fragments need a public no-argument constructor so the system can recreate them. This one
     * only logs.
     */
    public PREFERITI_Fragment() {
        Log.d("fregment", "Constructor");
    }

    /**
     * Returns the inflated view at once. The list is filled later, on the main thread, when the
     * queued request answers. The request fields are action "blacklist_favourite", the stored user
     * id and type "1", sent as form fields through getParams below.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("fregment", "onCreateView");
        View v = inflater.inflate(R.layout.fragment_negozianti_, container, false);
        texterrorm=(TextView)v.findViewById(R.id.texterrorm);
        offerList = new ArrayList<>();
        offerList.clear();
        recycler_view001 = (RecyclerView) v.findViewById(R.id.list);
        connection conn=new connection();
        final String url = conn.baseurl();
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action", "blacklist_favourite");
        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached.
        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
        parms.put("type", "1");
        // Because the request starts here, each new view, for example after returning from the
        // back stack, fetches the list again.
        makepostconnection(url, parms);

        return v;
    }

    /**
     * Only passes the flag to the superclass. Loading is not tied to visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sends postDataParam as a form-encoded POST to url. On result 1 it turns every element of
     * shopkeeper_list into a Shop_model and attaches a new adapter. On a failure result whose msg
     * is "No Records!" it shows the error label.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        // The application's one shared RequestQueue.
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The callback can arrive after the fragment is removed, when getActivity() and
                // getContext() return null. Returning here skips all UI work.
                if (!isAdded()) return;
                Log.w("Respose:1 ", response);
                // The dialog is dismissed before parsing, so it closes even when parsing throws
                // below.
                pDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    // getInt throws JSONException when "result" is missing or not numeric. The
                    // catch below then only prints the trace, so nothing is shown.
                    if (jsonObject.getInt("result") == 1) {
                        // Reading the field as a string first catches a JSON null, which getString
                        // turns into the text "null", before it is read as an array.
                        String empty_list = jsonObject.getString("shopkeeper_list");
                        Log.d("list", empty_list);
                        if (!empty_list.equals("null")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("shopkeeper_list");
                            Log.d("jsonarray", jsonArray.toString());
                            // A missing required field makes getString throw. That ends the loop
                            // and skips the adapter setup, so rows parsed before it are not
                            // displayed.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String shop_cat = obj.optString("categoryname");
                                String shop_id = obj.getString("user_id");
                                String shop_name = obj.getString("username");
                                String shop_image = obj.getString("cover_pic");
                                String email = obj.getString("email");
                                String mobile = obj.getString("mobile_number");
                                String office = obj.getString("office_number");
                                String address = obj.getString("address");
                                String desc = obj.getString("description");
                                // optString returns an empty string when a coordinate is absent,
                                // so lat and lon may be "".
                                String lat = obj.optString("latitude");
                                String lon = obj.optString("longitude");
                                offerList.add(new Shop_model(shop_id, shop_name, shop_image, email, mobile, office, address, desc,"fav_list",lat,lon));
                            }
                            // The adapter is built once, after the loop, with the full list. The
                            // flag strings are passed to Shop_Adapter as they stand.
                            adapter = new Shop_Adapter(getContext(), offerList,"no","yes","no","fav");
                            LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getAppContext());
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            // Draws a divider between rows of the vertical list.
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);
                        } else {
                            if (jsonObject.getString("msg").equals("Successfully !")) {
                            }
                        }
                    } else {
                        // Only this exact msg text makes the Italian message visible. Any other
                        // failure msg leaves the screen blank.
                        if (jsonObject.getString("msg").equals("No Records!")) {
                            texterrorm.setVisibility(View.VISIBLE);
                            texterrorm.setText("Nessun negoziante selezionato nei preferiti");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detached-fragment guard as in onResponse, since getActivity() is needed for
                // the alert.
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();
                // In Volley, NoConnectionError is a subclass of NetworkError, so a missing
                // connection matches this first branch. Error types not listed here show no alert.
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
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // The dialog is shown before the request is queued. Volley delivers callbacks on the main
        // thread later, so dismiss always finds this dialog in place.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");

        // Volley waits 10000 ms for the first attempt. With Volley's default of one retry and
        // backoff multiplier 1, the retry waits 10000 + 10000 × 1 = 20000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turning off the cache means every call reaches the server instead of reusing an earlier
        // answer.
        sr.setShouldCache(false);
        queue.add(sr);


    }

    /**
     * Works like makepostconnection, but keeps only shops whose category matches the stored search
     * value. It adds to offerList without clearing it first, so it keeps any rows already there.
     */
    public void makepostconnection_one(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.w("Respose:2 ", response);
                pDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    if (jsonObject.getInt("result") == 1) {
                        String empty_list = jsonObject.getString("shopkeeper_list");
                        Log.d("list", empty_list);
                        if (!empty_list.equals("null")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("shopkeeper_list");
                            Log.d("jsonarray", jsonArray.toString());
                            // Stays true until at least one element passes the category test
                            // below.
                            Boolean no_match=true;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String shop_cat = obj.optString("categoryname");
                                // Only shops whose categoryname equals the stored search value,
                                // ignoring case, are kept. For example, "Bar" matches "bar". If
                                // the list is non-empty but nothing matches, no_match stays true and
                                // the error text is shown.
                                if (shop_cat.equalsIgnoreCase(new gobel2data(MyApplication.getAppContext()).getsearch_mer())) {
                                    String shop_id = obj.getString("user_id");
                                    String shop_name = obj.getString("username");
                                    String shop_image = obj.getString("cover_pic");
                                    String email = obj.getString("email");
                                    String mobile = obj.getString("mobile_number");
                                    String office = obj.getString("office_number");
                                    String address = obj.getString("address");
                                    String desc = obj.getString("description");
                                    String lat = obj.optString("latitude");
                                    String lon = obj.optString("longitude");
                                    offerList.add(new Shop_model(shop_id, shop_name, shop_image, email, mobile, office, address, desc,"fav_list",lat,lon));
                                    no_match=false;
                                }
                            }
                            // Only the label's visibility changes here; its text is whatever it
                            // already holds.
                            if (no_match){
                                texterrorm.setVisibility(View.VISIBLE);
                            }
                            // The adapter is attached even when nothing matched, so the list is
                            // shown empty beside the label.
                            adapter = new Shop_Adapter(getContext(), offerList,"no","yes","no","fav");
                            LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getAppContext());
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);
                        } else {
                            if (jsonObject.getString("msg").equals("Successfully !")) {
                            }
                        }
                    } else {
                        // Shows the label for the exact "No Records!" message without setting new
                        // text.
                        if (jsonObject.getString("msg").equals("No Records!")) {
                            texterrorm.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Guards against a detached fragment, as in the other error listener.
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();
                // The branch order and messages match the error listener of makepostconnection.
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
                // Volley calls this when it builds the body, and the caller's map becomes the form
                // fields as it is.
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns an empty map, so no extra headers are added to the request.
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // The dialog needs a non-null activity and is shown before the request is queued, as in
        // makepostconnection.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // Uses the same 10000 ms timeout and default retry settings as makepostconnection, and
        // also turns off caching.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);

    }

    /**
     * Only calls super and logs. Each lifecycle override below follows the same pattern.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("fregment", "On Attach");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fregment", "onCreate");
    }

    /**
     * No data work happens here; the request was already started in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("fregment", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("fregment", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("fregment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("fregment", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("fregment", "onStop");
    }

    /**
     * Only logs. The view fields keep pointing at the old views until the next onCreateView
     * assigns them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("fregment", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("fregment", "onDestroy");

    }

    /**
     * After detach, isAdded() is false, so any late callback returns before touching the UI.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        Log.d("fregment", "onDetach");
    }
}
