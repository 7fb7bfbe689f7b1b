/*
 * Custom RelativeLayout that builds an icon, a memory text and a name text in code and places them
 * itself: the icon on the left, the memory text beside it, and the name under the memory text. The
 * constructors create the children at once, so the setters can be called right after the view is
 * built. onMeasure sizes the view from its largest child, and onLayout positions children by
 * index, so the addView order in initViews fixes each child's role.
 */
package com.app.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.util.DensityUtil;

public class AppInfoView extends RelativeLayout{
    private ImageView iconImage;
    private TextView memoryText;
    private TextView nameText;

    /**
     * Set to the widest child's measured width on each onMeasure pass.
     */
    private int maxChildWidth;

    private Context context;
    private Resources resources;
    private String packageName;

    public AppInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        resources = context.getResources();
        packageName = context.getPackageName();
        initViews();
    }

    /**
     * Takes a drawable resource id, not a bitmap or drawable object.
     */
    public void setDrawableName(int drawable)
    {
        iconImage.setImageResource(drawable);
    }

    public void setMemoryText(String memoryString)
    {
        // Appends a space and M to the given text, so "128" shows as "128 M".
        memoryText.setText(memoryString+" M");
    }

    /**
     * Takes a string resource id, not the text itself.
     */
    public void setNameText(int nameString)
    {
        nameText.setText(nameString);
    }

    private void initViews()
    {
        RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconImage = new ImageView(context);
        iconImage.setLayoutParams(imageparams);

        memoryText = new TextView(context);
        // Shares the icon's wrap-content params object.
        memoryText.setLayoutParams(imageparams);
        memoryText.setTextSize(14);
        memoryText.setTextColor(Color.WHITE);

        // The name text has a fixed 60 dp width, stays on one line and ends in an ellipsis when
        // the label does not fit.
        RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 60.f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameText = new TextView(context);
        nameText.setTextSize(12);
        nameText.setTextColor(0xaaffffff);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setLayoutParams(textparams);

        addView(iconImage);
        addView(memoryText);
        addView(nameText);
    }

    @Override
    protected void onMeasure(int widthmeasureSpec, int heightmeasureSpec)
    {
        super.onMeasure(widthmeasureSpec, heightmeasureSpec);
        int widthMode = MeasureSpec.getMode(widthmeasureSpec);
        int heightMode = MeasureSpec.getMode(heightmeasureSpec);
        int widthSpec = MeasureSpec.getSize(widthmeasureSpec);
        int heightSpec = MeasureSpec.getSize(heightmeasureSpec);

        // Measures every child with the parent's specs so the loop below can read the measured
        // child sizes.
        measureChildren(widthmeasureSpec, heightmeasureSpec);

        int childrenCount = getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;

        for (int i=0; i< childrenCount; i++)
        {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            maxWidth = (maxWidth <= childWidth)? childWidth : maxWidth;
            maxHeight = (maxHeight <= childHeight)? childHeight : maxHeight;
        }
        maxChildWidth = maxWidth;

        // Evaluates to 20 px, the gap added to the doubled widest child.
        int absolutepadding = Math.max(20, 10);


        // Example: children at most 100 px wide and 40 px tall give 2*100+20+20 = 240 px wide and
        // 2*40+20 = 100 px tall when the parent does not give an exact size.
        int compute_width = 2*maxWidth + absolutepadding;
        int compute_heigth = 2*maxHeight +  Math.max(20, 10);
        int absolute_width = compute_width + 20;
        int width = (widthMode==MeasureSpec.EXACTLY)?widthSpec:absolute_width;
        int height = (heightMode==MeasureSpec.EXACTLY)?heightSpec:compute_heigth;
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom)
    {
        int childCount = getChildCount();
        int x = 0;
        int y = 0;
        for (int i=0;i<childCount;i++)
        {
            View child = getChildAt(i);
            int chidWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Padding is cleared on every layout pass, overriding any padding set on the child.
            child.setPadding(0,0,0,0);
            switch (i)
            {
                case 0:
                    x = 0;
                    y = 0;
                    break;
                case 1:
                    x = getChildAt(0).getMeasuredWidth()+20;
                    // Centres the memory text on the icon: an icon 48 px tall and text 20 px tall
                    // give y = -(20-48)/2 = 14.
                    y = -(getChildAt(1).getMeasuredHeight() - getChildAt(0).getMeasuredHeight())/2;
                    break;
                case 2:
                    x = getChildAt(0).getMeasuredWidth()+20;
                    // Puts the name 10 px under the memory text; with the heights above, y =
                    // 14+20+10 = 44.
                    y = -(getChildAt(1).getMeasuredHeight() - getChildAt(0).getMeasuredHeight())/2
                            + getChildAt(1).getMeasuredHeight()+10;
                    break;
                default:
                    x = 0;
                    y = 0;
                    break;
            }
            // The same offset shifts every child; for a 240 px view with a 48 px icon it is
            // (240-240-20)/2 = -10, so the children start 10 px left of the view's edge.
            int offset =  (getMeasuredWidth()-getChildAt(0).getMeasuredWidth()*5-20)/2;
            child.layout(offset+x, y, x+chidWidth+offset, y+childHeight);
        }
    }
}
