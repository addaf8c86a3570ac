/*
 * Holds one exam entry as six strings and converts it to and from JSON. The JSON constructor reads
 * the same six keys that getModelObject writes, so a model turned into a string can be rebuilt by
 * passing new JSONObject(string) to that constructor, as long as no field was null, because
 * putting null removes the key.
 */
package com.cynoro.cynoro2.ui.quiz;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamsModel {
    private String id;
    private String title;
    private String terms;
    private String num_of_q;
    private String clock;
    /**
     * Kept as the raw string from the JSON and not parsed here; the adapter passes it on unchanged
     * as the "qs" extra.
     */
    private String exams_qs_arr;
    public ExamsModel(String id, String title, String terms, String num_of_q, String clock, String exams_qs_arr){
        this.id = id;
        this.title = title;
        this.terms = terms;
        this.num_of_q = num_of_q;
        this.clock = clock;
        this.exams_qs_arr = exams_qs_arr;
    }
    /**
     * Every key must be present or getString throws a JSONException to the caller; non-string
     * values such as numbers come back as their string form.
     */
    public ExamsModel(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.title = jsonObject.getString("title");
        this.terms = jsonObject.getString("terms");
        this.num_of_q = jsonObject.getString("num_of_q");
        this.clock = jsonObject.getString("clock");
        this.exams_qs_arr = jsonObject.getString("exams_qs_arr");
    }
    /**
     * Builds a JSON string using the same keys the JSON constructor reads; a JSONException from
     * put is only printed, and the object is returned either way.
     */
    public String getModelObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("title", title);
            jsonObject.put("terms", terms);
            jsonObject.put("num_of_q", num_of_q);
            jsonObject.put("clock", clock);
            jsonObject.put("exams_qs_arr", exams_qs_arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }
    public String getNum_of_q() {
        return num_of_q;
    }

    public void setNum_of_q(String num_of_q) {
        this.num_of_q = num_of_q;
    }
    public String getClock() {
        return clock;
    }

    public void setClock(String clock) {
        this.clock = clock;
    }
    public String getExams_qs_arr() {
        return exams_qs_arr;
    }

    public void setExams_qs_arr(String exams_qs_arr) {
        this.exams_qs_arr = exams_qs_arr;
    }
}
