/*
 * Shows offers as list rows with a title, a description, a price text followed by a euro sign, and
 * an image loaded by Picasso with a fallback drawable. It only reads the Cloumn_model list it is
 * given and never changes it.
 */
package com.dorvito.cikala.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.cikala.R;
import com.dorvito.cikala.model.Cloumn_model;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CIK_offer_adapter extends RecyclerView.Adapter<CIK_offer_adapter.MyViewHolder> {

    Context mContext;
    private List<Cloumn_model> offerList;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * add1 shows the description, and price shows the value of getAddress() with " €"
         * appended.
         */
        public TextView name, add1,price;
        public ImageView check;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            add1 = (TextView) view.findViewById(R.id.add1);
            price = (TextView) view.findViewById(R.id.price);
            check = (ImageView) view.findViewById(R.id.image);
        }
    }


    public CIK_offer_adapter(Context mContext, List<Cloumn_model> offerList) {
        this.mContext = mContext;
        this.offerList = offerList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.design_cik_offer, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Cloumn_model off = offerList.get(position);

        // Blank values set empty text explicitly, so a recycled holder does not keep the previous
        // row's text. A getter that returns null would throw here.
        if(!off.getTitle().equals("")){
            holder.name.setText(Html.fromHtml(off.getTitle()));
        }else{
            holder.name.setText("");
        }
        if(!off.getDes().equals("")){

            Log.d("descip",off.getDes());
            // Decoded twice so text stored with escaped HTML entities ends up rendered as markup.
            // For example, "&amp;lt;b&amp;gt;" becomes "<b>" after the first pass.
            holder.add1.setText(Html.fromHtml(Html.fromHtml(off.getDes()).toString()));
        }else{
            holder.add1.setText("");
        }

        if(!off.getAddress().equals("")){

            Log.d("descip",off.getDes());
            // Decoded twice, like the description, and the euro sign is added after decoding.
            holder.price.setText(Html.fromHtml(Html.fromHtml(off.getAddress()).toString()) + " €");
        }else{
            holder.price.setText("");
        }

        // Both branches call into() on the same ImageView, so Picasso replaces any pending load
        // for the row this holder showed before.
        if (!off.getImage().equals("")) {
            Picasso.with(mContext).load(off.getImage())
                    .error(R.drawable.cc)         // optional
                    .into(holder.check);
        } else {
            // When the image path is empty, this fixed literal path is loaded instead, with the
            // same error drawable.
            Picasso.with(mContext).load("sdfasdfs")
                    .error(R.drawable.cc)         // optional

                    .into(holder.check);
        }


    }

    @Override
    public int getItemCount() {
        return offerList.size();
    }
}
