/*
 * Base fragment for screens that use a Toolbar as the activity's action bar. mToolbar,
 * toolbarTitleId and rightMenuId are protected and start unset here. onActivityCreated installs
 * the toolbar, adds a back arrow unless hasBackNav is overridden to return false, and hides the
 * built-in title. setTitle writes into a TextView found by toolbarTitleId instead. toFragment
 * swaps fragments in a container, with the slide direction chosen by isNext.
 */
package com.pelvolia.xdate.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.DialogFactory;
import com.pelvolia.xdate.callback.CallBack;

import org.json.JSONObject;

public class ToolbarFragment extends Fragment {
    protected Toolbar mToolbar;

    /**
     * Starts true, is set true again in onResume and false in onStop. onPause does not change it.
     */
    protected boolean isShowing = true;
    protected Fragment parentFragment;

    protected int toolbarTitleId = 0;

    protected int rightMenuId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires an AppCompatActivity host, and any other activity type fails here with
        // ClassCastException.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.setSupportActionBar(mToolbar);

        // With the default hasBackNav, mToolbar must be assigned before this point, because
        // setBackNavigation calls methods on it directly.
        if (hasBackNav()) {
            setBackNavigation();
        }

        // getSupportActionBar can return null, and that case is logged instead of crashing.
        try {
            appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (NullPointerException e) {
            Log.e("ToolbarFragment", "Null point exception occurred when setting top bar title failed");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isShowing = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A zero id leaves the passed menu untouched. Otherwise earlier items are cleared, so only
        // the items from rightMenuId remain.
        if(rightMenuId != 0) {
            menu.clear();
            inflater.inflate(rightMenuId, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected boolean hasBackNav() {
        return true;
    }



    /**
     * Does nothing when there is no toolbar, no title view id, or no view with that id inside the
     * toolbar. rsc is a string resource id.
     */
    protected void setTitle(int rsc) {
        if (mToolbar == null)
            return;

        if (toolbarTitleId != 0) {
            TextView toolbarTitle = (TextView) mToolbar.findViewById(toolbarTitleId);
            if (toolbarTitle == null)
                return;
            toolbarTitle.setText(rsc);
        }
    }

    protected void setMenu() {
        if (mToolbar == null)
            return;

        if (rightMenuId != 0) {
            mToolbar.inflateMenu(rightMenuId);
        }
    }



    /**
     * Zero means no icon: a placeholder drawable is shown and the click listener is removed. Any
     * other value is an icon resource whose clicks call callBack.process when callBack is
     * non-null. mToolbar must be non-null here.
     */
    public void setNavigation(int res, final CallBack callBack) {
        if (res == 0) {
            // set navigation icon to empty
            mToolbar.setNavigationIcon(R.drawable.empty_radius);
            mToolbar.setNavigationOnClickListener(null);
        } else {
            mToolbar.setNavigationIcon(res);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null)
                        callBack.process();
                }
            });
        }
    }

    protected void setBackNavigation() {
        mToolbar.setNavigationIcon(R.mipmap.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back with the leftward slide to parentFragment in the registration
                // container. If no parent is set, this fragment is removed instead.
                toFragment(R.id.fragment_registration, parentFragment, false);
            }
        });
    }

    protected void toFragment(int layoutId, Fragment fragment, boolean isNext) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Example: with isNext true the new fragment slides in from the right and the old one out
        // to the left. With false the directions are mirrored for going back.
        transaction.setCustomAnimations(isNext ? R.animator.slide_in_right : R.animator.slide_in_left,
                isNext ? R.animator.slide_out_left : R.animator.slide_out_right);
        if (fragment != null)
            transaction.replace(layoutId, fragment);
        else
            transaction.remove(this);

        // The transaction is not added to the back stack. commitAllowingStateLoss lets it commit
        // even after the activity has saved its state, in which case the change can be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    public void renderVipStatus(){
    }

    /**
     * jsonObject must be non-null, since its toString is logged before the alert is shown.
     */
    protected void showErrorMessage(String TAG, String err, JSONObject jsonObject) {
        Log.e(TAG, jsonObject.toString());
        DialogFactory.showAlertDialog(getActivity(), err);
    }

    protected void showErrorMessage(String TAG, int l, JSONObject jsonObject) {
        Log.e(TAG, jsonObject.toString());
        DialogFactory.showAlertDialog(getActivity(), l);
    }

    protected void setParentFragment(Fragment fragment) {
        this.parentFragment = fragment;
    }
}
