/*
 * Lets a signed-in user change their password. onCreateView wires the back and submit views and
 * the three input fields. onClick checks the fields in a fixed order and, only when every check
 * passes, builds the form parameters and hands them to makepostconnection_change. That method
 * posts them through the shared Volley queue and shows a progress dialog held in pDialog; both
 * callbacks dismiss it before turning the JSON reply or the error into a toast or alert. The user
 * id comes from gobel2data, the same stored value the reservations screen sends as merchant_id.
 */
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

public class Modifica_password extends Fragment implements View.OnClickListener {

    /**
     * back pops this fragment; the view with id logout is the submit control handled in onClick.
     */
    LinearLayout back, logout;
    /**
     * Set just before the request is queued and dismissed by whichever callback runs.
     */
    ProgressDialog pDialog;
    EditText old_pass,new_pass,con_pass;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ADJUST_PAN slides the window so the focused password field stays above the soft keyboard
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN);
        // Inflate the layout for this fragment
        View rootview=inflater.inflate(R.layout.fragment_modifica_password, container, false);
        back = (LinearLayout) rootview.findViewById(R.id.back);
        back.setOnClickListener(this);
        logout= (LinearLayout)rootview.findViewById(R.id.logout);
        logout.setOnClickListener(this);

        old_pass=(EditText)rootview.findViewById(R.id.old_pass);
        new_pass=(EditText)rootview.findViewById(R.id.new_pass);
        con_pass=(EditText)rootview.findViewById(R.id.con_pass);

        return rootview;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case  R.id.back:
                // Pops only when an entry exists; with an empty back stack the tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.logout:
                // The checks form an else-if chain, so only the first failing field gets an error
                // and nothing is sent. For example, with the old password filled, a new password
                // "abc" stops at the 8-character rule, while "abcdefgh" with confirmation
                // "abcdefgX" reaches the mismatch branch.
                if(old_pass.getText().toString().length()<=0)
                {
                    old_pass.setError("Inserisci Vecchia password");
                }
                else if(new_pass.getText().toString().length()<=0)
                {
                    new_pass.setError("Inserire una nuova password");
                }
                else  if(new_pass.getText().toString().length()<8)
                {
                    new_pass.setError("Si prega di inserire almeno 8 caratteri");
                }
                else if(con_pass.getText().toString().length()<=0)
                {
                    con_pass.setError("Invio Conferma password");
                }
                else  if(new_pass.getText().toString().equals(con_pass.getText().toString())){

                    connection con=new connection();
                    String url=con.baseurl();

                    HashMap<String,String> parms=new HashMap<String,String>();
                    parms.put("action","change_password");
                    // Both passwords travel as plain form fields of the POST body that getParams
                    // returns.
                    parms.put("userid",new gobel2data(getActivity()).getuserIdValue());
                    parms.put("old_password",old_pass.getText().toString());
                    parms.put("new_password",new_pass.getText().toString());
                    makepostconnection_change(url,parms);
                }
                else {
                    con_pass.setError("Password non corrisponde");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a form-encoded POST from postDataParam, attaches listeners that map the reply to user
     * messages, and queues it. It returns at once; the result arrives later on the main thread.
     */
    public void makepostconnection_change(String url, final HashMap<String, String> postDataParam) {
        // Every submit goes through the app's one request queue.
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ",url);
        StringRequest sr = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops once the fragment is detached, because getActivity() used for the toasts
                // would then be null.
                if (!isAdded()) return;
                Log.w("Respose: ",response);
                pDialog.dismiss();
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    Log.d("json_object",jsonObject.toString());
                    // getInt and getString throw JSONException when the key is missing, which
                    // lands in the catch below and shows the syntax-error alert.
                    if (jsonObject.getInt("result")==1)
                    {
                        // Messages are matched by exact text. A success reply with any other msg,
                        // or a failure with an unlisted msg, shows nothing beyond the dialog
                        // closing.
                        if(jsonObject.getString("msg").equals("Password Changed Successfully !"))
                        {
                            Toast.makeText(getActivity(),"Password modificata!",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        if(jsonObject.getString("msg").equals("Incorrect old Password !"))
                        {
                            Toast.makeText(getActivity(),"Non corretto vecchia password!",Toast.LENGTH_SHORT).show();
                        }
                        else if(jsonObject.getString("msg").equals("Required fields missing!!"))
                        {
                            Toast.makeText(getActivity(),"I campi obbligatori manca !!",Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Utills.showalert(getActivity(),"  Errore di sintassi! Riprova dopo qualche tempo !!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();

                // The first matching instanceof branch decides the text; an error matching none of
                // these only closes the dialog and prints its trace.
                if (error instanceof NetworkError)
                {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");

                }
                else if (error instanceof ServerError)
                {
                    Utills.showalert(getActivity(),"  Impossibile trovare il server. Riprova dopo qualche tempo !!");

                }
                else if (error instanceof AuthFailureError)
                {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");

                }
                else if (error instanceof ParseError)
                {
                    Utills.showalert(getActivity(),"  Errore di sintassi! Riprova dopo qualche tempo !!");

                }
                else if (error instanceof NoConnectionError)
                {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");

                }
                else if (error instanceof TimeoutError)
                {
                    Utills.showalert(getActivity(),"  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only the keys are logged; the values hold passwords
                Log.d("postdataparams",postDataParam.keySet().toString());
                return postDataParam;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are added, so the request goes out with Volley's own defaults.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Assigned before the request is queued, so both callbacks, which run later on the main
        // thread, find this dialog to dismiss.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        final int MY_SOCKET_TIMEOUT_MS = 10000;
        // The first attempt times out after 10000 ms. With the library defaults of one retry and a
        // multiplier of 1, the retry waits 10000 + 10000 × 1 = 20000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Replies are never stored in or served from Volley's cache, so each submit reaches the
        // server.
        sr.setShouldCache(false);
        queue.add(sr);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a hint asking the runtime to collect garbage each time the fragment stops.
        System.gc();
    }



}
