/*
 * Hosts two tabs, "Liked me" and "My likes", each backed by a child fragment that is hidden and
 * shown rather than replaced, so each keeps its list while the user switches. initTabs reuses
 * fragments found by tag in the child FragmentManager or creates new ones, then adds tabs in map
 * order. Adding the first tab as selected fires onTabSelected, which adds its fragment. Selecting
 * a tab restyles its title and shows its fragment, and unselecting restyles and hides it.
 */
package com.pelvolia.xdate.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class LikesFragment extends Fragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    @BindView(R.id.connections_tabs)
    TabLayout mTablayout;
    private Unbinder unbinder;
    /**
     * LinkedHashMap keeps insertion order, so "Liked me" becomes the first and default tab.
     */
    private Map<String, Fragment> fragmentMap = new LinkedHashMap<>();
    private Fragment selectedFragment;
    @BindView(R.id.lin)
    LinearLayout lin;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_likes, container, false);
        unbinder = ButterKnife.bind(this, view);
        initTabs();
        // Setting a listener makes lin clickable, so taps on it stop there even though the handler
        // does nothing.
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initTabs() {
        // The titles double as fragment tags, so fragments restored by the manager are found and
        // reused instead of being duplicated.
        FragmentManager fm = getChildFragmentManager();
        Fragment likeMe = fm.findFragmentByTag("Liked me");
        Fragment myLike = fm.findFragmentByTag("My likes");
        fragmentMap.put("Liked me", likeMe != null ? likeMe : new LikeMeFragment());
        fragmentMap.put("My likes", myLike != null ? myLike : new MyLikeFragment());
        mTablayout.setTabMode(TabLayout.MODE_FIXED);
        mTablayout.setOnTabSelectedListener(this);
        int count = 1;
        for (String key : fragmentMap.keySet()) {
            // True only for the first key, since count goes 1 and then 2.
            boolean first = count++ == 1;
            addTab(key, first);
            // On a fresh start the second fragment is not added yet, so this commits an empty
            // transaction. A restored one is hidden.
            if (!first) {
                hideFragment(key);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private void addTab(String title, boolean selected) {
        TabLayout.Tab tabItem = mTablayout.newTab();
        tabItem.setCustomView(getTabTitleView(title));
        // The title is the key into fragmentMap, which the selection callbacks read back from the
        // tag.
        tabItem.setTag(title);
        tabItem.view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        mTablayout.addTab(tabItem, selected);
    }

    protected View getTabTitleView(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_likes_tab_view, null);
        TextView mTitle = view.findViewById(R.id.links_tab_title);
        mTitle.setText(title);
        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Bold black title for the selected tab, then its fragment is added or shown.
        View mCustomer = tab.getCustomView();

        ((FontTextView) mCustomer.findViewById(R.id.links_tab_title)).setCustomFont("Folks-Bold");
        ((FontTextView) mCustomer.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.black));
        ((FontTextView) mCustomer.findViewById(R.id.links_tab_title)).setTextSize(15);

        showSelectedFragment((String) tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View mCustomer = tab.getCustomView();

        ((FontTextView) mCustomer.findViewById(R.id.links_tab_title)).setCustomFont("Folks-Normal");
        ((FontTextView) mCustomer.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.c807E7E));
        ((FontTextView) mCustomer.findViewById(R.id.links_tab_title)).setTextSize(15);

        hideFragment((String) tab.getTag());

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    protected void showSelectedFragment(String title) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        selectedFragment = fragmentMap.get(title);
        // The first selection adds the fragment under its title tag, and later selections only
        // show it.
        if (!fm.getFragments().contains(selectedFragment)) {
            transaction.add(R.id.connections_content, selectedFragment, title);
        } else {
            transaction.show(selectedFragment);
        }

        transaction.commit();
    }

    protected void hideFragment(String title) {
        Fragment removeFgm = fragmentMap.get(title);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only a fragment already in the manager is hidden; otherwise the transaction is committed
        // empty.
        if (fm.getFragments().contains(removeFgm)) {
            transaction.hide(removeFgm);
        }
        transaction.commit();
    }

}
