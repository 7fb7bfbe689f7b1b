/*
 * Describes one app entry: its package, name, icon, saved icon path and a sort record. It also
 * converts the entry into the AppInfo and PendingApp forms. The public five-argument constructor
 * marks an entry as type 2 and derives gameId from the package and the name. toPreset and
 * withoutIcon copy an entry through the private all-field constructor, changing only the type or
 * dropping the icon. The nested AppSort carries the sort letter, plus first and last flags that
 * callers set afterwards.
 */
package com.app.main;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.galtenor.kxqp.core.PendingApp;
import com.galtenor.kxqp.util.CommonDataUtil;

import java.io.Serializable;

public class AppInfo2 implements Serializable {
    /**
     * Mutable. The copies made by toPreset and withoutIcon share one AppSort object with the entry
     * they came from, so setFirst or setLast on one shows in the others.
     */
    public static class AppSort implements Serializable {

        private String sortLetter;
        private boolean isFirst;
        private boolean isLast;

        public AppSort(String sortLetter) {
            this.sortLetter = sortLetter;
        }

        public String getSortLetter() {
            return sortLetter;
        }

        public boolean isFirst() {
            return isFirst;
        }

        public void setFirst(boolean first) {
            isFirst = first;
        }

        public boolean isLast() {
            return isLast;
        }

        public void setLast(boolean last) {
            isLast = last;
        }

        @Override
        public String toString() {
            return "Sort{" +
                    "sortLetter='" + sortLetter + '\'' +
                    ", isFirst=" + isFirst +
                    ", isLast=" + isLast +
                    '}';
        }
    }

    /**
     * 1 marks a preset entry (see isPreset). The public five-argument constructor sets 2, and the
     * no-argument constructor leaves 0.
     */
    private int type;
    private String pkg;
    private String appName;
    private String gameId;
    /**
     * Drawable does not implement Serializable, so an entry serializes only while icon is null.
     * That holds after the no-argument constructor or withoutIcon.
     */
    private Drawable icon;
    private String iconSavePath;
    private AppSort sort;

    public AppInfo2() {
    }

    private AppInfo2(int type, String pkg, String appName, Drawable icon, String iconSavePath, String sortLetter) {
        this.type = type;
        this.pkg = pkg;
        this.appName = appName;
        this.icon = icon;
        this.iconSavePath = iconSavePath;
        sort = new AppSort(sortLetter);
        // Java string concatenation turns a null name into "null". For example, pkg "a.b" with
        // name "Game" hashes "a.bGame", so the same pair always yields the same id.
        gameId = String.valueOf((pkg + appName).hashCode());
    }

    public AppInfo2(String pkg, String appName, Drawable icon, String iconSavePath, String sortLetter) {
        this(2, pkg, appName, icon, iconSavePath, sortLetter);
    }

    private AppInfo2(int type, String pkg, String appName, String gameId, Drawable icon, String iconSavePath, AppSort sort) {
        this.type = type;
        this.pkg = pkg;
        this.appName = appName;
        this.gameId = gameId;
        this.icon = icon;
        this.iconSavePath = iconSavePath;
        this.sort = sort;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) { this.pkg = pkg; }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconSavePath() {
        return iconSavePath;
    }

    public boolean isPreset() {
        return type == 1;
    }

    public AppSort getSort() {
        return sort;
    }

    public AppInfo2 toPreset() {
        return new AppInfo2(1, pkg, appName, gameId, icon, iconSavePath, sort);
    }

    public AppInfo2 withoutIcon() {
        return new AppInfo2(type, pkg, appName, gameId, null, iconSavePath, sort);
    }

    public AppInfo toAppEntry(Context context) {
        // Decodes the bitmap from iconSavePath on every call; decodeFile returns null when the
        // file cannot be decoded.
        return new AppInfo(null,
                pkg,
                appName,
                BitmapFactory.decodeFile(iconSavePath),
                iconSavePath,
                CommonDataUtil.getPkgPath(context, pkg),
                "",
                String.valueOf(5),
                gameId, 0L);
    }

    public PendingApp toLaunchInfo(String userId) {
        // Passes gameId, the package, the name, userId and the icon path; every other argument is
        // a fixed literal.
        return new PendingApp(gameId,
                pkg,
                appName,
                "",
                1,
                1,
                userId,
                "",
                0,
                "",
                "1",
                "0",
                iconSavePath, 0);
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "type=" + type +
                ", pkg='" + pkg + '\'' +
                ", appName='" + appName + '\'' +
                ", icon=" + icon +
                ", iconSavePath='" + iconSavePath + '\'' +
                ", gameId='" + gameId + '\'' +
                ", sort=" + sort +
                '}';
    }
}
