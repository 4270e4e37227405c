/*
 * Holds per-user storage names and a region flag. They are read from and written to JSON under the
 * same four keys: "db", "cache", "preferences_name" and "where_am_i". The region is an int where 0
 * means China and 1 means overseas; setIsInCN sets it and isInCN reads it.
 */
package co.s12e.one.v2.model;

import co.s12e.one.core.json.JsonWrapper;

import org.json.JSONObject;

public class AppUserExtra {
    /**
     * Only REGION_CHINA is tested by isInCN, so any stored value other than 0 counts as outside
     * China.
     */
    private static int REGION_CHINA = 0;
    private static int REGION_OVERSEA = 1;

    private String mDatabasePath;
    private String mCacheDirPath;
    private String mPreferenceName;
    private int mWhereAmI;

    public static AppUserExtra fromJson(JSONObject json) {
        JsonWrapper jw = JsonWrapper.wrap(json);
        AppUserExtra obj = new AppUserExtra();
        obj.mDatabasePath = jw.getString("db");
        obj.mCacheDirPath = jw.getString("cache");
        obj.mPreferenceName = jw.getString("preferences_name");
        obj.mWhereAmI = jw.getInt("where_am_i");
        return obj;
    }

    public void setIsInCN(boolean inCN) {
        if (inCN) {
            mWhereAmI = REGION_CHINA;
        } else {
            mWhereAmI = REGION_OVERSEA;
        }
    }

    /**
     * Writes the four fields into the supplied object through JsonWrapper rather than into a new
     * one, and returns the wrapper's JSON cast to JSONObject.
     */
    public JSONObject toJson(JSONObject result) {
        JsonWrapper jw = JsonWrapper.wrap(result);
        jw.put("db", mDatabasePath);
        jw.put("cache", mCacheDirPath);
        jw.put("preferences_name", mPreferenceName);
        jw.put("where_am_i", Integer.valueOf(mWhereAmI));
        return (JSONObject) jw.getJson();
    }


    public boolean isInCN() {
        return REGION_CHINA == mWhereAmI;
    }


}
