/*
 * Shows a dialog anchored to the bottom of the screen with one picker of heights and one of
 * weights from ProfileHelper, and reports the chosen pair. The dialog and its views are built once
 * in the constructor. Each show call reloads both lists, preselects the given values and resets
 * the working height and weight. Scrolling a picker parses its label back into a number. The
 * select button passes the current pair to the ResultHandler and then dismisses; cancel only
 * dismisses.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.ViewHolder;

import org.feezu.liuli.timeselector.view.PickerView;

public class HeightWeightSelector {
    private Context context;
    private DialogPlus selectorDialog;
    private PickerView heightPV, weightPV;
    private TextView tv_cancel, tv_select;

    private ResultHandler handler;
    /**
     * Working values: set by show, updated by the picker callbacks and reported when select is
     * clicked.
     */
    private int height;
    private int weight;

    public interface ResultHandler {
        void handle(int height, int weight);
    }

    public HeightWeightSelector(Context context, ResultHandler handler) {
        this.context = context;
        this.handler = handler;

        initDialog();
        initView();
    }

    private void initDialog() {
        if (selectorDialog == null) {
            selectorDialog = new DialogPlus.Builder(context)
                    .setCancelable(true)
                    .setContentHolder(new ViewHolder(R.layout.popmenu_height_weight_selector))
                    .setGravity(DialogPlus.Gravity.BOTTOM)
                    .create();
        }
    }

    private void initView() {
        heightPV = (PickerView) selectorDialog.getHolderView().findViewById(R.id.height_pv);
        weightPV = (PickerView) selectorDialog.getHolderView().findViewById(R.id.weight_pv);

        tv_cancel = (TextView) selectorDialog.getHolderView().findViewById(R.id.tv_cancle);
        tv_select = (TextView) selectorDialog.getHolderView().findViewById(R.id.tv_select);

        tv_cancel.setOnClickListener(onClickListener);
        tv_select.setOnClickListener(onClickListener);
    }

    public void show(int height, int weight) {
        this.height = height;

        //chieu cao
        heightPV.setData(ProfileHelper.getHeightList());
        heightPV.setCanScroll(true);
        int index = getSelectedIndex(height);
        if (index < 0) {
            index = 0;
        }
        heightPV.setSelected(index);
        heightPV.setOnSelectListener(text -> {
            // Height labels carry centimetres in parentheses, e.g. "(170cm)"; start skips the '('
            // and end drops the "cm" before ')', leaving "170".
            int start = text.indexOf("(") + 1;
            int end = text.indexOf(")") - 2;
            HeightWeightSelector.this.height = Integer.parseInt(text.substring(start, end));
        });
        // Index 0 is also the fallback for an unmatched height, so the working value is taken from
        // the first entry to agree with what the picker shows.
        if (index == 0) {
            this.height = ProfileHelper.getHeightFromIndex(0);
        }

        //can nang
        this.weight = weight;
        weightPV.setData(ProfileHelper.getWeightList());
        weightPV.setCanScroll(true);
        // Weight labels are the number followed by "lb", so 150 is looked up as "150lb"; the
        // callback below reverses this by dropping the last two characters.
        index = ProfileHelper.getWeightList().indexOf(weight + "lb");
        if (index < 0) {
            index = 0;
        }
        weightPV.setSelected(index);
        weightPV.setOnSelectListener(text -> {
            HeightWeightSelector.this.weight = Integer.valueOf(text.substring(0, text.length() - 2));
        });
        if (index == 0) {
            this.weight = ProfileHelper.getWeightFromIndex(0);
        }

        selectorDialog.show();
    }

    private int getSelectedIndex(int height) {
        for (int i = 0; i < ProfileHelper.getHeightList().size(); i++) {
            if(ProfileHelper.getHeightList().get(i).contains("(" + height + "cm)")){
                return i;
            }
        }

        // No entry contains the height in "(Ncm)" form, so the first entry is used.
        return 0;
    }

    private View.OnClickListener onClickListener = view -> {
        // Cancel dismisses without calling the handler; select reports the working height and
        // weight, then dismisses.
        switch (view.getId()) {
            case R.id.tv_cancle:
                selectorDialog.dismiss();
                break;
            case R.id.tv_select:
                handler.handle(height, weight);
                selectorDialog.dismiss();
                break;
        }
    };
}
