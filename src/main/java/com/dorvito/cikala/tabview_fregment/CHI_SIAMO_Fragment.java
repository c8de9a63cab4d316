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
 * Shows a description that is set through the static newInstance before the fragment is displayed.
 */
public class CHI_SIAMO_Fragment extends Fragment {

    TextView desc1;
    /**
     * Static, set by newInstance; the first onCreateView keeps it in the fragment's arguments, which
     * each later view and a restored fragment read instead.
     */
    static String des;

    public static void newInstance(String page) {
        des=page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_chi__siamo_,container,false);
        desc1= (TextView) v.findViewById(R.id.desc);
        if (getArguments() == null) {
            Bundle args = new Bundle();
            args.putString("des", des);
            setArguments(args);
        }
        // With no description handed in, getString gives "" and the text stays empty.
        String text = getArguments().getString("des", "");
        if(!text.equalsIgnoreCase("")) {

            // The description arrives HTML-escaped, so it is decoded twice
            desc1.setText(Html.fromHtml(Html.fromHtml(text).toString()));
        }else{
            desc1.setText("");
        }
        return v;
    }
}
