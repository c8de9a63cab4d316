/*
 * Lets the user pick any of eight fixed categories by tapping image buttons. It loads the saved
 * picks from the server when the view is built and sends the current picks back on save. Each
 * button's state is kept in three places that must stay in step: its drawable, a buttonNNpos int
 * and the matching selected_item string. getdata fetches the saved list, and
 * makepostconnection_get switches on the ids it returns. onClick flips single buttons, and
 * save_cat turns selected_item into a comma separated id list that makepostconnection posts. Both
 * request methods share the pDialog field: each shows a blocking progress dialog before queuing
 * and dismisses it in its listeners.
 */
package com.dorvito.cikala.Option_fregment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Registered as the click listener of ten views (the eight category images plus the back and save
 * bars), so onClick dispatches on the view id.
 */
public class Category_Fragment extends Fragment implements View.OnClickListener {
    /**
     * The order here fixes the id mapping used throughout: market is category id 1, selected_item
     * index 0 and button01pos, and so on up to pizza, which is id 8, index 7 and button08pos.
     */
    ImageView market_IV,food_IV,fruit_IV,meat_IV,bar_IV,ice_IV,res_IV,pizza_IV;
    /**
     * Holds the dialog of the most recent request; each request method replaces it just before
     * queuing, and its listeners dismiss whatever it refers to at that moment.
     */
    ProgressDialog pDialog;
    LinearLayout back,save;
    /**
     * 1 means the button is off and shows circle_i; 0 means on and shows circle_icon. onClick only
     * handles these two values, so any other value would make taps on that button do nothing. All
     * start off.
     */
    int button01pos=1,button02pos=1,button03pos=1,button04pos=1,button05pos=1,button06pos=1,button07pos=1,button08pos=1;
    /**
     * String mirror of the buttonNNpos fields: "true" exactly when the matching pos is 0. save_cat
     * reads only this array, so every state change must update both the pos field and this entry.
     */
    String[] selected_item={"false","false","false","false","false","false","false","false"};
    /**
     * cat_list is rebuilt from selected_item by each save_cat, so a save after a failed one sends
     * only the current ids.
     */
    String cat_list="",select_item="";
    public Category_Fragment() {
        // Required empty public constructor
    }

    /**
     * Binds the eight category images and the back and save bars to this fragment's onClick, then
     * starts loading the saved selection. Buttons keep the drawable the layout gives them until
     * the reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_category_, container, false);
        market_IV=v.findViewById(R.id.market_IV);
        food_IV=v.findViewById(R.id.food_IV);
        fruit_IV=v.findViewById(R.id.fruit_IV);
        meat_IV=v.findViewById(R.id.meat_IV);
        bar_IV=v.findViewById(R.id.bar_IV);
        ice_IV=v.findViewById(R.id.ice_IV);
        res_IV=v.findViewById(R.id.res_IV);
        pizza_IV=v.findViewById(R.id.pizza_IV);
        market_IV.setOnClickListener(this);
        food_IV.setOnClickListener(this);
        fruit_IV.setOnClickListener(this);
        meat_IV.setOnClickListener(this);
        bar_IV.setOnClickListener(this);
        ice_IV.setOnClickListener(this);
        res_IV.setOnClickListener(this);
        pizza_IV.setOnClickListener(this);
        // getdata only queues the request; Volley delivers the reply later on the main thread, so
        // the back and save listeners below are already set by the time it is handled.
        getdata();


        back=v.findViewById(R.id.back);
        back.setOnClickListener(this);
        save=v.findViewById(R.id.save);
        save.setOnClickListener(this);
        return v;
    }
    /**
     * Sends action category_view with the user id from gobel2data to the base URL from connection;
     * the reply is handled inside makepostconnection_get.
     */
    public void getdata(){
        connection c=new connection();
        String url= c.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action", "category_view");
        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
        makepostconnection_get(url, parms);
    }

    /**
     * Posts postDataParam to url and applies the returned "category-list" to the eight buttons.
     */
    public void makepostconnection_get(String url, final HashMap<String, String> postDataParam) {

        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);

        final StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Ignores the reply once the fragment is detached, because getActivity would then
                // return null and the views are no longer shown.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                // Dismissed before parsing, so a malformed reply still closes the dialog.
                pDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    // getInt throws if result is missing or not numeric; that lands in the catch
                    // below, which only prints the stack trace.
                    if (jsonObject.getInt("result") == 1) {

                        select_item=jsonObject.getString("category-list");
                        Log.d("output",select_item+" "+select_item.length());
                        // ids sit at even positions of the comma separated list
                        for(int i=0;i<select_item.length();i++){
                            if(i%2==0){
                                // For "1,3,8" the loop reads positions 0, 2 and 4, giving 1, 3 and
                                // 8, and switches on market, fruit and pizza. This lines up only
                                // when every id is a single digit followed by one comma. A
                                // non-digit character gives -1 from getNumericValue and matches no
                                // branch.
                                int cat_id = Character.getNumericValue(select_item.charAt(i));
                                Log.d("jjj",String.valueOf(cat_id));
                                Log.d("number",String.valueOf(i));
                                // The branches only switch buttons on and never off. A category
                                // absent from the list keeps whatever state it already had,
                                // including one the user tapped on before the reply arrived.
                                if(cat_id==1){
                                    market_IV.setImageResource(R.drawable.circle_icon);
                                    selected_item[0]="true";
                                    button01pos=0;
                                }
                                if(cat_id==2){
                                    food_IV.setImageResource(R.drawable.circle_icon);
                                    selected_item[1]="true";
                                    button02pos=0;
                                }
                                if(cat_id==3){
                                    fruit_IV.setImageResource(R.drawable.circle_icon);
                                    selected_item[2]="true";
                                    button03pos=0;
                                }
                                if(cat_id==4){
                                    meat_IV.setImageResource(R.drawable.circle_icon);
                                    selected_item[3]="true";
                                    button04pos=0;
                                }
                                if(cat_id==5){
                                    bar_IV.setImageResource(R.drawable.circle_icon);
                                    selected_item[4]="true";
                                    button05pos=0;
                                }
                                if(cat_id==6){
                                    ice_IV.setImageResource(R.drawable.circle_icon);
                                    selected_item[5]="true";
                                    button06pos=0;
                                }
                                if(cat_id==7){
                                    res_IV.setImageResource(R.drawable.circle_icon);
                                    selected_item[6]="true";
                                    button07pos=0;
                                }
                                if(cat_id==8){
                                    pizza_IV.setImageResource(R.drawable.circle_icon);
                                    selected_item[7]="true";
                                    button08pos=0;
                                }


                            }

                        }

                    }
                    else if ((jsonObject.getString("msg").equals("Empty!"))) {
                        // Reached when result is not 1. The toast appears only for the exact msg
                        // "Empty!", and a reply without msg throws into the catch.
                        Toast.makeText(getActivity(), "Vuoto!", Toast.LENGTH_SHORT).show();
                    }
                // Cleared after any reply that parses; skipped when parsing throws.
                cat_list="";

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as the success listener. The dialog is then dismissed and an alert is
                // chosen by Volley error type, where the first matching instanceof wins; an error
                // of none of these types dismisses the dialog without an alert.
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
            // Volley calls this to build the POST body, so the map's entries go out as form
            // fields.
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds no headers beyond those Volley sets itself.
                final Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Shown before the request is queued so that either listener has a dialog to dismiss; it
        // replaces any dialog still held in pDialog.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // 10000 ms initial timeout with Volley's default retry count and backoff multiplier, so a
        // TimeoutError reaches onErrorResponse only after the retries run out.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Keeps the reply out of Volley's cache, so each load reflects the server's current state.
        sr.setShouldCache(false);
        queue.add(sr);
    }

    @Override
    public void onClick(View v) {
        // Each category case flips all three state holders together. Example: from the start, one
        // tap on food sets button02pos from 1 to 0, shows circle_icon and sets selected_item[1] to
        // "true"; a second tap reverses all three.
        switch (v.getId()) {
            case R.id.market_IV:
                if(button01pos==0) {
                    market_IV.setImageResource(R.drawable.circle_i);
                    button01pos=1;
                    selected_item[0]="false";
                }
                else if(button01pos==1) {
                    market_IV.setImageResource(R.drawable.circle_icon);
                    button01pos=0;
                    selected_item[0]="true";
                }
                break;
            case R.id.food_IV:
                if(button02pos==0) {
                    food_IV.setImageResource(R.drawable.circle_i);
                    button02pos=1;
                    selected_item[1]="false";
                }
                else if(button02pos==1) {
                    food_IV.setImageResource(R.drawable.circle_icon);
                    button02pos=0;
                    selected_item[1]="true";
                }
                break;
            case R.id.fruit_IV:
                if(button03pos==0) {
                    fruit_IV.setImageResource(R.drawable.circle_i);
                    button03pos=1;
                    selected_item[2]="false";
                }
                else if(button03pos==1) {
                    fruit_IV.setImageResource(R.drawable.circle_icon);
                    button03pos=0;
                    selected_item[2]="true";
                }
                break;
            case R.id.meat_IV:
                if(button04pos==0) {
                    meat_IV.setImageResource(R.drawable.circle_i);
                    button04pos=1;
                    selected_item[3]="false";
                }
                else if(button04pos==1) {
                    meat_IV.setImageResource(R.drawable.circle_icon);
                    button04pos=0;
                    selected_item[3]="true";
                }
                break;
            case R.id.bar_IV:
                if(button05pos==0) {
                    bar_IV.setImageResource(R.drawable.circle_i);
                    button05pos=1;
                    selected_item[4]="false";
                }
                else if(button05pos==1) {
                    bar_IV.setImageResource(R.drawable.circle_icon);
                    button05pos=0;
                    selected_item[4]="true";
                }
                break;
            case R.id.ice_IV:
                if(button06pos==0) {
                    ice_IV.setImageResource(R.drawable.circle_i);
                    button06pos=1;
                    selected_item[5]="false";
                }
                else if(button06pos==1) {
                    ice_IV.setImageResource(R.drawable.circle_icon);
                    button06pos=0;
                    selected_item[5]="true";
                }
                break;
            case R.id.res_IV:
                if(button07pos==0) {
                    res_IV.setImageResource(R.drawable.circle_i);
                    button07pos=1;
                    selected_item[6]="false";
                }
                else if(button07pos==1) {
                    res_IV.setImageResource(R.drawable.circle_icon);
                    button07pos=0;
                    selected_item[6]="true";
                }
                break;
            case R.id.pizza_IV:
                if(button08pos==0) {
                    pizza_IV.setImageResource(R.drawable.circle_i);
                    button08pos=1;
                    selected_item[7]="false";
                }
                else if(button08pos==1) {
                    pizza_IV.setImageResource(R.drawable.circle_icon);
                    button08pos=0;
                    selected_item[7]="true";
                }
                break;
            case R.id.back:
                // Pops only when there is an entry; with an empty back stack the tap does nothing.
                int count= getFragmentManager().getBackStackEntryCount();
                if(count!=0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.save:
                save_cat();
                break;
        }
    }
    /**
     * Rebuilds cat_list in ascending id order from selected_item, whatever order the taps came in.
     * Example: food and meat on gives "2,4,", which is trimmed to "2,4" before posting.
     */
    public void save_cat(){
        cat_list="";
        if(selected_item[0].equals("true")){
            cat_list=cat_list+"1,";
        }
        if(selected_item[1].equals("true")){
            cat_list=cat_list+"2,";
        }
        if(selected_item[2].equals("true")){
            cat_list=cat_list+"3,";
        }
        if(selected_item[3].equals("true")){
            cat_list=cat_list+"4,";
        }
        if(selected_item[4].equals("true")){
            cat_list=cat_list+"5,";
        }
        if(selected_item[5].equals("true")){
            cat_list=cat_list+"6,";
        }
        if(selected_item[6].equals("true")){
            cat_list=cat_list+"7,";
        }
        if(selected_item[7].equals("true")){
            cat_list=cat_list+"8,";
        }

        // Empty means no category is selected, so no request is sent and the user is told to pick
        // one.
        if(cat_list!= null && cat_list.length() > 0) {
            // Every id is appended with a trailing comma, so cutting at the last comma removes
            // exactly that one character.
            cat_list=cat_list.substring(0, cat_list.lastIndexOf(","));
            connection c=new connection();
            String url= c.baseurl();
            HashMap<String, String> parms = new HashMap<>();
            parms.put("action", "category_selection");
            parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
            parms.put("category_id", cat_list);
            makepostconnection(url, parms);
            
       } else {
            Toast.makeText(getActivity(),"Selezionare almeno una categoria!",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Same request setup as makepostconnection_get, but here the reply only drives toasts. Three
     * known msg texts map to Italian messages, and any other text shows nothing.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {

        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);

        final StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                pDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    if (jsonObject.getInt("result") == 1) {

                        // With result 1, msg picks the toast; an unrecognised msg produces no
                        // feedback.
                        if ((jsonObject.getString("msg").equals("Category selected Successfully!"))) {
                            Toast.makeText(getActivity(), "Categorie Selezionate!", Toast.LENGTH_SHORT).show();
                        }
                        else if ((jsonObject.getString("msg").equals("Required fields missing!!"))) {
                            Toast.makeText(getActivity(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                        }
                        else if ((jsonObject.getString("msg").equals("Category Updated Successfully!"))) {
                            Toast.makeText(getActivity(), "Categorie Aggiornate!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if ((jsonObject.getString("msg").equals("Required fields missing!!"))) {
                        // With result other than 1, only the missing-fields msg is shown; a reply
                        // lacking msg throws into the catch and leaves cat_list as it was.
                        Toast.makeText(getActivity(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared after each parsed reply; save_cat rebuilds it from selected_item
                    // anyway.
                    cat_list="";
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
                final Map<String, String> params = new HashMap<String, String>();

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

    @Override
    public void onStop() {
        super.onStop();
        // Runs after the superclass stop. System.gc only asks the runtime to collect and does not
        // change any of this fragment's state.
        System.gc();
    }
}
