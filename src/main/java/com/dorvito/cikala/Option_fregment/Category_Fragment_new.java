/*
 * Shows the user's categories in a vertical RecyclerView filled from the server's categorylist
 * reply, and leaves saving to the adapter. onCreateView queues the request and wires the two bars.
 * makepostconnection_get turns each entry of the reply's data array into a Category_model, with
 * its id, name and selection flag, appends it to offerList and then builds a Category_Adapter over
 * that list. The save bar only calls adapter.save, so whatever saving does happens inside the
 * adapter.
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
import com.dorvito.cikala.Adapter.Category_Adapter;
import com.dorvito.cikala.Controller.DividerItemDecoration;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;
import com.dorvito.cikala.model.Category_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category_Fragment_new extends Fragment {
    /**
     * Recreated on every onCreateView, so rows from an earlier view do not carry over into the new
     * one.
     */
    ArrayList<Category_model> offerList;
    /**
     * Stays null until a reply with result 1 parses completely.
     */
    Category_Adapter adapter;
    RecyclerView recycler_view001;
    ProgressDialog pDialog;
    LinearLayout back,save;
    public Category_Fragment_new() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_category__fragment_new, container, false);
        offerList = new ArrayList<Category_model>();
        recycler_view001 = (RecyclerView) v.findViewById(R.id.cat_list);
        save = (LinearLayout) v.findViewById(R.id.save);
        connection c=new connection();
        String url= c.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        // The reply to this request arrives after onCreateView returns, so the save and back
        // listeners below are in place before it is handled.
        parms.put("action", "categorylist");
        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
        // The request goes out before the save listener is set. adapter stays null until a
        // successful reply arrives, so tapping save before then does nothing.
        makepostconnection_get(url, parms);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) adapter.save();
            }
        });
        back=(LinearLayout)v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only when there is an entry; with an empty back stack the tap does nothing.
                int count= getFragmentManager().getBackStackEntryCount();
                if(count!=0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        return v;
    }

/**
 * Posts postDataParam and, on success, fills offerList and attaches a new adapter. Errors map to
 * alerts by Volley error type, where the first matching instanceof wins; other types show nothing.
 */
public void makepostconnection_get(String url, final HashMap<String, String> postDataParam) {

    RequestQueue queue = MyApplication.getRequestQueue();
    Log.w("url ", url);

    final StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Ignores the reply once detached, because getActivity and getContext would then
            // return null.
            if (!isAdded()) return;
            Log.w("Respose: ", response);
            // Dismissed before parsing, so a malformed reply still closes the dialog.
            pDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.d("json_object", jsonObject.toString());

                // Each entry must have category_id, category_name and an integer
                // category_selection. A missing field throws, which aborts the whole list before
                // any adapter is set and shows the syntax error alert.
                if (jsonObject.getInt("result") == 1) {

                    JSONArray  jsonArray = jsonObject.getJSONArray("data");

                    // offerList keeps the server's array order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String id = obj.getString("category_id");
                        String name = obj.getString("category_name");
                        int select=obj.getInt("category_selection");
                        offerList.add(new Category_model(id, name, select));

                    }
                    // The layout manager, animators and adapter are set only after every entry
                    // parses, so a failing reply leaves the RecyclerView without an adapter.
                    adapter = new Category_Adapter(getContext(), offerList);
                    LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
                    recycler_view001.setLayoutManager(layoutManager);
                    recycler_view001.setItemAnimator(new DefaultItemAnimator());
                    // Each successful reply adds one more divider decoration, so repeated loads
                    // stack dividers.
                    recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                    recycler_view001.setItemAnimator(new DefaultItemAnimator());
                    recycler_view001.setAdapter(adapter);
                } else if ((jsonObject.getString("msg").equals("Empty!"))) {
                    // Reached when result is not 1. Only the exact msg "Empty!" shows this toast,
                    // and a reply without msg throws into the catch.
                    Toast.makeText(getActivity(), "Vuoto!", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Utills.showalert(getActivity(), "  Errore di sintassi! Riprova dopo qualche tempo !!");
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isAdded()) return;
            pDialog.dismiss();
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
        // Volley calls this to build the POST body, so the map's entries go out as form fields.
        @Override
        protected Map<String, String> getParams() {
            Log.d("postdataparams", postDataParam.toString());
            return postDataParam;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            final Map<String, String> params = new HashMap<String, String>();

            return params;
        }
    };

    // Shown before the request is queued so that either listener has a dialog to dismiss.
    pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
    // 10000 ms initial timeout with Volley's default retry count and backoff multiplier.
    sr.setRetryPolicy(new DefaultRetryPolicy(
            10000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // Keeps the reply out of Volley's cache, so each load reflects the server's current
    // selections.
    sr.setShouldCache(false);
    queue.add(sr);
}
}
