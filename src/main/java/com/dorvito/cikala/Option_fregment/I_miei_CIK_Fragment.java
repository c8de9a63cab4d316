package com.dorvito.cikala.Option_fregment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvito.cikala.R;
import com.dorvito.cikala.tabview_fregment.OFFERTE_IN_CORSO_Fragment;
import com.dorvito.cikala.tabview_fregment.OFFERTE_SCADUTE_Fragment;

import java.util.ArrayList;

/**
 * The merchant's own offers in two tabs: 0 running (IN CORSO), 1 expired (SCADUTE).
 */
public class I_miei_CIK_Fragment extends Fragment implements View.OnClickListener {

    LinearLayout back;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public I_miei_CIK_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_i_miei_cik, container, false);

        back = (LinearLayout) v.findViewById(R.id.back);
        back.setOnClickListener(this);

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new OFFERTE_IN_CORSO_Fragment(), "IN CORSO");
        adapter.addFragment(new OFFERTE_SCADUTE_Fragment(), "SCADUTE");
        viewPager.setAdapter(adapter);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private final ArrayList<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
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
