package com.cynoro.cynoro2.ui.quiz;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of an exam's exams_qs_arr: the question and up to four answers, the first the
 * correct one. A missing answer reads as an empty string.
 */
public class SingleQuestionModel {
    private final String question;
    private final String ans1;
    private final String ans2;
    private final String ans3;
    private final String ans4;

    public SingleQuestionModel(JSONObject jsonObject) throws JSONException {
        question = jsonObject.getString("question");
        ans1 = jsonObject.optString("ans1");
        ans2 = jsonObject.optString("ans2");
        ans3 = jsonObject.optString("ans3");
        ans4 = jsonObject.optString("ans4");
    }

    public JSONObject getJSObject() throws JSONException {
        return new JSONObject().put("question", question).put("ans1", ans1).put("ans2", ans2)
                .put("ans3", ans3).put("ans4", ans4);
    }

    public String getQuestion() {
        return question;
    }

    public String getAns1() {
        return ans1;
    }

    public String getAns2() {
        return ans2;
    }

    public String getAns3() {
        return ans3;
    }

    public String getAns4() {
        return ans4;
    }
}
