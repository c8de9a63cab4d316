/*
 * Shows the signed-in user's profile: the name and picture stored in gobel2data, a set of rows
 * that each open another screen in R.id.content_frame, and a logout action. onCreateView builds a
 * Google sign-in client tied to the host activity, fills the views and makes this fragment the
 * click handler for the rows. Logout signs out of Facebook and Google where active. bye() then
 * builds the logout form and makepostconnection1 posts it, returning to Loginoption when the
 * reply's result is 1. onPause and onDestroy release the Google client.
 */
package com.dorvito.cikala;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.Option_fregment.Blacklist_Fragment;
import com.dorvito.cikala.Option_fregment.Category_Fragment_new;
import com.dorvito.cikala.Option_fregment.I_miei_datiFragment;
import com.dorvito.cikala.Option_fregment.Impostazioni_Fragment;
import com.dorvito.cikala.Option_fregment.Modifica_password;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles every row's clicks and the Google client's connection failures.
 */
public class Profile_Fregment extends Fragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    TextView name_TV;
    LinearLayout mydata, impost, change_password, cate, black;
    LinearLayout logout, change_social;
    CircleImageView profile_image;

    /**
     * Built again on every onCreateView and auto-managed by the host activity; the logout branch
     * of onClick uses it to sign out of Google.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Created by makepostconnection1 just before the request is queued, and dismissed by whichever
     * Volley callback runs.
     */
    ProgressDialog pDialog;

    /**
     * Failures of the Google client are ignored, so a failed connection shows the user nothing.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile__fregment, container, false);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to the host activity's lifecycle,
        // with failures sent to this fragment; onPause and onDestroy undo it with stopAutoManage.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity()/* FragmentActivity */, this/* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        logout = (LinearLayout) v.findViewById(R.id.logout);
        logout.setOnClickListener(this);

        profile_image=(CircleImageView)v.findViewById(R.id.profile_image);

        // Loads the picture only when a non-empty value is stored; a failed load shows
        // R.drawable.profile_picture instead.
        if(!new gobel2data(getActivity()).getProfile_pic().equals("")) {
            Picasso.with(getActivity()).load(new gobel2data(getActivity()).getProfile_pic()).error(R.drawable.profile_picture).fit().into(profile_image);

        }

        // A user type of "1" means the host is MainActivity_user and any other value means
        // Main_Activity_merchant; a host of the other class would make the cast throw
        // ClassCastException. which("Profile") is called only on API 16 or later.
        if(new gobel2data(getContext()).getuserTypeValue().equals("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((MainActivity_user) getActivity()).which("Profile");
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((Main_Activity_merchant) getActivity()).which("Profile");
            }
        }

        mydata = (LinearLayout) v.findViewById(R.id.my_data);
        mydata.setOnClickListener(this);

        impost = (LinearLayout) v.findViewById(R.id.impost);
        impost.setOnClickListener(this);

        change_password = (LinearLayout) v.findViewById(R.id.change_password);
        change_password.setOnClickListener(this);
        change_social = (LinearLayout) v.findViewById(R.id.change_social);



        // A non-empty social id swaps the change-password row for the social row.
        if(!new gobel2data(getActivity()).getsocial_id().equals("")){
            change_password.setVisibility(View.GONE);
            change_social.setVisibility(View.VISIBLE);
        }

        cate = (LinearLayout) v.findViewById(R.id.cate);
        cate.setOnClickListener(this);

        black = (LinearLayout) v.findViewById(R.id.black);
        black.setOnClickListener(this);

        name_TV = (TextView) v.findViewById(R.id.name_TV);
        // The stored name is parsed as HTML, so any entities or tags in it are rendered, not shown
        // literally.
        name_TV.setText(Html.fromHtml(new gobel2data(getActivity()).getNameValue()));

        return v;
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed fall through with no effect.
        switch (v.getId()) {
            case R.id.logout:

                // Facebook logout runs only when a current access token exists; otherwise only a
                // debug line is logged.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                } else {
                    Log.d("not_login", "facebook");
                }

                // The sign-out runs asynchronously and its result is ignored; the flag is reset to
                // "no" at once, without waiting for the callback.
                if (new gobel2data(getActivity()).getgoogle_login().equals("yes")) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {

                                }
                            });
                    new gobel2data(getActivity()).setgoogle_login("no");
                }


                // The server logout runs whatever happened with Facebook or Google.
                bye();

                break;

            case R.id.my_data:
                // Each navigation case replaces R.id.content_frame and adds the transaction to the
                // back stack, so Back returns to this profile screen.
                Fragment fragment = new I_miei_datiFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            case R.id.impost:
                Fragment Impostazioni_Fragment = new Impostazioni_Fragment();
                FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.content_frame, Impostazioni_Fragment, null);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
                break;

            case R.id.change_password:
                Fragment change_password = new Modifica_password();
                FragmentTransaction fragmentTransaction2 = getFragmentManager().beginTransaction();
                fragmentTransaction2.replace(R.id.content_frame, change_password, null);
                fragmentTransaction2.addToBackStack(null);
                fragmentTransaction2.commit();
                break;
            case R.id.cate:
                Fragment cate = new Category_Fragment_new();
                FragmentTransaction fragmentTransaction3 = getFragmentManager().beginTransaction();
                fragmentTransaction3.replace(R.id.content_frame, cate, null);
                fragmentTransaction3.addToBackStack(null);
                fragmentTransaction3.commit();
                break;
            case R.id.black:
                Fragment black = new Blacklist_Fragment();
                FragmentTransaction fragmentTransaction4 = getFragmentManager().beginTransaction();
                fragmentTransaction4.replace(R.id.content_frame, black, null);
                fragmentTransaction4.addToBackStack(null);
                fragmentTransaction4.commit();
                break;
        }
    }


    /**
     * The form holds action "logout" and the stored user id, posted to the base URL from
     * connection.
     */
    public void bye() {

        connection con = new connection();
        String url = con.baseurl();

        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action", "logout");
        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
        makepostconnection1(url, parms);

    }

    /**
     * Posts postDataParam as a form body on the shared request queue, with a blocking progress
     * dialog until a Volley callback dismisses it.
     */
    public void makepostconnection1(String url, final HashMap<String, String> postDataParam) {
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


                    // Only a result of 1 clears the auto-login value, opens Loginoption and
                    // finishes the host activity so Back cannot return here. Any other result only
                    // closes the dialog, and malformed JSON or a missing result is caught and
                    // logged.
                    if (jsonObject.getInt("result") == 1) {
                        new gobel2data(getActivity()).setAutologinValue("");
                        Intent i = new Intent(getActivity(), Loginoption.class);
                        startActivity(i);
                        getActivity().finish();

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

                // The Volley error type selects the alert text; NetworkError, AuthFailureError and
                // NoConnectionError share the connectivity message, and error types not listed
                // show no alert.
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

                // Volley encodes this map as the POST's form body.
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds no headers beyond Volley's defaults.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

            ;
        };
        // The dialog is shown before queueing, so it already exists when either callback dismisses
        // it.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        int socketTimeout = 10000; // 10 seconds
        // Each attempt waits up to 10000 ms; the retry count and backoff multiplier are Volley's
        // defaults.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        sr.setRetryPolicy(policy);
        // Caching is off, so every logout is actually sent.
        sr.setShouldCache(false);
        // request add
        queue.add(sr);
    }

    public void onPause() {
        super.onPause();

        // Releases the activity's auto-management on every pause, so the next onCreateView can
        // register a fresh auto-managed client on the same activity.
        mGoogleApiClient.stopAutoManage(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops auto-management again and disconnects the client when the fragment is destroyed.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

}
