package com.android.staticslio.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics record: an id, up to four primary keys that tell the event apart, counters,
 * two long and two string values. Unset fields are left out of the uploaded JSON.
 */
public class StatisticBean {
    public String description;
    private int id;
    private final int[] priKeys = new int[4];
    private final int[] intKeys = new int[10];
    private final long[] longKeys = new long[2];
    private final String[] stringKeys = new String[2];
    private boolean forbid;

    public void setId(int id) { this.id = id; }

    public int getId() { return id; }

    public void setPriKey1(int v) { priKeys[0] = v; }

    public void setPriKey2(int v) { priKeys[1] = v; }

    public void setPriKey3(int v) { priKeys[2] = v; }

    public void setPriKey4(int v) { priKeys[3] = v; }

    public void setIntKey0(int v) { intKeys[0] = v; }

    public void setIntKey1(int v) { intKeys[1] = v; }

    public void setIntKey2(int v) { intKeys[2] = v; }

    public void setIntKey3(int v) { intKeys[3] = v; }

    public void setIntKey4(int v) { intKeys[4] = v; }

    public void setIntKey5(int v) { intKeys[5] = v; }

    public void setIntKey6(int v) { intKeys[6] = v; }

    public void setIntKey7(int v) { intKeys[7] = v; }

    public void setIntKey8(int v) { intKeys[8] = v; }

    public void setIntKey9(int v) { intKeys[9] = v; }

    public void setLongKey1(long v) { longKeys[0] = v; }

    public void setLongKey2(long v) { longKeys[1] = v; }

    public void setStringKey1(String v) { stringKeys[0] = v; }

    public void setStringKey2(String v) { stringKeys[1] = v; }

    public void setForbid(boolean forbid) { this.forbid = forbid; }

    public boolean isForbid() { return forbid; }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        for (int i = 0; i < priKeys.length; i++) {
            if (priKeys[i] != 0) json.put("priKey" + (i + 1), priKeys[i]);
        }
        for (int i = 0; i < intKeys.length; i++) {
            if (intKeys[i] != 0) json.put("intKey" + i, intKeys[i]);
        }
        for (int i = 0; i < longKeys.length; i++) {
            if (longKeys[i] != 0) json.put("longKey" + (i + 1), longKeys[i]);
        }
        for (int i = 0; i < stringKeys.length; i++) {
            if (stringKeys[i] != null) json.put("stringKey" + (i + 1), stringKeys[i]);
        }
        return json;
    }
}
