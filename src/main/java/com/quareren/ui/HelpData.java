/*
 * Keeps a single, lazily created list of help questions and answers read from string resources.
 * loadHelpItems clears the list, then looks up numbered question and answer resource pairs
 * starting at 1, and formats each with the app name. It stops at the first number where either
 * resource is missing. Callers read the public items list directly after loading.
 */
package com.quareren.ui;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.ResourceUtil;
import java.util.ArrayList;
import java.util.List;

class HelpData {

    /**
     * 获取帮助条目
     *
     * @param context  上下文
     */
    public void loadHelpItems(Context context) {
        // Clearing first makes a repeated call rebuild the list instead of appending duplicates.
        items.clear();
        String appName = context.getString(R.string.app_name);
        //从1开始累加，当子项不存在时停止
        int index = 1;
        // The loop ends by setting index to -1; the increment then makes it 0, so the index > 0
        // test fails. If pairs 1 to 3 exist and pair 4 does not, the result is three items.
        for (; index > 0; index++) {
            int questionId = ResourceUtil.getStringId(context, "ad_help_center_question" + index);
            int askId = ResourceUtil.getStringId(context, "ad_help_center_ask" + index);
            // A non-positive id for either string ends the whole scan, so a gap at number n hides
            // every pair after n. An empty string, by contrast, only skips that number.
            if (questionId <= 0 || askId <= 0) {
                index = -1;
            } else {
                String question = context.getString(questionId);
                String ask = context.getString(askId);
                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(ask)) {
                    HelpItem helpItem = new HelpItem();
                    // The app name fills a placeholder in the resource text; text without a
                    // placeholder comes out unchanged.
                    helpItem.setTitle(String.format(question, appName));
                    helpItem.setContent(String.format(ask, appName));
                    items.add(helpItem);

                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context reaches
     * the constructor, which does not keep it.
     */
    public static synchronized HelpData getInstance(Context context) {
        if (instance == null) {
            instance = new HelpData(context);
        }
        return instance;
    }

    private final String tag;
    private static HelpData instance;
    public List<HelpItem> items = new ArrayList<>();

    private HelpData(Context context) {
        tag = "HelpData";
    }
}
