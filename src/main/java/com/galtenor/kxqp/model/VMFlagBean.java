/*
 * Maps a package name and a flag, arriving as a base-2 string under the JSON key "atr", onto a
 * long that getFlag parses on first use and caches.
 */
package com.galtenor.kxqp.model;

import android.text.TextUtils;

import com.galtenor.kxqp.util.VmCapFlagManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VMFlagBean {
    private String pkg;

    @SerializedName("atr")
    private String binaryFlagStr;

    @Expose
    private long flag;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getBinaryFlagStr() {
        return binaryFlagStr;
    }

    public void setBinaryFlagStr(String binaryFlagStr) {
        this.binaryFlagStr = binaryFlagStr;
    }

    public long getFlag() {
        // Parses only while flag is still 0, so a value from setFlag or an earlier parse wins. For
        // example, "101" becomes 5. A non-binary string, or one too large for a long, leaves flag
        // at 0, and every later call tries again.
        if (flag == 0 && !TextUtils.isEmpty(binaryFlagStr)) {
            try {
                flag = Long.parseLong(binaryFlagStr, 2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        // Reads the field directly rather than through getFlag, so before the first parse it shows
        // 0.
        return "VMFlagBean{pkg='" + pkg + "', binaryFlagStr='" + binaryFlagStr + "', flag=" + VmCapFlagManager.flagToBitString(flag) + "}";
    }
}
