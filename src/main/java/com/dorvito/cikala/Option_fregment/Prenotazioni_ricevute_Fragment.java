/*
 * Lists the offers of the signed-in merchant and lets a tap show who reserved one. onCreateView
 * sends the merchant_reservation request with the stored user id as soon as the view is built. The
 * response callback fills offerList, builds an Offer_Adapter over it and wires the RecyclerView. A
 * tapped row passes its offer_id in a Bundle to a new User_list_Fragment, which needs that
 * argument to load its own list. When the list is empty or the server reports a failure, texterror
 * is shown instead.
 */
package com.dorvito.cikala.Option_fregment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Adapter.Offer_Adapter;
import com.dorvito.cikala.Controller.DividerItemDecoration;
import com.dorvito.cikala.Controller.RecyclerItemClickListener;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;
import com.dorvito.cikala.model.Cloumn_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prenotazioni_ricevute_Fragment extends Fragment {

    LinearLayout back;

    RecyclerView recycler_view001;

    Offer_Adapter adapter;
    ProgressDialog pDialog;
    /**
     * Recreated in each onCreateView, so a rebuilt view starts empty before the new response
     * appends rows. The click listener indexes into it by adapter position.
     */
    ArrayList<Cloumn_model> offerList;
    /**
     * Made visible for an empty or missing list and for any result other than 1.
     */
    TextView texterror;

    public Prenotazioni_ricevute_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_prenotazioni_ricevute_, container, false);
        texterror=(TextView)rootview.findViewById(R.id.texterror);
        offerList = new ArrayList<>();
        recycler_view001 = (RecyclerView) rootview.findViewById(R.id.recycler_view);


        // The request starts while the view is being created, so each time this screen's view is
        // rebuilt, as on returning from the user list, the offers are fetched again.
        connection con = new connection();
        String url = con.baseurl();
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action", "merchant_reservation");
        // The merchant id is the same stored user id that the password screen sends as userid.
        parms.put("merchant_id", new gobel2data(getActivity()).getuserIdValue());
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
     * Posts the parameters through the shared queue with a progress dialog shown. The RecyclerView
     * gets no adapter until a result-1 reply with at least one item arrives.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all UI work once detached, since getActivity() and getContext() would then
                // be null.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    if (jsonObject.getInt("result") == 1) {
                        // optJSONArray returns null when the key is missing or not an array;
                        // that is shown as an empty list.
                        JSONArray jsonArray = jsonObject.optJSONArray("Offer_list");
                        // An empty array takes the same path as a missing one: the list is hidden
                        // and the error text shown.
                        if (jsonArray != null && jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // offer_id, offer_name, Image and description are read with
                                // getString. An item lacking any of them throws, which skips the
                                // adapter setup below; items added before it stay in offerList.
                                String offer_id = obj.getString("offer_id");
                                String offer_name=obj.getString("offer_name");

                                String shop_image = obj.getString("Image");
                                String des = obj.getString("description");
                                String add = "sfsdfsd";
                                // mobile, latitude and longitude are optional: optString gives an
                                // empty string when they are absent.
                                String mobile = obj.optString("mobile");
                                String lat = obj.optString("latitude");
                                String lon = obj.optString("longitude");
                               String no_resrvation="0";
                                // The address text, "user_reserved", the reservation count "0" and
                                // the two empty strings are fixed values here, not read from the
                                // reply.
                                offerList.add(new Cloumn_model(shop_image,offer_name, offer_id, des, add, mobile,lat, lon,"user_reserved",no_resrvation,"",""));
                            }
                            // The adapter, layout manager and divider are set up once per
                            // successful response, after the loop has filled offerList.
                            adapter = new Offer_Adapter(getContext(), offerList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);

                            recycler_view001.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recycler_view001, new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {


                                    Bundle bundle = new Bundle();
                                    // position comes from the touch listener and indexes
                                    // offerList, the same list the adapter shows, so the tapped
                                    // row and the id sent match.
                                    bundle.putString("offer_id", offerList.get(position).getOffer_id());
                                    Fragment fragment = new User_list_Fragment();
                                    fragment.setArguments(bundle);
                                    FragmentTransaction fragmentTransaction = getActivity()
                                            .getSupportFragmentManager().beginTransaction();
                                    // Replacing content_frame and adding the transaction to the
                                    // back stack lets User_list_Fragment's back button return to
                                    // this list.
                                    fragmentTransaction.replace(R.id.content_frame, fragment, null);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }

                                @Override
                                public void onLongItemClick(View view, int position) {

                                }
                            }));
                        }
                        else
                        {
                            recycler_view001.setVisibility(View.GONE);
                            texterror.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any result other than 1 shows the error text. Only the two listed msg
                        // values also raise a message: an alert for "No Records!" and a toast for
                        // missing fields.
                        texterror.setVisibility(View.VISIBLE);

                        if (jsonObject.getString("msg").equals("No Records!")) {
                           Utills.showalert(getActivity(),"vuota");
                        } else if (jsonObject.getString("msg").equals("Required fields missing!!")) {
                            Toast.makeText(getActivity(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing required key is only printed. The dialog was
                    // already dismissed above, so the screen stays as it was.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();

                // Same mapping as on the password screen: the first matching error type decides
                // the alert text.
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
                // Logs the whole map, which here holds only the action and the merchant id.
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Shown before the request is queued so that either callback can dismiss it.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        final int MY_SOCKET_TIMEOUT_MS = 10000;
        // Each attempt waits up to 10000 ms, after which Volley's default retry count and backoff
        // apply.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so the reservations are fetched from the server each time.
        sr.setShouldCache(false);
        queue.add(sr);
    }
}
