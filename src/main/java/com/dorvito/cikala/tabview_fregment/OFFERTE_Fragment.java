/*
 * Lists the offers of one merchant and opens a detail screen when an offer is tapped. The caller
 * first stores the merchant id through the static newInstance, and onCreateView copies it into the
 * arguments and posts action "offer_list" with the user and merchant ids. The response fills two
 * lists side by side: offerList of Cloumn_model and merchant_name of strings, whose indexes line
 * up. The click listener reads both lists at the tapped position. An empty array or a "No Data
 * Found!!" reply shows texterror instead of offers.
 */
package com.dorvito.cikala.tabview_fregment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvito.cikala.Adapter.Offer_Adapter;
import com.dorvito.cikala.Controller.DividerItemDecoration;
import com.dorvito.cikala.Controller.RecyclerItemClickListener;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;
import com.dorvito.cikala.details.view_details;
import com.dorvito.cikala.model.Cloumn_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OFFERTE_Fragment extends Fragment {
    RecyclerView recycler_view001;
    ArrayList<Cloumn_model> offerList;
    Offer_Adapter adapter;
    /**
     * Static, set through newInstance just before the pager adds the fragment; the first
     * onCreateView keeps it in the fragment's arguments, which each later view and a restored
     * fragment read instead.
     */
    static String merch_id;
    TextView texterror;
    /**
     * Holds one merchant name per entry in offerList, at the same index, so the click handler can
     * look up the name for a tapped row.
     */
    ArrayList<String> merchant_name;

    /**
     * Declared with a void return type, so Java treats this as an ordinary method, not a
     * constructor; the fragment keeps its implicit public no-argument constructor, which the
     * framework needs to recreate it.
     */
    public void OFFERTE_Fragment() {

    }
    /**
     * Returns nothing; it only sets the shared static merch_id, which the fragment the caller
     * builds itself takes into its arguments when its view is first created.
     */
    public static void newInstance(String page) {

        merch_id=page;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offerte_, container, false);
        texterror=(TextView)v.findViewById(R.id.texterror);
        // Both lists are recreated with the view, so a refetch never appends to rows from an
        // earlier view.
        offerList = new ArrayList<>();
        merchant_name=new ArrayList<>();
        recycler_view001 = (RecyclerView) v.findViewById(R.id.recycler_view);
        String url= connection.baseurl();
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action","offer_list");
        parms.put("user_id",new gobel2data(getActivity()).getuserIdValue());
        if (getArguments() == null) {
            Bundle args = new Bundle();
            args.putString("merchant_id", merch_id);
            setArguments(args);
        }
        // The merchant id always comes from the arguments, so a fragment created after another
        // newInstance call still sends its own id.
        parms.put("merchant_id",getArguments().getString("merchant_id"));

        makepostconnection(url, parms);
        return v;
    }
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {

        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.w("Respose: ",response);
                // Clears any error text left visible, before the new result decides what to show.
                if(texterror.getVisibility()==View.VISIBLE)
                {
                    texterror.setVisibility(View.GONE);
                }
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    Log.d("json_object",jsonObject.toString());
                    int result=jsonObject.getInt("result");
                    if(result == 1)
                    {
                        // An array with no entries takes the else branch, which hides the list and
                        // shows the error text instead.
                        JSONArray jsonArray= jsonObject.optJSONArray("offerlist");
                        if(jsonArray.length()!=0) {
                            for(int i=0;i<jsonArray.length(); i++)
                            {
                                JSONObject obj=jsonArray.getJSONObject(i);
                                String offer_id=obj.getString("offer_id");
                                String offer_name= obj.getString("offer_name");
                                String shop_image=obj.getString("Image");
                                String des=obj.getString("description");
                                String add=obj.getString("address");
                                String mobile=obj.getString("mobile");
                                String user_reser=obj.getString("user_reserved_offer");
                                // Coordinates and "Reserved" use getString here, so a row missing
                                // any of them throws JSONException and the catch below drops the
                                // whole list, adapter and click listener included.
                                String lat=obj.getString("merchant_lat");
                                String lon=obj.getString("merchant_long");
                                String no_reservation=obj.getString("Reserved");
                                // The office number goes into the model's email_id place and the
                                // e-mail into its office_no place; the click handler below swaps
                                // them back when it hands them to view_details.
                                String  office_no=obj.optString("office_number");
                                String email_id=obj.optString("emailid");

                                offerList.add(new Cloumn_model(shop_image,offer_name,offer_id,des,add,mobile,lat,lon,user_reser,no_reservation,office_no,email_id));
                                // optString never throws, so a name is added for every offer
                                // (empty when "username" is missing), which keeps merchant_name
                                // aligned index by index with offerList.
                                merchant_name.add(obj.optString("username"));

                            }
                            adapter = new Offer_Adapter(getContext(),offerList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recycler_view001.setLayoutManager(layoutManager);
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.addItemDecoration(new DividerItemDecoration(recycler_view001.getContext(), LinearLayoutManager.VERTICAL));
                            recycler_view001.setItemAnimator(new DefaultItemAnimator());
                            recycler_view001.setAdapter(adapter);


                            // The click listener is registered after the adapter and reads both
                            // parallel lists at the tapped position.
                            recycler_view001.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recycler_view001, new RecyclerItemClickListener.OnItemClickListener() {
                                @Override public void onItemClick( View view, int position_clo) {

                                    // The tapped offer's coordinates are stored through gobel2data
                                    // rather than passed to view_details.
                                    new gobel2data(getActivity()).setlat(offerList.get(position_clo).getLat());
                                    new  gobel2data(getActivity()).setlon(offerList.get(position_clo).getLon());
                                    Log.d("email_id",offerList.get(position_clo).getEmail_id());
                                    Log.d("office_no",offerList.get(position_clo).getOffice_no());
                                    // Data reaches the detail screen through the static
                                    // view_details.getdata_gride, which is called before the new
                                    // view_details instance is created; the literal "yes" and "no"
                                    // flags are passed through unchanged.
                                    view_details.getdata_gride(offerList.get(position_clo).getTitle(),offerList.get(position_clo).getDes(),offerList.get(position_clo).getAddress(),
                                            offerList.get(position_clo).getImage(),"yes","yes",
                                            offerList.get(position_clo).getOffer_id(),offerList.get(position_clo).getMobile(),offerList.get(position_clo).getUser_reserved(),
                                            offerList.get(position_clo).getNo_reservation(),"no",merchant_name.get(position_clo),"no",
                                            offerList.get(position_clo).getOffice_no(),offerList.get(position_clo).getEmail_id());
                                    Fragment fragment= new view_details();
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    // The detail screen replaces whatever content_frame holds, and
                                    // addToBackStack lets Back pop this transaction and restore
                                    // the previous content.
                                    fragmentTransaction.replace(R.id.content_frame, fragment, null);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                                @Override public void onLongItemClick(View view, int position) {

                                }
                            }));

                        }
                        else
                        {
                            // For an empty array, the RecyclerView is hidden and texterror shows
                            // the text it was given in the layout.
                            recycler_view001.setVisibility(View.GONE);
                            texterror.setVisibility(View.VISIBLE);
                        }

                    }
                    else
                    {
                        // Only two messages get a reaction: "No Data Found!!" shows texterror with
                        // its text set in code, and "Required fields missing!!" shows a Toast; any
                        // other message changes nothing, and the RecyclerView stays visible in
                        // every case.
                        String msg=jsonObject.getString("msg");
                        if(msg.equals("No Data Found!!"))
                        {
                            texterror.setVisibility(View.VISIBLE);
                            texterror.setText("Nessuna Offerta Disponibile");
                        }
                        else if(msg.equals("Required fields missing!!"))
                        {
                            Toast.makeText(getActivity(),"Campi obbligatori mancanti!",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {

                        }

                    }

                }
                catch (JSONException e)
                {
                    // Parse failures are only logged and leave the screen as the earlier steps
                    // left it.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This fragment shows no progress dialog, so after the attachment check the only
                // work left is logging the error and choosing an alert.
                if (!isAdded()) return;

                error.printStackTrace();

                // Volley's NoConnectionError is a subclass of NetworkError, so it takes this first
                // branch; error types not listed here show no alert.
                if (error instanceof NetworkError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof TimeoutError) {
                    com.dorvito.cikala.Controller.Utills.showalert(getActivity(), "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The map built in onCreateView is sent unchanged as the form-encoded POST body.
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Initial timeout of 10000 ms; with Volley's default of one retry and a backoff multiplier
        // of 1, the retry waits up to 20000 ms. Caching is off, so each view creation asks the
        // server again.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }
}
