/*
 * Shows a two-step rating prompt in which the first panel asks whether the user likes the app, and
 * a "no" answer swaps in a second panel offering the feedback screen. The back image and all four
 * buttons share the one onClick handler, which dispatches on string tags set in initViews, so each
 * tag string must match its check there. Each answer is logged through AnalyticsTracker with a
 * boolean parameter before its action runs.
 */
package com.app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Passing this to setOnClickListener compiles only because BaseActivity implements
 * View.OnClickListener.
 */
public class GradeActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.ly_grade);
		initViews();
	}
	
	private void initViews(){
		ImageView ib_back = (ImageView) findViewById(R.id.ib_back);
		ib_back.setImageResource(R.drawable.button_back);
		ib_back.setTag("ib_back");
		ib_back.setOnClickListener(this);
		ImageView iv_banner = (ImageView) findViewById(R.id.iv_banner);
		iv_banner.setBackgroundResource(R.drawable.banner);
		Button button_love = (Button) findViewById(R.id.bt_sure1);
		button_love.setTag("bt_love");
		button_love.setOnClickListener(this);
		Button button_not_love = (Button) findViewById(R.id.bt_cance1);		
		button_not_love.setTag("bt_not_love");
		button_not_love.setOnClickListener(this);
		Button button_sure= (Button) findViewById(R.id.bt_sure2);
		button_sure.setTag("bt_sure");
		button_sure.setOnClickListener(this);
		Button button_cancle = (Button) findViewById(R.id.bt_cance2);
		button_cancle.setTag("bt_cancle");
		button_cancle.setOnClickListener(this);

		MovieView grades =  (MovieView)  findViewById(R.id.iv_starts);
		grades.setVisibility(View.VISIBLE);
		grades.setMovieResource(R.raw.stars);
		
		// Kept as fields because onClick toggles them; they are null until initViews runs.
		grade1Layout = (LinearLayout) findViewById(R.id.ly_grade1_ll);
		grade2Layout = (LinearLayout) findViewById(R.id.ly_grade2_ll);
	}
	private LinearLayout grade1Layout;
	private LinearLayout grade2Layout;
	@Override
	public void onClick(View v) {
		// A view with no tag gives null here, which matches no branch, so the click is ignored.
		String tag = (String) v.getTag();
		if("ib_back".equals(tag)){
			this.finish();
		}else if("bt_love".equals(tag)){
			Map<String,Object> params=new HashMap<String, Object>();
			params.put("is_love",true);
			AnalyticsTracker.trackEvent(GradeActivity.this,"click_grade_feedback",params);
		    // Unlike the other answers, this one leaves the activity open.
		    rateApp(this);
		}else if("bt_not_love".equals(tag)){
			Map<String,Object> params=new HashMap<String, Object>();
			params.put("is_love",false);
			AnalyticsTracker.trackEvent(GradeActivity.this,"click_grade_feedback",params);
			// Hiding the first panel and showing the second is the only state change in the
			// prompt.
			grade1Layout.setVisibility(View.GONE);
			grade2Layout.setVisibility(View.VISIBLE);
		}else if("bt_sure".equals(tag)){
			// Setting the package limits the action to components in this app.
			Intent intent=new Intent("show_feedback");
			intent.setPackage(getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			Map<String,Object> params=new HashMap<String, Object>();
			params.put("is_sure",true);
			AnalyticsTracker.trackEvent(GradeActivity.this,"click_sugestion_page",params);
			this.finish();
		}else if("bt_cancle".equals(tag)){
			Map<String,Object> params=new HashMap<String, Object>();
			params.put("is_sure",false);
			AnalyticsTracker.trackEvent(GradeActivity.this,"click_sugestion_page",params);
			this.finish();
		}
	}
	
	
	private static void rateApp(Activity context) {
		MarketLauncher.requestInAppReview(context);
    }
	
}
