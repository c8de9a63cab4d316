/*
 * Merchant shop screen with three swipeable tabs, a search field and a filter menu. onCreateView
 * reports the section "shop" to the host, makes the search field open search_merchant_Fragment in
 * place of this screen, and builds a popup that reads and writes the merchant search mode stored
 * through gobel2data. The tabs come from a FragmentStatePagerAdapter built on the child fragment
 * manager and linked to the TabLayout. onResume reads a stored refresh flag: "1" or "2" moves the
 * pager to that tab, after which the flag is reset to "0" so the jump happens once.
 */
package com.dorvito.cikala;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.search.search_merchant_Fragment;
import com.dorvito.cikala.tabview_fregment.IN_EVIDENZA_Fragment;
import com.dorvito.cikala.tabview_fregment.NUOVI_Fragment;
import com.dorvito.cikala.tabview_fregment.PREFERITI_Fragment;

import java.util.ArrayList;
import java.util.HashMap;

public class Shop_fregment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    String selectiontype;
    EditText search_edit;
    TextView text_result;
    LinearLayout filter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_shop_fregment, container, false);

        // User type "1" casts the host to MainActivity_user and any other value to
        // Main_Activity_merchant; the which() call is made only on API 16 and above.
        if (new gobel2data(getContext()).getuserTypeValue().equals("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((MainActivity_user) getActivity()).which("shop");
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((Main_Activity_merchant) getActivity()).which("shop");
            }
        }

        search_edit= (EditText) v.findViewById(R.id.search_edit);
        // A tap on the search field opens the search screen instead of editing text here, through
        // the activity's fragment manager with a back-stack entry.
        search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment= new search_merchant_Fragment();
                FragmentTransaction fragmentTransactio= getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransactio.replace(R.id.content_frame, fragment, null);
                fragmentTransactio.addToBackStack(null);
                fragmentTransactio.commit();
            }
        });
        filter = (LinearLayout) v.findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the filter row and rebuilt from the menu resource on
                // every tap.
                PopupMenu popup = new PopupMenu(getActivity(), filter);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.merchant_menu, popup.getMenu());

                MenuItem name=popup.getMenu().findItem(R.id.name);
                MenuItem city=popup.getMenu().findItem(R.id.city);
                MenuItem desc=popup.getMenu().findItem(R.id.description);
                MenuItem cate=popup.getMenu().findItem(R.id.category);

                // The stored filter is kept as an English phrase; only the item matching it is
                // checked, so an unset or unknown value leaves all four unchecked.
                if(new gobel2data(getActivity()).getmerch_filter().equals("Search by name"))
                {
                    name.setChecked(true);
                }
                if(new gobel2data(getActivity()).getmerch_filter().equals("Search by city"))
                {
                    city.setChecked(true);
                }
                if(new gobel2data(getActivity()).getmerch_filter().equals("Search by description"))
                {
                    desc.setChecked(true);
                }
                if(new gobel2data(getActivity()).getmerch_filter().equals("Search by category"))
                {
                    cate.setChecked(true);
                }

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Item titles are compared as Italian text and mapped to the English
                        // phrase that is stored, so the menu titles must match these strings
                        // exactly.
                        if(item.getTitle().equals("cerca per nome"))
                        {
                            new gobel2data(getActivity()).setmerch_filter("Search by name");
                        }
                        if(item.getTitle().equals("cerca per città"))
                        {
                            new gobel2data(getActivity()).setmerch_filter("Search by city");
                        }
                        if(item.getTitle().equals("cerca per descrizione"))
                        {
                            new gobel2data(getActivity()).setmerch_filter("Search by description");
                        }
                        if(item.getTitle().equals("cerca per categoria"))
                        {
                            new gobel2data(getActivity()).setmerch_filter("Search by category");
                        }

                        // Returning true marks the click as handled; a title matching none of the
                        // four leaves the stored filter unchanged.
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager so the tabs take their labels from
        // getPageTitle.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // When selectiontype is "1" the pager starts on the second tab, "TUTTI"; null or any other
        // value leaves the first tab.
        if(selectiontype!=null )
        {

            if (selectiontype.equals("1")) {
                viewPager.setCurrentItem(1);
            }

        }
        return v;
    }

    private void setupViewPager(ViewPager viewPager) {

        // The child fragment manager is used because the tab pages live inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Insertion order sets the positions: 0 PREFERITI, 1 TUTTI, 2 NUOVI, which the tab indices
        // in onResume rely on.
        adapter.addFragment(new PREFERITI_Fragment(), "PREFERITI");
        adapter.addFragment(new IN_EVIDENZA_Fragment(), "TUTTI");
        adapter.addFragment(new NUOVI_Fragment(), "NUOVI");

        viewPager.setAdapter(adapter);
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The two lists are filled together by addFragment, so the same index gives a page and its
         * title.
         */
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private final ArrayList<String> mFragmentTitleList = new ArrayList<>();
        HashMap<Integer, String> mFragmentTags;
        FragmentManager fragmentManager;
        Context context;
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupViewPager for that position rather than a new
            // one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A flag of "1" moves to tab 1 through a Runnable posted on the pager 100 ms later, then
        // resets the flag so the next resume does not jump again.
        if(new gobel2data(MyApplication.getAppContext()).getrefresh().equals("1"))
        {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                viewPager.setCurrentItem(1);
                }
            }, 100);
            new gobel2data(MyApplication.getAppContext()).setrefresh("0");
        }
        // Read again after the reset above, so at most one of the two jumps runs per resume; "2"
        // selects the NUOVI tab.
        if(new gobel2data(MyApplication.getAppContext()).getrefresh().equals("2"))
        {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(2);
                }
            }, 100);

            new gobel2data(MyApplication.getAppContext()).setrefresh("0");
        }


    }
}
