/*
 * Shows every row of a ListView, or caps its height at a maximum set in the layout.
 */
package com.pelvolia.xdate.Utils.plus;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.pelvolia.xdate.R;

public class ShowAllListView extends ListView {

    private float maxHeight;

    public ShowAllListView(Context context) {
        this(context, null);
    }

    public ShowAllListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowAllListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShowAllListView);
        // Attribute index 0 is the maximum height dimension; 0 or unset means no cap.
        maxHeight = typedArray.getDimension(0, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Without a cap, a huge AT_MOST size makes ListView measure every row instead of limiting
        // itself to a scrolling height.
        int maxMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
        // With a cap, a parent height larger than maxHeight is cut to maxHeight and the mode is
        // kept, so AT_MOST 800 with maxHeight 300 becomes AT_MOST 300.
        if (maxHeight > 0) {
            maxMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST)
                            && (!(height <= maxHeight)) ? (int) maxHeight : height
                    , mode);
        }
        super.onMeasure(widthMeasureSpec, maxMeasureSpec);
    }
}
