/*
 * Shows the users who reserved one offer. onCreateView sends a user_reserved_offer request with
 * the offer_id taken from the fragment's arguments. Each item of the reply's Offer_list becomes a
 * Shop_model row in offerList, displayed through a Shop_Adapter; a "No Records!" failure shows
 * texterror instead. Unlike the other two screens, it shows no progress dialog while the request
 * runs, and its error callback only raises an alert.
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
import com.dorvito.cikala.R;
import com.dorvito.cikala.model.Shop_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_list_Fragment extends Fragment
{

    LinearLayout back;

    RecyclerView recycler_view001;
    Shop_Adapter adapter;
    ProgressDialog pDialog;
    /**
     * Holds one Shop_model per user in the reply and is filled only by the response callback.
     */
    ArrayList<Shop_model> offerList;
    /**
     * Made visible only by a reply whose result is not 1 and whose msg is "No Records!".
     */
    TextView texterror;
    public User_list_Fragment()
    {
        // Required empty public constructor
        }
        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_user_list_, container, false);
        texterror=(TextView)rootview.findViewById(R.id.texterror);
        offerList = new ArrayList<>();
        recycler_view001 = (RecyclerView) rootview.findViewById(R.id.recycler_view);


        connection con = new connection();
        String url = con.baseurl();
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action", "user_reserved_offer");
        // getArguments() must hold offer_id. Prenotazioni_ricevute_Fragment sets it before opening
        // this screen; a fragment created without arguments would throw a NullPointerException
        // here.
        parms.put("offer_id", getArguments().getString("offer_id"));

        makepostconnection(url, parms);


        back = (LinearLayout) rootview.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        return rootview;
        }

    /**
     * Queues the POST and returns at once. Rows appear only when a result-1 reply with a non-null
     * Offer_list arrives.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam)
    {
        RequestQueue queue = MyApplication.getRequestQueue();

        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Leaves a detached fragment untouched, since getContext() and getActivity() would
                // then be null.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    if (jsonObject.getInt("result") == 1) {

                        // getString turns a JSON null into the text "null", which the check below
                        // looks for. A missing key instead throws JSONException into the catch.
                        String empty_list=jsonObject.getString("Offer_list");

                        Log.d("list",empty_list);

                        if(!empty_list.equals("null"))
                        {


                            JSONArray jsonArray = jsonObject.optJSONArray("Offer_list");
                            Log.d("jsonarray",jsonArray.toString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // user_id, username, Image, address and description are required;
                                // a missing one throws and stops the list from being built.
                                String shop_id = obj.getString("user_id");
                                String shop_name=obj.getString("username");
                                String shop_image = obj.getString("Image");
                                // email, mobile and office are fixed strings here, not read from
                                // the reply.
                                String email = "email";
                                String mobile="5550100100";
                                String office="55501001";
                                String address = obj.getString("address");
                                String desc = obj.getString("description");
                                // latitude and longitude fall back to empty strings when absent.
                                String lat = obj.optString("latitude");
                                String lon = obj.optString("longitude");
                                offerList.add(new Shop_model(shop_id,shop_name, shop_image, email, mobile, office,address, desc,"all_list", lat, lon));
                            }
                            // The three "yes" flags and the "all_list" tag are passed to
                            // Shop_Adapter as they are; their effect is decided inside the
                            // adapter.
                            adapter = new Shop_Adapter(getContext(),offerList, "yes", "yes", "yes","all_list");
                            // The layout manager is built with the application context rather than
                            // the fragment's.
                            LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getAppContext());
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);



                        }
                        else if(jsonObject.getString("msg").equals("Successfully !"))
                        {

                        }
                    } else {
                        // Only "No Records!" reveals texterror; any other failure message leaves
                        // the screen blank.
                        if (jsonObject.getString("msg").equals("No Records!"))
                        {
                           texterror.setVisibility(View.VISIBLE);
                        }

                    }

                } catch (JSONException e) {
                    // Parsing errors are only printed, and no message reaches the user.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // There is no dialog to dismiss here, so the callback only prints the error and
                // maps its type to an alert; the first matching branch wins.
                if (!isAdded()) return;
                error.printStackTrace();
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
                // The logged map holds only the action and the offer id.
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // Same 10000 ms first timeout and default retry settings as the other two screens.
        final int MY_SOCKET_TIMEOUT_MS = 10000;
        sr.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uncached, so the list of reserving users is fetched anew each time the view is created.
        sr.setShouldCache(false);
        queue.add(sr);
    }


}
