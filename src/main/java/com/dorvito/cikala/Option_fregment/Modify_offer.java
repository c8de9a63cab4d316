package com.dorvito.cikala.Option_fregment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the offer whose id view_details saved in gobel2data: the create form, filled in from
 * single_offer_details and saved through edit_special_offer (as a draft or published).
 */
public class Modify_offer extends Crea_CIK_Fragment {

    public Modify_offer() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        title_TV.setText("Modifica CIK");
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action", "single_offer_details");
        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
        parms.put("offer_id", new gobel2data(getActivity()).getOffer_id());
        makepostconnection(new connection().baseurl(), parms);
        return v;
    }

    @Override
    void addparams(HashMap<String, String> parms) {
        parms.put("action", "edit_special_offer");
        parms.put("offer_id", new gobel2data(getActivity()).getOffer_id());
    }

    @Override
    void reply(JSONObject jsonObject) throws JSONException {
        if (jsonObject.getInt("result") == 1 && jsonObject.has("offer_details")) {
            JSONObject details = jsonObject.getJSONObject("offer_details");
            offer_name.setText(details.getString("offer_name"));
            description.setText(details.getString("description"));
            price.setText(details.getString("price"));
            expiration.setText(details.getString("end_date"));
            places.setText(details.getString("reservation"));
        } else if (jsonObject.getInt("result") == 1) {
            if (jsonObject.getString("msg").equals("Offer Updated Successfully!")) {
                Toast.makeText(getActivity(), "CIK aggiornata!", Toast.LENGTH_SHORT).show();
                // Back past the old details to the list, which reloads the offer from the server.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                }
            }
        } else if (jsonObject.getString("msg").equals("Offer Not Found!") || jsonObject.getString("msg").equals("Empty!")) {
            Toast.makeText(getActivity(), "Offerta non trovata!", Toast.LENGTH_SHORT).show();
        } else {
            super.reply(jsonObject);
        }
    }
}
