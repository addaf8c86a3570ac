/*
 * Holds one history entry's member, company and contact fields as strings and converts it to and
 * from a JSONObject that uses the same ten keys. getJsonObj produces an object whose text the
 * String constructor can read back, provided no field is null. The date is kept as display text
 * and is not parsed.
 */
package com.cynoro.cynoro2.ui.events_history;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class historyModel {

    String memberID;
    String memberSec;
    String name;
    String email;
    String companyName;
    String compID;
    String social;
    String socialKey;
    String number;
    String date;//"dd.MM.yyyy"

    /**
     * The date must be non-null because isEmpty is called on it. An empty date is replaced by the
     * current day, formatted with a two-digit day and month and a four-digit year separated by
     * dots in the default locale.
     */
    public historyModel(String memberID, String memberSec, String name, String email, String companyName, String compID, String social, String socialKey, String number, String date) {
        this.memberID = memberID;
        this.memberSec = memberSec;
        this.name = name;
        this.email = email;
        this.companyName = companyName;
        this.compID = compID;
        this.social = social;
        this.socialKey = socialKey;
        this.number = number;
        if(date.isEmpty())
            this.date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        else
            this.date = date;

    }
    /**
     * getString throws if a key is missing, so fields read before the missing key keep their
     * values, later ones stay null, and the exception is printed instead of passed to the caller.
     */
    public historyModel(String jsonHis) {
        try {
            JSONObject jsonObject = new JSONObject(jsonHis);
            this.memberID = jsonObject.getString("memberID");
            this.memberSec = jsonObject.getString("memberSec");
            this.name = jsonObject.getString("name");
            this.email = jsonObject.getString("email");
            this.companyName = jsonObject.getString("companyName");
            this.compID = jsonObject.getString("compID");
            this.social = jsonObject.getString("social");
            this.socialKey = jsonObject.getString("socialKey");
            this.number = jsonObject.getString("number");
            this.date = jsonObject.getString("date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * org.json's put with a null value removes the key rather than storing null, so a null field
     * is simply absent from the result and would later make the String constructor stop at that
     * key.
     */
    public JSONObject getJsonObj(){
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("memberID", this.memberID);
            mJSONObject.put("memberSec", this.memberSec);
            mJSONObject.put("name", this.name);
            mJSONObject.put("email", this.email);
            mJSONObject.put("companyName", this.companyName);
            mJSONObject.put("compID", this.compID);
            mJSONObject.put("social", this.social);
            mJSONObject.put("socialKey", this.socialKey);
            mJSONObject.put("number", this.number);
            mJSONObject.put("date", this.date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJSONObject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getMemberSec() {
        return memberSec;
    }

    public void setMemberSec(String memberSec) {
        this.memberSec = memberSec;
    }

    /**
     * The adapter uses this value as the row title.
     */
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompID() {
        return compID;
    }

    public void setCompID(String compID) {
        this.compID = compID;
    }

    public String getSocial() {
        return social;
    }

    public void setSocial(String social) {
        this.social = social;
    }

    public String getSocialKey() {
        return socialKey;
    }

    public void setSocialKey(String socialKey) {
        this.socialKey = socialKey;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    /**
     * Unlike the ten-argument constructor, this stores the value as given: an empty string is not
     * replaced with the current date.
     */
    public void setDate(String date) {
        this.date = date;
    }
}
