/*
 * Entry screen that offers registration, e-mail login, Facebook login and Google sign-in, and at
 * creation tries to read the device location. Both social flows end in makepostconnection:
 * Facebook through a Graph "me" request fired from the login callback, and Google through
 * onActivityResult with request code 5 and then handleSignInResult. Each posts the action, name,
 * e-mail, social id, Firebase token, the latitude and longitude fields and the platform. The
 * response callback stores User_details through gobel2data, chooses the profile picture from the
 * stored google_login flag, and opens the user or merchant screen by the stored user type. The
 * location listener registered in getloc is removed in onDestroy.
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
import android.support.annotation.NonNull;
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
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Loginoption extends AppCompatActivity implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Minimum movement, in metres, between location updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 1000 * 60 * 1 = 60000 ms, so updates come at most once a minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
    CallbackManager callbackManager;
    GoogleApiClient mGoogleApiClient;
    /**
     * facebook_id stays "" until a Graph response carries an id, and it is also used to build the
     * Facebook picture address.
     */
    String facebook_id = "", facebook_email, first_Name;
    ProgressDialog pDialog;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * These stay at 0.0 unless getloc finds a last known position, and they are then posted as
     * "0.0".
     */
    double latitude, longitude;
    protected LocationManager locationManager;
    Location location;
    boolean canGetLocation = false;
    /**
     * Stays empty unless the Google account has a photo.
     */
    String goole_pic = "";

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the layout, the event logger and the
        // CallbackManager that use it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_loginoption);
        FirebaseApp.initializeApp(this);
        AppEventsLogger.activateApp(this);
        callbackManager = CallbackManager.Factory.create();

// Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        // The request is asynchronous and its answer arrives in onRequestPermissionsResult with
        // code 123. getloc runs right away, so on a first launch it may find no permission and
        // return, leaving the coordinates at 0.0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
        getloc();
    }

    public void open_Registration(View v) {
        Intent intent = new Intent(this, Registration.class);
        startActivity(intent);
    }

    public void open_login(View v) {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
    }


    /**
     * Registers the callback and then starts the login. The result reaches the callback only
     * because onActivityResult forwards it to callbackManager.
     */
    public void open_facebook(View v) {

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {


                        // The token is read from the SDK's current session rather than from
                        // loginResult.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();

                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            // Uses the response's JSON rather than the object
                                            // parameter. If that JSON is null, the
                                            // NullPointerException is caught below and nothing is
                                            // posted.
                                            JSONObject result = response.getJSONObject();
                                            // An account that shares no e-mail sends none, not the last account's.
                                            facebook_email = null;
                                            // Each field is optional. A missing first_name keeps
                                            // the value from an earlier login, or null, and that
                                            // value is then sent as username.
                                            if (result.has("id")) {
                                                facebook_id = result.getString("id");
                                            }
                                            if (result.has("email")) {
                                                facebook_email = result.getString("email");
                                            }

                                            if (result.has("first_name")) {
                                                first_Name = result.getString("first_name");
                                            }

                                            if (result.has("last_name")) {
                                                result.getString("last_name");

                                            }

                                            connection obj = new connection();
                                            String url = obj.baseurl();
                                            HashMap<String, String> parms = new HashMap<>();
                                            parms.put("action", "login");
                                            parms.put("username", first_Name);
                                            parms.put("email", facebook_email == null ? "" : facebook_email);
                                            parms.put("gid", facebook_id);
                                            String token = FirebaseInstanceId.getInstance().getToken();
                                            parms.put("gcmid", token == null ? "" : token);
                                            parms.put("latitute", String.valueOf(latitude));
                                            parms.put("longitute", String.valueOf(longitude));
                                            parms.put("platform", "0");

                                            makepostconnection(url, parms);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }
                                });
                        // Limits the Graph request to these four fields.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "email,first_name,last_name,id");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    // Cancel and error are ignored, so a failed Facebook login leaves the screen
                    // unchanged.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // Asks Facebook for these read permissions; the e-mail comes back only if the user grants
        // it.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile", "user_friends", "user_birthday", "email"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 5) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * On success the account's name, e-mail and id are posted with the location and token. On
     * failure only a log line is written, and no dialog is shown.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("TAG", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.d("data", acct.getId() + " " + acct.getDisplayName() + " " + acct.getEmail());

            if (acct.getPhotoUrl() != null ){
                goole_pic = acct.getPhotoUrl().toString();
            }

            connection obj = new connection();
            String url = obj.baseurl();
            HashMap<String, String> parms = new HashMap<>();
            parms.put("action", "login");
            parms.put("username", acct.getDisplayName());
            parms.put("email", acct.getEmail());
            parms.put("gid", acct.getId());
            String token = FirebaseInstanceId.getInstance().getToken();
            parms.put("gcmid", token == null ? "" : token);
            parms.put("latitute", String.valueOf(latitude));
            parms.put("longitute", String.valueOf(longitude));
            parms.put("platform", "0");


            makepostconnection(url, parms);

            // The flag is stored after the request is queued but before the response is handled,
            // since Volley delivers callbacks on the main thread after this method returns.
            // makepostconnection reads the flag to choose the picture.
            new gobel2data(Loginoption.this).setgoogle_login("yes");


        } else {
            Log.d("data_no", "error");
        }
    }


    /**
     * Unlike Login, User_details is read here as a single object, and data is stored only when msg
     * is exactly "Login Succesfully". The server msg is shown as a toast for every parsed result.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w("Respose: ", response);
                // Closed before parsing, so a JSONException does not leave the dialog on screen.
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Log.d("json_object", jsonObject.toString());
                    if (jsonObject.getInt("result") == 1) {

                        if (jsonObject.getString("msg").equals("Login Succesfully")) {
                            JSONObject jsondetail = jsonObject.getJSONObject("User_details");

                            new gobel2data(Loginoption.this).setUserIdValue(jsondetail.getString("user_id"));
                            new gobel2data(Loginoption.this).setEmailIdValue(jsondetail.getString("email"));
                            new gobel2data(Loginoption.this).setNameValue(jsondetail.getString("username"));
                            new gobel2data(Loginoption.this).setMobileValue(jsondetail.getString("mobile_number"));
                            new gobel2data(Loginoption.this).setDOBValue(jsondetail.getString("dob"));
                            new gobel2data(Loginoption.this).setAutologinValue("1");
                            new gobel2data(Loginoption.this).setUserTypeValue(jsondetail.getString("user_type"));
                            new gobel2data(Loginoption.this).setGender(jsondetail.getString("gender"));

                          // A Google login stores the account photo, which can be empty. Otherwise
                          // the Facebook Graph picture address for facebook_id is stored, with
                          // type large and a 700 by 700 size.
                          if (new gobel2data(Loginoption.this).getgoogle_login().equals("yes")){
                              new gobel2data(Loginoption.this).setProfile_pic(goole_pic);
                          }else {
                              new gobel2data(Loginoption.this).setProfile_pic("https://graph.facebook.com/" + facebook_id + "/picture?type=large&width=700&height=700");
                          }

                            new gobel2data(Loginoption.this).setsocial_id(jsondetail.getString("gid"));

                            // The type is read back from gobel2data rather than from the JSON.
                            // Values other than "1" and "2" open no screen.
                            if (new gobel2data(Loginoption.this).getuserTypeValue().equals("1")) {
                                Intent intent = new Intent(Loginoption.this, MainActivity_user.class);
                                startActivity(intent);

                            }
                            if (new gobel2data(Loginoption.this).getuserTypeValue().equals("2")) {
                                Intent intent = new Intent(Loginoption.this, Main_Activity_merchant.class);
                                startActivity(intent);

                            }
                        }
                        // Also shown when result is 1 but msg differs, in which case nothing was
                        // stored.
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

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

                // The first matching type decides the alert; unlisted error types only close the
                // dialog.
                if (error instanceof NetworkError) {
                    Utills.showalert(Loginoption.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }  else if (error instanceof ServerError) {
                    Utills.showalert(Loginoption.this, "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                }else if (error instanceof AuthFailureError) {
                    Utills.showalert(Loginoption.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }else if (error instanceof ParseError) {
                    Utills.showalert(Loginoption.this, "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(Loginoption.this, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    Utills.showalert(Loginoption.this, "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }

            }
        }

        ) {

            @Override
            protected Map<String, String> getParams() {

                // Logs the whole map, values included.
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // Shown before queue.add, so both callbacks find pDialog set.
        pDialog = ProgressDialog.show(this,"", "Attendere, caricameto dati in corso");
        // 10000 ms, that is 10 seconds per attempt.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        sr.setRetryPolicy(policy);
        sr.setShouldCache(false);
        queue.add(sr);
    }


    /**
     * Only the network provider is queried. GPS being on just sets canGetLocation, and then no
     * position is read. Without a location permission, or when there is no last known fix,
     * latitude and longitude keep their earlier values. Any exception is swallowed.
     */
    public void getloc() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled || isNetworkEnabled) {
                this.canGetLocation = true;
                if (isNetworkEnabled) {


                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Updates go to onLocationChanged, which is empty, so the fields are set only
                    // from getLastKnownLocation below.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        this.location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (this.location != null) {
                            latitude = this.location.getLatitude();
                            longitude = this.location.getLongitude();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates this screen asked for.
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * The listener methods do nothing. They exist because the activity is registered as the
     * LocationListener in getloc.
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



    public void open_google(View v) {

       // Request code 5 must match the check in onActivityResult, or the sign-in result is
       // ignored.
       Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, 5);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123) {

            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(this, "Permesso accordato ora si può leggere l'archiviazione", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops appena negato il permesso", Toast.LENGTH_LONG).show();
            }
        }
    }









    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        // With enableAutoManage this activity receives connection failures, which are only logged;
        // the Google button still starts the sign-in intent.
        Log.d("google", "onConnectionFailed:" + connectionResult);
    }
}
