/*
 * Renders a list of shops, one row per Shop_model, and wires each row's buttons and tap. Each row
 * shows the shop's name, address and image. The constructor's flags hide the favourite and
 * blacklist controls, and a shop whose status is "1" shows a like indicator instead. In "normal"
 * mode the blacklist and like buttons post a form to the base URL through the application's shared
 * Volley queue. They then set the refresh flag to "1" and replace the content frame with a fresh
 * Shop_fregment straight away, without waiting for the reply. Tapping a row stores the shop's
 * coordinates in gobel2data and opens Shop_details_Fragment on the back stack.
 */
package com.dorvito.cikala.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.dorvito.cikala.Shop_fregment;
import com.dorvito.cikala.details.Shop_details_Fragment;
import com.dorvito.cikala.model.Shop_model;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop_narmal_Adapter extends BaseAdapter {
    /**
     * Static, so it is shared by every adapter instance, and each constructor call overwrites it
     * with an inflater from that call's context.
     */
    private static LayoutInflater inflater = null;
    private List<Shop_model> offerList;
    Context context;
    /**
     * Used only to reach the fragment manager when a row is tapped, while context serves the
     * button navigation, toasts and alerts; the casts in getView need both to be AppCompatActivity
     * instances.
     */
    Context move;
    /**
     * Compared with "yes" (whole, like, black) and "normal" (which) on every getView call, so a
     * null value throws NullPointerException when the first row is drawn.
     */
    String whole, like, black, which;
    String url;

    public Shop_narmal_Adapter(Context context, Context move, ArrayList<Shop_model> offerList, String whole, String like, String black, String which) {
        connection connection = new connection();
        // Resolved once here; both POST methods are handed this value from the click listeners.
        url = connection.baseurl();
        this.context = context;
        // Holds the caller's list reference, so rows read whatever that list contains when getView
        // runs.
        this.offerList = offerList;
        this.whole = whole;
        this.like = like;
        this.black = black;
        this.which = which;
        this.move = move;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One row per shop; an empty list gives zero rows and getView is never called.
        return offerList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read offerList by position directly, so this null and the constant id of 0 below
        // are what ListView item lookups receive.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Groups a row's views; a new one is built on each getView call and is not kept on the row.
     */
    public class Holder {
        public TextView name, add;
        public ImageView check, black_button, like, like_show;
        public LinearLayout fav_black, open_detail;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        // Inflates a new row on every call and ignores convertView, so each row starts from the
        // layout's default visibility. That matters because the code below only hides or shows
        // views and never restores them.
        rowView = inflater.inflate(R.layout.design_shop_list, null);
        holder.name = (TextView) rowView.findViewById(R.id.name);
        holder.add = (TextView) rowView.findViewById(R.id.add);
        holder.check = (ImageView) rowView.findViewById(R.id.image);
        holder.black_button = (ImageView) rowView.findViewById(R.id.black_button);
        holder.like = (ImageView) rowView.findViewById(R.id.like);
        holder.like_show = (ImageView) rowView.findViewById(R.id.like_show);
        holder.fav_black = (LinearLayout) rowView.findViewById(R.id.fav_black);
        holder.open_detail = (LinearLayout) rowView.findViewById(R.id.open_detail);
        // "yes" hides the whole favourite/blacklist area; the next two flags hide only the like
        // button or only the blacklist button.
        if (whole.equals("yes")) {
            holder.fav_black.setVisibility(View.GONE);
        }
        if (like.equals("yes")) {
            holder.like.setVisibility(View.GONE);
        }
        if (black.equals("yes")) {
            holder.black_button.setVisibility(View.GONE);
        }
        // An empty name or address leaves the layout's default text; otherwise Html.fromHtml
        // renders any markup or entities in the value.
        if (!offerList.get(position).getShop_name().equals("")) {
            holder.name.setText(Html.fromHtml(offerList.get(position).getShop_name()));
        }
        if (!offerList.get(position).getAddress().equals("")) {
            holder.add.setText(Html.fromHtml(offerList.get(position).getAddress()));
        }
        // Status "1" hides both action buttons and shows like_show, overriding the flags above.
        // For example, like="no" with status "1" still hides the like button.
        if (offerList.get(position).getStatus().equals("1")) {
            holder.like.setVisibility(View.GONE);
            holder.black_button.setVisibility(View.GONE);
            holder.like_show.setVisibility(View.VISIBLE);
        }
        if (!offerList.get(position).getShop_image().equals("")) {
            // fit() scales the image to the ImageView's size, and drawable cc is shown if loading
            // fails.
            Picasso.with(context).load(offerList.get(position).getShop_image()).error(R.drawable.cc).fit().into(holder.check);
        } else {
            // Invalid path, so Picasso falls back to the error drawable
            Picasso.with(context).load("sdfasdfs").error(R.drawable.cc).fit().into(holder.check);
        }
        // Only "normal" mode attaches the blacklist and like listeners; in any other mode those
        // buttons stay visible unless a flag hid them, but tapping them does nothing.
        if (which.equals("normal")) {
            holder.black_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Form fields read by the server: the action name, the stored user id and the
                    // shop's id as merchant_id.
                    HashMap<String, String> parms = new HashMap<String, String>();
                    parms.put("action", "add_shop_blacklist");
                    parms.put("user_id", new gobel2data(context).getuserIdValue());
                    parms.put("merchant_id", offerList.get(position).getShop_id());
                    // The request runs asynchronously, so the fragment swap below happens before
                    // the reply arrives, and the toast or alert appears over the new list.
                    makepostconnection_black(url, parms);
                    // Set before the swap so the new Shop_fregment can see that a refresh was
                    // requested.
                    new gobel2data(MyApplication.getAppContext()).setrefresh("1");
                    Fragment news_fragment;
                    news_fragment = new Shop_fregment();
                    // Casts context, not move; a non-AppCompatActivity context throws
                    // ClassCastException here.
                    FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // No addToBackStack, so Back does not return to the list as it was before the
                    // shop was blacklisted.
                    fragmentTransaction.replace(R.id.content_frame, news_fragment, null);
                    fragmentTransaction.commit();
                }
            });
            // Same sequence as the blacklist button, with action add_shop_favourite and the
            // favourite reply handler.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> parms = new HashMap<String, String>();
                    parms.put("action", "add_shop_favourite");
                    parms.put("user_id", new gobel2data(context).getuserIdValue());
                    parms.put("merchant_id", offerList.get(position).getShop_id());
                    makepostconnection_fav(url, parms);
                    new gobel2data(MyApplication.getAppContext()).setrefresh("1");
                    Fragment news_fragment;
                    news_fragment = new Shop_fregment();
                    FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, news_fragment, null);
                    fragmentTransaction.commit();
                }
            });
        }
        holder.open_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the shop's fields to the details fragment under these keys.
                Bundle mbundle = new Bundle();
                mbundle.putString("address", offerList.get(position).getAddress());
                mbundle.putString("merch_id", offerList.get(position).getShop_id());
                mbundle.putString("email", offerList.get(position).getEmail());
                mbundle.putString("mobile", offerList.get(position).getMobile());
                mbundle.putString("office", offerList.get(position).getOffice());
                mbundle.putString("desc", offerList.get(position).getDesc());
                mbundle.putString("shop_name", offerList.get(position).getShop_name());
                // With an empty image the "image" key is left out, so the details fragment reads
                // null for it rather than "".
                if (!offerList.get(position).getShop_image().equals(""))
                    mbundle.putString("image", offerList.get(position).getShop_image());
                // The coordinates go through gobel2data rather than the Bundle, so the details
                // screen must read them from there.
                new gobel2data(context).setlat(offerList.get(position).getLat());
                new gobel2data(context).setlon(offerList.get(position).getLon());
                Fragment fragment = new Shop_details_Fragment();
                fragment.setArguments(mbundle);
                FragmentManager ft = ((AppCompatActivity) move).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = ft.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, null);
                // Added to the back stack so Back returns from the details to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return rowView;
    }

    /**
     * Posts the blacklist form for one shop and reports the result with a toast or an alert, through
     * the application's one shared RequestQueue.
     */
    public void makepostconnection_black(String url, final HashMap<String, String> postDataParam) {

        // The application-wide queue, so requests outlive the row or fragment that started them.
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.w("Respose: ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    // A toast appears only when result is 1 and msg matches exactly; any other
                    // message shows nothing. A missing "result" or "msg" key, or a body that is
                    // not JSON, throws JSONException, which is only printed.
                    if (jsonObject.getInt("result") == 1) {
                        if (jsonObject.getString("msg").equals("Shopkeeper in Blacklisted successfully!")) {
                            Toast.makeText(context, "Negozio registrato in black List", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (jsonObject.getString("msg").equals("Required fields missing!!")) {
                            Toast.makeText(context, "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // In Volley NoConnectionError extends NetworkError, so it takes this first branch;
                // both show the same text. An error of any type not listed here, such as a plain
                // VolleyError, shows no alert.
                if (error instanceof NetworkError) {
                    Utills.showalert(context, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    Utills.showalert(context, "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    Utills.showalert(context, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    Utills.showalert(context, "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(context, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    Utills.showalert(context, "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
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
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // Sets a 10 s first timeout with Volley's default of one retry and backoff multiplier 1.
        // The retry's timeout grows to 10000 + 10000 × 1 = 20000 ms, so a call can take about 30 s
        // before the error listener runs.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Disables response caching, so each tap reaches the server.
        sr.setShouldCache(false);
        queue.add(sr);
    }

    /**
     * Posts the favourite form; it differs from makepostconnection_black only in the success
     * messages it recognises and the toasts it shows.
     */
    public void makepostconnection_fav(String url, final HashMap<String, String> postDataParam) {

        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.w("Respose: ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    if (jsonObject.getInt("result") == 1) {
                        // Two success replies are recognised, one for a newly saved shop and one
                        // for an updated one; any other message with result 1 shows nothing.
                        if (jsonObject.getString("msg").equals("Save Shopkeeper Successfully!")) {
                            Toast.makeText(context, "Salva negoziante con successo!", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("msg").equals("Updated Shopkeeper Successfully!")) {
                            Toast.makeText(context, "Negoziante aggiornata con successo!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Only the missing-fields reply gets a toast; any other failure message
                        // shows nothing.
                        if (jsonObject.getString("msg").equals("Required fields missing!!")) {
                            Toast.makeText(context, "I campi obbligatori manca !!", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Same error-type order as in makepostconnection_black, so NoConnectionError again
                // falls into the NetworkError branch.
                if (error instanceof NetworkError) {
                    Utills.showalert(context, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    Utills.showalert(context, "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    Utills.showalert(context, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    Utills.showalert(context, "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(context, "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    Utills.showalert(context, "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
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
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // Same 10 s timeout and default retry as the blacklist request.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }
}
