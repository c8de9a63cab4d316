/*
 * Shows a merchant's gallery of images in a swipeable ViewPager, reloaded from the server each
 * time the fragment resumes. onResume builds a POST form with the merchant id from the fragment
 * arguments and passes it to makepostconnection. That method puts up a progress dialog and queues
 * a Volley request on the shared queue. On success, the reply's image entries replace the contents
 * of imageurl and a new adapter is set on the pager. A server-side failure shows its message in a
 * dialog whose button leaves the screen, and transport errors show a localized alert.
 */
package com.dorvito.cikala.Option_fregment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.dorvito.cikala.Adapter.custom_swip_Adapter;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.R;
import com.dorvito.cikala.model.image_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class image_view_Fragment extends Fragment {

    /**
     * Found in onCreateView, which runs before onResume sends the request whose reply fills it.
     */
    ViewPager viewPager;
    custom_swip_Adapter adapter;
    /**
     * Backing list for the pager adapter; it is cleared and refilled on each successful reply, so
     * it holds only the latest server result.
     */
    ArrayList<image_model> imageurl;
    /**
     * Replaced by every call to makepostconnection and dismissed by whichever listener runs for
     * that request.
     */
    ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_view, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        imageurl=new ArrayList<>();

        return v;
    }

    /**
     * POSTs postDataParam as form fields to url and handles the JSON reply on the main thread; a
     * reply counts as success only when its integer "result" field is 1.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply may arrive after the fragment is detached, when getActivity() would be
                // null for the adapter or dialogs below, so the handler stops here.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    // getInt throws JSONException when "result" is missing or not numeric; the
                    // catch below only prints the trace, and the pager stays as it was.
                    int result = jsonObject.getInt("result");

                    if (result == 1) {


                        // optJSONArray gives null when the key is absent or is not an array;
                        // that is shown as no images.
                        JSONArray jsonArray = jsonObject.optJSONArray("multiple_images");
                        if (jsonArray == null) jsonArray = new JSONArray();
                        imageurl.clear();
                        Log.d("jsonarray", jsonArray.toString());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // optString yields an empty string when an entry has no "cover_pic",
                            // so such entries still add a page.
                            String cover_pic = obj.optString("cover_pic");

                            imageurl.add(new image_model(cover_pic));
                        }
                        // A fresh adapter is built on each success instead of notifying the old
                        // one, so the pager always rebinds to the just-filled list.
                        adapter=new custom_swip_Adapter(getActivity(), imageurl);
                        viewPager.setAdapter(adapter);

                    } else {


                        // If "msg" is absent, getString throws and no dialog is shown.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Cikala")
                                .setMessage(jsonObject.getString("msg"))
                                .setCancelable(false)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // Pops only when the back stack has an entry; on an empty
                                        // stack the dialog just closes and the fragment stays.
                                        if (getFragmentManager().getBackStackEntryCount() != 0) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                })
                                .create().show();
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
                // Picks an alert by error subclass; a VolleyError of any other type shows nothing
                // beyond the printed trace.
                if (error instanceof NetworkError) {
                    Utills.showalert(getActivity(),
                            "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    Utills.showalert(getActivity(),
                            "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    Utills.showalert(getActivity(),
                            "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    Utills.showalert(getActivity(),
                            "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(getActivity(),
                            "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    Utills.showalert(getActivity(),
                            "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }

            }
        }) {


            @Override
            protected Map<String, String> getParams() {

                Log.d("postdataparams", postDataParam.toString());
                // The caller's map is sent unchanged as the form body.
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are added.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Shown before the request is queued, so the dialog stays up for the whole exchange,
        // including retries.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // The first attempt may take 10000 ms. With Volley's defaults of one retry and a backoff
        // multiplier of 1, the retry's timeout grows to 10000 + 10000 × 1 = 20000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Responses are not cached, so each call reaches the server.
        sr.setShouldCache(false);

        queue.add(sr);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen sends a new request and rebuilds the
        // gallery.
        connection con = new connection();
        String url = con.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action","merchant_multiple_images");
        // The fragment must be created with arguments carrying "merchant_id"; with no arguments,
        // getArguments() is null and this line throws.
        parms.put("merchant_id",getArguments().getString("merchant_id"));
        makepostconnection(url,parms);
    }

    @Override
    public void onPause() {
        if (adapter!=null)
        {
            // Only notifies when a reply has already created an adapter.
            adapter.notifyDataSetChanged();
        }
        super.onPause();
    }
}
