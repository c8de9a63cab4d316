/*
 * Fetches a list of shops from the server with the action "two_months" and shows it in a
 * RecyclerView. onCreateView inflates the layout, builds the POST parameters with the stored user
 * id and calls makepostconnection. makepostconnection shows a blocking progress dialog and queues
 * a Volley string request on the shared queue, and its listener turns the "2 months" array into
 * Shop_model rows bound through a Shop_Adapter. makepostconnection_one runs the same request flow
 * but keeps only the rows whose category matches the stored search value. Both methods share
 * offerList, adapter and the single pDialog field.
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

public class NUOVI_Fragment extends Fragment {
    /**
     * Rows parsed from the server response; the same list object is handed to Shop_Adapter, so it
     * must not be replaced while an adapter uses it.
     */
    ArrayList<Shop_model> offerList;
    TextView texterrorm;
    RecyclerView recycler_view001;
    /**
     * One dialog field serves both request methods: each call assigns a new dialog here, and the
     * listeners dismiss whatever this field holds when the response arrives.
     */
    ProgressDialog pDialog;
    Shop_Adapter adapter;

    /**
     * Stores the page number under the argument key "hhh", so it is kept with the fragment's
     * arguments across recreation.
     */
    public static NUOVI_Fragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("hhh", page);
        NUOVI_Fragment fragment = new NUOVI_Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        View v = inflater.inflate(R.layout.fragment_nuovi_, container, false);
        offerList = new ArrayList<>();
        offerList.clear();
        recycler_view001=(RecyclerView)v.findViewById(R.id.list002);
        texterrorm=(TextView)v.findViewById(R.id.texterrorm);
        // The request is sent on every view creation, so each return to this tab fetches the list
        // again instead of reusing earlier rows.
        String url= connection.baseurl();
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action","two_months");
        parms.put("user_id",new gobel2data(getActivity()).getuserIdValue());
        makepostconnection(url,parms);
        return v;
    }

    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {

        // The app's one request queue is shared, so no call starts its own Volley worker threads.
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Once the fragment is detached, getActivity() would return null and Toasts or
                // alerts could not be shown, so the callback returns before touching any UI.
                if (!isAdded()) return;
                Log.w("Respose: ",response);
                // The dialog is closed before parsing, so a malformed body that throws
                // JSONException below still clears it.
                pDialog.dismiss();
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    Log.d("json_object",jsonObject.toString());
                    int result=jsonObject.getInt("result");
                    if(result == 1)
                    {
                        // For a JSON null value, org.json's getString returns the text "null",
                        // which is what the check below compares against; if the key is absent it
                        // throws, and the catch at the end handles it.
                        String empty_list= jsonObject.getString("2 months");
                        Log.d("list",empty_list);
                        if(!empty_list.equals("null")) {

                            // The same key is read again, this time as an array to iterate over.
                            JSONArray  jsonArray = jsonObject.optJSONArray("2 months");
                                Log.d("jsonarray",jsonArray.toString());
                                for(int i=0;i<jsonArray.length(); i++)
                                {
                                    JSONObject obj=jsonArray.getJSONObject(i);
                                    String shop_cat = obj.optString("categoryname");

                                    // These fields use getString, so a row missing any of them
                                    // throws JSONException; because the try wraps the whole loop,
                                    // the remaining rows and the adapter setup are skipped and the
                                    // list is not shown.
                                    String shop_id=obj.getString("user_id");
                                    String shop_name=obj.getString("username");
                                    String shop_image=obj.getString("cover_pic");
                                    String email=obj.getString("email");
                                    String mobile=obj.getString("mobile_number");
                                    String office=obj.getString("office_number");
                                    String address=obj.getString("address");
                                    String desc=obj.getString("description");
                                    String status=obj.getString("status");
                                    // Coordinates use optString, so a row without them still
                                    // loads, with empty strings instead of values.
                                    String lat = obj.optString("latitude");
                                    String lon = obj.optString("longitude");
                                    offerList.add(new Shop_model(shop_id,shop_name,shop_image,email,mobile,office,address,desc,status,lat,lon));
                                }

                            // The adapter is rebuilt on every response and given the list together
                            // with the literal flags "no", "no", "no" and "2month", passed through
                            // unchanged.
                            adapter = new Shop_Adapter(getContext(),offerList,"no","no","no","2month");
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            // The divider is drawn vertically between rows, matching the vertical
                            // LinearLayoutManager.
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);
                        }
                        else
                        {
                            // The "OK" toast appears only when msg is exactly "Successfully !";
                            // any other text, including a different case or spacing, shows
                            // nothing.
                            String msg=jsonObject.getString("msg");
                            if(msg.equals("Successfully !")){
                                Toast.makeText(getActivity(),"OK",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else
                    {
                        // The error text is shown for every result other than 1, before msg is
                        // read, so it appears even if the msg key is missing and getString throws.
                        texterrorm.setVisibility(View.VISIBLE);

                        String msg=jsonObject.getString("msg");
                        if(msg.equals("No Records!"))
                        {



                        }
                        else if(msg.equals("Please Choose category!"))
                        {


                        }
                        else
                        {

                        }
                    }
                }
                catch (JSONException e)
                {
                    // Parse failures are only logged; the dialog is already dismissed and the list
                    // keeps whatever it showed before.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // While the fragment is added, the dialog is dismissed on both success and error
                // paths, so it never outlives the request.
                pDialog.dismiss();
                error.printStackTrace();

                // Volley's NoConnectionError is a subclass of NetworkError, so it takes this first
                // branch; AuthFailureError also reuses the same connection text. Error types not
                // listed here show no alert.
                if (error instanceof NetworkError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is sent unchanged as the form-encoded POST body.
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns an empty map, so the request carries no extra headers.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // The dialog is assigned before the request is queued, so the listeners' dismiss finds
        // this dialog in pDialog.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");

        // Initial timeout of 10000 ms; with Volley's default of one retry and a backoff multiplier
        // of 1, the retry waits up to 10000 + 10000 × 1 = 20000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every call goes to the server rather than being answered from
        // Volley's cache.
        sr.setShouldCache(false);
        queue.add(sr);
    }
    /**
     * Issues the same POST as makepostconnection, but while parsing it keeps only rows whose
     * "categoryname" equals the stored search value. It shows texterrorm when no row matches.
     */
    public void makepostconnection_one(String url, final HashMap<String, String> postDataParam ) {

        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.w("Respose: ",response);
                pDialog.dismiss();
                // Stays true until at least one row passes the category filter; it decides whether
                // the empty-result text is shown.
                Boolean no_match=true;
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    Log.d("json_object",jsonObject.toString());
                    int result=jsonObject.getInt("result");
                    if(result == 1)
                    {
                        String empty_list= jsonObject.getString("2 months");
                        Log.d("list",empty_list);
                        if(!empty_list.equals("null")) {

                            JSONArray  jsonArray = jsonObject.optJSONArray("2 months");
                            Log.d("jsonarray",jsonArray.toString());
                            for(int i=0;i<jsonArray.length(); i++)
                            {
                                JSONObject obj=jsonArray.getJSONObject(i);
                                // The match ignores case, so a row with category "Pizza" passes
                                // when the stored search value is "pizza"; the stored value is
                                // read again for every row.
                                String  shop_cat = obj.optString("categoryname");
                                // keep only shops of the category chosen in the search
                                if( shop_cat.equalsIgnoreCase(new gobel2data(MyApplication.getAppContext()).getsearch_mer()))
                                {
                                    String shop_id=obj.getString("user_id");
                                    String shop_name=obj.getString("username");
                                    String shop_image=obj.getString("cover_pic");
                                    String email=obj.getString("email");
                                    String mobile=obj.getString("mobile_number");
                                    String office=obj.getString("office_number");
                                    String address=obj.getString("address");
                                    String desc=obj.getString("description");
                                    String lat=obj.optString("latitude");
                                    String status=obj.getString("status");
                                    String lon=obj.optString("longitude");
                                    // Matching rows are appended to offerList as it stands;
                                    // nothing in this method clears it first.
                                    offerList.add(new Shop_model(shop_id,shop_name,shop_image,email,mobile,office,address,desc,status,lat,lon));
                                    no_match=false;
                                }
                            }
                            // When nothing matched, the error text is shown, and the adapter below
                            // is still attached with whatever offerList already held.
                            if(no_match==true)
                            {
                               texterrorm.setVisibility(View.VISIBLE);
                            }
                            adapter = new Shop_Adapter(getContext(),offerList,"no","no","no","2month");
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);
                        }
                        else
                        {
                            String msg=jsonObject.getString("msg");
                            if(msg.equals("Successfully !")){
                                Toast.makeText(getActivity(),"OK",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else
                    {


                        // Unlike makepostconnection, a result other than 1 does not show
                        // texterrorm here, and each msg branch leaves the screen unchanged.
                        String msg=jsonObject.getString("msg");
                        if(msg.equals("No Records!"))
                        {



                        }
                        else if(msg.equals("Please Choose category!"))
                        {


                        }
                        else
                        {

                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same attachment guard and dialog dismissal as in makepostconnection.
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();

                if (error instanceof NetworkError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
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
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // The dialog is stored in the shared pDialog field before queueing, replacing any
        // reference a previous call left there.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");

        // Same 10000 ms timeout, retry and no-cache settings as makepostconnection.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }

}
