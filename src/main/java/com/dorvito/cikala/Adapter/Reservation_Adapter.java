/*
 * Lists the user's reserved offers from Reservation_info entries, and each row can open the
 * offer's details or remove the reservation. Tapping a row hands the offer's fields to
 * view_details and its coordinates to gobel2data, then replaces content_frame with a new
 * view_details fragment. Tapping the remove icon posts a remove_reserved_offer request through the
 * shared Volley queue and drops the row at once, without waiting for the reply. pDialog1 is shown
 * while that request runs and is dismissed by whichever callback fires.
 */
package com.dorvito.cikala.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.dorvito.cikala.details.view_details;
import com.dorvito.cikala.model.Reservation_info;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Reservation_Adapter extends RecyclerView.Adapter<Reservation_Adapter.MyViewHolder> {

    Context mContext;
    private List<Reservation_info> offerList;
    /**
     * Set in makepostconnection just before the request is queued, and dismissed in its response
     * or error callback.
     */
    ProgressDialog pDialog1;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name,add;
        public LinearLayout show_LL;
        public ImageView remove;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.textView_name);
            add= (TextView) view.findViewById(R.id.textView_add);
            show_LL=(LinearLayout)view.findViewById(R.id.show_LL);
            remove= (ImageView) view.findViewById(R.id.remove);
        }
    }

    public Reservation_Adapter(Context mContext, List<Reservation_info> offerList) {
        this.mContext = mContext;
        this.offerList = offerList;
    }


    @Override
    public Reservation_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_offerte_attive, parent, false);


        return new Reservation_Adapter.MyViewHolder(itemView);
    }

    /**
     * New listeners are attached on each bind, so a recycled holder always carries the listeners
     * of its latest binding.
     */
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Reservation_info reservation_info = offerList.get(position);
        holder.name.setText(Html.fromHtml(offerList.get(position).getOffer_name()));
        holder.add.setText(Html.fromHtml(offerList.get(position).getAddress()));
        holder.show_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the bound position goes stale once earlier items are removed
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                new gobel2data(mContext).setlat(offerList.get(current).getLat());
                new gobel2data(mContext).setlon(offerList.get(current).getLon());

                // view_details gets its data through this static call rather than fragment
                // arguments, so the call must come before the fragment is shown.
                view_details.getdata( offerList.get(current).getOffer_name(), offerList.get(current).getDescription(), offerList.get(current).getAddress(),
                        offerList.get(current).getImage(),
                        "no","yes", offerList.get(current).getOffer_id(), offerList.get(current).getMobile(),offerList.get(current).getReservation(),offerList.get(current).getEmail_id(),
                        offerList.get(current).getOffice_no(),offerList.get(current).getMerchant_name());


                Fragment fragment = new view_details();
                // mContext must be an AppCompatActivity, or this cast throws. Because of the back
                // stack entry, Back returns to this list.
                FragmentTransaction fragmentTransaction = ((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });

holder.remove.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        connection c = new connection();
        String url = c.baseurl();
        // NO_POSITION (-1) while a removed row still animates out, e.g. on a second quick tap
        int current = holder.getAdapterPosition();
        if (current == RecyclerView.NO_POSITION) {
            return;
        }
       // Worked example: user "7" removing offer "12" posts the form fields
       // action=remove_reserved_offer, user_id=7 and offer_id=12.
       final HashMap<String, String> parms = new HashMap<>();
        parms.put("action", "remove_reserved_offer");
        parms.put("user_id", new gobel2data(mContext).getuserIdValue());
        parms.put("offer_id",offerList.get(current).getOffer_id());
        makepostconnection(url,parms);
        // The row is removed locally right after the request is queued. The server's reply only
        // shows a toast and never puts the row back.
        removeitem(current);
    }
});

    }

    @Override
    public int getItemCount() {

        return offerList.size();
    }
    /**
     * Removing from the list and then calling notifyItemRemoved keeps the count and the removal
     * animation in step. The index must be a current adapter position.
     */
    private void removeitem(int adapterPosition) {
        Log.d("position_item",adapterPosition+"");
        offerList.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        // The application's one shared Volley queue.
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w("Respose: ", response);

                // Runs later on the main thread, after the dialog below has been assigned, so
                // pDialog1 is set here.
                pDialog1.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object",jsonObject.toString());
                // Both outcomes show the server's msg. A reply that lacks result or msg, or is not
                // JSON at all, is only logged.
                if (jsonObject.getInt("result")==1)
                {
                    Toast.makeText(mContext,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();

                }
                else
                    Toast.makeText(mContext,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();

                }catch (JSONException e){

                    Log.d("error",e.toString());

                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog1.dismiss();
                error.printStackTrace();
                // The checks run in order, and the first type that matches picks the message. An
                // error of any other type dismisses the dialog without showing an alert.
                if (error instanceof NetworkError) {
                    Utills.showalert(mContext, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    Utills.showalert(mContext, "  Impossibile trovare il server. Riprova dopo qualche tempo !!");

                } else if (error instanceof AuthFailureError) {
                    Utills.showalert(mContext, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");

                } else if (error instanceof ParseError) {
                    Utills.showalert(mContext, "  Errore di sintassi! Riprova dopo qualche tempo !!");

                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(mContext, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");

                } else if (error instanceof TimeoutError) {
                    Utills.showalert(mContext, "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");

                }
            }
        }) {
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams",postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty map adds no headers beyond Volley's defaults.
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // The dialog is created before queue.add, so both callbacks find pDialog1 already set.
        pDialog1 = ProgressDialog.show(mContext, "", "Attendere, caricameto dati in corso");
        // Each attempt gets a 10000 ms timeout, with Volley's default retry count and backoff
        // multiplier. Caching is off so that every removal reaches the server.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }

}
