/*
 * Static helpers that build a picker or dialog, configure it, show it at once and return it, so
 * the caller can keep a handle to dismiss or update it. createPopupMenu is the exception: it
 * builds and returns a DialogPlus without showing it.
 */
package com.pelvolia.xdate.DialogUtils;

import android.content.Context;

import com.pelvolia.xdate.CustomView.DateSelector;
import com.pelvolia.xdate.CustomView.HeightWeightSelector;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.OnClickListener;
import com.pelvolia.xdate.Utils.plus.ViewHolder;

import java.util.Calendar;
import java.util.List;

/**
 * 对话框和选择器控件生成工厂
**/
public class PopupMenuFactory {

	public static DateSelector createDateSelector(Context context, String oldDate, DateSelector.ResultHandler handler) {
		// The latest selectable date is January 1 of the year 18 years before now; e.g. current
		// year Y gives an end date of (Y-18)-01-01.
		int endYear = Calendar.getInstance().get(Calendar.YEAR) - 18;
		DateSelector dateSelector = new DateSelector(context, handler, "1930-01-01", endYear + "-01-01");
		dateSelector.setIsLoop(false);

		// Dates containing a slash are converted from DateTimeUtil.sdf to stdSdf; other values,
		// including null, go to show unchanged.
		if (oldDate != null && oldDate.contains("/")) {
			oldDate = DateTimeUtil.timeFormat(oldDate, DateTimeUtil.sdf, DateTimeUtil.stdSdf);
		}

		dateSelector.show(oldDate);
		return dateSelector;
	}

	public static LocationSelector createLocationSelector(Context context, LocationNode countryNode, LocationNode stateNode, LocationNode cityNode, LocationSelector.ResultHandler handler) {
		LocationSelector locationSelector = new LocationSelector(context, handler);
		locationSelector.show(countryNode, stateNode, cityNode);
		return locationSelector;
	}
	
	/**
	 * Not shown here; the caller must call show on the returned dialog.
	 */
	public static DialogPlus createPopupMenu(Context context, int layoutId, OnClickListener clickListener, boolean cancelable) {
		DialogPlus dialog = new DialogPlus.Builder(context)
		.setCancelable(cancelable)
		.setContentHolder(new ViewHolder(layoutId))
		.setOnClickListener(clickListener)
		.setGravity(DialogPlus.Gravity.BOTTOM).create();
		return dialog;
	}
	
	public static ListDialog createSingleSelectPopupMenu(Context context, String[] stringList, int selectedIndex) {
		ListDialog selectDialog = new ListDialog(context, stringList, selectedIndex);
		selectDialog.show();
		// Scrolling to the selection is requested only after show.
		selectDialog.makeSelectItemVisible();
		return selectDialog;
	}

	public static ListDialog createMultiSelectPopupMenu(Context context, String[] stringList, List<Integer> selectedIndexList) {
		// Uses the multi-select constructor, so the returned dialog is not cancelable.
		ListDialog selectDialog = new ListDialog(context, stringList, selectedIndexList);
		selectDialog.show();
		selectDialog.makeSelectItemVisible();
		return selectDialog;
	}


	public static HeightWeightSelector createHeightWeightSelector(Context context, int height, int weight, HeightWeightSelector.ResultHandler handler) {
		HeightWeightSelector selector = new HeightWeightSelector(context, handler);
		selector.show(height, weight);
		return selector;
	}

}
