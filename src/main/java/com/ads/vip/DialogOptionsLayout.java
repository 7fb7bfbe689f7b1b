/*
 * Custom RelativeLayout used as an option picker inside a dialog. Four option rows toggle check
 * marks, a back image dismisses the dialog, and tapping the name field re-positions the content
 * block. Child views are looked up and bound on the first dispatchDraw, and each clickable one
 * gets a numeric string tag that onClick parses to choose its branch. getSelectedOption turns the
 * visible check into a string key, and getOptionId maps that key back to the same numbers 1 to 4.
 * setDialog must supply the Dialog before the back image or dismissDialog can close anything.
 */
package com.ads.vip;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.res.R;

/**
 * 对话框中的选项布局，各选项通过 tag 区分，同一时间最多选中一个
 */
public class DialogOptionsLayout extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private String packageName;
    private RelativeLayout photoLayout;
    private ImageView photoCheck;
    private RelativeLayout editLayout;
    private ImageView editCheck;
    private RelativeLayout gameLayout;
    private ImageView gameCheck;
    private RelativeLayout calendarLayout;
    private ImageView calendarCheck;
    private ImageView imageBack;
    private EditText nameEdit;
    private RelativeLayout allViewLayout;
    /**
     * Guards initViews so binding happens only once. Until the first draw every view field is
     * null, so getSelectedOption, hideAllChecks and onClick must not run earlier.
     */
    private boolean initialized = false;


    public DialogOptionsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogOptionsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.packageName = context.getPackageName();
    }

    public void setDialog(Dialog mDialog) {
        this.dialog = mDialog;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The constructor runs before the XML children are added, so lookups wait for the first
        // draw. On every later frame initViews returns at once.
        initViews();
    }

    private void initViews() {
        if (initialized) {
            return;
        }
        initialized = true;

        // Tags "1" to "6" are the case numbers onClick switches on. Changing a tag here requires
        // changing the matching case.
        photoLayout = (RelativeLayout) findAndBindView(R.id.dialog_photo_lay, "1");
        editLayout = (RelativeLayout) findAndBindView(R.id.dialog_edit_lay, "2");
        gameLayout = (RelativeLayout) findAndBindView(R.id.dialog_game_lay, "3");
        calendarLayout = (RelativeLayout) findAndBindView(R.id.dialog_calendar_lay, "4");
        imageBack = (ImageView) findAndBindView(R.id.dialog_image_back, "5");
        nameEdit = (EditText) findAndBindView(R.id.pop_name_edit, "6");

        // The content block and the check marks take no clicks, so they are looked up without a
        // tag or listener.
        allViewLayout = (RelativeLayout) findViewById(R.id.all_view_relative);

        photoCheck = (ImageView) findViewById(R.id.dialog_photo_check);
        editCheck = (ImageView) findViewById(R.id.dialog_edit_check);
        gameCheck = (ImageView) findViewById(R.id.dialog_game_check);
        calendarCheck = (ImageView) findViewById(R.id.dialog_calendar_check);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views bound in findAndBindView carry digit tags, which parse to the case numbers below.
        int id = Integer.valueOf(tag.toString());
        switch (id) {
            case 1:
                // Tapping an unchecked option first clears all four marks and then shows its own,
                // so at most one stays visible. Tapping the checked option hides it and leaves
                // none selected. For example, with photo checked, tapping game hides photo and
                // shows game.
                if(photoCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    photoCheck.setVisibility(VISIBLE);
                } else {
                    photoCheck.setVisibility(GONE);
                }
                break;
            case 2:
                if(editCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    editCheck.setVisibility(VISIBLE);
                } else {
                    editCheck.setVisibility(GONE);
                }
                break;
            case 3:
                if(gameCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    gameCheck.setVisibility(VISIBLE);
                } else {
                    gameCheck.setVisibility(GONE);
                }
                break;
            case 4:
                if(calendarCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    calendarCheck.setVisibility(VISIBLE);
                } else {
                    calendarCheck.setVisibility(GONE);
                }
                break;
            case 5:
                dismissDialog();
                break;
            case 6:
                // Tapping the name field drops centre-in-parent from the content block and keeps
                // only horizontal centring, so the block is no longer centred vertically.
                // removeRule exists only from API 17, so on older versions the centre-in-parent
                // rule stays.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) allViewLayout.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                }
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, getId());
                allViewLayout.setLayoutParams(params);
                break;
        }
    }

    /**
     * Checks are read in the order photo, edit, game, calendar, and the first visible one wins.
     * With no check visible the result is null.
     */
    public String getSelectedOption() {
        String filter = null;
        if(photoCheck.getVisibility() == VISIBLE) {
            filter = "custom_photo";
        }  else if (editCheck.getVisibility() == VISIBLE) {
            filter = "custom_edit";
        }  else if (gameCheck.getVisibility() == VISIBLE) {
            filter = "custom_game";
        }  else if (calendarCheck.getVisibility() == VISIBLE) {
            filter = "custom_calendar";
        }
        return filter;
    }

    /**
     * Inverse of getSelectedOption, using the onClick tag numbers: "custom_game" gives 3, while
     * null or any unknown string gives 0.
     */
    public int getOptionId(String option) {
        int optionId = 0;
        if ("custom_photo".equals(option)) {
            optionId = 1;
        }
        if ("custom_edit".equals(option)) {
            optionId = 2;
        }
        if ("custom_game".equals(option)) {
            optionId = 3;
        }
        if ("custom_calendar".equals(option)) {
            optionId = 4;
        }
        return optionId;
    }

    public void hideAllChecks() {
        calendarCheck.setVisibility(GONE);
        gameCheck.setVisibility(GONE);
        editCheck.setVisibility(GONE);
        photoCheck.setVisibility(GONE);
    }

    private View findAndBindView(int layoutId, String tag) {
        View view = findViewById(layoutId);
        view.setTag(tag);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * The reference is dropped after dismissing, so later calls do nothing until setDialog
     * supplies a dialog again. A dialog that is not showing is left alone and kept.
     */
    public void dismissDialog() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
