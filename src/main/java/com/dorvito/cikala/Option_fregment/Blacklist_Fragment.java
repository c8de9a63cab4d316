/*
 * Screen that lists the user's blacklisted shops. onCreateView inflates the layout, then posts
 * action blacklist_favourite with the stored user id and type 0 to the endpoint from connection;
 * makepostconnection shows a progress dialog and queues the Volley request. On a successful reply
 * the shopkeeper_list array becomes Shop_model rows shown through Blacklist_Adapter. A "No
 * Records!" reply shows an alert and leaves the screen, and network failures show Italian alerts.
 * The back view pops the fragment back stack.
 */
package com.dorvito.cikala.Option_fregment;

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
import com.dorvito.cikala.Adapter.Blacklist_Adapter;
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

public class Blacklist_Fragment extends Fragment implements View.OnClickListener {
    RecyclerView recycler_view001;
    /**
     * Created fresh in each onCreateView and filled by the response handler before the adapter is
     * attached.
     */
    ArrayList<Shop_model> offerList;
    Blacklist_Adapter adapter;
    /**
     * Set in makepostconnection and dismissed by the response or error listener that ends the
     * request.
     */
    ProgressDialog pDialog;
    LinearLayout back;

    public Blacklist_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_blacklist_, container, false);
        offerList = new ArrayList<>();
        recycler_view001 = (RecyclerView) v.findViewById(R.id.recycler_view);
        String url = new connection().baseurl();
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action", "blacklist_favourite");
        parms.put("user_id",  new gobel2data(getActivity()).getuserIdValue());
        parms.put("type","0");
        // The reply arrives later on the main thread, after this method has already returned the
        // view.
        makepostconnection(url, parms);
        back = (LinearLayout) v.findViewById(R.id.back);
        back.setOnClickListener(this);
        return v;
    }

    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment left its activity is dropped, since
                // getActivity and getContext would then return null.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    // A missing "result" or "msg" key raises JSONException, which lands in the
                    // catch below and shows the syntax alert.
                    if (jsonObject.getInt("result") == 1) {
                        String empty_list = jsonObject.getString("shopkeeper_list");
                        Log.d("list", empty_list);
                        // getString renders a JSON null as the text "null", so this tells a null
                        // list apart from a real array.
                        if (!empty_list.equals("null")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("shopkeeper_list");
                            Log.d("jsonarray", jsonArray.toString());
                            // Every field is read with getString, so one item lacking a key aborts
                            // the loop and the adapter below is never attached, though earlier
                            // items were already added.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String shop_id = obj.getString("user_id");
                                String shop_name = obj.getString("username");
                                String shop_image = obj.getString("cover_pic");
                                String email=obj.getString("email");
                                String mobile=obj.getString("mobile_number");
                                String office=obj.getString("office_number");
                                String address=obj.getString("address");
                                String description=obj.getString("description");

                                // The last three constructor arguments are the fixed strings
                                // "blacklist", "lat" and "lon", not values from the response.
                                offerList.add(new Shop_model(shop_id, shop_name, shop_image,email,mobile,office,address,description,"blacklist","lat","lon"));
                                Log.d("datasend",shop_id+" "+shop_name+" "+shop_image+" "+email+" "+mobile+" "+office+" "+address+" "+description);
                            }




                            // The adapter is built only after the whole array has been read, and
                            // the RecyclerView gets its layout manager, divider and adapter in one
                            // pass.
                            adapter = new Blacklist_Adapter(getContext(), offerList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(),
                                    LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);
                        } else {
                            // A successful reply with a null list is silent unless msg is exactly
                            // "Successfully !", which gives a short OK toast.
                            if (jsonObject.getString("msg").equals("Successfully !")) {
                                Toast.makeText(getActivity(),"OK",Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (jsonObject.getString("msg").equals("No Records!")) {
                        Utills.showalert(getActivity(), "La Black List è vuota");
                        // Pops only when there is a back stack entry to return to, so an empty
                        // list closes the screen where possible.
                        if (getFragmentManager().getBackStackEntryCount() != 0) {
                            getFragmentManager().popBackStack();
                        }
                    } else if (jsonObject.getString("msg").equals("Required fields missing!!")) {
                        Toast.makeText(getActivity(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utills.showalert(getActivity(), "  Errore di sintassi! Riprova dopo qualche tempo !!");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();
                // Each Volley error class maps to an Italian alert; a VolleyError of none of these
                // types only dismisses the dialog.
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
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // The dialog is shown before the request is queued, so it is up before either listener can
        // dismiss it.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // 10 s initial timeout with Volley's default single retry and backoff multiplier 1, so the
        // retry waits up to 20 s before the error listener fires.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses are kept out of Volley's cache, so each opening of the screen fetches the list
        // anew.
        sr.setShouldCache(false);
        queue.add(sr);
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled; the fragment registers itself as listener on that view
        // alone.
        switch (v.getId()) {
            case R.id.back:
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        System.gc();
    }

}
