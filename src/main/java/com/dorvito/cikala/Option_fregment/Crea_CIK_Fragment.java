package com.dorvito.cikala.Option_fregment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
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

/**
 * The merchant's form for a new offer, saved as a draft ("Bozza") or published ("Conferma").
 * Modify_offer extends it to edit an existing offer with the same form.
 */
public class Crea_CIK_Fragment extends Fragment implements View.OnClickListener {

    LinearLayout back,bozza,pubblica;
    EditText offer_name,description,price,expiration,places;
    TextView title_TV;
    ProgressDialog pDialog;
    // The status of the last save, used to pick the success toast.
    String status;

    public Crea_CIK_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View v= inflater.inflate(R.layout.fragment_crea_cik, container, false);
        title_TV = (TextView) v.findViewById(R.id.title_TV);
        offer_name = (EditText) v.findViewById(R.id.offer_name);
        description = (EditText) v.findViewById(R.id.description);
        price = (EditText) v.findViewById(R.id.price);
        expiration = (EditText) v.findViewById(R.id.expiration);
        places = (EditText) v.findViewById(R.id.places);

        back = (LinearLayout) v.findViewById(R.id.back);
        back.setOnClickListener(this);
        bozza = (LinearLayout) v.findViewById(R.id.bozza);
        bozza.setOnClickListener(this);
        pubblica = (LinearLayout) v.findViewById(R.id.pubblica);
        pubblica.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.bozza:
                save("Bozza");
                break;
            case R.id.pubblica:
                save("Conferma");
                break;
        }
    }

    /**
     * Checks the fields in order (only the first failing one gets an error) and posts the offer.
     */
    void save(String new_status) {
        String price_s = price.getText().toString().trim();
        String date_s = expiration.getText().toString().trim();
        String places_s = places.getText().toString().trim();
        if (offer_name.getText().toString().trim().length() <= 0) {
            offer_name.setError("Inserisci il nome dell'offerta");
        } else if (description.getText().toString().trim().length() <= 0) {
            description.setError("Inserisci la descrizione");
        } else if (price_s.length() <= 0) {
            price.setError("Inserisci il prezzo");
        } else if (!price_s.matches("\\d+(\\.\\d+)?")) {
            price.setError("Prezzo non valido");
        } else if (date_s.length() <= 0) {
            expiration.setError("Inserisci la data di scadenza");
        } else if (!date_s.matches("\\d{4}-\\d{2}-\\d{2}")) {
            expiration.setError("Data nel formato aaaa-mm-gg");
        } else if (places_s.length() <= 0) {
            places.setError("Inserisci i posti disponibili");
        } else if (!places_s.matches("\\d{1,9}") || Integer.parseInt(places_s) <= 0) {
            places.setError("Inserisci un numero intero maggiore di 0");
        } else {
            status = new_status;
            HashMap<String, String> parms = new HashMap<>();
            parms.put("action", "add_special_offer");
            parms.put("marchant_id", new gobel2data(getActivity()).getuserIdValue());
            parms.put("offer_name", offer_name.getText().toString().trim());
            parms.put("description", description.getText().toString().trim());
            parms.put("price", price_s);
            parms.put("expiration", date_s);
            parms.put("Reserved", places_s);
            parms.put("status", status);
            addparams(parms);
            makepostconnection(new connection().baseurl(), parms);
        }
    }

    /** Modify_offer changes the action and adds the offer id. */
    void addparams(HashMap<String, String> parms) {
    }

    /** Turns the server's reply into a toast; Modify_offer handles its own replies first. */
    void reply(JSONObject jsonObject) throws JSONException {
        if (jsonObject.getInt("result") == 1) {
            if (jsonObject.getString("msg").equals("Offer Added Successfully!")) {
                Toast.makeText(getActivity(), status.equals("Bozza") ? "CIK salvata in bozza!" : "CIK pubblicata!", Toast.LENGTH_SHORT).show();
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
            }
        } else if (jsonObject.getString("msg").equals("Required fields missing!!")) {
            Toast.makeText(getActivity(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
        } else if (jsonObject.getString("msg").equals("Invalid Input")) {
            Toast.makeText(getActivity(), "Dati non validi!", Toast.LENGTH_SHORT).show();
        }
    }

    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    reply(jsonObject);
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
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }
}
