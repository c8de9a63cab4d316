/*
 * Binds a list of Cloumn_model offers to cards inflated from design_column. Each card shows an
 * HTML-rendered title, a description and an image loaded by Picasso. The holder looks its views up
 * once, so a recycled card only rebinds its text and image. The list is kept by reference and
 * drives both the item count and the binding.
 */
package com.dorvito.cikala.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvito.cikala.R;
import com.dorvito.cikala.model.Cloumn_model;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Cloumn_Adapter extends RecyclerView.Adapter<Cloumn_Adapter.MyViewHolder> {

    Context mContext;
    private List<Cloumn_model> offerList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,des_TV;

        public ImageView image;
       public LinearLayout cardView;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_TV);
            des_TV= (TextView) view.findViewById(R.id.des_TV);
            image = (ImageView)view.findViewById(R.id.img);
            cardView = (LinearLayout) view.findViewById(R.id.card_view);
        }
    }

    /**
     * The list is held, not copied, so any change to it needs a notify call before the
     * RecyclerView shows it.
     */
    public Cloumn_Adapter(Context mContext, List<Cloumn_model> offerList) {
        this.mContext = mContext;
        this.offerList = offerList;
    }


    @Override
    public Cloumn_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, and passing the
        // parent still lets the card's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_column, parent, false);



        return new Cloumn_Adapter.MyViewHolder(itemView);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        Cloumn_model off = offerList.get(position);
        holder.title.setText(Html.fromHtml(off.getTitle()));
        // The description is parsed as HTML twice: the first pass turns escaped entities such as
        // &lt;b&gt; into tags, and the second pass renders those tags.
        holder.des_TV.setText(Html.fromHtml( Html.fromHtml(off.getDes()).toString()));
        // Picasso rejects an empty path, so an empty image string skips loading. fit() scales the
        // bitmap to the ImageView's measured size, and cc is shown if the download fails.
        if (!off.getImage().equals("")) {
            Picasso.with(mContext).load(off.getImage()).error(R.drawable.cc).fit().into(holder.image);

        }
    }

    @Override
    public int getItemCount() {

        return offerList.size();
    }
}
