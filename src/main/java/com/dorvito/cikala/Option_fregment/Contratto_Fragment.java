/*
 * Shows the signed-in merchant's contract. When the view is built, it posts a "contract_type"
 * action with the stored merchant id, and the reply fills five read-only fields: name, local area,
 * category, and maximum and remaining notifications. makepostconnection shows a blocking progress
 * dialog and then queues a Volley POST. The pDialog field is shared between that start and the two
 * listeners, and whichever listener runs dismisses it. The back row pops the fragment back stack.
 */
package com.dorvito.cikala.Option_fregment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Contratto_Fragment extends Fragment implements View.OnClickListener{
    LinearLayout back;
    TextView name_ET,local_ET,total_ET,rem_ET,cat_ET;
    /**
     * Created in makepostconnection just before the request is queued, and dismissed by the
     * success or error listener once the fragment is still attached.
     */
    ProgressDialog pDialog;

    public Contratto_Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_contratto_, container, false);
        name_ET = (TextView) v.findViewById(R.id.name_ET);
        local_ET= (TextView) v.findViewById(R.id.local_ET);
        total_ET= (TextView) v.findViewById(R.id.total_ET);
        rem_ET= (TextView) v.findViewById(R.id.rem_ET);
        cat_ET= (TextView) v.findViewById(R.id.cat_ET);
        // Builds the POST body: "action" names the request and "marchant_id" carries the user id
        // read through gobel2data.
        connection s = new connection() ;
        String url = s.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action","contract_type");
        parms.put("marchant_id", new gobel2data(getActivity()).getuserIdValue());

        // Sent on every view creation, so returning to this fragment from the back stack fetches
        // the contract again.
        makepostconnection(url,parms);
        back = (LinearLayout) v.findViewById(R.id.back);
        back.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Pops only when an entry exists; with an empty back stack the click does nothing.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }
    /**
     * Sends postDataParam as a form-encoded POST to url and writes the reply into the text fields.
     * It must run while the fragment is attached, because getActivity() supplies the dialog's
     * context.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the user has left the screen; returning here keeps
                // the listener from touching views and getActivity() on a detached fragment.
                if (!isAdded()) return;

                Log.w("Respose: ", response);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    // getInt throws JSONException when "result" is missing or not numeric; the
                    // catch below only prints it, so the fields stay unchanged while the dialog is
                    // already gone.
                    int status_code = jsonObject.getInt("result");
                    if (status_code==1){
                        JSONObject jsoncontract = jsonObject.getJSONObject("contract");
                        // Html.fromHtml turns markup and entities in the server strings into
                        // display text; for example "A &amp; B" shows as "A & B".
                        name_ET.setText(Html.fromHtml(jsoncontract.getString("name")));
                        local_ET.setText(Html.fromHtml(jsoncontract.getString("local_area")));
                        total_ET.setText(Html.fromHtml(jsoncontract.getString("max_notification")));
                        cat_ET.setText(Html.fromHtml(jsoncontract.getString("category_name")));
                        rem_ET.setText(Html.fromHtml(jsoncontract.getString("remaning_notification")));

                    } else if (jsonObject.getString("msg").equals("Required fields missing!!")){
                        // A non-1 result with any other "msg" shows nothing, and a missing "msg"
                        // throws and is caught below.
                        Toast.makeText(getActivity(),"Campi obbligatori mancanti!",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();
                // Checked in order and the first match wins. Volley's NoConnectionError is a
                // subclass of NetworkError, so it lands in this first branch. A plain VolleyError
                // matches no branch and shows no alert.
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
                // Returns an empty map, so no headers are added beyond Volley's own.
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        // Shown before queueing so a dialog exists by the time either listener dismisses it.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // 10-second initial timeout, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uncached, so each call reaches the server instead of reusing a stored reply.
        sr.setShouldCache(false);
        queue.add(sr);
    }

}
