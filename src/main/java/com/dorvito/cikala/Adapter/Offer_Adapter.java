/*
 * Binds Cloumn_model offers to design_offer_list rows, each showing a name, a description and an
 * image. An empty title or description leaves that text view as it was. The image always goes
 * through Picasso, with cc as the error drawable.
 */
package com.dorvito.cikala.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.cikala.R;
import com.dorvito.cikala.model.Cloumn_model;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Offer_Adapter extends RecyclerView.Adapter<Offer_Adapter.MyViewHolder> {

    Context mContext;
    private List<Cloumn_model> offerList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
      public TextView name,add;
      public ImageView check;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            add= (TextView) view.findViewById(R.id.add);
            check= (ImageView)view.findViewById(R.id.image);
        }
    }

    /**
     * The list is kept by reference, not copied.
     */
    public Offer_Adapter(Context mContext, List<Cloumn_model> offerList) {
        this.mContext = mContext;
        this.offerList = offerList;
    }


    @Override
    public Offer_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_offer_list, parent, false);


        return new Offer_Adapter.MyViewHolder(itemView);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        Cloumn_model off = offerList.get(position);
        if (!off.getTitle().equals("")) {
            holder.name.setText(Html.fromHtml(off.getTitle()));
        }

        if (!off.getDes().equals("")) {
            // The description is decoded twice so that escaped tags end up rendered, not shown as
            // text.
            holder.add.setText(Html.fromHtml(Html.fromHtml(off.getDes()).toString()));
        }
        // Picasso rejects an empty path, so an empty image takes the else branch, which loads a
        // fixed non-empty string instead. Without fit(), Picasso does not scale the bitmap to the
        // view.
        if (!off.getImage().equals("")) {
            Picasso.with(mContext).load(off.getImage()).error(R.drawable.cc).into(holder.check);
        } else {
            Picasso.with(mContext).load("sdfasdfs").error(R.drawable.cc).into(holder.check);
        }

    }

    @Override
    public int getItemCount() {

        return offerList.size();
    }
}
