/*
 * Shows the user's blacklisted shops as a list of rows, each with the shop name rendered from
 * HTML. Tapping a row does two things at once: it queues a removal POST for that shop, and it
 * takes the row out of the list straight away without waiting for the reply. The list passed to
 * the constructor is kept by reference, so each removal also shrinks the caller's list. The server
 * reply only leads to a toast or an alert dialog.
 */
package com.dorvito.cikala.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvito.cikala.model.Shop_model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Blacklist_Adapter extends RecyclerView.Adapter<Blacklist_Adapter.MyViewHolder> {

    Context mContext;
    /**
     * Held by reference, not copied, so removeitem also shortens the caller's list. Row positions
     * in the RecyclerView must match indexes in this list.
     */
    private List<Shop_model> offerList;


    /**
     * Finds the name text and the tappable row container once for each inflated row, so binding
     * does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public LinearLayout show_LL;


        public MyViewHolder(View view) {
            super(view);
            name  = (TextView) view.findViewById(R.id.textView_name);
            show_LL=(LinearLayout)view.findViewById(R.id.show_LL);

        }
    }

    public Blacklist_Adapter(Context mContext, List<Shop_model> offerList) {
        this.mContext = mContext;
        this.offerList = offerList;
    }

    @Override
    public Blacklist_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.design_blacklist, parent, false);

        return new Blacklist_Adapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final Blacklist_Adapter.MyViewHolder holder, int position) {
        // Captured as final so the click listener sends the merchant id of the shop bound at this
        // moment.
        final Shop_model off = offerList.get(position);

        Log.d("position_one",""+position);
        holder.name.setText(Html.fromHtml(off.getShop_name()));

        // A new listener is set on every bind and replaces the old one on a reused holder, so a
        // recycled row always acts for its current shop.
        holder.show_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("position_two",""+holder.getAdapterPosition());
                // NO_POSITION once this row was removed and still animates out (second quick tap)
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                connection con1 = new connection();
                String url1 = con1.baseurl();
                HashMap<String, String> parms1 = new HashMap<String, String>();
                parms1.put("action", "remove_blacklist_favourite");
                // The user id comes from gobel2data, and the merchant id comes from the shop
                // captured at bind time.
                parms1.put("user_id", new gobel2data(mContext).getuserIdValue());
                parms1.put("merchant_id", off.getShop_id());
                // The request is only queued here. The row is removed on the next line whatever
                // the server answers later.
                makepostconnection_remove(url1,parms1);
                // Uses the position at tap time, not the bind-time position, because earlier
                // removals shift rows. For example, a row bound at 3 sits at 2 after row 1 is
                // removed, and removing index 3 would drop the wrong shop.
                removeitem(holder.getAdapterPosition());
            }
        });

    }

    /**
     * Removes the row from the backing list first and then notifies, so getItemCount already
     * returns the smaller size when the RecyclerView animates the removal.
     */
    private void removeitem(int adapterPosition) {
        Log.d("position_before",""+offerList.size());
        Log.d("position_item",""+adapterPosition);
        offerList.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
        Log.d("position_after",""+offerList.size());
    }

    @Override
    public int getItemCount() {
        return offerList.size();
    }


    /**
     * Sends a form-encoded POST and only reports the outcome. It never restores a removed row. It
     * uses the application's one shared request queue.
     */
    public void makepostconnection_remove(String url, final HashMap<String, String> postDataParam) {
        //====================================Volly code=========================================//
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.w("Respose: ", response);
                        try {
                            // A body that is not JSON, or that lacks "result" or "msg", throws
                            // JSONException. That exception is only printed, and the user sees no
                            // message.
                            JSONObject jsonObject = new JSONObject(response);

                            Log.d("json_object", jsonObject.toString());

                            // A toast appears only when the "msg" text matches one of these exact
                            // strings. Any other message passes silently.
                            if (jsonObject.getInt("result") == 1) {
                                if(jsonObject.getString("msg").equals("Removed Successfully !")){
                                    Toast.makeText(mContext, "Rimosso", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if(jsonObject.getString("msg").equals("No Records!")){
                                    Toast.makeText(mContext, "Nessun elemento", Toast.LENGTH_SHORT).show();
                                }else if(jsonObject.getString("msg").equals("Required fields missing!!")){
                                    Toast.makeText(mContext, "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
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
                        // error
                        error.printStackTrace();
                        // Each of these Volley error types gets its own alert text. A VolleyError
                        // of any other type only has its stack trace printed.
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Add a raw string request to the request queue
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Together with the 10-second timeout set above, turning off caching means every removal
        // really reaches the server.
        sr.setShouldCache(false);
        // Queuing is asynchronous, so this method returns at once and the listeners run later on
        // the main thread.
        queue.add(sr);
        // ====================================Volly end code===================================//
    }
}
