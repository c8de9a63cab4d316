/*
 * Shows a merchant's address, phone numbers, email and name, with an icon that opens MapsActivity.
 * newInstance stores the values in static fields shared by every instance. onCreateView reads
 * those fields each time a view is built, so the latest newInstance call decides what any instance
 * shows.
 */
package com.dorvito.cikala.tabview_fregment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.cikala.MapsActivity;
import com.dorvito.cikala.R;

public class DOVE_SIAMO_map_Fragment extends Fragment {

    ImageView open_map;
    TextView add_TV,email_id_TV,merc_TV,mobile_TV,office_TV;
    /**
     * These are shared by all instances. A null or empty value leaves that view's layout text in
     * place.
     */
    static String address,mobile,email_id,office_no;
    /**
     * Starts as an empty string rather than null, so the equals check in onCreateView works before
     * newInstance has run.
     */
    static String merc_name="";

    public static void newInstance(String page,String mobile1,String merc_name1,String email_id1, String office_no1) {
        address = page;
        mobile=mobile1;
        merc_name=merc_name1;
        email_id=email_id1;
        office_no=office_no1;
        Log.d("data_add 1",merc_name);
        Log.d("data_add 2",address);
        Log.d("data_add 3",mobile);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_dove__siamo_map_, container, false);
        open_map=(ImageView) v.findViewById(R.id.open_map);

        add_TV=(TextView) v.findViewById(R.id.add_TV);
        // Address and mobile go through Html.fromHtml so markup renders; email and office are set
        // as plain text.
        if (address!=null && !address.equals("")){
            add_TV.setText(Html.fromHtml(address));
        }

        mobile_TV=(TextView) v.findViewById(R.id.mobile_TV);
        if(mobile!=null && !mobile.equals(""))
        {
            mobile_TV.setText(Html.fromHtml(mobile));
        }

        email_id_TV=(TextView) v.findViewById(R.id.email_id_TV);
        if(email_id!=null && !email_id.equals(""))
        {
            email_id_TV.setText(email_id);
        }

        office_TV=(TextView) v.findViewById(R.id.office_TV);
        if(office_no!=null && !office_no.equals(""))
        {
            office_TV.setText(office_no);
        }



        merc_TV=(TextView) v.findViewById(R.id.merc_TV);
        // The value "no" hides the field; the name is kept, so a recreated view shows it again.
        if (!merc_name.equals("no")){

            merc_TV.setText(Html.fromHtml(merc_name));

        }else {
            merc_TV.setVisibility(View.GONE);
        }


     // Starts MapsActivity without extras, whatever values this fragment shows.
     open_map.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {


               Intent mt=new Intent(getActivity(), MapsActivity.class);
               startActivity(mt);

           }
       });
        return v;
    }
}
