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
  * Static, so the value is shared by every instance and survives between them.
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
        add_TV.setText(Html.fromHtml(address));


        return v;
    }
}
