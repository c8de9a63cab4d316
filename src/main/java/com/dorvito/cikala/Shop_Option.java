/*
 * Shows the merchant's option menu and opens the chosen option screen. onCreateView reports the
 * section "shop_option" to the host, which it casts to Main_Activity_merchant on API 16 and above,
 * and then registers this fragment as the click listener for six option rows. onClick matches the
 * clicked view's id and replaces the contents of R.id.content_frame with a new instance of the
 * matching fragment, pushing the change on the back stack so Back returns to this menu.
 */
package com.dorvito.cikala;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvito.cikala.Option_fregment.Contratto_Fragment;
import com.dorvito.cikala.Option_fregment.Crea_CIK_Fragment;
import com.dorvito.cikala.Option_fregment.I_miei_CIK_Fragment;
import com.dorvito.cikala.Option_fregment.Prenotazioni_ricevute_Fragment;
import com.dorvito.cikala.tabview_fregment.Bozza_Fragment;
import com.dorvito.cikala.Option_fregment.miei_fav_Fragment;

/**
 * One listener serves every row, so the row ids in the layout must match the cases in onClick.
 */
public class Shop_Option extends Fragment implements View.OnClickListener {

    LinearLayout Contratto;
    LinearLayout miei;
    LinearLayout ricevute;
    LinearLayout Crea;
    LinearLayout miei_fav;
    LinearLayout ONLUS;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast assumes a merchant host; hosting this fragment in another activity on API 16+
        // throws a ClassCastException.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {

            ((Main_Activity_merchant)getActivity()).which("shop_option");
        }
        View v= inflater.inflate(R.layout.fragment_shop__option, container, false);

        // Each row is looked up by id and wired to onClick; a missing id in the layout returns
        // null and the setOnClickListener call throws.
        Contratto=(LinearLayout) v.findViewById(R.id.Contratto);
        Contratto.setOnClickListener(this);

        miei=(LinearLayout) v.findViewById(R.id.miei);
        miei.setOnClickListener(this);

        ricevute=(LinearLayout) v.findViewById(R.id.ricevute);
        ricevute.setOnClickListener(this);

        Crea=(LinearLayout) v.findViewById(R.id.Crea);
        Crea.setOnClickListener(this);

        miei_fav=(LinearLayout) v.findViewById(R.id.miei_fav);
        miei_fav.setOnClickListener(this);

        ONLUS=(LinearLayout) v.findViewById(R.id.ONLUS);
        ONLUS.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // A click whose id matches no case does nothing.
        switch (v.getId())
        {
            case R.id.Contratto:
                Fragment fragment= new Contratto_Fragment();
                FragmentTransaction fragmentTransactio= getFragmentManager().beginTransaction();
                // replace removes the current fragment in content_frame, so only one option screen
                // is shown at a time.
                fragmentTransactio.replace(R.id.content_frame, fragment, null);
                // Adding to the back stack lets Back restore this menu instead of leaving the
                // activity.
                fragmentTransactio.addToBackStack(null);
                fragmentTransactio.commit();
                break;
            case R.id.Crea:
                Fragment Crea_CIK_Fragment= new Crea_CIK_Fragment();
                FragmentTransaction fragmentTransaction1= getFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.content_frame, Crea_CIK_Fragment, null);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
                break;
            case R.id.miei:
                Fragment I_miei_CIK_Fragme= new I_miei_CIK_Fragment();
                FragmentTransaction f4= getFragmentManager().beginTransaction();
                f4.replace(R.id.content_frame, I_miei_CIK_Fragme, null);
                f4.addToBackStack(null);
                f4.commit();
                break;
            case R.id.miei_fav:
                Fragment miei_fav_Fragme= new miei_fav_Fragment();
                FragmentTransaction f44= getFragmentManager().beginTransaction();
                f44.replace(R.id.content_frame, miei_fav_Fragme, null);
                f44.addToBackStack(null);
                f44.commit();
                break;
            // The ONLUS option opens the drafts (Bozza_Fragment).
            case R.id.ONLUS:
                Fragment ONLUS= new Bozza_Fragment();
                FragmentTransaction fv= getFragmentManager().beginTransaction();
                fv.replace(R.id.content_frame, ONLUS, null);
                fv.addToBackStack(null);
                fv.commit();
                break;

            // Opens the received reservations screen the same way as the other options.
            case R.id.ricevute:
                Fragment Prenotazioni_ricevute_Fragme= new Prenotazioni_ricevute_Fragment();
                FragmentTransaction f411= getFragmentManager().beginTransaction();
                f411.replace(R.id.content_frame, Prenotazioni_ricevute_Fragme, null);
                f411.addToBackStack(null);
                f411.commit();
                break;
        }
    }
}
