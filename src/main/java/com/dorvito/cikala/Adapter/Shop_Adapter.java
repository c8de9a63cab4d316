/*
 * Binds a list of shop rows into a RecyclerView and turns taps on them into server calls and
 * fragment switches. The constructor fixes one mode string and three "yes" flags, and
 * onBindViewHolder uses them to decide which buttons show and which click listeners are attached.
 * Blacklist and remove taps post an action to the base URL through a makepostconnection_* method
 * and drop the row from the list at once via removeitem. The like tap posts, sets a refresh flag
 * and replaces the content frame with a new Shop_fregment, and a row tap opens
 * Shop_details_Fragment. Server replies only produce toasts or alerts and never change the list.
 */
package com.dorvito.cikala.Adapter;

import android.content.Context;
import android.os.Bundle;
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
import com.dorvito.cikala.Shop_fregment;
import com.dorvito.cikala.details.Shop_details_Fragment;
import com.dorvito.cikala.model.Shop_model;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop_Adapter extends RecyclerView.Adapter<Shop_Adapter.MyViewHolder> {

    /**
     * The caller's list is stored by reference, not copied, so removeitem also shrinks the list
     * the caller holds.
     */
    private List<Shop_model> offerList;
    Context mContext;
    /**
     * whole, like and black each hide one view, and only when equal to "yes". which names the mode
     * ("black", "normal", "2month", "fav" or "all_list") that selects listeners. All four must be
     * non-null, since onBindViewHolder calls equals on them.
     */
    String whole, like, black, which;
    /**
     * Base URL from connection.baseurl(). All three POST methods send to it and tell the server
     * what to do only through the "action" parameter.
     */
    String url;

    /**
     * Looks up the row views once per inflated design_shop_list layout so later binds reuse them.
     * check is the ImageView Picasso loads the shop image into.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, add;
        public ImageView check, img1, black_button, like, like_show;
        public LinearLayout fav_black, open_detail;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            add = (TextView) view.findViewById(R.id.add);
            check = (ImageView) view.findViewById(R.id.image);
            img1 = (ImageView) view.findViewById(R.id.img);
            black_button = (ImageView) view.findViewById(R.id.black_button);
            like = (ImageView) view.findViewById(R.id.like);
            like_show = (ImageView) view.findViewById(R.id.like_show);
            fav_black = (LinearLayout) view.findViewById(R.id.fav_black);
            open_detail = (LinearLayout) view.findViewById(R.id.open_detail);
        }
    }


    /**
     * Only stores its arguments and reads the base URL; no request is made until a button is
     * tapped.
     */
    public Shop_Adapter(Context mContext, List<Shop_model> offerList, String whole, String like, String black, String which) {
        connection connection = new connection();
        this.url = connection.baseurl();
        this.mContext = mContext;
        this.offerList = offerList;
        this.whole = whole;
        this.like = like;
        this.black = black;
        this.which = which;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.design_shop_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Reads the row by the holder's adapter position rather than the position argument. This
        // is the same index the click handlers later pass to removeitem.
        final Shop_model off = offerList.get(holder.getAdapterPosition());

        // The three flags are applied first. For any mode except "fav", the status block below
        // sets like and black_button visibility again, so there the like and black flags are
        // overridden.
        if (whole.equals("yes")) {
            holder.fav_black.setVisibility(View.GONE);
        }
        if (like.equals("yes")) {
            holder.like.setVisibility(View.GONE);
        }
        if (black.equals("yes")) {
            holder.black_button.setVisibility(View.GONE);
        }
        // An empty name or address leaves the TextView as it was; otherwise the text is parsed as
        // HTML, so tags in shop data are rendered rather than shown literally.
        if (!off.getShop_name().equals("")) {
            holder.name.setText(Html.fromHtml(off.getShop_name()));
        }
        if (!off.getAddress().equals("")) {
            holder.add.setText(Html.fromHtml(off.getAddress()));
        }


        Log.d("status", offerList.get(holder.getAdapterPosition()).getStatus());
        // Status "1" hides the like and blacklist buttons and shows like_show; any other status
        // shows both buttons and hides like_show. Example: status "0" with like "yes" still ends
        // with like visible, because this block runs after the flag check.
        if (!which.equals("fav")) {
            if (offerList.get(holder.getAdapterPosition()).getStatus().equals("1")) {
                holder.like.setVisibility(View.GONE);
                holder.black_button.setVisibility(View.GONE);
                holder.like_show.setVisibility(View.VISIBLE);
            } else {
                holder.like.setVisibility(View.VISIBLE);
                holder.black_button.setVisibility(View.VISIBLE);
                holder.like_show.setVisibility(View.GONE);
            }
        }

        // Picasso draws R.drawable.cc in holder.check if loading the shop image fails.
        if (!off.getShop_image().equals("")) {

            Picasso.with(mContext).load(off.getShop_image()).error(R.drawable.cc).into(holder.check);

        } else {
            // An empty image field still goes through Picasso with a fixed path and the same error
            // drawable, plus fit() to size the result to the view.
            Picasso.with(mContext).load("sdfasdfs").error(R.drawable.cc).fit().into(holder.check);
        }
        // "all_list" hides img1, and below it is also the one mode that gets no detail listener.
        if (which.equals("all_list")) {
            holder.img1.setVisibility(View.GONE);

        }
        // Because which is fixed for the adapter, each bind sets the listeners for the same mode
        // again, replacing those from the row this holder showed before. The captured off
        // therefore always matches the row on screen.
        if (which.equals("black")) {
            holder.black_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION once this row was removed and still animates out (second quick tap)
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Parameters are the action, the user id read from gobel2data, and the shop id
                    // sent as merchant_id.
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("action", "remove_blacklist_favourite");
                    parms.put("user_id", new gobel2data(mContext).getuserIdValue());
                    parms.put("merchant_id", off.getShop_id());
                    makepostconnection_remove(url, parms);
                    // The row is removed locally right after the request is queued, without
                    // waiting for the reply, so a failed request still leaves the row gone from
                    // this list.
                    removeitem(holder.getAdapterPosition());
                }
            });
        }
        // In "normal" and "2month" mode the blacklist button adds the shop to the blacklist and
        // drops it from the list, and the like button is wired as well.
        if (which.equals("normal") || which.equals("2month")) {
            holder.black_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION once this row was removed and still animates out (second quick tap)
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("action", "add_shop_blacklist");
                    parms.put("user_id", new gobel2data(mContext).getuserIdValue());
                    parms.put("merchant_id", off.getShop_id());
                    makepostconnection_black(url, parms);
                    removeitem(holder.getAdapterPosition());
                }
            });

            // Uses only the captured off, not the adapter position, and never changes offerList.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("action", "add_shop_favourite");
                    parms.put("user_id", new gobel2data(mContext).getuserIdValue());
                    parms.put("merchant_id", off.getShop_id());
                    makepostconnection_fav(url, parms);
                    // The refresh flag records which list the tap came from, "1" for "normal" and
                    // "2" for "2month". It is stored in gobel2data before Shop_fregment is
                    // rebuilt.
                    if (which.equals("normal")) {


                        new gobel2data(MyApplication.getAppContext()).setrefresh("1");
                    }
                    if (which.equals("2month")) {
                        new gobel2data(MyApplication.getAppContext()).setrefresh("2");
                    }
                    // mContext must be an AppCompatActivity, or the cast throws
                    // ClassCastException. This replace is not added to the back stack, so Back
                    // does not return to the old fragment instance.
                    Fragment fragment = new Shop_fregment();
                    FragmentTransaction fragmentTransaction = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment, null);
                    fragmentTransaction.commit();
                }
            });
        }
        // "fav" sends the same remove action as "black", and both modes end with the row removed.
        if (which.equals("fav")) {
            holder.black_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION once this row was removed and still animates out (second quick tap)
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("action", "remove_blacklist_favourite");
                    parms.put("user_id", new gobel2data(mContext).getuserIdValue());
                    parms.put("merchant_id", off.getShop_id());
                    makepostconnection_remove(url, parms);
                    removeitem(holder.getAdapterPosition());
                }
            });
        }
        // Any mode but "all_list" makes the whole row open the detail screen with the shop's
        // fields as arguments.
        if (!which.equals("all_list")) {
            holder.open_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();

                    bundle.putString("address", off.getAddress());

                    bundle.putString("merch_id", off.getShop_id());
                    bundle.putString("email", off.getEmail());
                    bundle.putString("mobile", off.getMobile());
                    bundle.putString("office", off.getOffice());
                    bundle.putString("desc", off.getDesc());
                    bundle.putString("shop_name", off.getShop_name());

                    // "image" is put only when non-empty, so for a shop without an image,
                    // getString("image") on this bundle returns null rather than an empty string.
                    if (!off.getShop_image().equals("")) {
                        bundle.putString("image", off.getShop_image());
                    }
                    // Latitude and longitude are stored through gobel2data before the transaction
                    // instead of being placed in the bundle.
                    new gobel2data(mContext).setlat(off.getLat());
                    new gobel2data(mContext).setlon(off.getLon());

                    Fragment fragment = new Shop_details_Fragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment, null);
                    // Unlike the like tap, this replace is added to the back stack, so Back
                    // returns to the list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

    }

    /**
     * Removes the entry from the shared list and tells RecyclerView that only this position went
     * away, so other rows keep their views and the removal animates. The index must be valid,
     * which is why the click handlers return early on NO_POSITION. Example: with 5 rows, tapping
     * index 2 leaves 4 rows and the old index 3 becomes index 2.
     */
    private void removeitem(int adapterPosition) {
        Log.d("position_item", "" + adapterPosition);
        offerList.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);

    }


    @Override
    public int getItemCount() {
        return offerList.size();
    }

    /**
     * Posts the remove action and reports the outcome as a toast or alert. It never touches
     * offerList, because the click handler has already removed the row.
     */
    public void makepostconnection_remove(String url, final HashMap<String, String> postDataParam) {
        // The application's one shared RequestQueue.
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.w("Respose: ", response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    int result;

                    result = jsonObject.getInt("result");
                    // result 1 with the text "Removed Successfully !" shows "Rimosso"; any other
                    // message with result 1 shows nothing.
                    if (result == 1) {
                        String msg = jsonObject.getString("msg");
                        if (msg.equals("Removed Successfully !")) {
                            Toast.makeText(mContext, "Rimosso", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        // For other results, only two known messages map to toasts, and any other
                        // text is silent. A missing "result" or "msg" key throws JSONException,
                        // which is caught below, so no toast shows.
                        String msg = jsonObject.getString("msg");
                        if (msg.equals("No Records!")) {
                            Toast.makeText(mContext, "Nessun elemento", Toast.LENGTH_SHORT).show();
                        } else if (msg.equals("Required fields missing!!")) {
                            Toast.makeText(mContext, "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (JSONException e) {
                    // Malformed or incomplete JSON is only logged; the user sees nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The first matching subclass decides the alert text. An error of any VolleyError
                // type not listed here only prints its stack trace.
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
            // Volley form-encodes this map as the POST body. It is the same map object built in
            // the click handler.
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;

            }


            // Returns an empty map, so the request carries no extra headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // Timeout is 10000 ms with 1 retry and a backoff multiplier of 1.0. The retry waits
        // 20000 ms, so a dead server takes about 30 s before the error listener runs.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,//time out
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Disables Volley's response cache so each call is answered by the server.
        sr.setShouldCache(false);
        queue.add(sr);

    }

    /**
     * Same flow as makepostconnection_remove, but for adding to the blacklist. Only the success
     * text "Shopkeeper in Blacklisted successfully!" and the missing-fields text give a toast.
     */
    public void makepostconnection_black(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.w("Respose: ", response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    int result;

                    // A response without an integer "result" throws here and ends in the catch
                    // block with no toast.
                    result = jsonObject.getInt("result");
                    if (result == 1) {
                        String msg = jsonObject.getString("msg");
                        if (msg.equals("Shopkeeper in Blacklisted successfully!")) {
                            Toast.makeText(mContext, "Negozio registrato in black List", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        if (msg.equals("Required fields missing!!")) {
                            Toast.makeText(mContext, "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();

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
        // Same policy as above, 10000 ms and one retry, for about 30 s worst case.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,//time out
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);

    }

    /**
     * Posts the favourite action. By the time the reply arrives, the like tap has usually already
     * replaced the fragment, so the toast is shown through mContext, the activity, rather than
     * through the list.
     */
    public void makepostconnection_fav(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.w("Respose: ", response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    int result;

                    result = jsonObject.getInt("result");
                    if (result == 1) {
                        String msg = jsonObject.getString("msg");
                        // Both a new save and an update count as success, each with its own toast.
                        if (msg.equals("Save Shopkeeper Successfully!")) {
                            Toast.makeText(mContext, "Negoziante inserito in lista favoriti", Toast.LENGTH_SHORT).show();
                        } else if (msg.equals("Updated Shopkeeper Successfully!")) {
                            Toast.makeText(mContext, "Negoziante aggiornata con successo!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any failure text other than the missing-fields message shows nothing.
                        String msg = jsonObject.getString("msg");
                        if (msg.equals("Required fields missing!!")) {
                            Toast.makeText(mContext, "I campi obbligatori manca !!", Toast.LENGTH_SHORT).show();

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
        // Same retry policy: 10000 ms, then 20000 ms on the one retry.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,//time out
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each tap queues a fresh request, so two quick like taps send two posts.
        sr.setShouldCache(false);
        queue.add(sr);

    }




}
