/*
 * Lists categories, each with an icon that the user taps to mark it selected (cat_select 1) or
 * unselected (0). The flag is stored on the model itself, so it survives scrolling and view
 * recycling. save() joins the ids of the selected categories into a comma-separated string and
 * posts it. makepostconnection shows a progress dialog until either listener dismisses it, then
 * reports the server's message as a toast. The cat_list and pDialog fields link save, the request
 * and its listeners.
 */
package com.dorvito.cikala.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.dorvito.cikala.model.Category_model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Category_Adapter extends RecyclerView.Adapter<Category_Adapter.MyViewHolder> {

    /**
     * The comma-separated ids built by save. It is cleared again once a reply has been parsed.
     */
    String cat_list="";
    Context mContext;
    private List<Category_model> offerList;
    /**
     * Assigned for each request in makepostconnection and dismissed by whichever listener runs.
     */
    ProgressDialog pDialog;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView check;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_TV);
            check = (ImageView) view.findViewById(R.id.check);
        }
    }


    public Category_Adapter(Context mContext, List<Category_model> offerList) {
        this.mContext = mContext;
        this.offerList = offerList;
    }

    @Override
    public Category_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.design_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Category_model off = offerList.get(position);
        holder.title.setText(Html.fromHtml(off.getCat_name()));


        // Only the icon is tappable. Toggling writes to the model, so the choice is kept when the
        // row is rebound.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Any value other than 0, including 1, counts as selected here, so the tap sets it
                // to 0.
                if(off.getCat_select()==0){

                    off.setCat_select(1);
                    holder.check.setImageResource(R.drawable.circle_icon);

                }
                else{

                    off.setCat_select(0);
                    holder.check.setImageResource(R.drawable.circle_i);

                }

            }
        });


        // Resets the icon from the model on every bind, because a recycled holder may still show
        // another row's icon. A value other than 0 or 1 leaves the icon as it was.
        if(off.getCat_select()==1){
            holder.check.setImageResource(R.drawable.circle_icon);
        }if(off.getCat_select()==0){
            holder.check.setImageResource(R.drawable.circle_i);
        }
    }

    @Override
    public int getItemCount() {
        return offerList.size();
    }

    public void save(){

        // start from an empty list so a previous failed request leaves no leftovers
        cat_list="";

        // For example, selected ids 3 and 7 give "3,7," here, and the trim below turns that into
        // "3,7".
        for(int i=0;i<offerList.size();i++){

            if(offerList.get(i).getCat_select()==1){

                cat_list=cat_list+offerList.get(i).getCat_id()+",";
            }

        }

        // The string is non-empty only when at least one category is selected.
        if(cat_list!=null && cat_list.length()>0){

            // Cuts the string at the last comma, which removes the trailing separator.
            String new_list=cat_list.substring(0, cat_list.lastIndexOf(","));

            cat_list=new_list;


            connection con1 = new connection();
            String url1 = con1.baseurl();
            HashMap<String, String> parms1 = new HashMap<String, String>();
            parms1.put("action", "category_selection");
            parms1.put("user_id", new gobel2data(mContext).getuserIdValue());
            parms1.put("category_id",cat_list);

            makepostconnection(url1,parms1);

        }else{

            // With nothing selected, the user sees this toast and no request is sent.
            Toast.makeText(mContext,"Selezionare almeno una categoria!", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Shows a blocking progress dialog and posts the given parameters. It can also be called
     * directly, without save.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        //====================================Volly code=========================================//
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.w("Respose: ", response);
                        // Dismissed before parsing, so the dialog closes even when the body is not
                        // valid JSON.
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            Log.d("json_object", jsonObject.toString());

                            // With result 1, only these exact messages produce a toast. Any other
                            // message is silent.
                            if (jsonObject.getInt("result") == 1) {

                                if(jsonObject.getString("msg").equals("Category selected Successfully!")){

                                    Toast.makeText(mContext,"Categorie Selezionate!",Toast.LENGTH_SHORT).show();
                                }else if(jsonObject.getString("msg").equals("Required fields missing!!")){
                                    Toast.makeText(mContext,"Campi obbligatori mancanti!",Toast.LENGTH_SHORT).show();

                                }else if(jsonObject.getString("msg").equals("Category Updated Successfully!")){
                                    Toast.makeText(mContext,"Categorie Aggiornate!",Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                if(jsonObject.getString("msg").equals("Required fields missing!!")){
                                    Toast.makeText(mContext,"Campi obbligatori mancanti!",Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Skipped when parsing throws. save clears the list anyway at its next
                            // call.
                            cat_list="";

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first, so every error type closes the dialog, including types
                        // that get no alert.
                        pDialog.dismiss();
                        // error
                        error.printStackTrace();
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
                // Volley sends this map as the form-encoded POST body.
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns an empty map, so no extra headers are added.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Add a raw string request to the request queue
         pDialog = ProgressDialog.show(mContext, "", "Attendere, caricameto dati in corso");
        // The dialog is shown just above, before queue.add, so pDialog is already set by the time
        // either listener runs and dismisses it.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        // Queuing is asynchronous, so the method returns while the dialog stays on screen.
        queue.add(sr);
        // ====================================Volly end code===================================//
    }
}
