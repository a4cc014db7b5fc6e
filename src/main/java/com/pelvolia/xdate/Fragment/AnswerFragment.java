/*
 * Shows the list of profile questions next to the user's chosen answer text, and opens an
 * answer-detail screen when a row is tapped. Every onResume rebuilds answerList. When a saved
 * "answers" JSON exists and MyApplication.getanswer is 0, it turns each saved choice index into
 * display text, caches the eight texts under ANS1 to ANS8 and uses them; otherwise it reads those
 * cached texts directly. The adapter then renders answerList, so the list reflects preferences as
 * of the last resume.
 */
package com.pelvolia.xdate.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.pelvolia.xdate.Activity.AnswerDitalsActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.Entity.AnswerInfo;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.Dictionary;
import com.pelvolia.xdate.Utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnswerFragment extends Fragment {

    private ListView answer_list;

    /**
     * Parallel arrays: title[i] is question i from the question_list resource and answer[i] is its
     * answer text; answer is always eight entries long.
     */
    private String[] title, answer;

    private AnswerListAdapter mAdapter;

    /**
     * Cleared at the start of each onResume before it is refilled, so returning to the fragment
     * does not duplicate rows.
     */
    private List<AnswerInfo> answerList = new ArrayList<>();

    /**
     * Raw JSON object mapping question-index strings to chosen option indexes; when it is empty or
     * missing, nothing was saved.
     */
    private String ans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ans = "";
        ans = PreferenceUtil.getSharedPreference("answers");

        answerList.clear();

        title = getResources().getStringArray(R.array.question_list);

        String ansss1 = PreferenceUtil.getSharedPreference("ANS1");
        String ansss2 = PreferenceUtil.getSharedPreference("ANS2");
        String ansss3 = PreferenceUtil.getSharedPreference("ANS3");
        String ansss4 = PreferenceUtil.getSharedPreference("ANS4");
        String ansss5 = PreferenceUtil.getSharedPreference("ANS5");
        String ansss6 = PreferenceUtil.getSharedPreference("ANS6");
        String ansss7 = PreferenceUtil.getSharedPreference("ANS7");
        String ansss8 = PreferenceUtil.getSharedPreference("ANS8");

        // The cached ANS values are read before this branch so the else path can use them; when
        // this branch is taken, they are replaced by freshly computed texts.
        if (!CommonUtil.empty(ans) && MyApplication.getanswer == 0) {
            String param1 = "";
            String param2 = "";
            String param3 = "";
            String param4 = "";
            String param5 = "";
            String param6 = "";
            String param7 = "";
            String param8 = "";


            // Unchecked cast: the saved text must be a JSON object whose values are integers, or
            // this cast or the unboxing below throws. For {"0":2,"3":0}, param1 becomes item 3 of
            // answer_one and param4 becomes item 1 of answer_four, while the other six stay "".
            Map<String, Integer> mapping = (Map<String, Integer>) JSON.parse(ans);
            Set<Map.Entry<String, Integer>> entries = mapping.entrySet();

            for (Map.Entry<String, Integer> entry : entries) {
                String k = entry.getKey();
                // Keys outside "0" to "7" match no case and are ignored; a question missing from
                // the JSON keeps its empty string.
                switch (k) {
                    case "0":
                        param1 = getAnswerText(R.array.answer_one, entry.getValue() + 1);
                        break;
                    case "1":
                        param2 = getAnswerText(R.array.answer_two, entry.getValue() + 1);
                        break;
                    case "2":
                        param3 = getAnswerText(R.array.answer_three, entry.getValue() + 1);
                        break;
                    case "3":
                        param4 = getAnswerText(R.array.answer_four, entry.getValue() + 1);
                        break;
                    case "4":
                        param5 = getAnswerText(R.array.answer_five, entry.getValue() + 1);
                        break;
                    case "5":
                        param6 = getAnswerText(R.array.answer_six, entry.getValue() + 1);
                        break;
                    case "6":
                        param7 = getAnswerText(R.array.answer_seven, entry.getValue() + 1);
                        break;
                    case "7":
                        param8 = getAnswerText(R.array.answer_eight, entry.getValue() + 1);
                        break;
                }
            }

            // Every slot is written, empty ones included, so a question absent from the JSON also
            // clears its previously cached text.
            PreferenceUtil.putSharedPreference("ANS1", param1);
            PreferenceUtil.putSharedPreference("ANS2", param2);
            PreferenceUtil.putSharedPreference("ANS3", param3);
            PreferenceUtil.putSharedPreference("ANS4", param4);
            PreferenceUtil.putSharedPreference("ANS5", param5);
            PreferenceUtil.putSharedPreference("ANS6", param6);
            PreferenceUtil.putSharedPreference("ANS7", param7);
            PreferenceUtil.putSharedPreference("ANS8", param8);

            answer = new String[]{param1, param2, param3, param4, param5, param6, param7, param8};

            // Loops over title.length but indexes the eight-element answer array, so question_list
            // must not have more than eight entries or answer[i] throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < title.length; i++) {
                answerList.add(new AnswerInfo(title[i], answer[i]));
            }

        } else {
            answer = new String[]{ansss1, ansss2, ansss3, ansss4, ansss5, ansss6, ansss7, ansss8};

            for (int i = 0; i < title.length; i++) {
                answerList.add(new AnswerInfo(title[i], answer[i]));
            }
        }

        mAdapter = new AnswerListAdapter();
        answer_list.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void initView(View view){
        answer_list = view.findViewById(R.id.answer_list);
    }


    private static class AnswerItemViewHolder {
        FontTextView answerbtn;
        FontTextView editbtn;
        FontTextView title, answer;
        RelativeLayout rela;
    }

    private class AnswerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return answerList.size();
        }

        @Override
        public Object getItem(int position) {
            return answerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, which match question indexes because answerList is built
            // in question_list order.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final AnswerItemViewHolder holder;
            final AnswerInfo info = answerList.get(position);
            // Reuses the holder stored in the row's tag; a recycled view without a tag is treated
            // like a new one and re-inflated.
            if (view == null || view.getTag() == null) {
                holder = new AnswerItemViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.answer_item, null);
                holder.rela = view.findViewById(R.id.rela);
                holder.title = view.findViewById(R.id.title);
                holder.answer = view.findViewById(R.id.answer);
                holder.editbtn = view.findViewById(R.id.editbtn);
                holder.answerbtn = view.findViewById(R.id.answerbtn);
                view.setTag(holder);
            } else {
                holder = (AnswerItemViewHolder) view.getTag();
            }

            holder.title.setText(info.getTitle());
            holder.answer.setText(info.getAnswer());

            // An answered question shows the edit button and an unanswered one shows the answer
            // button, never both.
            if (!CommonUtil.empty(info.getAnswer())) {
                holder.editbtn.setVisibility(View.VISIBLE);
                holder.answerbtn.setVisibility(View.GONE);
            } else {
                holder.editbtn.setVisibility(View.GONE);
                holder.answerbtn.setVisibility(View.VISIBLE);
            }

            // The listener captures this row's position and info, so the detail screen receives
            // the question index under "key" and its title under "ques"; it is set again on every
            // bind because rows are recycled.
            holder.rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AnswerDitalsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("key", position);
                    bundle.putString("ques", info.getTitle());
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Looks up option text through Dictionary.getItem; the calls in onResume pass the saved choice
     * plus one, so a stored 0 reads key 1.
     */
    public static String getAnswerText(int resId, int key) {
        return Dictionary.getItem(resId, key);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
