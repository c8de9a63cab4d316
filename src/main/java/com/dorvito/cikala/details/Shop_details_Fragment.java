/*
 * Shows one merchant's page. It reads the merchant's details from the fragment arguments, loads
 * the header picture with Picasso, builds four tabbed child pages, and posts a request for the
 * merchant's extra images to fill a second swipeable pager. The tab pages receive the merchant
 * values from the adapter's getItem when the pager first needs each page. The image request goes
 * through the shared Volley queue. A progress dialog is shown before the request is queued and
 * dismissed in either callback. The back button pops the back stack, and the view-all button
 * replaces the content frame with the full image list for this merchant.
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
import android.widget.RelativeLayout;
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
import com.dorvito.cikala.Adapter.custom_swip_Adapter;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Option_fregment.image_view_Fragment;
import com.dorvito.cikala.R;
import com.dorvito.cikala.model.image_model;
import com.dorvito.cikala.tabview_fregment.CHI_SIAMO_Fragment;
import com.dorvito.cikala.tabview_fregment.CONTATTI_Fragment;
import com.dorvito.cikala.tabview_fregment.DOVE_SIAMO_map_Fragment;
import com.dorvito.cikala.tabview_fregment.OFFERTE_Fragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_details_Fragment extends Fragment implements View.OnClickListener {
    LinearLayout back;
    private TabLayout tabLayout;

    private ViewPager viewPager;

    ViewPager viewPager1;
    /**
     * Set by makepostconnection just before the request is queued; both Volley callbacks dismiss
     * it.
     */
    ProgressDialog pDialog;
    RelativeLayout viewall;
    /**
     * Copied from the arguments in onCreateView and later read by the pager adapter's getItem and
     * by the image request, so they must be set before setupViewPager and getallimage run.
     */
    String address,merch_name,merch_id,email,mobile,office,image,desc;
    ImageView image009;

    custom_swip_Adapter adapter;
    ArrayList<image_model> imageurl;
    String selectiontype;
    public Shop_details_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_shop_details_, container, false);


        // The caller must supply an arguments Bundle. merch_name is read from the "shop_name" key,
        // and a key that is absent leaves its field null.
        Bundle getdata=getArguments();
        address=getdata.getString("address");
        merch_id=getdata.getString("merch_id");
        email=getdata.getString("email");
        mobile=getdata.getString("mobile");
        office=getdata.getString("office");
        image=getdata.getString("image");
        desc=getdata.getString("desc");
        merch_name=getdata.getString("shop_name");
        image009=(ImageView)v. findViewById(R.id.image);

        Log.d("data",address+","+merch_id+","+email+","+mobile+","+office+","+image+","+desc);

        // With no image URL, the same Picasso chain runs with a fixed string in place of the URL,
        // keeping the same error drawable.
        if(image!=null){
            Picasso.with(getContext())
                    .load(image)
                    .error(R.drawable.offer_image)
                    .into(image009);
        }else {
            Picasso.with(getContext())
                    .load("sdfsdfsd")
                    .error(R.drawable.offer_image)
                    .into(image009);
        }

        back=(LinearLayout)v. findViewById(R.id.back);
        back.setOnClickListener(this);

        viewPager = (ViewPager) v. findViewById(R.id.viewpager);
        setupViewPager(viewPager);


        tabLayout = (TabLayout) v. findViewById(R.id.tabs);
        // The tabs take their labels from the adapter's getPageTitle, here the four titles added
        // in setupViewPager.
        tabLayout.setupWithViewPager(viewPager);

        if(selectiontype!=null) {
            if (selectiontype.equals("1")){
               viewPager.setCurrentItem(1);
            }
        }


        // Tapping this opens the full image list for the merchant; see onClick.
        viewall=(RelativeLayout)v. findViewById(R.id.viewall);
        viewall.setOnClickListener(this);

        viewPager1 = (ViewPager)v. findViewById(R.id.viewpager1);

        // Recreated empty each time the view is built, so a rebuilt view does not append the
        // images a second time.
        imageurl=new ArrayList<>();
        // Reads merch_id, so it runs only after the arguments have been copied above.
        getallimage();
        return v;
    }

    public void getposition(int i){

    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // Pops only when the back stack has an entry; with an empty stack the tap does
            // nothing.
            case R.id.back:
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();

                }
                break;
            // Opens image_view_Fragment for the same merchant under the key "merchant_id".
            // addToBackStack lets the back button return to this page.
            case R.id.viewall:

                Bundle bundle=new Bundle();
                bundle.putString("merchant_id",merch_id);
                Fragment fragment = new image_view_Fragment();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();


                break;
        }
    }
    /**
     * Pages are added in the order 0 CHI SIAMO, 1 IL PARTNER, 2 CIK, 3 CONTATTI. getItem's
     * position checks rely on this order, so a reorder here must be matched there.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new CHI_SIAMO_Fragment(), "CHI SIAMO");


        adapter.addFragment(new DOVE_SIAMO_map_Fragment(), "IL PARTNER");

        adapter.addFragment(new OFFERTE_Fragment(), "CIK");
        adapter.addFragment(new CONTATTI_Fragment(), "CONTATTI");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps page fragments and their titles in two parallel lists, so index i of each belongs to
     * the same page. addFragment is the only method that adds to them.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private final ArrayList<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * FragmentPagerAdapter calls this when the child fragment manager holds no fragment for
         * the position yet, not on every swipe.
         */
        @Override
        public Fragment getItem(int position) {
            // newInstance only stores the page's values in its class's static fields. The page
            // actually shown is always the one stored in mFragmentList.
            if(position==0) {
                CHI_SIAMO_Fragment.newInstance(desc);
            }

            if(position==1) {
                Log.d("data_add 4",address);
                DOVE_SIAMO_map_Fragment.newInstance(address,mobile,merch_name, email, office);
            }
            if(position==2) {
                OFFERTE_Fragment.newInstance(merch_id);
            }
            if(position==3) {
                CONTATTI_Fragment.newInstance(office,mobile,email);
            }



            // The pager asks only for positions below getCount, here 0 to 3.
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

    /**
     * Posts action "merchant_multiple_images" with this merchant's id to the base URL from
     * connection.
     */
    public void getallimage() {

        connection con = new connection();
        String url = con.baseurl();

        HashMap<String, String> parms = new HashMap<String, String>();

        parms.put("action", "merchant_multiple_images");
        parms.put("merchant_id",merch_id);
        makepostconnection(url, parms);

    }


    /**
     * Sends the given map as a form POST through the shared Volley queue and, on success, fills
     * viewPager1 with the returned cover pictures.
     */
    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {

        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley can deliver the reply after the fragment has been detached. Returning at
                // that point keeps getActivity and the views from being touched.
                if (!isAdded()) return;

                Log.w("Respose: ", response);
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    // A result of 1 means success; any other number shows the server's msg as a
                    // toast. A result or msg that is missing or malformed throws JSONException,
                    // which is only printed.
                    if (jsonObject.getInt("result")==1) {

                        JSONArray jsonArray = jsonObject.optJSONArray("multiple_images");

                        Log.d("jsonarray", jsonArray.toString());
                        // Each array element adds one image_model from its cover_pic value.
                        // optString gives an empty string when the key is absent. Example: two
                        // elements give a list, and a pager, of two images.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String cover_pic = jsonArray.getJSONObject(i).optString("cover_pic");


                            imageurl.add(new image_model(cover_pic));

                        }

                       // The adapter is built after the loop, so the pager receives the whole list
                       // at once.
                       adapter = new custom_swip_Adapter(getActivity(), imageurl);

                       viewPager1.setAdapter(adapter);

                    } else {
                        Toast.makeText(getActivity(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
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
        // multiplier. Caching is off, so each call reaches the server.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }
}
