/*
 * Verifies a one-time code for the email passed in by the launching intent. open_message reads the
 * typed code and posts a Verification request through makepostconnection on the shared Volley
 * queue. A reply with result 1 opens welcome_screen, and any other reply maps its msg to an
 * Italian toast. A progress dialog held in pDialog covers the request and is dismissed by
 * whichever callback runs.
 */
package com.dorvito.cikala;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import com.dorvito.cikala.Controller.MyEditText;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTP_Activity extends AppCompatActivity {
    MyEditText code;
    /**
     * Set from the "email" intent extra in onCreate, and null when that extra was not supplied.
     */
    String email;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_);
        code=(MyEditText)findViewById(R.id.code_otp);
        email=getIntent().getStringExtra("email");
    }

    /**
     * Reads the code field when the method runs, so the text present at that moment is sent. An
     * empty field is sent as an empty string and left for the server to reject.
     */
    public void open_message(View v){
        connection obj = new connection();
        String url = obj.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action", "Verification");
        parms.put("email",email);
        parms.put("code", code.getText().toString());

        makepostconnection(url,parms);

    }
    /**
     * Posts the verification form and reacts to the JSON reply. A JSONException is only printed,
     * so a malformed reply dismisses the dialog and shows nothing else.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.w("Respose: ", response);
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("json_object", jsonObject.toString());
                            if (jsonObject.getInt("result") == 1) {
                                // Success opens the welcome screen without calling finish, so this
                                // activity remains on the back stack.
                                Intent intent = new Intent(OTP_Activity.this, welcome_screen.class);
                                startActivity(intent);
                            } else {

                                // Only these three exact msg strings produce a toast, and other
                                // messages are ignored. The toasts use the application context
                                // rather than the activity.
                                if(jsonObject.getString("msg").equals("Required fields missing!!")){
                                    Toast.makeText(getApplicationContext(),"Campi obbligatori mancanti!",Toast.LENGTH_SHORT).show();
                                }else if(jsonObject.getString("msg").equals("Incorrect OTP !")) {
                                    Toast.makeText(getApplicationContext(),"OTP Errato!",Toast.LENGTH_SHORT).show();
                                }else if(jsonObject.getString("msg").equals("Emailid/mobile do not exist in over Database!")) {
                                    Toast.makeText(getApplicationContext(),"EMAILID / cellulare non esistono in oltre Database!",Toast.LENGTH_SHORT).show();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed first, then each listed Volley error type maps
                        // to an Italian alert. Error types not listed show no alert.
                        pDialog.dismiss();
                        error.printStackTrace();
                        if (error instanceof NetworkError) {
                            Utills.showalert(OTP_Activity.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                        } else if (error instanceof ServerError) {
                            Utills.showalert(OTP_Activity.this, "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                        } else if (error instanceof AuthFailureError) {
                            Utills.showalert(OTP_Activity.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                        } else if (error instanceof ParseError) {
                            Utills.showalert(OTP_Activity.this, "  Errore di sintassi! Riprova dopo qualche tempo !!");
                        } else if (error instanceof NoConnectionError) {
                            Utills.showalert(OTP_Activity.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                        } else if (error instanceof TimeoutError) {
                            Utills.showalert(OTP_Activity.this, "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // only the keys are logged, the verification code stays out of the log
                Log.d("postdataparams", postDataParam.keySet().toString());

                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // The dialog is shown before queue.add, so it exists by the time a callback dismisses it.
        pDialog = ProgressDialog.show(this, "", "Attendere, caricameto dati in corso");
        // 10000 ms initial timeout with Volley's default retry count and backoff multiplier, and
        // no caching, so each attempt reaches the server.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }

}
