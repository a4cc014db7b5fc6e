/*
 * Shows the user's chosen interest tags as a grid and opens MyTagsActivity to edit them. On each
 * resume, and whenever the fragment is shown again, initData reads the comma-separated tag ids
 * stored under "labels" and the tag list stored under "ProfileDate". On first use it builds that
 * list from the gender-specific hobby array. It marks the chosen ids as checked, saves the list
 * back and fills a fresh adapter with only the chosen tags, which the inner adapter draws in the
 * bold font loaded in onCreateView.
 */
package com.pelvolia.xdate.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.pelvolia.xdate.Activity.MyTagsActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.Entity.GridViewInfo;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class LableFragment extends Fragment {

    private GridViewAdapter adapter;
    /**
     * Chosen tags shown in the grid; rebuilt from scratch on every initData call and handed to a
     * new adapter.
     */
    private List<GridViewInfo> mData = new ArrayList<>();
    private FontTextView edit;
    private GridView grid_view;
    private int ismale;
    /**
     * Default tag list built on first use; cleared before each rebuild.
     */
    private List<GridViewInfo> data = new ArrayList<>();
    private String lable;
    private String[] lables = {};
    private String[] hobbies;
    /**
     * Tag ids paired by position with hobbies. The female set uses 1 to 19 and the male set 101 to
     * 119, both skipping 17 and 117, so a stored id shows which set it came from.
     */
    private int[] id;
    private Typeface customFont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lable, container, false);
        customFont = FontCache.getTypeface("Folks-Bold.ttf", getContext());
        this.initView(view);
        return view;
    }

    /**
     * Splits a comma-separated id string, so "3,12" gives {"3", "12"} and a string with no comma
     * gives a one-element array.
     */
    private String[] todo(String str) {
        String[] arry = str.split(",");
        return arry;
    }

    /**
     * Marks as checked every entry whose id equals i, duplicates included. It never unchecks, so
     * entries checked earlier stay checked; for ids [1, 2, 3] and i = 2 only the second entry
     * changes.
     */
    private static void replaceAll(List<GridViewInfo> list,int i) {
        for(int j=0;j<list.size();j++){
            if(i==list.get(j).getId()){
                list.get(j).setChecked(true);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show transactions don't resume the fragment, so the grid is refreshed here as
        // well as in onResume.
        if(!hidden){
            initData();
        }
    }

    private void initData() {
        ismale = PreferenceUtil.getIntPreference("gender");
        lable = PreferenceUtil.getSharedPreference("labels");
        Log.d("ygygyghygyg",lable + "----------");
        Log.d("ygygyghygyg",PreferenceUtil.getListSharedPreference("ProfileDate").size() + "===========");
        lables = todo(lable);
        data.clear();
        // An empty stored list means first use, so the defaults are built from resources before
        // the chosen ids are applied.
        if(PreferenceUtil.getListSharedPreference("ProfileDate").size()==0){
            // A gender value of 2 picks the female list; any other value picks the male list.
            if(ismale==2){
                hobbies = getResources().getStringArray(R.array.hobby_listfemale);
                id = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,18,19};
            }else {
                hobbies = getResources().getStringArray(R.array.hobby_listmale);
                id = new int[]{101,102,103,104,105,106,107,108,109,110,111,112,113,114,115,116,118,119};
            }
            for (int i = 0; i < hobbies.length; i++) {
                data.add(new GridViewInfo(id[i], 0, hobbies[i],false));
            }
            if (!CommonUtil.empty(lable)){
                for(int i=0;i<lables.length;i++){
                    replaceAll(data,Integer.parseInt(lables[i]));
                }
            }
            // Saving here makes later calls take the else branch and keep earlier check marks.
            PreferenceUtil.putListSharedPreference("ProfileDate",data);
        } else {
            List<GridViewInfo> list = PreferenceUtil.getListSharedPreference("ProfileDate");
            if (!CommonUtil.empty(lable)){
                for(int i=0;i<lables.length;i++){
                    replaceAll(list,Integer.parseInt(lables[i]));
                }
            }
            PreferenceUtil.putListSharedPreference("ProfileDate",list);
        }

        mData.clear();
        // With chosen ids, tags are added in the order of the ids string, and an id that matches
        // no stored entry adds nothing. Without ids, every entry already checked in the stored
        // list is shown.
        if (!CommonUtil.empty(lable)){
            for(int i=0;i<lables.length;i++){
                for(int j=0;j<PreferenceUtil.getListSharedPreference("ProfileDate").size();j++){
                    if(Integer.parseInt(lables[i])==((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(j)).getId()) {
                        mData.add(new GridViewInfo(((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(j)).getId(), ((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(j)).getIcon(), ((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(j)).getName(), true));
                    }
                }
                }
        } else {
            for(int i=0;i<PreferenceUtil.getListSharedPreference("ProfileDate").size();i++){
                if(((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).isChecked()){
                    mData.add(new GridViewInfo(((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).getId(),((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).getIcon(),((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).getName(),true));
                }
            }
        }

        // A new adapter is made on each call, so the grid always reflects the mData just built.
        adapter = new GridViewAdapter(getActivity(), mData);
        grid_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from MyTagsActivity resumes this fragment, so any change to the stored
        // labels made meanwhile shows up here.
        initData();
    }

    private void initView(View view) {
        edit = view.findViewById(R.id.edit);
        grid_view = view.findViewById(R.id.grid_view);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyTagsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Points at the list passed to the constructor, which is the outer mData.
         */
        private List<GridViewInfo> mData = new ArrayList<>();

        public GridViewAdapter(Context context, List<GridViewInfo> mData) {
            this.mContext = context;
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            GridViewAdapter.ViewHolder holder = null;
            // Inflates the item layout only when there is no recycled view to reuse; the holder
            // kept in the tag saves repeated findViewById calls.
            if (convertView == null) {
                holder = new GridViewAdapter.ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.profile_item, null);
                holder.mTextView = convertView.findViewById(R.id.button);
                convertView.setTag(holder);
            } else {
                holder = (GridViewAdapter.ViewHolder) convertView.getTag();
            }

                // Every entry built by initData is checked, so each one gets the tag text, the red
                // style and the bold font.
                if (mData.get(position).isChecked()) {
                    holder.mTextView.setText(mData.get(position).getName());
                    holder.mTextView.setBackgroundResource(R.drawable.layout_blockxr);
                    holder.mTextView.setTextColor(getResources().getColor(R.color.redFD3438));
                    holder.mTextView.setTypeface(customFont);
                }
            return convertView;
        }

        class ViewHolder {
            private FontTextView mTextView;
        }
    }
}
