package com.dorvito.cikala.tabview_fregment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvito.cikala.R;

/**
 * Displays an address that a caller must hand in through newInstance before the view is created.
 */
public class DOVE_SIAMO_Fragment extends Fragment {

    TextView add_TV;
 /**
  * Static, set by newInstance; the first onCreateView keeps it in the fragment's arguments, which
  * each later view and a restored fragment read instead.
  */
 static String address;
    /**
     * Despite its name this creates no fragment; it only stores the address. Log.d throws on a
     * null message.
     */
    public static void newInstance(String page) {
        address = page;
        Log.d("data_add",address);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_dove__siamo_, container, false);

        add_TV=(TextView) v.findViewById(R.id.add_TV);
        if (getArguments() == null) {
            Bundle args = new Bundle();
            args.putString("address", address);
            setArguments(args);
        }
        // With no address handed in, getString gives "" and the text stays empty.
        add_TV.setText(Html.fromHtml(getArguments().getString("address", "")));


        return v;
    }
}
