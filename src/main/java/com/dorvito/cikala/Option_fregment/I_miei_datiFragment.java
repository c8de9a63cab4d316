package com.dorvito.cikala.Option_fregment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;

/**
 * Shows, read-only, the account data that Login saved in gobel2data.
 */
public class I_miei_datiFragment extends Fragment implements View.OnClickListener {

    LinearLayout back;
    TextView name_TV,email_TV,mobile_TV,dob_TV,gender_TV;

    public I_miei_datiFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_i_miei_dati, container, false);
        name_TV = (TextView) v.findViewById(R.id.name_TV);
        email_TV = (TextView) v.findViewById(R.id.email_TV);
        mobile_TV = (TextView) v.findViewById(R.id.mobile_TV);
        dob_TV = (TextView) v.findViewById(R.id.dob_TV);
        gender_TV = (TextView) v.findViewById(R.id.gender_TV);

        gobel2data data = new gobel2data(getActivity());
        name_TV.setText(data.getNameValue());
        email_TV.setText(data.getEmailIdValue());
        mobile_TV.setText(data.getMobileValue());
        dob_TV.setText(data.getDOBValue());
        gender_TV.setText(data.getGender());

        back = (LinearLayout) v.findViewById(R.id.back);
        back.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }
}
