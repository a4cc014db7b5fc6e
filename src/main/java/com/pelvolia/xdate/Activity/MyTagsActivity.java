/*
 * Shows a grid of interest tags for the stored gender, restores earlier choices, and lets the user
 * toggle tags while keeping the chosen count at four or fewer. choosenum is updated together with
 * each GridViewInfo flag, and both the button colour and the save check read only that count. The
 * adapter copies mData but shares its GridViewInfo objects, so flipping a flag and calling
 * notifyDataSetChanged recolours the cell.
 */
package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvolia.xdate.Adapter.GodViewHolder;
import com.pelvolia.xdate.Adapter.ListViewAdapter;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Entity.GridViewInfo;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks exactly four interest tags from the gender's tag list, as sign-up does. Save stores them
 * where LableFragment and EditMyProfileActivity read them: "labels" as "id,id,id,id" and
 * "ProfileDate" as the whole list with its checked flags. The profile upload happens when the
 * edit screen is saved.
 */
public class MyTagsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Required number of chosen tags; both the click cap and the save check use it.
     */
    private static final int TAG_COUNT = 4;
    /**
     * Tag ids matched to the gender's string array by index: hobbies[i] gets ids[i], and initData
     * stops at the shorter of the two.
     */
    private static final int[] FEMALE_IDS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19};
    private static final int[] MALE_IDS = {101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 118, 119};

    private List<GridViewInfo> mData = new ArrayList<>();
    /**
     * Count of checked items in mData; it must stay equal to the number of flags set, since the
     * save check and the button colour read only this.
     */
    private int choosenum = 0;
    private TextView save;
    private ListViewAdapter<GridViewInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tags);
        initTitleBar(R.string.my_tags_title);
        save = findViewById(R.id.my_tags_save);
        save.setOnClickListener(this);

        // initData runs before the adapter is built because the adapter copies mData when it is
        // constructed.
        initData();
        GridView grid = findViewById(R.id.my_tags_grid);
        adapter = new ListViewAdapter<GridViewInfo>(R.layout.item_my_tag, mData) {
            @Override
            protected void onBindData(GodViewHolder viewHolder, int position, GridViewInfo info) {
                TextView text = (TextView) viewHolder.findViewById(R.id.my_tag_text);
                text.setText(info.getName());
                // Chosen tags are red on white text, the others grey on dark text.
                text.setBackgroundColor(getResources().getColor(info.isChecked() ? R.color.redFD3438 : R.color.f2f2f2));
                text.setTextColor(getResources().getColor(info.isChecked() ? R.color.white : R.color.c1A1919));
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridViewInfo info = mData.get(position);
                // Unchecking always succeeds; trying to check a fifth tag is refused with a toast
                // and the count stays at four.
                if (info.isChecked()) {
                    info.setChecked(false);
                    choosenum--;
                } else if (choosenum < TAG_COUNT) {
                    info.setChecked(true);
                    choosenum++;
                } else {
                    ToastUtil.showShort(getString(R.string.my_tags_most_four));
                }
                updateSaveButton();
                adapter.notifyDataSetChanged();
            }
        });
        // Colours the button for the count restored by initData, before any tap.
        updateSaveButton();
    }

    /**
     * Builds the tag list for the stored gender (2 = female list, otherwise male) and checks the
     * ids in "labels".
     */
    private void initData() {
        boolean female = PreferenceUtil.getIntPreference("gender") == 2;
        String[] hobbies = getResources().getStringArray(female ? R.array.hobby_listfemale : R.array.hobby_listmale);
        int[] ids = female ? FEMALE_IDS : MALE_IDS;
        String labels = PreferenceUtil.getSharedPreference("labels");
        List<String> chosen = CommonUtil.empty(labels) ? new ArrayList<String>() : Arrays.asList(labels.split(","));
        for (int i = 0; i < hobbies.length && i < ids.length; i++) {
            // The count cap stops stored labels from checking more than four cells: with labels
            // "1,2,3,4,5" on the female list, ids 1 to 4 are checked and 5 stays unchecked, in
            // list order.
            boolean checked = chosen.contains(String.valueOf(ids[i])) && choosenum < TAG_COUNT;
            if (checked) {
                choosenum++;
            }
            mData.add(new GridViewInfo(ids[i], 0, hobbies[i], checked));
        }
    }

    private void updateSaveButton() {
        // Red means exactly four are chosen; any lower count leaves the button grey.
        save.setBackgroundColor(getResources().getColor(choosenum == TAG_COUNT ? R.color.redFD3438 : R.color.cCCC8C8));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_tags_save:
                if (choosenum == TAG_COUNT) {
                    saveTags();
                    finish();
                } else {
                    ToastUtil.showShort(getString(R.string.my_tags_need_four));
                }
                break;
        }
    }

    private void saveTags() {
        StringBuilder buffer = new StringBuilder();
        // Ids are joined in grid order, not in the order they were tapped, so checked ids 2, 5, 9
        // and 14 give "2,5,9,14".
        for (GridViewInfo info : mData) {
            if (info.isChecked()) {
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(info.getId());
            }
        }
        PreferenceUtil.putListSharedPreference("ProfileDate", mData);
        PreferenceUtil.putSharedPreference("labels", buffer.toString());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When MyApplication.uid is set, back also passes it to CommonUtil.sendVideoMessage after
        // the screen has started finishing.
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
