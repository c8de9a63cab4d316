/*
 * Loads the signed-in account's reservations from the server with a Volley POST and shows them in
 * a vertical RecyclerView, or reveals an error text when the server reports none. onCreateView
 * inflates the layout, sends the request with action "view_reservation" and the stored user id,
 * then tells the host activity which section is open. makepostconnection shows a ProgressDialog
 * just before queueing the request, and the success and error listeners each dismiss it. Both
 * listeners first check that the fragment is still attached before touching views or the activity.
 */
package com.dorvito.cikala;

import android.app.ProgressDialog;
import android.os.Build;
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
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Adapter.Reservation_Adapter;
import com.dorvito.cikala.Controller.DividerItemDecoration;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.model.Reservation_info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reservation_fregment extends Fragment {

    /**
     * Recreated empty on each onCreateView; onResponse appends one Reservation_info per JSON entry
     * and then hands the list to the adapter.
     */
    ArrayList<Reservation_info> Reservation_list;
    Reservation_Adapter adapter;
    RecyclerView recycler_view001;
    /**
     * Assigned in makepostconnection before the request is queued, so either listener can dismiss
     * it.
     */
    ProgressDialog pDialog;
    /**
     * Stays hidden unless the server answers without a usable reservation list.
     */
    TextView texterrorm;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_reservation_fregment, container, false);
        Reservation_list = new ArrayList<>();
        recycler_view001 = (RecyclerView) v.findViewById(R.id.list);
        texterrorm = (TextView) v.findViewById(R.id.texterrorm);

        String url = connection.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action", "view_reservation");
        // The user id comes from values stored through gobel2data, so the request is tied to
        // whoever is logged in.
        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
        makepostconnection(url, parms);

        // User type "1" means the host is cast to MainActivity_user; any other value casts it to
        // Main_Activity_merchant, and the cast throws if the host is a different activity.
        if (new gobel2data(getContext()).getuserTypeValue().equals("1"))
        {
            // The section name is reported only on API 16 and above; older devices skip the
            // which() call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((MainActivity_user) getActivity()).which("Reservation");
            }

        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((Main_Activity_merchant) getActivity()).which("Reservation");
            }
        }

        return v;
    }
    //post data
    public void makepostconnection(String url, final HashMap<String, String> postDataParam){
        //RequestQueue initialized
        RequestQueue queue = MyApplication.getRequestQueue();

        Log.w("url ", url);
        //String Request initialized
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment is detached; returning early keeps
                // getActivity(), getContext() and the views from being used then.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                // The dialog is dismissed before parsing, so a JSONException caught below does not
                // leave it on screen.
                pDialog.dismiss();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object",jsonObject.toString());
                    // getInt throws if "result" is missing, which lands in the catch block and
                    // only logs the trace.
                    int result=jsonObject.getInt("result");
                    if(result==1)
                    {

                        // org.json returns the text "null" for a JSON null, so this comparison
                        // separates a null list from a real array.
                        String empty_list=jsonObject.getString("Reservation_list");
                        if(!empty_list.equals("null")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("Reservation_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);

                                String offer_id = obj.getString("offer_id");

                                String offer_name= obj.getString("offer_name");
                                String des_offer= obj.getString("description");
                                String valid_offer=obj.getString("validity");

                                String img= obj.getString("Image");
                                // The same "reservation" field is read again below, so one value
                                // fills two constructor arguments.
                                String res_num= obj.getString("reservation");

                                String address= obj.getString("address");
                                String mobile= obj.getString("mobile");
                                String lat=obj.getString("latitude");
                                String lon=obj.getString("longitude");
                                String reservation=obj.getString("reservation");
                                String email_id= obj.getString("emailid");
                                String office_no= obj.getString("phone_number");
                                String merchant_name= obj.getString("merchant_username");
                                // Fourteen values are passed in the constructor's order; a missing
                                // key in any entry throws and stops the loop, leaving entries
                                // added so far unshown.
                                Reservation_list.add(new Reservation_info(offer_id, offer_name, des_offer, valid_offer, img, res_num,address,mobile,lat,lon,reservation,email_id,office_no,merchant_name));
                            }

                            // The adapter and layout manager are attached only after the whole
                            // array is read, so the list appears in one pass.
                            adapter=new Reservation_Adapter(getContext(),Reservation_list);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                            recycler_view001.setLayoutManager(mLayoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            //adding adapter to recyclerview
                            recycler_view001.setAdapter(adapter);
                        }
                        else
                            {
                                // A "Reservation_list" that is null with result 1 shows the same
                                // empty-state text as the "No Reserved found!!" branch.
                                texterrorm.setVisibility(View.VISIBLE);
                                if(jsonObject.getString("msg").equals("Records!"))
                                {
                                }

                            }

                    }
                    else if(jsonObject.getString("msg").equals("No Reserved found!!"))
                        {

                            texterrorm.setVisibility(View.VISIBLE);

                        }
                    else if(jsonObject.getString("msg").equals("Required fields missing!!"))
                        {
                            // The server's missing-fields message is shown as an Italian toast;
                            // any other failure message with result not 1 shows nothing.
                            Toast.makeText(getActivity(), "I campi obbligatori manca !!", Toast.LENGTH_SHORT).show();
                        }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // The dialog is closed first so the alert below is not hidden behind it.
                pDialog.dismiss();
                error.printStackTrace();
                // Branches are tested in order and the first matching Volley error type picks the
                // Italian alert; an error of none of these types shows no alert.
                if (error instanceof NetworkError)
                {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error instanceof ServerError)
                {
                    Utills.showalert(getActivity(),"  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                }
                else if (error instanceof AuthFailureError)
                {
                    // An authentication failure shows the same connection message as a network
                    // error.
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error instanceof ParseError)
                {
                    Utills.showalert(getActivity(),"  Errore di sintassi! Riprova dopo qualche tempo !!");
                }
                else if (error instanceof NoConnectionError)
                {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error instanceof TimeoutError)
                {
                    Utills.showalert(getActivity(),"  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams", postDataParam.toString());
                // The caller's map is sent as the form body, here the action and user_id pair.
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty map means no extra headers beyond Volley's own.
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // Shown before queue.add so the dialog exists by the time either listener runs.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        //Adding request to Queue
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every opening of the screen fetches current reservations.
        sr.setShouldCache(false);
        queue.add(sr);
    }


}
