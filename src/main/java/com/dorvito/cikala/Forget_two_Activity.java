/*
 * Second step of password recovery: reads the email that Forget_one_Activity passed in. When the
 * two password fields match, it posts that email with the new password and the code typed into
 * email_otp under action forget_change. A result of 1 opens Login; other known messages become
 * Italian toasts and network failures become alerts. makepostconnection shows pDialog before
 * queuing, and either listener dismisses it.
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

public class Forget_two_Activity extends AppCompatActivity {
    ProgressDialog pDialog;
    EditText email_otp,new_password_login,con_password_login;
    /**
     * Set once in onCreate from the "email" extra; it is null if the starting intent had none.
     */
    String get_email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_two_);
        email_otp=(EditText)findViewById(R.id.email_otp);
        new_password_login=(EditText)findViewById(R.id.new_password_login);
        con_password_login=(EditText)findViewById(R.id.con_password_login);
        get_email=getIntent().getStringExtra("email");
    }

    /**
     * The match is exact and case-sensitive. Two empty fields also count as matching, which leaves
     * empty input to the server's "Required fields missing!!" reply, and a mismatch sends nothing.
     */
    public void get_password(View v){
        connection obj = new connection();
        String url = obj.baseurl();
        if (new_password_login.getText().toString().equals(con_password_login.getText().toString())) {
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("action","forget_change");
            parms.put("email",get_email);
            parms.put("password",new_password_login.getText().toString());
            // The code comes from the email_otp field; the server answers "Incorrect OTP !" when
            // it doesn't accept it.
            parms.put("code",email_otp.getText().toString());
            makepostconnection(url,parms);
        }else{
            // The alert gets the application context rather than the activity.
            Utills.showalert(getApplication(),"Password is not Same !");
        }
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
                    // Login is started without finishing this screen, so it stays on the back
                    // stack.
                    if (jsonObject.getInt("result") == 1){
                        Intent click = new Intent(Forget_two_Activity.this,Login.class);
                        startActivity(click);
                    }else if (jsonObject.getString("msg").equals("Required fields missing!!")) {
                        Toast.makeText(getApplicationContext(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                    }else if (jsonObject.getString("msg").equals("Incorrect OTP !")) {
                        Toast.makeText(getApplicationContext(), "OTP Errato!", Toast.LENGTH_SHORT).show();
                    }else if (jsonObject.getString("msg").equals("User Not Found !")) {
                        Toast.makeText(getApplicationContext(), "Utente non trovato!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body, or one lacking result or msg, is only logged.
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
                    Utills.showalert(Forget_two_Activity.this,"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error  instanceof ServerError) {
                    Utills.showalert(Forget_two_Activity.this,"  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                }
                else if (error  instanceof AuthFailureError)
                {
                    Utills.showalert(Forget_two_Activity.this,"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error  instanceof ParseError)
                {
                    Utills.showalert(Forget_two_Activity.this,"  Errore di sintassi! Riprova dopo qualche tempo !!");
                }
                else if (error  instanceof NoConnectionError)
                {
                    Utills.showalert(Forget_two_Activity.this,"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error  instanceof TimeoutError)
                {
                    Utills.showalert(Forget_two_Activity.this,"  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {

                // Logs only the keys, so the password and code values stay out of the log.
                Log.d("postdataparams",postDataParam.keySet().toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty map adds no headers.
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        pDialog = ProgressDialog.show(Forget_two_Activity.this, "", "Attendere, caricameto dati in corso");

        int socketTimeout = 10000;
        // The first attempt waits 10000 ms and the one retry 20000 ms, so the worst case is about 30 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        // Caching is off, so every attempt reaches the server.
        sr.setShouldCache(false);
        queue.add(sr);
    }
}
