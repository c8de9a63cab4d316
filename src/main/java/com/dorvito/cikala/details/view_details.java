/*
 * Shows one offer's details from static fields that getdata or getdata_gride fill before this
 * fragment's view is created. onCreateView loads the offer picture and uses those fields to decide
 * whether the modify button and the booking, no-reservation and already-reserved panels are
 * visible. It then builds two tabs, the description and the partner map. The booking button posts
 * a reservation with the user id from gobel2data through the shared Volley queue and turns the
 * server's reply into an Italian toast. The modify button passes the offer id through gobel2data
 * and swaps in Modify_offer.
 */
package com.dorvito.cikala.details;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.Option_fregment.Modify_offer;
import com.dorvito.cikala.R;
import com.dorvito.cikala.tabview_fregment.DESCRZIONE_Fragment;
import com.dorvito.cikala.tabview_fregment.DOVE_SIAMO_map_Fragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class view_details extends Fragment implements View.OnClickListener {
    LinearLayout back;
    private TabLayout tabLayout;

    private ViewPager viewPager;

    ImageView img009;

    /**
     * The fields are static, so they are shared by every instance and hold the values from the
     * last getdata call. user_reserved, exp_date and price start with defaults because getdata
     * does not take them from its caller.
     */
    static String add,des,name,book,img,modi,offer_id,mobile,email_id,office_no,no_reservation,user_reserved="0",exp_date="no",mer_name="no",price="no";

    /**
     * book_LL, no_reservation_LL and already are the booking panels toggled in onCreateView;
     * book_BT and modica are tap targets.
     */
    LinearLayout book_BT,book_LL,no_reservation_LL,modica,already;

    /**
     * Assigned in makepostconnection_res just before the request is queued; both callbacks dismiss
     * it.
     */
    ProgressDialog pDialog;
    String selectiontype;

    /**
     * The list-screen entry point. It resets the reservation flag, expiry and price ("no" hides
     * them).
     */
    public static void getdata(String name1, String des1, String add1,String img1, String which,String modi1,String offer_id1
            ,String mobile1,String no_reservation1,String email_id1,String office_no1,String mer_name1){
        name=name1;
        des=des1;
        add=add1;
        book=which;
        img=img1;
        modi=modi1;
        offer_id=offer_id1;
        mobile=mobile1;
        user_reserved="0";
        no_reservation=no_reservation1;
        exp_date="no";
        price="no";
        mer_name="no";
        email_id=email_id1;
        office_no=office_no1;
        mer_name=mer_name1;
    }

    /**
     * The grid entry point. Unlike getdata, it takes every field, including the reserved flag,
     * expiry date and price, so only this path can show the already-reserved panel.
     */
    public static void getdata_gride(String name1, String des1, String add1, String img1, String which,String modi1,String offer_id1
            ,String mobile1,String reserved,String no_reservation1,String exp_date1,String mer_name1,String price1, String email_id1, String office_no1){
        name=name1;
        des=des1;
        add=add1;
        book=which;
        img=img1;
        modi=modi1;
        offer_id=offer_id1;
        mobile=mobile1;
        user_reserved=reserved;
        no_reservation=no_reservation1;
        exp_date=exp_date1;
        mer_name=mer_name1;
        price=price1;
        email_id=email_id1;
        office_no=office_no1;
    }
    public view_details() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_view_details, container, false);

        img009=(ImageView)v. findViewById(R.id.img);
        // Loads only for a non-empty URL; otherwise the ImageView keeps whatever the layout gives
        // it.
        if(img!=null&&!img.equals("")) {
            Picasso.with(getContext())
                    .load(img)
                    .error(R.drawable.offer_image)
                    .into(img009);
        }
        modica=(LinearLayout)v.findViewById(R.id.modica);
        modica.setOnClickListener(this);
        already=(LinearLayout)v.findViewById(R.id.already);

        // modi must already be set by getdata or getdata_gride. "yes" hides the modify button, and
        // any other value shows it.
        if(modi.equals("yes")){
            modica.setVisibility(View.GONE);
        }else {
            modica.setVisibility(View.VISIBLE);
        }



        book_LL=(LinearLayout)v.findViewById(R.id.book_LL);
        book_BT=(LinearLayout)v.findViewById(R.id.book_BT);
        book_BT.setOnClickListener(this);
        no_reservation_LL=(LinearLayout)v.findViewById(R.id.no_reservation_LL);

        Log.d("value_book",book);
        Log.d("value_no_reservation",no_reservation);

        // Picks the booking panel. "no_yes" and "no" both hide booking and show the no-reservation
        // panel. Any other value goes by the count: no_reservation "3" shows book_LL, and "0"
        // shows the no-reservation panel and leaves book_LL as the layout set it. The count must
        // be a decimal integer string, or parseInt throws.
        if(book.equals("no_yes")){
            Log.d("visible",""+no_reservation_LL.getVisibility());
            book_LL.setVisibility(View.GONE);
            no_reservation_LL.setVisibility(View.VISIBLE);
        }else if(book.equals("no")){
            book_LL.setVisibility(View.GONE);
            no_reservation_LL.setVisibility(View.VISIBLE);
        } else {
           if(Integer.parseInt(no_reservation)>0){
               book_LL.setVisibility(View.VISIBLE);
           }else {
               no_reservation_LL.setVisibility(View.VISIBLE);
           }

        }

        // Runs after the panel choice, so a reserved offer hides booking and shows the already
        // panel whatever book and the count said.
        if(user_reserved.equals("1")){
            book_LL.setVisibility(View.GONE);
            already.setVisibility(View.VISIBLE);
        }

        back=(LinearLayout)v. findViewById(R.id.back);
        back.setOnClickListener(this);

        viewPager = (ViewPager) v. findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) v. findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        if(selectiontype!=null) {
            if (selectiontype.equals("1")){
                viewPager.setCurrentItem(1);
            }
        }

        return v;
    }

    /**
     * Page 0 is the description and page 1 the partner map; getItem's position checks depend on
     * this order.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new DESCRZIONE_Fragment(), "DESCRZIONE");

        adapter.addFragment(new DOVE_SIAMO_map_Fragment(), "IL PARTNER");

        viewPager.setAdapter(adapter);
    }

    /**
     * Holds the page fragments and titles in parallel lists, so index i of each belongs to the
     * same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private final ArrayList<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Called when the child fragment manager has no fragment for the position yet. Position 0
         * is passed name, description, expiry and price, and position 1 the address and contact
         * fields, as the static fields stand at that moment.
         */
        @Override
        public Fragment getItem(int position) {
            // As in the other adapter, newInstance only stores the page's values and the added
            // instances are returned.
            if(position==0) {
                DESCRZIONE_Fragment.newInstance(name,des,exp_date,price);
            }

            if(position==1) {
                DOVE_SIAMO_map_Fragment.newInstance(add,mobile,mer_name,email_id, office_no);
            }

            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.back:
                // Pops only when the back stack has an entry; otherwise the tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();

                }
                break;


            // Posts action "reserved_offer" with the user id from gobel2data and the static
            // offer_id.
            case R.id.book_BT:

                Log.d("user_id",new gobel2data(getActivity()).getuserIdValue());

                connection con = new connection();
                String url = con.baseurl();

                HashMap<String, String> parms = new HashMap<String, String>();

                parms.put("action", "reserved_offer");
                parms.put("user_id",new gobel2data(getActivity()).getuserIdValue());
                parms.put("offer_id",offer_id);
                makepostconnection_res(url, parms);
                break;

            // The offer id goes through gobel2data because Modify_offer is created without
            // arguments. addToBackStack lets the back button return here.
            case R.id.modica:

                new gobel2data(getActivity()).setOffer_id(offer_id);
                Fragment fragment = new Modify_offer();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Sends the reservation POST and reports the outcome only as a toast. The panels are not
     * changed on success, so the booking area stays as shown.
     */
    public void makepostconnection_res(String url, final HashMap<String, String> postDataParam) {

        // The application's one shared RequestQueue. Repeated taps send repeated reservation requests.
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has been detached; returning at that
                // point keeps getActivity from being used.
                if (!isAdded()) return;

                Log.w("Respose: ", response);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    // Messages are compared as exact strings, punctuation included. A result of 1
                    // with "Offer Reserved Successfully!" gives the success toast. Otherwise
                    // "Already Reserved!!" and "Required fields missing!!" have their own toasts,
                    // and any other wording shows nothing.
                    if (jsonObject.getInt("result")==1) {

                        if (jsonObject.getString("msg").equals("Offer Reserved Successfully!")) {

                            Toast.makeText(getActivity(),"Offerta Riservata!",Toast.LENGTH_SHORT).show();

                        }

                    }else {
                        if (jsonObject.getString("msg").equals("Already Reserved!!")) {

                            Toast.makeText(getActivity(), "Offerta Già riservata", Toast.LENGTH_SHORT).show();

                        }else {
                            if(jsonObject.getString("msg").equals("Required fields missing!!")){
                                Toast.makeText(getActivity(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON, or one with result or msg missing, ends here,
                    // after the dialog has been dismissed, with nothing shown to the user.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                pDialog.dismiss();
                error.printStackTrace();

                // Each Volley error type maps to an Italian alert. Any other VolleyError only
                // dismisses the dialog and prints its trace.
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

            // No extra headers are sent.
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // The dialog is shown before the request is queued, because both callbacks dismiss it.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // Uses a 10000 ms initial timeout with Volley's default retry count and backoff
        // multiplier. Caching is off, so each tap reaches the server.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);

    }
}
