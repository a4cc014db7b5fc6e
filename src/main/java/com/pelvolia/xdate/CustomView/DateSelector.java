/*
 * Wraps a DialogPlus bottom sheet with three PickerViews. show settles the initial date inside the
 * range, then runs a cascade: year list, then updateMonths, then updateDays. Each step narrows its
 * list to the part of the range within the chosen year or month and clamps the stored value into
 * it. A wheel selection stores its field and re-runs the steps below it. The year, month and day
 * fields are the only source of the value reported on Select.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.view.View;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.ViewHolder;

import org.feezu.liuli.timeselector.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bottom dialog with year, month and day wheels limited to the dates between startDate and
 * endDate ("yyyy-MM-dd"). Select hands the picked date back as "yyyy-MM-dd".
 */
public class DateSelector {

    public interface ResultHandler {
        void handle(String date);
    }

    private final ResultHandler handler;
    private final DialogPlus selectorDialog;
    private final PickerView yearPV, monthPV, dayPV;
    private final Calendar start = Calendar.getInstance();
    /**
     * Bounds of the range. An unparsable start falls back to the epoch and an unparsable end to
     * the current moment.
     */
    private final Calendar end = Calendar.getInstance();
    /**
     * month is 1-based, unlike Calendar.MONTH.
     */
    private int year, month, day;

    public DateSelector(Context context, ResultHandler handler, String startDate, String endDate) {
        this.handler = handler;
        start.setTime(parse(startDate, new Date(0)));
        end.setTime(parse(endDate, new Date()));

        selectorDialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.popmenu_date_selector))
                .setGravity(DialogPlus.Gravity.BOTTOM)
                .create();
        View holderView = selectorDialog.getHolderView();
        yearPV = (PickerView) holderView.findViewById(R.id.date_year_pv);
        monthPV = (PickerView) holderView.findViewById(R.id.date_month_pv);
        dayPV = (PickerView) holderView.findViewById(R.id.date_day_pv);
        // Cancel dismisses without calling the handler.
        holderView.findViewById(R.id.tv_cancle).setOnClickListener(v -> selectorDialog.dismiss());
        holderView.findViewById(R.id.tv_select).setOnClickListener(v -> {
            // Example: 2021, 3, 7 gives "2021-03-07".
            handler.handle(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
            selectorDialog.dismiss();
        });
        yearPV.setOnSelectListener(text -> {
            // The month and day wheels show zero-padded text; parseInt("03") still gives 3.
            year = Integer.parseInt(text);
            updateMonths();
        });
        monthPV.setOnSelectListener(text -> {
            month = Integer.parseInt(text);
            updateDays();
        });
        dayPV.setOnSelectListener(text -> day = Integer.parseInt(text));
    }

    public void setIsLoop(boolean isLoop) {
        yearPV.setIsLoop(isLoop);
        monthPV.setIsLoop(isLoop);
        dayPV.setIsLoop(isLoop);
    }

    /**
     * Opens on date, or on the latest allowed date when date is empty or out of range.
     */
    public void show(String date) {
        Calendar current = Calendar.getInstance();
        // A null, empty or unparsable date opens on end; a date outside the range is replaced by
        // end.
        current.setTime(parse(date, end.getTime()));
        if (current.before(start) || current.after(end)) {
            current.setTime(end.getTime());
        }
        year = current.get(Calendar.YEAR);
        month = current.get(Calendar.MONTH) + 1;
        day = current.get(Calendar.DAY_OF_MONTH);

        // Every year from the start year to the end year, inclusive.
        yearPV.setData(range(start.get(Calendar.YEAR), end.get(Calendar.YEAR), "%d"));
        yearPV.setSelected(String.valueOf(year));
        updateMonths();
        selectorDialog.show();
    }

    private void updateMonths() {
        // Example: with the range 2019-05-20 to 2021-02-10, year 2019 offers months 05..12, 2020
        // offers 01..12 and 2021 offers 01..02.
        int first = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int last = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        // Clamping keeps the selection in the new list. In the example, month 11 becomes 2 when
        // the year changes to 2021.
        month = Math.max(first, Math.min(last, month));
        monthPV.setData(range(first, last, "%02d"));
        monthPV.setSelected(String.format(Locale.US, "%02d", month));
        updateDays();
    }

    private void updateDays() {
        Calendar monthStart = Calendar.getInstance();
        // clear() zeroes every field, including the time, so getActualMaximum sees only the chosen
        // year and month. February 2020 gives 29.
        monthStart.clear();
        monthStart.set(year, month - 1, 1);
        boolean startMonth = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1;
        boolean endMonth = year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1;
        // Continuing the example: May 2019 offers days 20..31 and February 2021 offers 01..10.
        int first = startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int last = endMonth ? end.get(Calendar.DAY_OF_MONTH) : monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.max(first, Math.min(last, day));
        dayPV.setData(range(first, last, "%02d"));
        dayPV.setSelected(String.format(Locale.US, "%02d", day));
    }

    /**
     * Inclusive on both ends; gives an empty list when from is greater than to.
     */
    private static List<String> range(int from, int to, String format) {
        List<String> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(String.format(Locale.US, format, i));
        }
        return values;
    }

    private static Date parse(String date, Date fallback) {
        if (date == null || date.isEmpty()) {
            return fallback;
        }
        // Any parse exception gives the fallback instead of an error.
        try {
            return DateTimeUtil.stdSdf.parse(date);
        } catch (Exception e) {
            return fallback;
        }
    }
}
