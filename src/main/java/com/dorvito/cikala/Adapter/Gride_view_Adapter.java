/*
 * Fills a list of category rows, each with an HTML title and a horizontal RecyclerView of that
 * category's offers taken from a JSON array. getView turns each array entry into a Cloumn_model
 * for a new Cloumn_Adapter. A touch listener on the inner list reads the same JSON again when a
 * card is tapped. It passes the offer's coordinates to gobel2data and its other fields to
 * view_details, then opens that fragment in content_frame. The row position and the tapped card's
 * index together pick one JSON object, so the inner list must keep the array's order.
 */
package com.dorvito.cikala.Adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvito.cikala.Controller.RecyclerItemClickListener;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;
import com.dorvito.cikala.details.view_details;
import com.dorvito.cikala.model.Cloumn_model;
import com.dorvito.cikala.model.row_model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gride_view_Adapter extends BaseAdapter {
    /**
     * Category rows, indexed by the position that getView receives.
     */
    ArrayList<row_model> View_list;
   Context context;
    /**
     * Static, so all instances share it, and each new adapter replaces it with the inflater of its
     * own context.
     */
    private static LayoutInflater inflater = null;

    List<Cloumn_model> offerList;
    /**
     * Scratch values for one JSON entry, overwritten on each pass of the loop. Only the
     * Cloumn_model built from them keeps them.
     */
    String item_name, item_img,item_id,des,address,mobile,lat,lon,user_reserved,no_reservation;
    String offer_id;

    public class Holder
    {
        TextView tv;
        RecyclerView recyclerView;
        private Cloumn_Adapter mAdapter;

    }
    public Gride_view_Adapter(Context context, ArrayList<row_model> list) {
        this.context=context;
        this.View_list=list;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return View_list.size();
    }

    /**
     * No item object or stable id is offered, so callers must look rows up in View_list by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused. Each call inflates a new row and rebuilds its nested list
        // from scratch, so scrolling rebuilds every category that comes into view.
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.design_row, null);
        holder.tv=(TextView) rowView.findViewById(R.id.cat_TV);
        holder.tv.setText(Html.fromHtml(View_list.get(position).getCat_name()));

        // A missing key reads as empty, so every entry of the category is shown.
        try {
            JSONArray cata_item = View_list.get(position).getCat_item();
            // A new list on each call gives each row's Cloumn_Adapter its own list, even though
            // the field is reassigned for the next row.
            offerList = new ArrayList<Cloumn_model>();
            for (int j = 0; j < cata_item.length(); j++) {
                JSONObject item_data = cata_item.getJSONObject(j);

                item_name = item_data.optString("offer_name");
                item_img = item_data.optString("Image");
                item_id = item_data.optString("offer_id");
                des = item_data.optString("description");
                address=item_data.optString("address");
                mobile=item_data.optString("mobile");
                lat=item_data.optString("latitude");
                lon=item_data.optString("longitude");
                user_reserved=item_data.optString("user_reserved_offer");
                no_reservation=item_data.optString("Reserved");
                // The office number goes to the model's email_id slot and the e-mail id to its
                // office_no slot.
                String office_no=item_data.optString("office_number");
                String email_id=item_data.optString("emailid");

                Cloumn_model cloumn = new Cloumn_model(item_img, item_name, item_id,des,address,mobile,lat,lon,user_reserved,no_reservation,office_no,email_id);
                offerList.add(cloumn);



            }

        } catch (Exception e) {
            Log.d("horizontal_page", e.toString());
            e.printStackTrace();
        }
        holder.recyclerView = (RecyclerView) rowView.findViewById(R.id.recycler_view);

        holder.mAdapter = new Cloumn_Adapter(context, offerList);
        // HORIZONTAL with reverseLayout false lays the offers out left to right in JSON order,
        // which the click handler's index lookup relies on.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerView.setAdapter(holder.mAdapter);

        // position is the outer category row captured by this listener, and position_clo is the
        // tapped card's index in that row's JSON array.
        holder.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, holder.recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onItemClick(View view, int position_clo) {
                Log.d("position",position+"");
                JSONArray click = View_list.get(position).getCat_item();
                try {

                        JSONObject click_obj = click.getJSONObject(position_clo);
                    offer_id=click_obj.getString("offer_id");


                    // parseInt throws on a missing or non-numeric "Reserved"; the catch below then
                    // skips getdata_gride and the fragment is not opened.
                    if (Integer.parseInt(click_obj.getString("Reserved"))>0)
                    {
                        Log.d("lat",click_obj.optString("latitude"));
                        Log.d("lon",click_obj.optString("longitude"));

                        // Latitude and longitude go to gobel2data rather than into the
                        // getdata_gride call. Each call builds its own gobel2data on the same
                        // context.
                        new gobel2data(context).setlat(click_obj.optString("latitude"));
                        new gobel2data(context).setlon(click_obj.optString("longitude"));
                        // optString gives an empty string for a missing expiration. A missing key
                        // read with getString instead throws and ends the click in the catch
                        // below.
                        String date=click_obj.optString("expiration");

                        // A Reserved value of "3" parses to 3 > 0 and passes "yes" as the fifth
                        // argument. "0" takes the else branch, which passes "no_yes" and is
                        // otherwise the same call.
                        view_details.getdata_gride(click_obj.getString("offer_name"),click_obj.getString("description"),
                                click_obj.getString("address"),click_obj.getString("Image"),"yes","yes"
                                ,click_obj.getString("offer_id"),click_obj.optString("mobile"),click_obj.optString("user_reserved_offer")
                                ,click_obj.optString("Reserved"),date,click_obj.optString("merchant_username"),click_obj.optString("price"),click_obj.optString("emailid")
                        ,click_obj.optString("office_number"));
                    }
                    else {

                        Log.d("lat",click_obj.optString("latitude"));
                        Log.d("lon",click_obj.optString("longitude"));

                        new gobel2data(context).setlat(click_obj.optString("latitude"));
                        new gobel2data(context).setlon(click_obj.optString("longitude"));
                        String date=click_obj.optString("expiration");

                        view_details.getdata_gride(click_obj.getString("offer_name"),click_obj.getString("description")
                                ,click_obj.getString("address"),click_obj.getString("Image"),"no_yes","yes",
                        click_obj.getString("offer_id"),click_obj.optString("mobile"),click_obj.optString("user_reserved_offer")
                                ,click_obj.optString("Reserved"),date,click_obj.optString("merchant_username"),click_obj.optString("price"),click_obj.optString("emailid")
                                ,click_obj.optString("office_number"));
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    // view_details would show the offer of an earlier click
                    return;
                }



                // offer_id was set in the try block above, and reaching this point means that
                // getString call succeeded for this tap.
                Bundle bundle=new Bundle();
                bundle.putString("offer_id",offer_id);
              Fragment fragment = new view_details();
                fragment.setArguments(bundle);
                // The context must be an AppCompatActivity, or this cast throws. The fragment
                // replaces content_frame and goes on the back stack, so Back returns to this list.
                FragmentTransaction fragmentTransaction = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();




            }

            // Long presses do nothing.
            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        return rowView;
    }
}
