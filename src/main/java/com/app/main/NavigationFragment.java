/*
 * Builds a paged navigation screen from a layout whose first child is a PagedScrollView of image
 * pages and whose second child holds indicator dots. onAttach stores the host activity, and
 * onCreateView later uses it to inflate the layout and to look up the page drawables by name. When
 * the host implements FragmentProvider, a click on the last page passes the host's fragment to the
 * support fragment manager for the R.id.mainactivity container.
 */
package com.app.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.main.res.R;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.resource.ResIdUtil;

public class NavigationFragment extends Fragment {

    /**
     * Set in onAttach and read by onCreateView and showMainFragment, so both of those rely on the
     * fragment already being attached.
     */
    private Activity activity;

    /**
     * The host activity implements this to supply the fragment that a click on the last page
     * brings up.
     */
    public interface FragmentProvider{
        Fragment getFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) ResourceUtil.inflateLayout(activity, R.layout.ly_navigation);
        PagedScrollView scrollView = (PagedScrollView) contentView.getChildAt(0);
        ViewGroup indicatorGroup = (ViewGroup) contentView.getChildAt(1);
        ViewGroup pageView = (ViewGroup) scrollView.getChildAt(0);
        for(int i = 0; i < pageView.getChildCount(); i++){
            ImageView imageView = (ImageView) pageView.getChildAt(i);
            // Page i uses the drawable named navigation(i+1), so page 0 gets navigation1 and page
            // 2 gets navigation3; when no drawable has that name the id is not positive and the
            // page keeps its layout background.
            int resId = ResIdUtil.getDrawableId(activity,"navigation" + (i + 1));
            if(resId > 0){
                imageView.setBackgroundResource(resId);
            }
        }
        for(int j = 0; j < indicatorGroup.getChildCount();j++){
            ImageView point = (ImageView)indicatorGroup.getChildAt(j);
            point.setImageResource(R.drawable.dr_dot);
            // Each dot is also added to the scroll view's pageIndicators list in child order,
            // which lets the scroll view reach the dots directly.
            scrollView.pageIndicators.add(indicatorGroup.getChildAt(j));
        }
        // Marks the first dot as selected when the view is created.
        indicatorGroup.getChildAt(0).setSelected(true);
        // the last page opens the fragment supplied by the host activity
        if(activity instanceof FragmentProvider){
            // Without a FragmentProvider host the last page gets no click listener, because
            // showMainFragment casts the activity to that interface.
            pageView.getChildAt(pageView.getChildCount() - 1).setOnClickListener(this::showMainFragment);
        }
        return contentView;
    }

    /**
     * Hands the provider's fragment and the R.id.mainactivity container to the activity's support
     * fragment manager through its chained calls; it does nothing once getActivity() returns null
     * after detachment.
     */
    private void showMainFragment(View view) {
        FragmentActivity fa = getActivity();
        if(fa != null){
            fa.getSupportFragmentManager().a()
                    .a(R.id.mainactivity, ((FragmentProvider)activity).getFragment())
                    .b();
        }
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        activity = context;
    }
}
