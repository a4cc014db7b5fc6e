/*
 * Walks the user through eight multiple-choice questions. The intent's "key" picks the question
 * index (0–7) and "ques" gives its text, and loaddate binds that question's answer array to an
 * AnswerAdapter. Tapping a row marks it selected, and getView then saves its text under
 * ANS1..ANS8. One second later a posted task moves the screen to the first question without a
 * saved answer. dosome turns the saved answers into answer indexes, stores them as JSON under
 * "answerlist", and either shows a dialog or finishes. The fields id, list, tit and mAdapter are
 * shared and change as the flow advances.
 */
package com.pelvolia.xdate.Activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.DialogUtil;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.FontCache;
import com.pelvolia.xdate.Utils.PreferenceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerDitalsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    /**
     * Created in onCreate and used to post the delayed move to the next question.
     */
    private Handler mHandler;
    private FontTextView question;
    private ListView answerlist;
    private AnswerAdapter mAdapter;
    /**
     * tit holds the heading for the next question, taken from the title array when the flow
     * advances.
     */
    private String ques, tit;
    private List<String> list;
    /**
     * The bold face marks a selected or saved answer, and the normal face marks every other row.
     */
    private Typeface customFont = FontCache.getTypeface("Folks-Bold.ttf", this);
    private Typeface customFontnor = FontCache.getTypeface("Folks-Normal.ttf", this);
    /**
     * Keys are question indexes as strings "0".."7", and values are the chosen answer's position
     * in that question's array. The map is never cleared, so entries from earlier dosome calls
     * stay.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Question texts from R.array.question_list, indexed the same way as id.
     */
    private String[] title;
    /**
     * Index of the question on screen, 0 when the "key" extra is absent. It selects both the
     * answer array and the ANSn preference key.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answerdetials);
        id = getIntent().getIntExtra("key", 0);
        ques = getIntent().getStringExtra("ques");
        MyApplication.getanswer = 1;
        back = (LinearLayout) findViewById(R.id.back);
        question = (FontTextView) findViewById(R.id.question);
        answerlist = (ListView) findViewById(R.id.answerlist);
        title = getResources().getStringArray(R.array.question_list);
        question.setText(ques);
        mHandler = new Handler();

        loaddate();
        back.setOnClickListener(this);
    }

    /**
     * Maps id to one of eight answer arrays. Any other id matches no case, so list keeps its
     * previous value, which is null on the first load.
     */
    private void loaddate() {
        switch (id) {

            case 0:
                list = Arrays.asList(getResources().getStringArray(R.array.answer_one));

                break;
            case 1:
                list = Arrays.asList(getResources().getStringArray(R.array.answer_two));

                break;
            case 2:
                list = Arrays.asList(getResources().getStringArray(R.array.answer_three));

                break;
            case 3:
                list = Arrays.asList(getResources().getStringArray(R.array.answer_four));

                break;
            case 4:
                list = Arrays.asList(getResources().getStringArray(R.array.answer_five));

                break;
            case 5:
                list = Arrays.asList(getResources().getStringArray(R.array.answer_six));

                break;
            case 6:
                list = Arrays.asList(getResources().getStringArray(R.array.answer_seven));

                break;
            case 7:
                list = Arrays.asList(getResources().getStringArray(R.array.answer_eight));

                break;

        }
        mAdapter = new AnswerDitalsActivity.AnswerAdapter(list);
        answerlist.setAdapter(mAdapter);
        // A click only moves the selection. Saving and advancing happen inside getView when the
        // selected row is drawn.
        answerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mAdapter.changeSelected(i);

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                dosome();
                break;
        }
    }

    /**
     * super.onBackPressed is not called, so dosome alone decides whether the screen finishes.
     */
    @Override
    public void onBackPressed() {
        dosome();
        if (!CommonUtil.empty(MyApplication.uid))
            CommonUtil.sendVideoMessage(MyApplication.uid);
    }

    /**
     * Caches the row's text view in the row's tag so recycled rows skip findViewById.
     */
    private static class AnswerItemViewHolder {
        FontTextView title;

    }

    private class AnswerAdapter extends BaseAdapter {
        /**
         * -1 means no row is selected; each new adapter starts with no selection.
         */
        private int mSelect = -1;
        List<String> liststr;

        public AnswerAdapter(List<String> list1) {
            this.liststr = list1;
        }

        @Override
        public int getCount() {
            return liststr.size();
        }

        @Override
        public Object getItem(int position) {
            return liststr.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Redraws only when the position changes, so tapping the same row again does not save the
         * answer again or post another advance.
         */
        public void changeSelected(int positon) {
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String str = liststr.get(position);
            final AnswerDitalsActivity.AnswerItemViewHolder answerItemViewHolder;
            // A recycled view is reused only when it already carries a holder tag; otherwise a new
            // row is inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                answerItemViewHolder = (AnswerDitalsActivity.AnswerItemViewHolder) convertView.getTag();
            } else {
                answerItemViewHolder = new AnswerDitalsActivity.AnswerItemViewHolder();
                convertView = LayoutInflater.from(AnswerDitalsActivity.this).inflate(R.layout.answer, null);
                answerItemViewHolder.title = (FontTextView) convertView.findViewById(R.id.title);
                convertView.setTag(answerItemViewHolder);
            }
            answerItemViewHolder.title.setText(str);

            // Each time the selected row is bound, its text is saved again and another delayed
            // advance is posted.
            if (mSelect == position) {
                setTextView(answerItemViewHolder.title);
                // The key is ANS followed by id + 1; for example, id 2 saves under ANS3.
                switch (id) {
                    case 0:
                        PreferenceUtil.putSharedPreference("ANS1", answerItemViewHolder.title.getText().toString());
                        break;
                    case 1:
                        PreferenceUtil.putSharedPreference("ANS2", answerItemViewHolder.title.getText().toString());
                        break;
                    case 2:
                        PreferenceUtil.putSharedPreference("ANS3", answerItemViewHolder.title.getText().toString());
                        break;
                    case 3:
                        PreferenceUtil.putSharedPreference("ANS4", answerItemViewHolder.title.getText().toString());
                        break;
                    case 4:
                        PreferenceUtil.putSharedPreference("ANS5", answerItemViewHolder.title.getText().toString());
                        break;
                    case 5:
                        PreferenceUtil.putSharedPreference("ANS6", answerItemViewHolder.title.getText().toString());
                        break;
                    case 6:
                        PreferenceUtil.putSharedPreference("ANS7", answerItemViewHolder.title.getText().toString());
                        break;
                    case 7:
                        PreferenceUtil.putSharedPreference("ANS8", answerItemViewHolder.title.getText().toString());
                        break;
                }
                // After a short delay, move on to the first question that has no saved answer yet
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Checks ANS1..ANS8 in order and stops at the first empty one. For
                        // example, with ANS1 and ANS2 saved and ANS3 empty, tit becomes title[2],
                        // id becomes 2, and answer_three is loaded.
                        if (CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS1"))) {
                            tit = title[0];
                            id = 0;
                            list = null;
                            list = Arrays.asList(getResources().getStringArray(R.array.answer_one));

                        } else if (CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS2"))) {
                            tit = title[1];
                            id = 1;
                            list = null;
                            list = Arrays.asList(getResources().getStringArray(R.array.answer_two));

                        } else if (CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS3"))) {
                            tit = title[2];
                            id = 2;
                            list = null;
                            list = Arrays.asList(getResources().getStringArray(R.array.answer_three));

                        } else if (CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS4"))) {
                            tit = title[3];
                            id = 3;
                            list = null;
                            list = Arrays.asList(getResources().getStringArray(R.array.answer_four));

                        } else if (CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS5"))) {
                            tit = title[4];
                            id = 4;
                            list = null;
                            list = Arrays.asList(getResources().getStringArray(R.array.answer_five));

                        } else if (CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS6"))) {
                            tit = title[5];
                            id = 5;
                            list = null;
                            list = Arrays.asList(getResources().getStringArray(R.array.answer_six));

                        } else if (CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS7"))) {
                            tit = title[6];
                            id = 6;
                            list = null;
                            list = Arrays.asList(getResources().getStringArray(R.array.answer_seven));

                        } else if (CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS8"))) {
                            tit = title[7];
                            id = 7;
                            list = null;
                            list = Arrays.asList(getResources().getStringArray(R.array.answer_eight));

                        } else {
                            // When all eight answers are saved, the lines after this still run,
                            // setting the question text to tit's last value and rebuilding the
                            // adapter with the current list.
                            dosome();
                        }
                        question.setText(tit);
                        // The new adapter starts with mSelect at -1, so the next question opens
                        // with no tapped row. A saved answer is still highlighted by the check
                        // further down.
                        mAdapter = new AnswerAdapter(list);
                        answerlist.setAdapter(mAdapter);
                    }
                }, 1000);
            } else {

                // Resets the style of unselected rows, because a recycled view may still carry the
                // highlighted style.
                answerItemViewHolder.title.setBackgroundResource(R.drawable.layout_blockx);
                answerItemViewHolder.title.setTextColor(getResources().getColor(R.color.black));
                answerItemViewHolder.title.setTypeface(customFontnor);
            }
            // Highlights the row whose text equals the saved answer for the current question, so a
            // question answered earlier shows its choice even with no row tapped.
            switch (id) {

                case 0:
                    if (str.equals(PreferenceUtil.getSharedPreference("ANS1"))) {
                        setTextView(answerItemViewHolder.title);
                    }
                    break;
                case 1:
                    if (str.equals(PreferenceUtil.getSharedPreference("ANS2"))) {
                        setTextView(answerItemViewHolder.title);
                    }
                    break;
                case 2:
                    if (str.equals(PreferenceUtil.getSharedPreference("ANS3"))) {
                        setTextView(answerItemViewHolder.title);
                    }
                    break;
                case 3:
                    if (str.equals(PreferenceUtil.getSharedPreference("ANS4"))) {
                        setTextView(answerItemViewHolder.title);
                    }
                    break;
                case 4:
                    if (str.equals(PreferenceUtil.getSharedPreference("ANS5"))) {
                        setTextView(answerItemViewHolder.title);
                    }
                    break;
                case 5:
                    if (str.equals(PreferenceUtil.getSharedPreference("ANS6"))) {
                        setTextView(answerItemViewHolder.title);
                    }
                    break;
                case 6:
                    if (str.equals(PreferenceUtil.getSharedPreference("ANS7"))) {
                        setTextView(answerItemViewHolder.title);
                    }
                    break;
                case 7:
                    if (str.equals(PreferenceUtil.getSharedPreference("ANS8"))) {
                        setTextView(answerItemViewHolder.title);
                    }
                    break;

            }
            return convertView;
        }

    }

    /**
     * Applies the highlight style used for both a fresh selection and a saved answer.
     */
    private void setTextView(FontTextView textView) {
        textView.setBackgroundResource(R.drawable.layout_blockxr);
        textView.setTextColor(getResources().getColor(R.color.redFD3438));
        textView.setTypeface(customFont);
    }

    /**
     * Each non-empty ANSn becomes the entry with key n − 1, and its value is the answer's index
     * from getId. For example, ANS1 matching the third item of answer_one gives "0" → 2. The whole
     * map is then saved as JSON under "answerlist".
     */
    private void dosome() {
        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS1")))
            map.put("0", getId(R.array.answer_one, PreferenceUtil.getSharedPreference("ANS1")));

        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS2")))
            map.put("1", getId(R.array.answer_two, PreferenceUtil.getSharedPreference("ANS2")));

        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS3")))
            map.put("2", getId(R.array.answer_three, PreferenceUtil.getSharedPreference("ANS3")));

        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS4")))
            map.put("3", getId(R.array.answer_four, PreferenceUtil.getSharedPreference("ANS4")));

        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS5")))
            map.put("4", getId(R.array.answer_five, PreferenceUtil.getSharedPreference("ANS5")));

        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS6")))
            map.put("5", getId(R.array.answer_six, PreferenceUtil.getSharedPreference("ANS6")));

        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS7")))
            map.put("6", getId(R.array.answer_seven, PreferenceUtil.getSharedPreference("ANS7")));

        if (!CommonUtil.empty(PreferenceUtil.getSharedPreference("ANS8")))
            map.put("7", getId(R.array.answer_eight, PreferenceUtil.getSharedPreference("ANS8")));

        PreferenceUtil.putSharedPreference("answerlist", new Gson().toJson(map));
        // With exactly one entry, the screen shows DialogUtil.ShowAns and stays open if that entry
        // is question "0", and finishes otherwise. With zero or several entries it finishes. The
        // dialog callback does nothing with its type.
        if (map.size() == 1) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (entry.getKey().equals("0")) {
                    DialogUtil.ShowAns(this, new DialogUtil.TypeCallback() {
                        @Override
                        public void noticeType(int type) {


                        }
                    });
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }


    }

    /**
     * Scans the array linearly, and the last matching index wins. It returns 0 when nothing
     * matches, which cannot be told apart from a match on the first item. The local id hides the
     * field id.
     */
    private int getId(int ans, String myarrya) {
        int id = 0;
        String[] strings = getResources().getStringArray(ans);
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(myarrya)) {
                id = i;
            }
        }

        return id;

    }
}
