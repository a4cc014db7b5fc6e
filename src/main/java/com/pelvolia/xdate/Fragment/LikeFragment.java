/*
 * Hosts the likes screen: a tab bar with Likes, Visitors and Matches, each backed by a child
 * fragment, plus the user's avatar, which opens UserActivity. initTabs fills an ordered map from
 * tab title to fragment, reusing any child the child fragment manager already holds under that
 * title, then adds one tab per entry. Tab callbacks restyle the tab's custom view and show or hide
 * the child whose map key equals the tab's tag, adding it to the container the first time it is
 * shown. The avatar is reloaded on every resume.
 */
package com.pelvolia.xdate.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.Activity.UserActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LikeFragment extends Fragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    private Unbinder unbinder;
    @BindView(R.id.like_tabs)
    TabLayout mTablayout;
    private Fragment selectedFragment;

    @BindView(R.id.image)
    RoundImageView image;

    @BindView(R.id.newmessage)
    View newmessage;

    private String avatar;

    /**
     * Insertion order Likes, Visitors, Matches is also the tab order, so a tab's position equals
     * the index used to select it.
     */
    private Map<String, Fragment> fragmentMap = new LinkedHashMap<>();
    /**
     * Position of the tab selected first; it stays 0 with the no-argument constructor, so Likes
     * opens first.
     */
    private int index;

    public LikeFragment() {
    }

    public LikeFragment(int index) {
        this.index = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like, container, false);
        unbinder=ButterKnife.bind(this,view);
        image.setOnClickListener(this);
        initTabs();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initTabs() {
        // Each key is also the child's fragment tag and its tab's tag, so the same string has to
        // be used in all three places.
        fragmentMap.put("Likes", restoredOr("Likes", new LikesFragment()));
        fragmentMap.put("Visitors", restoredOr("Visitors", new VisitorsFragment()));
        fragmentMap.put("Matches", restoredOr("Matches", new MatchesFragment()));
        // The listener is set before the tabs are added, so adding the selected tab already runs
        // onTabSelected and shows its child.
        mTablayout.setOnTabSelectedListener(this);

        int num = 0;
        for (String entry : fragmentMap.keySet()) {
            addTab(entry, num == index);
            num++;
        }
        // index must be 0, 1 or 2 for getTabAt to return a tab.
        mTablayout.getTabAt(index).select();
    }

    /**
     * After the fragment is recreated, the child manager may still hold children added under these
     * tags; reusing them keeps a second copy out of the container.
     */
    private Fragment restoredOr(String tag, Fragment fresh) {
        Fragment restored = getChildFragmentManager().findFragmentByTag(tag);
        return restored != null ? restored : fresh;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image:
                startActivity(new Intent(getActivity(), UserActivity.class));
                break;
        }
    }

    private void addTab(String title, boolean selected) {
        TabLayout.Tab tab = mTablayout.newTab();
        tab.setCustomView(getTabTitleView(title));
        // This tag is the map key that onTabSelected and onTabUnselected use to find the child
        // fragment.
        tab.setTag(title);
        tab.view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        mTablayout.addTab(tab, selected);
    }

    protected View getTabTitleView(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_like_tab_view, null);
        TextView tabText = view.findViewById(R.id.links_tab_title);
        tabText.setText(title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        avatar = PreferenceUtil.getSharedPreference("avatar");
        // Read on every resume, so an avatar stored while the user was in UserActivity shows on
        // return.
        GlideUtils.setHeadImagView(image, PhotoUtils.getBigImageUrl(avatar, 1, PreferenceUtil.getSharedPreference("user_id")), getActivity());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        // A selected tab shows the indicator and bold black text at size 26; onTabUnselected
        // switches back to normal grey text at size 21.
        customView.findViewById(R.id.links_tab_indicator).setVisibility(View.VISIBLE);
        ((FontTextView) customView.findViewById(R.id.links_tab_title)).setCustomFont("Folks-Bold");
        ((FontTextView) customView.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.black));
        ((FontTextView) customView.findViewById(R.id.links_tab_title)).setTextSize(26);
        showSelectedFragment((String) tab.getTag());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        customView.findViewById(R.id.links_tab_indicator).setVisibility(View.GONE);
        ((FontTextView) customView.findViewById(R.id.links_tab_title)).setCustomFont("Folks-Normal");
        ((FontTextView) customView.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.c807E7E));
        ((FontTextView) customView.findViewById(R.id.links_tab_title)).setTextSize(21);
        hideFragment((String) tab.getTag());

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Hides every other child already in the manager, then adds the selected one under its tag on
     * first use or shows it again. All of this goes into one transaction, so among the three
     * children only the selected one is left visible.
     */
    protected void showSelectedFragment(String selectedTag) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        selectedFragment = fragmentMap.get(selectedTag);
        List list = manager.getFragments();
        for (Fragment other : fragmentMap.values()) {
            // Only children already in the manager are hidden; a child not yet added is left alone
            // until its tab is picked.
            if (other != selectedFragment && list.contains(other)) {
                transaction.hide(other);
            }
        }
        if (!list.contains(selectedFragment)) {
            transaction.add(R.id.like_content_frame, selectedFragment, selectedTag);
        } else {
            transaction.show(selectedFragment);
        }
        transaction.commit();

    }

    protected void hideFragment(String tag) {
        Fragment fragment = fragmentMap.get(tag);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        List list = manager.getFragments();
        // A tab unselected before its child was ever added has nothing to hide here.
        if (list.contains(fragment)) {
            transaction.hide(fragment);
        }
        transaction.commit();
    }
}
