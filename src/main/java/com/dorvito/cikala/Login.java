/*
 * Signs a user in with e-mail and password. open_logined checks the two fields, builds a form map
 * with the action, the credentials, the Firebase token and the platform, and hands it to
 * makepostconnection, which posts it through the shared Volley queue while a progress dialog is
 * shown. On a result of 1, the first entry of User_details is copied field by field through
 * gobel2data, and its user_type picks the next screen. On any other result the server's msg is
 * mapped to an Italian toast. The remaining click handlers only start other screens, and free_user
 * opens the user screen without any request.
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.MyEditText;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    MyEditText email_login, password_login;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * Set in makepostconnection and dismissed by both Volley callbacks, so it must be assigned
     * before the request can complete.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        System.gc();
        // Firebase is initialised here so that the instance-id token can be read later in
        // open_logined.
        FirebaseApp.initializeApp(this);
        email_login = (MyEditText) findViewById(R.id.email_login);
        password_login = (MyEditText) findViewById(R.id.password_login);
    }

    /**
     * The checks run in order and stop at the first failure, setting the error on that field only.
     * An empty e-mail gets the first message, "name@host" gets the format message, and the
     * password is checked only once the e-mail passes both.
     */
    public void open_logined(View v) {
        connection obj = new connection();
        String url = obj.baseurl();
        if (email_login.getText().toString().length() <= 0) {
            email_login.setError("Si prega di inserire l'indirizzo e-mail");
        } else if (!email_login.getText().toString().matches(emailPattern)) {
            email_login.setError("Inserisci l'indirizzo email.");
        } else if (password_login.getText().toString().length() <= 0) {
            password_login.setError("Si prega di inserire la password");
        } else {
            HashMap<String, String> parms = new HashMap<>();
            parms.put("action", "login");
            parms.put("email", email_login.getText().toString());
            parms.put("password", password_login.getText().toString());
            // The token can be null if none has been issued yet, so an empty string is sent in its
            // place.
            String token = FirebaseInstanceId.getInstance().getToken();
            parms.put("gcmid", token == null ? "" : token);
            parms.put("platform", "0");
            makepostconnection(url, parms);
        }
    }

    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w("Respose: ", response);
                // Dismissed before parsing, so the dialog also closes when the JSON below throws.
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Log.d("json_object", jsonObject.toString());
                    // A missing "result" or "User_details" key, or a body that is not JSON, throws
                    // JSONException. It is only printed at the catch, so the user sees no message.
                    if (jsonObject.getInt("result") == 1) {

                        JSONArray user_detaile = jsonObject.getJSONArray("User_details");
                        // Only the first user entry is read; an empty array throws, and nothing is
                        // stored.
                        JSONObject jsondetail = user_detaile.getJSONObject(0);

                        // Each value goes through a new gobel2data instance. getString throws on
                        // the first missing key, which leaves the earlier values already set and
                        // opens no screen.
                        new gobel2data(Login.this).setUserIdValue(jsondetail.getString("user_id"));
                        new gobel2data(Login.this).setEmailIdValue(jsondetail.getString("email"));
                        new gobel2data(Login.this).setNameValue(jsondetail.getString("username"));
                        new gobel2data(Login.this).setMobileValue(jsondetail.getString("mobile_number"));
                        new gobel2data(Login.this).setDOBValue(jsondetail.getString("dob"));
                        new gobel2data(Login.this).setAutologinValue("1");
                        new gobel2data(Login.this).setUserTypeValue(jsondetail.getString("user_type"));
                        new gobel2data(Login.this).setGender(jsondetail.getString("gender"));
                        new gobel2data(Login.this).setProfile_pic(jsondetail.getString("cover_pic"));
                        new gobel2data(Login.this).setsocial_id(jsondetail.getString("gid"));


                        // Type "1" opens the user screen and "2" the merchant screen; any other
                        // value stores the data but leaves this screen open.
                        if (jsondetail.getString("user_type").equals("1")) {
                            Intent intent = new Intent(Login.this, MainActivity_user.class);
                            startActivity(intent);
                            // The toast appears only when msg equals this exact text; the screen
                            // is opened either way.
                            if (jsonObject.getString("msg").equals("Login Succesfully")) {
                                Toast.makeText(getApplicationContext(), "Login Effettuato", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (jsondetail.getString("user_type").equals("2")) {
                            Intent intent = new Intent(Login.this, Main_Activity_merchant.class);
                            startActivity(intent);
                            if (jsonObject.getString("msg").equals("Login Succesfully")) {
                                Toast.makeText(getApplicationContext(), "Login Effettuato", Toast.LENGTH_SHORT).show();

                            }
                        }


                    } else {

                        // Only these three exact server messages get a toast; any other failure
                        // message is silently ignored.
                        if (jsonObject.getString("msg").equals("Please Login Again Login Email-ID And Password Are Incorrect")) {
                            Toast.makeText(getApplicationContext(), "Email-id o password incorretti", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("msg").equals("Required fields missing!!")) {
                            Toast.makeText(getApplicationContext(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("msg").equals("Post Parameter fields missing!!")) {
                            Toast.makeText(getApplicationContext(), "Parametri mancanti!", Toast.LENGTH_SHORT).show();
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                error.printStackTrace();

                // The first matching type wins. An error of a type not listed closes the dialog
                // and shows nothing.
                if (error instanceof NetworkError) {
                    Utills.showalert(Login.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }  else if (error instanceof ServerError) {
                    Utills.showalert(Login.this, "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                }else if (error instanceof AuthFailureError) {
                    Utills.showalert(Login.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }else if (error instanceof ParseError) {
                    Utills.showalert(Login.this, "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(Login.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    Utills.showalert(Login.this, "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }

            }
        }

        ) {

            @Override
            protected Map<String, String> getParams() {

                // Logs only the keys, so the password value is not written to the log.
                Log.d("postdataparams", postDataParam.keySet().toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns an empty map, so no headers are added to the request.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // Shown before queue.add, so the callbacks always find pDialog set.
        pDialog = ProgressDialog.show(this,"", "Attendere, caricameto dati in corso");
        // 10000 ms, that is 10 seconds per attempt before a retry or a TimeoutError.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        sr.setRetryPolicy(policy);
        // Caching is turned off so that each login is sent to the server.
        sr.setShouldCache(false);
        queue.add(sr);
    }


    public void open_forget(View v) {
        Intent intent = new Intent(Login.this, Forget_one_Activity.class);
        startActivity(intent);
    }

    public void back_option(View v) {
        Intent intent = new Intent(Login.this, Loginoption.class);
        startActivity(intent);
    }

    /**
     * Opens the user screen without signing in and marks the session with the "free_user" extra.
     */
    public void free_user(View v) {
        Intent intent = new Intent(Login.this, MainActivity_user.class);
        intent.putExtra("free_user", "free");
        startActivity(intent);
        finish();


        // Still runs after finish(), because finish only schedules the close; it stores user type
        // "1" to match the screen just opened.
        new gobel2data(Login.this).setUserTypeValue("1");

    }
}
