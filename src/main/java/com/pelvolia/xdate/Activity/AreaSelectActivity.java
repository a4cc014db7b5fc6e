/*
 * Lists dialling codes read from a bundled JSON asset, with a letter header above each group, and
 * hands the tapped code back through a static field before closing. onCreate must call loadAreas
 * before building the adapter, because ListViewAdapter copies the list when it is built and would
 * otherwise stay empty. When the asset helper returns null, no rows are added and the list shows
 * nothing.
 */
package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvolia.xdate.Adapter.GodViewHolder;
import com.pelvolia.xdate.Adapter.ListViewAdapter;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Entity.AreaPhoneBean;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.ReadAssetsJsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Country dialling-code picker, started without a result by the phone screens. The pick is left
 * as "+code" in MyApplication.curFragmentTag, which those screens read back in onResume.
 */
public class AreaSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Asset file name passed to ReadAssetsJsonUtil; each array element supplies the fields copied
     * in loadAreas.
     */
    private static final String AREA_FILE = "area_phone_code.json";

    private List<AreaPhoneBean> areaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_select);
        ((TextView) findViewById(R.id.title)).setText(R.string.area_select_title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadAreas();
        ListView listView = findViewById(R.id.area_list);
        listView.setAdapter(new ListViewAdapter<AreaPhoneBean>(R.layout.item_area_select, areaList) {
            @Override
            protected void onBindData(GodViewHolder viewHolder, int position, AreaPhoneBean bean) {
                TextView letter = (TextView) viewHolder.findViewById(R.id.area_letter);
                // The letter heads the first row of each initial.
                boolean firstOfLetter = position == 0
                        || !bean.fisrtSpell.equals(areaList.get(position - 1).fisrtSpell);
                letter.setText(bean.fisrtSpell);
                // Header visibility relies on rows with the same initial being next to each other,
                // which the sort in loadAreas provides; for initials A, A, B the header shows at
                // positions 0 and 2 and is hidden at 1.
                letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
                ((TextView) viewHolder.findViewById(R.id.area_name)).setText(bean.en_name);
                ((TextView) viewHolder.findViewById(R.id.area_code)).setText("+" + bean.code);
            }
        });
        listView.setOnItemClickListener(this);
    }

    /**
     * Reads the bundled country list from assets and sorts it by English name.
     */
    private void loadAreas() {
        JSONArray array = ReadAssetsJsonUtil.getJSONArray(AREA_FILE, this);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            AreaPhoneBean bean = new AreaPhoneBean();
            bean.name = object.optString("name");
            bean.name_py = object.optString("name_py");
            bean.code = object.optString("code");
            bean.en_name = object.optString("en_name");
            bean.fisrtSpell = object.optString("fisrtSpell");
            bean.locale = object.optString("locale");
            areaList.add(bean);
        }
        // Sorting runs after all rows are added and before the adapter copies the list, so
        // positions in areaList match the rows on screen and in onItemClick.
        Collections.sort(areaList, new AreaPhoneBean.ComparatorPY());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index areaList directly, which works because the adapter's copy has the same
        // order; a code of 44 is stored as "+44".
        MyApplication.curFragmentTag = "+" + areaList.get(position).code;
        finish();
    }
}
