package com.galtalin.base.ads.adsettings;

import com.galtalin.base.ads.internal.utils.AdLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Targeting and testing settings that accompany ad requests.
 */
public class XmAdSettings {

    /**
     * Stays null until setLocation is called; getLocation returns that null as is.
     */
    private XmLocation location;
    private boolean testing;
    private String[] testDevices;
    /**
     * Every targeting value is stored as a string under a fixed key, so calling a setter again
     * replaces the earlier value for that key.
     */
    private Map<String, String> targetingParams = new HashMap<>();

    /**
     * Sets location to be passed as targeting parameters
     *
     * @param latitude  latitude value in double
     * @param longitude longitude value in double
     * @param accuracy  accuracy value in double
     */
    public void setLocation(double latitude, double longitude, double accuracy) {
        location = new XmLocation(latitude, longitude, accuracy);
    }

    /**
     * Enables testing or disables testing
     *
     * @param isTesting true if testing is enabled
     */
    public void setTesting(boolean isTesting) {
        testing = isTesting;
    }

    /**
     * Provide an array of test device ids
     *
     * @param devices test device ids
     */
    public void setTestDevices(String[] devices) {
        testDevices = devices;
    }

    /**
     * Get list of test devices added to testDevices
     *
     * @return devices test device ids, an empty array if none were set
     */
    public String[] getDevices() {
        // Returns an empty array rather than null when no devices were set; otherwise returns the
        // very array passed to setTestDevices.
        if (testDevices == null)
            return new String[]{};
        else
            return testDevices;
    }

    /**
     * Provide location
     *
     * @return location, return NULL if not set
     */
    public XmLocation getLocation() {
        return location;
    }

    /**
     * Checks if testing is enabled
     *
     * @return true if testing is enabled
     */
    public boolean isTesting() {
        return testing;
    }

    /**
     * Provide target age
     *
     * @param age the age to be set
     */
    public void setAge(int age) {
        targetingParams.put("age", String.valueOf(age));
    }

    /**
     * Provide target gender
     *
     * @param gender the gender to be set
     */
    public void setGender(XmGender gender) {
        // gender must not be null, since its value is read here.
        targetingParams.put("gender", gender.getValue());
    }

    /**
     * Provide date of birth
     *
     * @param year  the year to be set
     * @param month the month to be set
     * @param day   the day to be set
     */
    public void setDateOfBirth(int year, int month, int day) {
        // Parts are joined without zero padding, e.g. (1990, 3, 7) gives "1990-3-7".
        targetingParams.put("dob", year + "-" + month + "-" + day);
    }

    /**
     * Provide the area code
     *
     * @param areaCode the area code to be set
     */
    public void setAreaCode(String areaCode) {
        targetingParams.put("area_code", areaCode);
    }

    /**
     * Provide income ,that to be set
     *
     * @param income the income to be set
     */
    public void setIncome(int income) {
        targetingParams.put("income", String.valueOf(income));
    }

    /**
     * Provide the education ,that to be set
     *
     * @param education the education to be set
     */
    public void setEducation(String education) {
        targetingParams.put("education", education);
    }

    /**
     * Provide the marital status to be set
     *
     * @param status the marital status to be set
     */
    public void setMartialStatus(XmMaritalStatus status) {
        // status must not be null, since its value is read here.
        targetingParams.put("marital_status", status.getValue());
    }

    /**
     * Provide the language to be set
     *
     * @param language the language to be set
     */
    public void setLanguage(String language) {
        targetingParams.put("language", language);
    }

    /**
     * Provide the sexual orientation to be set
     *
     * @param sexualOrientation the sexual orientation to be set
     */
    public void setSexualOrientation(XmSexualOrientation sexualOrientation) {
        // sexualOrientation must not be null, since its value is read here.
        targetingParams.put("sexual_orientation", sexualOrientation.getValue());
    }

    /**
     * Provide the key words to be set
     *
     * @param keyWords the keywords to be set
     */
    public void setKeyWords(String keyWords) {
        targetingParams.put("keywords", keyWords);
    }

    /**
     * Provide the Extra Parameter Set to be set
     *
     * @param extraParameterSet the extraParameterSet key value pair to be set
     */
    public void setExtraParameterSet(Map<String, String> extraParameterSet) {
        // A null or empty map is ignored and leaves any earlier extra_params value in place.
        if (extraParameterSet != null && extraParameterSet.size() > 0) {
            targetingParams.put("extra_params", new JSONObject(extraParameterSet).toString());
        }
    }

    /**
     * Provide the Targeting Parameters set using AdSettings
     *
     * @return JSONObject containing Targeting Parameters set
     */
    public JSONObject getTargetingParams() {
        JSONObject targetingParamObject = new JSONObject();
        if (targetingParams != null && targetingParams.size() != 0) {
            try {
                for (Map.Entry<String, String> entry : targetingParams.entrySet()) {
                    // extra_params is the only entry parsed into a nested JSON object; all other
                    // entries stay plain strings.
                    if (entry.getKey().equals("extra_params")) {
                        //We will parse the String to json in this case; if it fails, only this entry is left out
                        try {
                            targetingParamObject.put(entry.getKey(), new JSONObject(entry.getValue()));
                        } catch (JSONException exp) {
                            AdLogger.error("AdSetting json formatting error ::", exp);
                        }
                    } else {
                        targetingParamObject.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException exp) {
                // A JSONException ends the loop, so entries added before it are kept, later ones
                // are dropped, and the partly filled object is still returned.
                AdLogger.error("AdSetting json formatting error ::", exp);
            }

        }
        // Never null; it is an empty object when nothing was set.
        return targetingParamObject;
    }
}
