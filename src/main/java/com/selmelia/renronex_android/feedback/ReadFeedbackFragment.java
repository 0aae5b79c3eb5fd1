/*
 * Loads a class's saved rating on each resume and renders it as one block of text. onTaskSuccess
 * reads the feedback form from the assets' JSON and gathers the questions of its consultant,
 * material and connection parts. For each key in the stored rating it finds the matching question
 * and prints its title with the chosen option's text from answer. The URL-encoded suggestion and
 * compliment are decoded and appended; a parsing error stops the build, but the text gathered so
 * far is still shown.
 */
package com.selmelia.renronex_android.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obleno.MobileApi;
import com.obleno.common.data.ConsultantInfoData;
import com.obleno.common.data.FeedbackData;
import com.obleno.common.data.VideoInfoData;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.utils.ReadAssetsUtil;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows the rating the user already gave a class: each question of the feedback form with the
 * chosen answer, then the suggestion and the compliment.
 */
public class ReadFeedbackFragment extends BaseFragment implements TaskListener {
    public static final String TAG = "ReadFeedback";
    private String sessionSn;
    private TextView ratingText;

    public static ReadFeedbackFragment newInstance(String sessionSn, VideoInfoData videoInfoData, ConsultantInfoData consultantInfoData) {
        ReadFeedbackFragment fragment = new ReadFeedbackFragment();
        Bundle args = new Bundle();
        args.putString("sessionSn", sessionSn);
        args.putSerializable("VIDEO_INFO", videoInfoData);
        args.putSerializable("CONSULTANT_INFO", consultantInfoData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_feedback, container, false);
        ratingText = (TextView) view.findViewById(R.id.ratingText);
        view.findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rating is fetched on every resume, so the text is rebuilt each time.
        if (getArguments() != null) {
            sessionSn = getArguments().getString("sessionSn");
            MobileApi.getInstance(getActivity()).getClassRating(this, sessionSn);
        }
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode status) {
        // A reply that arrives after the fragment is detached is dropped, because getContext and
        // getString need an attached fragment.
        if (!isAdded()) {
            return;
        }
        FeedbackData data = (FeedbackData) result;
        StringBuilder text = new StringBuilder();
        try {
            JSONObject form = new JSONObject(ReadAssetsUtil.loadLanguageJSONFromAsset(getContext()));
            JSONObject rating = new JSONObject(data.getRating());
            ArrayList<FeedbackFormat> questions = new ArrayList<>();
            // The three sections are merged into one list, so each rating key is looked up across
            // all of them.
            for (String part : new String[]{"consultant", "material", "connection"}) {
                questions.addAll((ArrayList<FeedbackFormat>) new Gson().fromJson(form.get(part).toString(), new TypeToken<ArrayList<FeedbackFormat>>() {
                }.getType()));
            }
            for (Iterator<String> keys = rating.keys(); keys.hasNext(); ) {
                String key = keys.next();
                for (FeedbackFormat question : questions) {
                    // Keys match without regard to case; a key that no question names is skipped,
                    // and a key that matches several questions prints a line for each.
                    if (question.question.equalsIgnoreCase(key)) {
                        text.append(question.title).append(": ").append(answer(question, rating.getString(key))).append('\n');
                    }
                }
            }
            // Decoded as UTF-8; a null or badly encoded value throws and is caught below, which
            // leaves only the lines built before it.
            text.append('\n').append(getString(R.string.read_feedback_suggestion)).append(": ").append(URLDecoder.decode(data.getSuggestion(), "UTF-8"))
                    .append('\n').append(getString(R.string.read_feedback_compliment)).append(": ").append(URLDecoder.decode(data.getCompliment(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even after an error, with whatever text was built.
        ratingText.setText(text.toString());
    }

    /** The option text of a button answer ("value" or "value,sub values"), or the slider value. */
    private static String answer(FeedbackFormat question, String value) {
        // Example: "3,a,b" looks up option value "3" and returns that option's text; when no
        // option has that value, the raw value, such as a slider number, is shown as it is.
        String chosen = value.split(",")[0];
        for (FeedbackSubItems item : question.items) {
            if (item.value != null && item.value.equals(chosen)) {
                return item.desc;
            }
        }
        return value;
    }

    @Override
    public void onTaskFailed(int taskId, StatusCode status) {
        if (isAdded()) {
            // Errors are handled only while attached, since the activity is needed to show them.
            getBaseAppCompatActivity().doErrorHandle(status);
        }
    }
}
