/*
 * Collects a username, email and password, checks them and posts a customer sign-up to the server
 * along with the Firebase token, Android id and the device's last known network location. onCreate
 * asks for the fine-location permission, then reads the location once through getloc into latitude
 * and longitude, which open_otp later sends. makepostconnection shows a progress dialog and queues
 * the POST. A result of 1 opens OTP_Activity with the entered email. The location listener
 * callbacks are empty, and onDestroy removes the updates registered in getloc.
 */
package com.dorvito.cikala;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocationListener is implemented so the activity can be passed to requestLocationUpdates; none of
 * its callbacks change state.
 */
public class Registration extends AppCompatActivity implements LocationListener {

    ProgressDialog pDialog;
    MyEditText email_ET, username_ET, password_ET;
    /**
     * Set by open_otp just before posting, and read by the success callback to hand on to
     * OTP_Activity.
     */
    String email;
/**
 * Used with String.matches, so the whole input must fit the pattern, not just a part of it.
 */
String emailPattern = "[a-zA-Z0-9._-a-zA-Z0-9]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    Location location; // location
    protected LocationManager locationManager;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for any enabled location provider
    boolean canGetLocation = false;

    /**
     * Both stay 0 unless getloc finds a last known network location, so a sign-up without one
     * sends "0.0" for each.
     */
    double latitude = 0;
    double longitude = 0;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    /**
     * 60000 ms, one minute, is the minimum time between updates; together with the 10 m distance
     * it limits how often updates arrive.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Firebase is initialized before open_otp reads the instance token.
        FirebaseApp.initializeApp(this);
        username_ET=(MyEditText)findViewById(R.id.username_ET);
        email_ET=(MyEditText)findViewById(R.id.email_ET);
        password_ET=(MyEditText)findViewById(R.id.password_ET);
        // Permission is requested with code 123, but getloc runs at once without waiting for the
        // answer; if no location permission is granted yet, getloc skips the request and the
        // coordinates stay 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
        getloc();
    }
    public void open_otp(View view){
        // Each flag starts true and any failed check clears it, so every field is checked and all
        // errors are shown in one pass.
        Boolean email_add=true,name=true,pass=true;

        if (email_ET.getText().toString().length() <= 0) {
            email_ET.setError("Inserisci il tuo email");
            email_add= false;
        }
        // An empty email also fails the pattern, so both checks set an error on the same field.
        if(!(email_ET.getText().toString()).matches(emailPattern)){

            email_ET.setError("Si prega di inserire un indirizzo email valido");
            email_add= false;
        }

        if (username_ET.getText().toString().length() <= 0) {
            username_ET.setError("Inserisci il tuo nome");
name= false;
        }if (password_ET.getText().toString().length() <= 0) {
            password_ET.setError("Si prega di inserire la password");
            pass=false;
        }if (password_ET.getText().toString().length() <8) {
            password_ET.setError("Si prega di inserire almeno 8 caratteri");
            pass=false;
        }


        // The request is sent only when all three groups pass; otherwise the field errors are the
        // only feedback.
        if(email_add&&name&&pass) {
            connection con = new connection();
            String url = con.baseurl();
            email=email_ET.getText().toString();
            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("action", "Cus_sigup");

            // Sends the current Firebase token, or an empty one before the token is issued.
            String token = FirebaseInstanceId.getInstance().getToken();
            parms.put("gcmid", token == null ? "" : token);
            parms.put("username", username_ET.getText().toString());
            parms.put("password", password_ET.getText().toString());
            parms.put("email", email);
            // The coordinates are sent as decimal strings, e.g. "0.0" when no location was found.
            parms.put("latitute", String.valueOf(latitude));
            parms.put("longitute", String.valueOf(longitude));
            parms.put("verification", "1");
            parms.put("deviceid", Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            parms.put("flag","0");
            parms.put("user_type", "1");
            parms.put("platform", "0");
            makepostconnection(url, parms);

            // Only the keys are logged, so the password value stays out of the log.
            Log.d("parameter0", parms.keySet().toString());
        }
    }

    /**
     * Starts Loginoption without finishing this activity, so this screen stays on the back stack.
     */
    public void back_option(View view){
        Intent intent=new Intent(Registration.this,Loginoption.class);
        startActivity(intent);
    }
    /**
     * The dialog is shown before queueing and dismissed in both callbacks; the request has a 10000
     * ms timeout, Volley's default retries and backoff, and no caching.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                Log.w("Respose: ", response);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());


                    // On result 1 the translated toast appears only when msg equals the success
                    // text exactly, trailing space included; any other msg is shown as the server
                    // sent it.
                    if (jsonObject.getInt("result") == 1) {
                     Intent intent=new Intent(Registration.this,OTP_Activity.class);
                        intent.putExtra("email",email);
                        startActivity(intent);
                        if(jsonObject.getString("msg").equals("Register Successfully ")){
                            Toast.makeText(getApplicationContext(), "Registrazione avvenuta con successo",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    }  else if(jsonObject.getString("msg").equals("Required fields missing!!")){
                        Toast.makeText(getApplicationContext(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                    }else if(jsonObject.getString("msg").equals("Please Enter different Email-ID And Mobile No ! Username already Exits")) {
                        Toast.makeText(getApplicationContext(), "Si prega di inserire diverse email e Mobile! Nome utente già esistente", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error

                pDialog.dismiss();

                error.printStackTrace();
                Log.e("error", "from here");
                // NoConnectionError is a subclass of NetworkError in Volley, so it gets the first
                // message; error types not listed show no alert.
                if (error instanceof NetworkError) {
                    Utills.showalert(Registration.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    Utills.showalert(Registration.this, "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    Utills.showalert(Registration.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    Utills.showalert(Registration.this, "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(Registration.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    Utills.showalert(Registration.this, "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams", postDataParam.keySet().toString());

                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        pDialog = ProgressDialog.show(this, "", "Attendere, caricameto dati in corso");
        int socketTimeout = 10000; // 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        sr.setRetryPolicy(policy);
        sr.setShouldCache(false);
        // request add
        queue.add(sr);
    }

    /**
     * Only the network provider is used; GPS status is read but only counts toward canGetLocation.
     */
    public void getloc() {
        // Any exception here, such as a SecurityException from the provider calls, is swallowed
        // and leaves the coordinates unchanged.
        try {
            locationManager = (LocationManager) this
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off nothing is requested and the coordinates keep their current
            // values.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;
                // get location from Network Provider
                if (isNetworkEnabled) {

                    // Either the fine or the coarse permission is enough to register.
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        // Registers for network updates at most once a minute or every 10 m, but
                        // onLocationChanged ignores them, so only the last known location read
                        // below sets the coordinates.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            // getLastKnownLocation returns null when the provider has no fix yet,
                            // and then the coordinates stay 0.
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();

                            }
                        }
                    }

                }
            }

        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        // Removing the updates stops the location manager from calling back into a destroyed
        // activity.
        super.onDestroy();
        // Stops the location updates this screen asked for.
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * Updates are ignored; the coordinates come only from the single read in getloc.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
