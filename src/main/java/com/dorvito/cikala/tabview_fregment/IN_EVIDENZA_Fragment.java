/*
 * Lists shops in a RecyclerView. onCreateView creates a fresh offerList and sends a shop_list POST
 * with the stored user id through makepostconnection. makepostconnection_one sends the same kind
 * of request but keeps only shops whose category matches the stored search value. Both methods
 * show a progress dialog and queue a Volley string request on the app-wide queue. Each kept
 * shopkeeper_list entry becomes a Shop_model appended to offerList, which a Shop_Adapter then
 * shows. Volley errors are mapped to alerts, and a result other than 1 reveals texterrorm.
 */
package com.dorvito.cikala.tabview_fregment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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

public class IN_EVIDENZA_Fragment extends Fragment {

    RecyclerView recycler_view001;
    /**
     * Assigned before each request is queued and dismissed by the listener that answers it.
     */
    ProgressDialog pDialog;
    Shop_Adapter adapter;
    /**
     * Static, so it is shared by every instance. makepostconnection_one refreshes it from
     * gobel2data for each entry it reads.
     */
    static String get_item;

    /**
     * Message view made visible when the server reports a failure or the category filter matches
     * nothing.
     */
    TextView texterrorm;
    /**
     * Both response listeners fill this list and hand it to Shop_Adapter. onCreateView replaces it
     * with a new list, while makepostconnection_one only appends to it.
     */
    ArrayList<Shop_model> offerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cik_, container, false);
        // A new list per view, so shops from an earlier view are not listed twice.
        offerList = new ArrayList<>();
        offerList.clear();

        recycler_view001 = (RecyclerView) v.findViewById(R.id.list001);
        texterrorm = (TextView) v.findViewById(R.id.texterrorm);


        connection conn = new connection();
        String url = conn.baseurl();


        // action selects the server operation; the user id is read through gobel2data.
        final HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action", "shop_list");
        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());

        makepostconnection(url, parms);

        return v;
    }

    public void makepostconnection(String URL, final HashMap<String, String> postDataParam) {
        //creating a request queue for our request
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        Log.w("url ", URL);
        // block to create a object request & implementing its interfaces(response error listener) which fetch json response from server
        StringRequest sr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies that arrive after detach are dropped before any view or getActivity() is
                // used.
                if (!isAdded()) return;

                Log.w("Respose: tutti", response);

                pDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", (jsonObject.toString()));

                    // result 1 means success. Any other value shows texterrorm, and the msg checks
                    // there take no action.
                    if (jsonObject.getInt("result") == 1) {

                        // getString renders a JSON null as the text "null", so this test tells a
                        // null list from an actual array.
                        String empty_list = jsonObject.getString("shopkeeper_list");
                        Log.d("list", empty_list);

                        if (!empty_list.equals("null")) {

                            JSONArray jsonArray = jsonObject.optJSONArray("shopkeeper_list");
                            Log.d("jsonarray",jsonArray.toString());
                            // Every getString key must be present in each entry; one missing key
                            // throws JSONException, which ends the loop before the adapter is set.
                            // With three entries where the second lacks email, the first is added
                            // to offerList, but the list is never shown.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);

                                String shop_cat=obj.optString("categoryname");


                                    String shop_id = obj.getString("user_id");
                                    String shop_name = obj.getString("username");
                                    String shop_image = obj.getString("cover_pic");
                                    String email = obj.getString("email");
                                    String mobile = obj.getString("mobile_number");
                                    String office = obj.getString("office_number");
                                    String address = obj.getString("address");
                                    String status = obj.getString("status");
                                    String desc = obj.getString("description");
                                    // Coordinates use optString, so a missing one becomes an empty
                                    // string instead of aborting the loop.
                                    String lat=obj.optString("latitude");
                                    String lon=obj.optString("longitude");

                                    offerList.add(new Shop_model(shop_id, shop_name, shop_image, email, mobile, office, address, desc, status,lat,lon));
                                    Log.d("coming",shop_name);

                            }

                            Log.d("running","this two");
                            // Wraps offerList; the list becomes visible only when the adapter is
                            // attached below.
                            adapter = new Shop_Adapter(getContext(), offerList,"no","no","no","normal");

                            //Recylerview set Adapter
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);
                        } else {
                            // A null list with msg "Successfully !" shows a short OK toast; any
                            // other message shows nothing.
                            if (jsonObject.getString("msg").equals("Successfully !"))
                            {
                                Toast.makeText(getActivity(), "OK", Toast.LENGTH_SHORT).show();

                            }
                        }

                    } else {
                         // Shown on any non-1 result; the msg comparisons that follow take no
                         // action.
                         texterrorm.setVisibility(View.VISIBLE);
                        if (jsonObject.getString("msg").equals("No Records!")) {

                        } else if (jsonObject.getString("msg").equals("Please Choose category!")) {
                        }
                    }

                } catch (JSONException e) {
                    // Parse failures are only logged. The dialog was already dismissed above, so
                    // the screen keeps whatever it showed before.
                    e.printStackTrace();
                }

            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();
                // NoConnectionError extends NetworkError in Volley, so it takes this first branch.
                // An error of any other type shows no alert.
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
//Pass parameter
                Log.d("postdataparams", postDataParam.toString());
                // Volley form-encodes this map into the POST body.
                return postDataParam;
            }

            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // No extra headers are sent.
                return params;
            }
        };
        // Shown before queueing so pDialog is set when a listener dismisses it.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // Each attempt times out after 10000 ms, with Volley's default retry count and backoff.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Replies are not cached, so each call goes to the server.
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }


    /**
     * Category-filtered form of makepostconnection. It does not reset offerList, so entries
     * already in the list stay ahead of the new matches.
     */
    public void makepostconnection_one(String URL, final HashMap<String, String> postDataParam) {
        //creating a request queue for our request
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        Log.w("url ", URL);
        // block to create a object request & implementing its interfaces(response error listener) which fetch json response from server
        StringRequest sr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;

                Log.w("Respose: ", response);

                pDialog.dismiss();
                // Stays true until at least one entry matches the searched category.
                Boolean no_match=true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", (jsonObject.toString()));

                    if (jsonObject.getInt("result") == 1) {

                        String empty_list = jsonObject.getString("shopkeeper_list");
                        Log.d("list", empty_list);

                        if (!empty_list.equals("null")) {

                            JSONArray jsonArray = jsonObject.optJSONArray("shopkeeper_list");
                            Log.d("jsonarray",jsonArray.toString());
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);

                                // optString yields an empty string when categoryname is missing,
                                // so such an entry matches only an empty search value.
                                String shop_cat=obj.optString("categoryname");

                                // Read again for every entry, so the value stored through
                                // gobel2data when the reply arrives decides the filter. The
                                // comparison below ignores case: with the search value Food,
                                // entries with categoryname food or FOOD are kept and one with
                                // Moda is skipped.
                                get_item=new gobel2data(MyApplication.getAppContext()).getsearch_mer();

                               // keep only shops of the searched category
                               if(shop_cat.equalsIgnoreCase(get_item))
                               {
                                   String shop_id = obj.getString("user_id");
                                   String shop_name = obj.getString("username");
                                   String shop_image = obj.getString("cover_pic");
                                   String email = obj.getString("email");
                                   String mobile = obj.getString("mobile_number");
                                   String office = obj.getString("office_number");
                                   String address = obj.getString("address");
                                   String status = obj.getString("status");
                                   String desc = obj.getString("description");
                                   String lat=obj.optString("latitude");
                                   String lon=obj.optString("longitude");

                                   offerList.add(new Shop_model(shop_id, shop_name, shop_image, email, mobile, office, address, desc, status,lat,lon));
                                   // One match is enough to build the adapter instead of showing
                                   // the error text.
                                   no_match=false;
                               }
                            }

                            // With no match, the list is hidden and texterrorm is shown. The
                            // adapter field is not rebuilt, so setAdapter below receives whatever
                            // the field held before.
                            if (no_match){
                                recycler_view001.setVisibility(View.GONE);
                                texterrorm.setVisibility(View.VISIBLE);
                            }else {
                                Log.d("running","this one");
                                adapter = new Shop_Adapter(getContext(), offerList,"no","no","no","normal");
                            }

                            //Recylerview set Adapter
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            // These steps run whether or not any entry matched.
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);
                        } else {
                            // A null list with msg "Successfully !" shows a short OK toast; any
                            // other message shows nothing.
                            if (jsonObject.getString("msg").equals("Successfully !"))
                            {
                                Toast.makeText(getActivity(), "OK", Toast.LENGTH_SHORT).show();

                            }
                        }

                    } else {
                        // Shown on any non-1 result; the msg checks below do nothing further.
                        texterrorm.setVisibility(View.VISIBLE);
                        if (jsonObject.getString("msg").equals("No Records!")) {

                        } else if (jsonObject.getString("msg").equals("Please Choose category!")) {
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged here.
                    e.printStackTrace();
                }

            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();
                // NoConnectionError is a NetworkError subclass, so this branch also catches it.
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
//Pass parameter
                Log.d("postdataparams", postDataParam.toString());
                // Form-encoded by Volley into the POST body.
                return postDataParam;
            }

            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The request carries no extra headers.
                return params;
            }
        };
        // Set before queueing so either listener can dismiss it.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // Each attempt times out after 10000 ms; retries and backoff use Volley's defaults.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so the filter always runs on a fresh server reply.
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }
}
