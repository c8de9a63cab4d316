/*
 * First step of password recovery: posts the typed email with action forget_pass. When the server
 * answers result 1, it opens Forget_two_Activity with that email in the "email" extra.
 * open_forget_pass builds the form fields, and makepostconnection queues the POST on the shared
 * queue. pDialog is shown until either listener dismisses it. Other known replies and network
 * failures become Italian toasts or alerts.
 */
package com.dorvito.cikala;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Forget_one_Activity extends AppCompatActivity {
    /**
     * Assigned in makepostconnection just before the request is queued; both listeners dismiss it.
     */
    ProgressDialog pDialog;
    EditText email_otp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_one_);
        email_otp=(EditText)findViewById(R.id.email_otp);
    }

    /**
     * Takes a View so it can serve as a click handler. The email is sent as typed with no local
     * check, so empty input relies on the server's "Required fields missing!!" reply.
     */
    public void open_forget_pass(View v){
        connection obj = new connection();
        String url = obj.baseurl();

        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action","forget_pass");
        parms.put("email",email_otp.getText().toString());
        makepostconnection(url,parms);
    }
    public void makepostconnection(String url, final HashMap<String, String> postDataParam)
    {

        RequestQueue queue = MyApplication.getRequestQueue();


        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w("Respose: ", response);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    // The email is read from the field again here, so any edit made while the
                    // request ran is what Forget_two_Activity receives.
                    if (jsonObject.getInt("result") == 1){
                        Intent click = new Intent(Forget_one_Activity.this,Forget_two_Activity.class);
                        click.putExtra("email",email_otp.getText().toString());
                        startActivity(click);
                    }else if (jsonObject.getString("msg").equals("Required fields missing!!")) {
                        Toast.makeText(Forget_one_Activity.this, "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                    }else if (jsonObject.getString("msg").equals("User Not Found")) {
                        Utills.showalert(Forget_one_Activity.this, "Utente non trovato!");
                    }

                } catch (JSONException e) {
                    // A body that isn't JSON, or lacks result or msg, is only logged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                error.printStackTrace();

                // Each listed Volley error class maps to an Italian alert; any other class shows
                // none.
                if (error  instanceof NetworkError) {
                    Utills.showalert(Forget_one_Activity.this,"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error  instanceof ServerError) {
                    Utills.showalert(Forget_one_Activity.this,"  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                }
                else if (error  instanceof AuthFailureError)
                {
                    Utills.showalert(Forget_one_Activity.this,"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error  instanceof ParseError)
                {
                    Utills.showalert(Forget_one_Activity.this,"  Errore di sintassi! Riprova dopo qualche tempo !!");
                }
                else if (error  instanceof NoConnectionError)
                {
                    Utills.showalert(Forget_one_Activity.this,"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error  instanceof TimeoutError)
                {
                    Utills.showalert(Forget_one_Activity.this,"  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {

                // Logs the whole map, email included, before Volley form-encodes it as the body.
                Log.d("postdataparams",postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty map adds no headers.
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        pDialog = ProgressDialog.show(Forget_one_Activity.this, "", "Attendere, caricameto dati in corso");

        int socketTimeout = 10000;
        // The first attempt waits 10000 ms; a backoff of 1.0 doubles that for the one retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        // Caching is off, so every attempt reaches the server.
        sr.setShouldCache(false);
        queue.add(sr);
    }
}
