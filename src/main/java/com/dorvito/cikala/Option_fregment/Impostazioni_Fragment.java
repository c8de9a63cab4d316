/*
 * Edits the user's settings: a radius in km, a maximum number of notifications, a
 * sound-notification flag and a GPS toggle. On view creation a silent "view_personal_setting"
 * request refills the fields from the server. The save row validates both text fields and posts
 * "change_setting" with them and the locally stored sound flag, behind a progress dialog. The
 * sound flag lives in gobel_noti as "1" or "0", and the checkbox, the load reply and the initial
 * check all write it. The GPS checkbox only mirrors the system GPS state, opening location
 * settings when the user's choice disagrees with it.
 */
package com.dorvito.cikala.Option_fregment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.Controller.gobel_noti;
import com.dorvito.cikala.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Impostazioni_Fragment extends Fragment implements View.OnClickListener{

    LinearLayout back,imp_save;
    CheckBox gpscheck,check_noti;
    /**
     * Set only by makepostconnection; the silent load never touches it.
     */
    ProgressDialog pDialog;
    EditText area,notification;
    public Impostazioni_Fragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ADJUST_PAN keeps the window size and pans it so the focused text field stays above the
        // keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View v= inflater.inflate(R.layout.fragment_impostazioni_, container, false);

        gpscheck= (CheckBox) v.findViewById(R.id.gpscheck);
        // The load is queued before area, notification and check_noti are looked up. Volley
        // delivers replies on the main thread, which is busy in this method, so the fields are
        // assigned before the listener can use them.
        getdata_o();
        area = (EditText) v.findViewById(R.id.area);
        notification = (EditText) v.findViewById(R.id.notification);

        final LocationManager manager = (LocationManager) getActivity().getSystemService( getActivity().LOCATION_SERVICE);
        // The initial state copies whether the GPS provider is on. It is set before the change
        // listener is attached, so it cannot open settings here.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            gpscheck.setChecked(false);
            Log.d("gps","off");
        }else {
            gpscheck.setChecked(true);
            Log.d("gps","on");
        }

        check_noti = (CheckBox) v.findViewById(R.id.check_noti);

        // A stored "1" means on and "0" off. Any other value is treated as on and written back as
        // "1", so a later save sends a defined flag.
        if (new gobel_noti(getActivity()).getNoti().equals("1")){
            check_noti.setChecked(true);
        } else if (new gobel_noti(getActivity()).getNoti().equals("0")){
            check_noti.setChecked(false);
        }else {
            check_noti.setChecked(true);
            new gobel_noti(getActivity()).setNoti("1");
        }

        check_noti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the flag at once; the server receives it only when the user
                // presses save.
                if (isChecked){
                    new gobel_noti(getActivity()).setNoti("1");
                }else {
                    new gobel_noti(getActivity()).setNoti("0");
                }

            }
        });

        gpscheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Settings open only when the box and the real GPS state disagree: checking while
                // GPS is off, or unchecking while it is on. The user changes GPS there, and
                // onResume then resyncs the box.
                if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && isChecked ) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    Log.d("gpsinside","off");
                }
                // Both tests need a mismatch, so onResume setting the box to the real state never
                // opens this screen.
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !isChecked) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    Log.d("gpsinside","on");
                }


            }
        });

        back = (LinearLayout) v.findViewById(R.id.back);
        back.setOnClickListener(this);

        imp_save = (LinearLayout) v.findViewById(R.id.imp_save);
        imp_save.setOnClickListener(this);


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
            case R.id.imp_save:
                connection s = new connection();
                String url = s.baseurl();
                // Both fields are validated before deciding, so errors appear on both at once.
                Boolean area_b= true,noti_b = true;

                // Only the length is tested. An empty field is rejected, and more than 9
                // characters is rejected so the number stays below 2147483647 (Integer.MAX_VALUE,
                // 10 digits): "123456789" passes, "1234567890" fails.
                if (area.getText().toString().length() <= 0) {
                    area.setError("Inserisci Superficie Totale");
                    area_b = false;
                } else if (area.getText().toString().length() > 9) {
                    area.setError("Enter less then 2147483647");
                    area_b = false;
                }


                // Same length rule as the area field.
                if (notification.getText().toString().length() <= 0) {
                    notification.setError("Inserisci No della notifica");
                    noti_b = false;
                } else if (notification.getText().toString().length() > 9) {
                    notification.setError("Enter less then 2147483647");
                    noti_b = false;
                }


                if (area_b && noti_b){
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("action","change_setting");
                    parms.put("userid", new gobel2data(getActivity()).getuserIdValue());
                    parms.put("area_km", area.getText().toString());
                    parms.put("max_notification", notification.getText().toString());
                    // Sends the local sound flag as the checkbox or the last load left it.
                    parms.put("sound_notification", new gobel_noti(getActivity()).getNoti());
                    makepostconnection(url,parms);
                }


                break;
        }
    }


    /**
     * Posts the settings and reports the server's reply with a toast. A progress dialog stays up
     * until one of the listeners dismisses it; it is called only from the save click.
     */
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
                    int status_code = jsonObject.getInt("result");
                    if (status_code==1){
                        // Only these two exact success messages show a toast; a result of 1 with
                        // any other msg shows nothing.
                        if (jsonObject.getString("msg").equals("Setting Saved Successfully!") ){
                            Toast.makeText(getActivity(),"Impostazione salvata con successo!",Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("msg").equals("Settings Updated Successfully!")){
                            Toast.makeText(getActivity(),"Impostazioni aggiornata con successo!",Toast.LENGTH_SHORT).show();
                        }
                    } else if (jsonObject.getString("msg").equals("Required fields missing!!")){
                        // On failure a missing "msg" throws JSONException, which the catch below
                        // prints.
                        Toast.makeText(getActivity(),"I campi obbligatori manca !!",Toast.LENGTH_SHORT).show();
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
                // First match wins; NoConnectionError is a subclass of NetworkError and is caught
                // here, and unlisted error types show no alert.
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

        // Shown before queueing so both listeners have a dialog to dismiss.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }

    /**
     * Builds the load request for the stored user id. It is called from onCreateView, so every
     * rebuild of the view refills the form from the server.
     */
    void getdata_o(){

        connection s = new connection() ;
        String url = s.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action","view_personal_setting");
        parms.put("userid", new gobel2data(getActivity()).getuserIdValue());
        Log.d("para",parms.toString());
        makepostconnection_o(url,parms);
    }
    /**
     * Same request setup as makepostconnection but with no progress dialog, and the reply fills
     * the form instead of showing a toast.
     */
    public void makepostconnection_o(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;

                Log.w("Respose imp: ", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    // optInt returns 0 when "result" is missing or not a number, so such replies
                    // are skipped without an exception.
                    int status_code = jsonObject.optInt("result");
                    // A reply without a "record" object is skipped like one whose result is not 1.
                    if (status_code==1 && jsonObject.optJSONObject("record") != null){

                            JSONObject data = jsonObject.optJSONObject("record");
                            // optString yields "" for a missing key, which then clears the
                            // matching field.
                            String area_km = data.optString("km");
                            String max_notification = data.optString("notification");

                        area.setText(area_km);
                        notification.setText(max_notification);
                        // Puts the cursor at the end of the loaded area text.
                        area.setSelection(area.getText().length());
                        // The server's "sound" value replaces the local flag, and the checkbox
                        // shows it as onCreateView would: anything but "0" is on.
                        new gobel_noti(getActivity()).setNoti(data.optString("sound"));
                        // setChecked fires the change listener only if the state actually changes;
                        // the listener then rewrites the flag as "1" or "0".
                        check_noti.setChecked(!data.optString("sound").equals("0"));


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No dialog is shown for this request, so the error path only shows the alert.
                if (!isAdded()) return;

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

        // Same 10-second timeout, retry and cache settings as the save request.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment returns to the foreground, including after the user comes
        // back from location settings, so the box shows the GPS state chosen there.
        final LocationManager manager = (LocationManager) getActivity().getSystemService( getActivity().LOCATION_SERVICE);
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            gpscheck.setChecked(false);
            Log.d("gpsR","off");
        }else {
            gpscheck.setChecked(true);
            Log.d("gpsR","on");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a hint; the runtime may run garbage collection or ignore the call.
        System.gc();
    }


}
