package com.dorvito.cikala.tabview_fregment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvito.cikala.R;

/**
 * Shows the office number, mobile number and email passed to newInstance, with placeholders for
 * empty values.
 */
public class CONTATTI_Fragment extends Fragment {
    TextView office_TV,mobile_TV,email_TV;
    /**
     * Static, set by newInstance; the first onCreateView keeps them in the fragment's arguments,
     * which each later view and a restored fragment read instead.
     */
    static String office;
    static String mobile;
    static String email;
    /**
     * Each argument must be non-null, because equals("") is called on it. An empty value is
     * replaced by its placeholder.
     */
    public static void newInstance(String office1, String mobile1, String email1 ) {
        if (!office1.equals("")){
            office=office1;
        }else{
            office="No Number !!";
        }
        if (!mobile1.equals("")) {
            mobile=mobile1;
        }else{
            mobile="No Number !!";
        }
        if (!email1.equals("")) {
            email=email1;
        }else{
            email="No EmailAddress !!";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_contatti_,container,false);
        office_TV= (TextView) v.findViewById(R.id.office_TV);
        mobile_TV= (TextView) v.findViewById(R.id.mobile_TV);
        email_TV= (TextView) v.findViewById(R.id.email_TV);
        if (getArguments() == null) {
            Bundle args = new Bundle();
            args.putString("office", office);
            args.putString("mobile", mobile);
            args.putString("email", email);
            setArguments(args);
        }
        // The values are rendered as HTML, so markup in them is interpreted. With none handed in,
        // getString gives "" and the text stays empty.
        office_TV.setText(Html.fromHtml(getArguments().getString("office", "")));
        mobile_TV.setText(Html.fromHtml(getArguments().getString("mobile", "")));
        email_TV.setText(Html.fromHtml(getArguments().getString("email", "")));
        return v;
    }
}
