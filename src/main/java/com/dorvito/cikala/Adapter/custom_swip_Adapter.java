package com.dorvito.cikala.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvito.cikala.R;
import com.dorvito.cikala.model.image_model;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class custom_swip_Adapter extends PagerAdapter {

    Context context;
    ArrayList<image_model> arrayList;
    LayoutInflater layoutInflater;

    public custom_swip_Adapter(Context context, ArrayList<image_model> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item_view = layoutInflater.inflate(R.layout.design_image_page, container, false);
        ImageView imageView = (ImageView) item_view.findViewById(R.id.image_page);
        String url = arrayList.get(position).getCat_name();
        if (!url.equals("")) {
            Picasso.with(context).load(url).placeholder(R.drawable.offer_image).error(R.drawable.offer_image).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.offer_image);
        }
        container.addView(item_view);
        return item_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
