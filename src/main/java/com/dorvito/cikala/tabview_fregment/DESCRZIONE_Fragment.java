package com.dorvito.cikala.tabview_fregment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvito.cikala.R;

/**
 * Shows an offer's name, description, expiry and price from static values set by newInstance.
 */
public class DESCRZIONE_Fragment extends Fragment {
    TextView name,des,exp,price_TV;
    static String nam,de,exp_date,price;
    public static void newInstance( String name_l,String des_l,String exp_date_l,String price_l) {
        nam =name_l;
        de =des_l;
        exp_date=exp_date_l;
        price=price_l;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_descrzione_,container,false);
        name= (TextView) v.findViewById(R.id.name);
        des= (TextView) v.findViewById(R.id.des);
        exp= (TextView) v.findViewById(R.id.exp);
        price_TV= (TextView) v.findViewById(R.id.price_TV);
        name.setText(Html.fromHtml(nam));
        des.setText(Html.fromHtml(Html.fromHtml(de).toString()));
        // "no" is the marker for no expiry. The value is kept, so a recreated view shows it again.
        if (!exp_date.equals("no")){
            exp.setText("Scad : "+exp_date);
        }else{
            exp.setVisibility(View.GONE);
        }
        // "no" and "" both hide the price. Like the expiry, the price is kept for a recreated view.
        if (price.equals("no") || price.equals("")){
            price_TV.setVisibility(View.GONE);
        }else{
            // For example, "12" is shown as "12 €".
            price_TV.setText(price+" €");
        }
        return v;
    }
}
