/*
 * Drives a dialog body with four mutually exclusive options (photo, edit, game and calendar), each
 * marked by its own check image. It also has a back image that dismisses the owning dialog and a
 * name field that repositions the content when tapped. Child views are looked up and wired to this
 * class's click handler on the first dispatchDraw, after the children exist. Until that first
 * draw, getSelectedOption and hideAllChecks would find their fields unset. The owner passes in its
 * dialog through setDialog and reads the result with getSelectedOption.
 */
package com.tellatia.l6v.ahi33xca.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtenor.kxqp.top.R;

public class ThemeOptionLayout extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout photoLayout, editLayout, gameLayout, calendarLayout, allViewLayout;
    private ImageView photoCheck, editCheck, gameCheck, calendarCheck, backImage;
    private EditText nameEdit;
    private String packageName;
    private Dialog dialog;
    /**
     * Set inside initViews, so the lookups run on the first draw only and not on every redraw.
     */
    private boolean initialized = false; // 确保资源只初始化一次
    private Context context;

    public ThemeOptionLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public ThemeOptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        packageName = context.getPackageName();
    }

    // 初始化资源
    private void initViews() {
        if (!initialized) {
            initialized = true;
            // The string tags "1" to "6" are the case values that onClick switches on. A tag
            // changed here must be changed there too.
            photoLayout = (RelativeLayout) findTaggedView(R.id.dialog_photo_lay, "1");
            editLayout = (RelativeLayout) findTaggedView(R.id.dialog_edit_lay, "2");
            gameLayout = (RelativeLayout) findTaggedView(R.id.dialog_game_lay, "3");
            calendarLayout = (RelativeLayout) findTaggedView(R.id.dialog_calendar_lay, "4");
            backImage = (ImageView) findTaggedView(R.id.dialog_image_back, "5");
            nameEdit = (EditText) findTaggedView(R.id.pop_name_edit, "6");

            allViewLayout = findViewById(R.id.all_view_relative);
            photoCheck = findViewById(R.id.dialog_photo_check);
            editCheck = findViewById(R.id.dialog_edit_check);
            gameCheck = findViewById(R.id.dialog_game_check);
            calendarCheck = findViewById(R.id.dialog_calendar_check);
        }
    }

    /**
     * The id must exist among this layout's descendants; otherwise findViewById yields null and
     * setTag fails.
     */
    private View findTaggedView(int resId, String tag) {
        View view = findViewById(resId);
        view.setTag(tag);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Checks run in a fixed order and return the first visible check. onClick keeps at most one
     * check visible, and the result is null when none is selected.
     */
    public String getSelectedOption() {
        if (photoCheck.getVisibility() == View.VISIBLE) {
            return "custom_photo";
        } else if (editCheck.getVisibility() == View.VISIBLE) {
            return "custom_edit";
        } else if (gameCheck.getVisibility() == View.VISIBLE) {
            return "custom_game";
        } else if (calendarCheck.getVisibility() == View.VISIBLE) {
            return "custom_calendar";
        }
        return null; // 默认值
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference makes later calls do nothing until setDialog is called again.
            dialog = null;
        }
    }

    public void hideAllChecks() {
        calendarCheck.setVisibility(View.GONE);
        gameCheck.setVisibility(View.GONE);
        editCheck.setVisibility(View.GONE);
        photoCheck.setVisibility(View.GONE);
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        initViews();
    }
    @Override
    public void onClick(View v) {
        int id = Integer.valueOf(v.getTag().toString());
        switch (id) {
            case 1:
                // Tapping an unselected option clears the others and selects it; tapping the
                // selected option clears it, so it is possible to have no selection.
                if (photoCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    photoCheck.setVisibility(View.VISIBLE);
                } else {
                    photoCheck.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (editCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    editCheck.setVisibility(View.VISIBLE);
                } else {
                    editCheck.setVisibility(View.GONE);
                }
                break;

            case 3:
                if (gameCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    gameCheck.setVisibility(View.VISIBLE);
                } else {
                    gameCheck.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (calendarCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    calendarCheck.setVisibility(View.VISIBLE);
                } else {
                    calendarCheck.setVisibility(View.GONE);
                }
                break;
            case 5:
                // 点击返回按钮关闭对话框
                dismissDialog();
                break;
            case 6:
                // The content is moved from being centred both ways to being centred horizontally
                // only, which frees vertical space once the name field is in use. Nothing restores
                // the centring afterwards.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) allViewLayout.getLayoutParams();
                lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, getId());
                allViewLayout.setLayoutParams(lp);
                break;
        }
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
