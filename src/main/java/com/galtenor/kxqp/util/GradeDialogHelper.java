/*
 * Decides whether, and by which path, the rating dialog may be offered, and saves that path.
 * checkGradeDialog stops once the grade_config flag grade_end is set. Paths 1 and 2 must also wait
 * past a time derived from the stored new-user time, while paths 3 and 4 pass at once. Each
 * accepted path goes to recordDialogPath, which keeps only the first one, both in cachedDialogPath
 * and in preferences. getDialogPath reads it back lazily.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.main.SharedPrefs;

import java.util.Date;

public class GradeDialogHelper {
    /**
     * -1 means not yet loaded from preferences; 0 is the stored default, meaning no path was
     * recorded.
     */
    static int cachedDialogPath =  -1;
    /**
     * Held only in memory and never written to preferences here, so it returns to 0 with a new
     * process.
     */
    private static int currentGrade = 0;

    public static void setGrade(int currentGrade) {
        GradeDialogHelper.currentGrade = currentGrade;
    }

    public static int getGrade() {
        return currentGrade;
    }

    /**
     * 检查评分弹窗
     * @param dialogPath 弹窗显示途径
     */
    public static void checkGradeDialog(Context context, int dialogPath) {
        boolean everGraded = SharedPrefs.getBoolean(context, "grade_config", "grade_end", false);
        if (everGraded) {
            return;
        }

        switch (dialogPath) {
            case 1:
            case 2:
                long newUserTime = SharedPrefs.getLong(context, "hello", "new_usr_time", 0L);
                Date resultDate = CommonUtil.INSTANCE.getDayStartTime(newUserTime, 5, java.util.TimeZone.getDefault());
                long targetTime = resultDate.getTime();
                long currentTime = System.currentTimeMillis();
                // Paths 1 and 2 qualify only once now is past the date getDayStartTime derives
                // from the new-user time with argument 5; with no stored time the base is 0L.
                if (currentTime > targetTime) {
                    recordDialogPath(context, dialogPath);
                }
                break;
            case 3:
            case 4:
                recordDialogPath(context, dialogPath);
                break;
            default:
                break;
        }
    }

    private static void recordDialogPath(Context context, int dialogPath) {
        // Only the first accepted path is kept: once a positive path is cached, later paths are
        // ignored and preferences are not rewritten.
        if (cachedDialogPath <= 0 && cachedDialogPath != dialogPath) {
            cachedDialogPath = dialogPath;
            //保存评分弹窗显示途径
            saveDialogPathToPrefs(context, dialogPath);
        }
    }

    private static void saveDialogPathToPrefs(Context context, int dialogPath) {
        SharedPrefs.putInt2(context, "grade_config", "show_dialog_path", dialogPath);
    }

    static int getDialogPath(Context context) {
        // Loads from preferences only on the first call in a process; afterwards the cached value
        // is returned.
        if (cachedDialogPath == -1) {
            cachedDialogPath = loadDialogPath(context);
        }
        return cachedDialogPath;
    }

    private static int loadDialogPath(Context context) {
        return SharedPrefs.getInt(context, "grade_config", "show_dialog_path", 0);
    }

    public static int getGradeDialogSetting(Context context) {
        // Reads a separate preferences file; returns 1 when gradeDialog was never written.
        SharedPreferences settings = context.getSharedPreferences(
                "chargelockSwitcher", Context.MODE_PRIVATE);
        return settings.getInt("gradeDialog", 1);
    }
}
