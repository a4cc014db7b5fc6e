/*
 * Lays out child label views left to right, wrapping to a new row when the next child no longer
 * fits the width inside the padding. onMeasure measures every child. When the height is not fixed
 * exactly, it sizes the view with getDesiredHeight, which replays the same wrapping rule that
 * layoutHorizontal uses for positions. setLabels builds tappable labels whose overlay view marks
 * selection, and selected child indices are kept in selectedList. Selection works as multi-select
 * (at most four) or, in radio mode, as a single choice. setStaticLabels builds plain labels with
 * no selection handling.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.ToastUtil;

import java.util.HashSet;

public class WrappedLabelLayout extends ViewGroup {

    /**
     * Read at tap time, so switching it changes how existing labels react without rebuilding them.
     */
    private boolean radioMode = false;
    private OnSelectedListener selectedListener;
    /**
     * Holds child indices. These match getChildAt positions because setLabels removes all views
     * and then adds them in label order.
     */
    private HashSet<Integer> selectedList = new HashSet<>();
    private int unselectedLayout;
    private int selectedLayout;
    private int unselectedStyle;
    private int selectedStyle;
    private int labelTextColor;

    /**
     * Styleable values are read by index only when attrs is present. The one-argument constructor
     * passes null, so those fields keep Java's default 0.
     */
    public WrappedLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.WrappedLabelLayout, 0, 0);
            unselectedStyle = styledAttributes.getResourceId(4, R.drawable.layout_border_white_cc);
            selectedStyle = styledAttributes.getResourceId(2, R.drawable.layout_border_main_color_bc);
            unselectedLayout = styledAttributes.getResourceId(3, R.layout.layout_button_grid_selected_item);
            selectedLayout = styledAttributes.getResourceId(1, R.layout.layout_button_grid_selected_item);
            labelTextColor = styledAttributes.getColor(0, getResources().getColor(R.color.gray_787878));
        }
    }

    public WrappedLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrappedLabelLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutHorizontal();
    }

    /**
     * The local names are swapped: top carries the x offset (starting at paddingLeft) and left
     * carries the y offset (starting at paddingTop), as the argument order to setChildFrame shows.
     * GONE children are skipped and take no space.
     */
    private void layoutHorizontal() {
        int childCount = getChildCount();
        int maxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int left = getPaddingTop();
        int top = getPaddingLeft();
        int lineWidth = maxWidth;
        int lineHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) continue;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Wraps when the remaining row width is smaller than the child. The y offset then
            // drops by the tallest child of the finished row, and x returns to the left padding.
            if (lineWidth < childWidth) {
                left += lineHeight;
                top = getPaddingLeft();
                lineWidth = maxWidth;
                lineHeight = 0;
            }
            setChildFrame(child, top, left, childWidth, childHeight);
            top += childWidth;
            lineWidth -= childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    private void setChildFrame(View child, int left, int top, int width, int height) {
        child.layout(left, top, width + left, height + top);
    }

    /**
     * Children are measured against the parent's own specs first, because both branches below
     * depend on their measured sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        // An EXACTLY height is kept as given. With AT_MOST or UNSPECIFIED, the height comes from
        // wrapping the children into the available width and is then forced EXACTLY.
        if (modeHeight != MeasureSpec.AT_MOST && modeHeight != MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int height = getDesiredHeight(MeasureSpec.getSize(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * The parameter is a pixel width, not a spec. Example: with 300px available and children of
     * width/height 100/40, 150/50 and 120/30, the first two share a row 50 tall. The third no
     * longer fits in the remaining 50, so it starts a row 30 tall, and the result is padding plus
     * 80. A first child wider than the whole width adds a zero-height row before it and shares the
     * first row with nothing else.
     */
    private int getDesiredHeight(int widthMeasureSpec) {
        int maxWidth = widthMeasureSpec - getPaddingLeft() - getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        int lineWidth = maxWidth;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (lineWidth < cw) {
                height += lineHeight;
                lineWidth = maxWidth;
                lineHeight = 0;
            }
            lineWidth -= cw;
            lineHeight = Math.max(ch, lineHeight);
        }
        return height += lineHeight;
    }

    /**
     * 用于选择时标签的更新
     */
    public void setLabels(String[] labels, int[] images) {
        // images must hold at least as many entries as labels. Stored selection is applied while
        // building the views, so setSelectedList has to be called before this.
        if (!CommonUtil.empty(labels)) {
            this.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int index = 0; index < labels.length; index++) {
                String label = labels[index];
                int labelImages = images[index];
                View view = inflater.inflate(unselectedLayout, null);
                TextView textView = view.findViewById(R.id.button);
                RoundImageView ivImage = view.findViewById(R.id.image);
                RelativeLayout rela =(RelativeLayout) view.findViewById(R.id.rela);
                View linView =view.findViewById(R.id.view);
                textView.setText(label);
                // The label block is measured unconstrained so the overlay view can be given
                // exactly its size.
                rela.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
                int viewHeight = rela.getMeasuredHeight();
                int viewWidth= rela.getMeasuredWidth();
                linView.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
                // The 40px left padding on odd indices is applied after measuring, so the overlay
                // size does not include it.
                if(index%2!=0){
                    rela.setPadding(40,0,0,0);
                }
                ivImage.setImageResource(labelImages);

                if (selectedList.contains(index)) {
                    textView.setSelected(true);
                    setLabelSelected(textView, linView);
                } else {
                    textView.setSelected(false);
                    setLabelUnselected(textView, linView);
                }
                final int position = index;
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fifth selection is refused with a toast, and the listener is not
                        // notified. Tapping an already selected label still goes through, so it
                        // can be cleared.
                        if (selectedList.size() >= 4 && !textView.isSelected()) {
                            ToastUtil.showShort("Most add four tags !");
                        } else {
                            if (radioMode) {
                                // In radio mode the previous choice is found only when the set
                                // holds exactly one index; otherwise selected stays -1 and nothing
                                // is cleared.
                                int selected = -1;
                                if (selectedList.size() == 1) {
                                    for (int number : selectedList) {
                                        selected = number;
                                    }
                                }
                                // Tapping the label that is already selected changes nothing, but
                                // the listener below is still notified.
                                if (selected != position) {
                                    if (selected >= 0) {
                                        View view = getChildAt(selected);
                                        TextView selectedTextView = view.findViewById(R.id.button);
                                        View linView =view.findViewById(R.id.view);
                                        setLabelUnselected(selectedTextView,linView);
                                    }
                                    selectedList.clear();
                                    selectedList.add(position);
                                    setLabelSelected(textView,linView);
                                }
                            } else {
                                // Multi-select toggles this label's own selected flag and adds or
                                // removes its index to match.
                                textView.setSelected(!textView.isSelected());
                                if (textView.isSelected()) {
                                    setLabelSelected(textView,linView);
                                    selectedList.add(position);
                                } else {
                                    setLabelUnselected(textView,linView);
                                    selectedList.remove(position);
                                }
                            }
                            if (selectedListener != null) selectedListener.onSelected();
                        }
                    }
                });
                addView(view);
            }

        }
    }


    public void setOnSelectedListener(OnSelectedListener listener) {
        this.selectedListener = listener;
    }


    public void setRadioMode(boolean radioMode) {
        this.radioMode = radioMode;
    }

    public void setStaticLabels(String[] labels) {
        if (!CommonUtil.empty(labels)) {
            this.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (String label : labels) {
                View view = inflater.inflate(selectedLayout, null);
                TextView textView = view.findViewById(R.id.button);
                textView.setText(label);
                addView(view);
            }
        }
    }

    /**
     * Copies the given set into the internal one. The views are not refreshed until setLabels runs
     * again.
     */
    public void setSelectedList(HashSet<Integer> selectedList) {
        this.selectedList.clear();
        this.selectedList.addAll(selectedList);
    }

    /**
     * Returns the internal set itself, so changes made by the caller change this view's selection
     * state.
     */
    public HashSet<Integer> getSelectedList() {
        return selectedList;
    }

    /**
     * Selection is shown only through the overlay view's visibility.
     */
    private void setLabelSelected(TextView textView,View v) {
        v.setVisibility(VISIBLE);
    }

    private void setLabelUnselected(TextView textView,View v) {
        v.setVisibility(GONE);
    }

    public interface OnSelectedListener {
        void onSelected();
    }

}
