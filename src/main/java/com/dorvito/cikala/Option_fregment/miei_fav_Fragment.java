/*
 * Requests, from onCreateView, the users who favourited the merchant id read from gobel2data, and
 * renders them as Shop_model rows. makepostconnection queues a Volley POST on the shared queue.
 * Its success listener parses the "getfav_user" array and fills offerList, and only then wires the
 * layout manager, dividers and adapter onto the RecyclerView. A "result" other than 1 with the
 * message "No Data Found!!" reveals texterror instead, and transport errors raise a localized
 * alert. No progress dialog is shown while the request runs.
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
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;
import com.dorvito.cikala.model.Shop_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the customers who put the signed-in merchant among their favourites in a RecyclerView,
 * fetched once when the view is created.
 */
public class miei_fav_Fragment extends Fragment {

    LinearLayout back;
    RecyclerView recycler_view001;
    Shop_Adapter adapter;
    /**
     * Created empty in onCreateView just before the request is sent, so each new view starts from
     * an empty list that the single reply fills.
     */
    ArrayList<Shop_model> offerList;
    /**
     * Made visible only for the "No Data Found!!" reply; nothing here hides it again.
     */
    TextView texterror;
    ProgressDialog pDialog;


    public miei_fav_Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_miei_fav, container, false);

        texterror = (TextView) v.findViewById(R.id.texterror);

        offerList=new ArrayList<>();

        recycler_view001 = (RecyclerView) v.findViewById(R.id.recycler_view);

        // Sent from onCreateView rather than onResume, so the list loads once per view creation
        // and is not refreshed when the fragment resumes.
        connection conn = new connection();
        String url = conn.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action", "getfav_user");
        // The signed-in user's id is sent under the key "merchant_id".
        parms.put("merchant_id", new gobel2data(getActivity()).getuserIdValue());
        makepostconnection(url, parms);

        back = (LinearLayout) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only when the back stack has an entry; otherwise the tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() != 0) {

                    getFragmentManager().popBackStack();

                }
            }
        });


        return v;
    }

    /**
     * POSTs postDataParam as form fields to url; a reply counts as success when its integer
     * "result" is 1.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {

        // The application's one shared RequestQueue.
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops if the reply arrives after detachment, when getContext() and getActivity()
                // would be null for the adapter and alerts below.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    // A missing or non-numeric "result" throws JSONException, which the catch only
                    // prints, leaving the list empty.
                    int result = jsonObject.getInt("result");
                    if (result == 1) {

                        // getString turns a JSON null into the text "null" and an array into its
                        // JSON text, so this string test tells an empty result from a real list.
                        String empty_list = jsonObject.getString("getfav_user");
                        Log.d("list", empty_list);
                        if (!empty_list.equals("null")) {

                            JSONArray jsonArray = jsonObject.optJSONArray("getfav_user");
                            Log.d("jsonarray", jsonArray.toString());

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);
                                // getString throws for any missing field and ends the loop; rows
                                // already added stay in offerList, but no adapter is set, so
                                // nothing is displayed.
                                String shop_id = obj.getString("user_id");
                                String shop_name = obj.getString("username");
                                String shop_image = obj.getString("Image");
                                String email = obj.getString("email");
                                String mobile = obj.getString("mobile_number");
                                // Every row gets this same fixed office number, not a value from
                                // the response.
                                String office = "89798789";
                                String address = obj.getString("address");
                                String desc = obj.getString("description");
                                // Coordinates are optional: optString gives an empty string when
                                // they are absent.
                                String lat = obj.optString("latitude");
                                String lon = obj.optString("longitude");


                                // Each row is tagged "all_list", the same tag given to the adapter
                                // below.
                                offerList.add(new Shop_model(shop_id, shop_name, shop_image,
                                        email, mobile, office, address, desc, "all_list", lat, lon));

                            }
                            adapter = new Shop_Adapter(getContext(), offerList, "yes", "yes", "yes", "all_list");

                            // The layout manager and dividers are attached only on a successful
                            // list, so an empty or failed reply leaves the RecyclerView without
                            // them.
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MyApplication.getAppContext());
                            recycler_view001.setLayoutManager(mLayoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());

                            // Adds a vertical divider between rows; this runs once per reply and
                            // each view gets one reply, so dividers do not stack.
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));

                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);

                        } else {
                            String msg = jsonObject.getString("msg");
                            if (msg.equals("Successfully !")) {

                            }


                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        // Exact string match: any other failure message leaves texterror as laid
                        // out and shows nothing else.
                        if (msg.equals("No Data Found!!")) {

                            texterror.setVisibility(View.VISIBLE);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                error.printStackTrace();
                // Alerts are chosen by error subclass; other VolleyError types only print their
                // trace.
                if (error instanceof NetworkError) {
                    Utills.showalert(getActivity(),
                            "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    Utills.showalert(getActivity(),
                            "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    Utills.showalert(getActivity(),
                            "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    Utills.showalert(getActivity(),
                            "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(getActivity(),
                            "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    Utills.showalert(getActivity(),
                            "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Log.d("postdataparams", postDataParam.toString());
                // The caller's map is sent unchanged as the form body.
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are set.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // The first attempt may take 10000 ms; with Volley's default single retry and multiplier
        // 1, the retry gets 20000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off, so each view creation reaches the server.
        sr.setShouldCache(false);

        queue.add(sr);
    }
}
