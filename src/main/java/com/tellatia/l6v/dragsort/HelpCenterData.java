package com.tellatia.l6v.dragsort;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.top.R;

import com.galtenor.kxqp.util.DensityUtil;
import java.util.ArrayList;
import java.util.List;

import app.manager.AppItem;

public class HelpCenterData {
    private final String dataName = "HelpData";
    public List<AppItem> questions = new ArrayList<>();
    private static HelpCenterData instance;

    private HelpCenterData(Context context) {

    }

    public static synchronized HelpCenterData getInstance(Context context) {
        if (instance == null) {
            instance = new HelpCenterData(context);
        }
        return instance;
    }

    /**
     * Rebuilds questions from string resources help_center_question1/ask1, 2 and so on. It
     * stops at the first number missing either resource, so the numbering must stay contiguous. A
     * pair with an empty string is skipped without ending the scan.
     */
    public void loadQuestions(Context context) {
        questions.clear();
        String appName = context.getString(R.string.da_app_name);
        for (int i = 1; i > 0; i++) {
            int resQuestionId = DensityUtil.getStringId(context, "help_center_question" + i);
            int resAskId = DensityUtil.getStringId(context, "help_center_ask" + i);
            if (resQuestionId > 0 && resAskId > 0) {
                String question = context.getString(resQuestionId);
                String ask = context.getString(resAskId);
                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(ask)) {
                    AppItem appItem = new AppItem();
                    // The answer text goes in the package-name field. Both strings get the app
                    // name as their format argument.
                    appItem.setLabel(String.format(question, appName));
                    appItem.setPackageName(String.format(ask, appName));
                    questions.add(appItem);
                }
            } else {
                break;
            }
        }
    }
}
