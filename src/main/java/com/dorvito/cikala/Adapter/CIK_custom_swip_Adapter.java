/*
 * Builds one ViewPager page per category, and titles each page with the category name. On each
 * page, the category's JSON array of offers becomes a list of Cloumn_model rows that
 * CIK_offer_adapter shows in a vertical RecyclerView. A tap on an offer reads the same JSON entry
 * again and passes its latitude and longitude to gobel2data. It then hands the full details to
 * view_details.getdata_gride and replaces content_frame with a new view_details fragment on the
 * back stack. The offerList, adapter and offer_id fields are shared by every page and every tap,
 * so each new page or tap overwrites them.
 */
package com.dorvito.cikala.Adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvito.cikala.Controller.DividerItemDecoration;
import com.dorvito.cikala.Controller.RecyclerItemClickListener;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;
import com.dorvito.cikala.details.view_details;
import com.dorvito.cikala.model.Cloumn_model;
import com.dorvito.cikala.model.row_model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CIK_custom_swip_Adapter extends PagerAdapter{


    Context context;
    ArrayList<row_model> arrayList;
    LayoutInflater layoutInflater;
    /**
     * Rebuilt by every instantiateItem call, so this field and adapter refer to the page built
     * most recently, which is not necessarily the visible one.
     */
    ArrayList<Cloumn_model> offerList;
    CIK_offer_adapter adapter;
    /**
     * Set by the latest successful tap and read after the try block to fill the fragment
     * arguments.
     */
    String offer_id;


    /**
     * mycontext is used only to get the inflater. context is used for adapters, preferences and
     * the fragment transaction, and it is cast to AppCompatActivity on a tap, so any other kind of
     * context throws ClassCastException there.
     */
    public CIK_custom_swip_Adapter( Context mycontext,Context context, ArrayList<row_model> arrayList ) {
    Log.d("array",arrayList.toString());
        this.context = context;
        this.arrayList = arrayList;
        layoutInflater = (LayoutInflater) mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // One page for each category in arrayList.
        return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by its root view, because instantiateItem returns that view itself
        // as the key.
        return view == object;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public Object instantiateItem(ViewGroup container, final int position ) {

        // Not attached here. The view is added to the container only after the list is set up,
        // near the end of the method.
        final View item_view = layoutInflater.inflate(R.layout.design_cik_list, container, false);
        final RecyclerView recyclerView = (RecyclerView) item_view.findViewById(R.id.list);



        try {
            // If the item array or any entry in it fails to parse, the catch at the end skips the
            // list setup, and the page is still added, empty.
            JSONArray item = arrayList.get(position).getCat_item();



            offerList = new ArrayList<>();

            for (int i = 0; i < item.length(); i++) {
                JSONObject obj = item.getJSONObject(i);

                // A missing key reads as empty, so every offer of the page is shown.
                String offer_id = obj.optString("offer_id");
                String merchant_username = obj.optString("merchant_username");
                String shop_image = obj.optString("Image");
                String offer_name = obj.optString("offer_name");
                String price = obj.optString("price");
                String mobile = obj.optString("mobile");
                String lat = obj.optString("latitude");
                String lon = obj.optString("longitude");
                // Every row gets the fixed reservation count "0" and the literal "user_reserved",
                // whatever the JSON holds.
                String no_reservation = "0";
                String office_no = obj.optString("office_number");
                String email_id = obj.optString("emailid");
                offerList.add(new Cloumn_model( shop_image,merchant_username, offer_id, offer_name, price,mobile,lat,lon,"user_reserved",no_reservation,office_no,email_id));
            }

            adapter = new CIK_offer_adapter(context,offerList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Each call inflates a fresh RecyclerView, so each page gets exactly one divider
            // decoration.
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // position_clo is the row index inside this page. position is the page index captured
            // from instantiateItem.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.N)
                public void onItemClick(View view, int position_clo) {



                    // The page's JSON is read again because description, address, expiration and
                    // Reserved are not copied into the Cloumn_model rows built above.
                    final JSONArray click = arrayList.get(position).getCat_item();
                    try {
                        // getString throws when offer_id, Reserved, offer_name, description,
                        // address or Image is missing. Fields read with optString fall back to an
                        // empty string.
                        JSONObject click_obj = click.getJSONObject(position_clo);
                        offer_id = click_obj.getString("offer_id");

                        // The offer counts as reserved when "Reserved" is above 0, which passes
                        // "yes" instead of "no". A non-numeric value throws, and the details call
                        // and the navigation below are skipped.
                        if (Integer.parseInt(click_obj.getString("Reserved")) > 0) {

                            Log.d("lat", click_obj.optString("latitude"));
                            Log.d("lon", click_obj.optString("longitude"));

                            // The coordinates are stored before navigation, so they are already in
                            // place when view_details opens.
                            new gobel2data(context).setlat(click_obj.optString("latitude"));
                            new gobel2data(context).setlon(click_obj.optString("longitude"));

                            String dateInputString = click_obj.optString("expiration");
                            // The details are passed through this static call before the fragment
                            // exists. Apart from the fifth argument ("yes" here, "no" in the else
                            // branch), both calls pass the same fields.
                            view_details.getdata_gride(click_obj.getString("offer_name"), click_obj.getString("description"),
                                    click_obj.getString("address"), click_obj.getString("Image"), "yes", "yes", click_obj.getString("offer_id"), click_obj.optString("mobile"), click_obj.optString("user_reserved_offer"), click_obj.optString("Reserved"), dateInputString, click_obj.optString("merchant_username"),click_obj.optString("price"),click_obj.optString("emailid"),click_obj.optString("office_number"));


                        } else {
                            Log.d("lat", click_obj.optString("latitude"));
                            Log.d("lon", click_obj.optString("longitude"));

                            new gobel2data(context).setlat(click_obj.optString("latitude"));
                            new gobel2data(context).setlon(click_obj.optString("longitude"));

                            String dateInputString = click_obj.optString("expiration");

                            view_details.getdata_gride(click_obj.getString("offer_name"), click_obj.getString("description"),
                                    click_obj.getString("address"), click_obj.getString("Image"), "no", "yes", click_obj.getString("offer_id"), click_obj.optString("mobile"), click_obj.optString("user_reserved_offer"), click_obj.optString("Reserved"), dateInputString, click_obj.optString("merchant_username"),click_obj.optString("price"),click_obj.optString("emailid"),click_obj.optString("office_number"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // view_details would show the offer of an earlier tap
                        return;
                    }
                    // The fragment arguments carry only offer_id. Every other field reached
                    // view_details through getdata_gride.
                    Bundle bundle = new Bundle();
                    bundle.putString("offer_id", offer_id);
                    // set MyFragment Arguments

                    Fragment fragment = new view_details();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    // replace plus addToBackStack means the Back button returns to the pager.
                    fragmentTransaction.replace(R.id.content_frame, fragment, null);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();


                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The view is added to the container and returned as the page key, which is the same
        // object isViewFromObject compares against.
        container.addView(item_view);
        return item_view;

    }


    @Override
    public CharSequence getPageTitle(int position) {
        return arrayList.get(position).getCat_name();
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of design_cik_list to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }



}
