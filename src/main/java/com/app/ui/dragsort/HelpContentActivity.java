/*
 * Shows the help screen: a title bar, a back button that finishes the activity, and a list of
 * questions whose answers can be expanded or folded. onCreate has HelpCenterData load its
 * questions, then hands that same list to QuestionAdapter. A tap flips the tapped item's enabled
 * flag and refreshes the adapter. getView then turns that flag into answer visibility and an open
 * or folded arrow.
 */
package com.app.ui.dragsort;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.ResourceUtil;

import java.util.List;

import app.manager.AppItem;
import com.tellatia.l6v.dragsort.HelpCenterData;

public class HelpContentActivity extends BaseActivity{
	
	private ListView helpList;
	private QuestionAdapter adapter;
	/**
	 * Same list instance that HelpCenterData exposes as questions and that the adapter reads, so
	 * toggling an item here changes the data everywhere.
	 */
	private List<AppItem> items;
	
	/**
     * 问题条目被点击，展开或折叠答案
     */
    private void onItemClicked(AdapterView<?> source, View view, int position, long itemId){
        AppItem item = adapter.getItem(position);
        // The enabled flag doubles as the expanded state; notifyDataSetChanged makes getView
        // redraw the visible rows with the new state.
        item.setEnabled(!item.isEnabled());
        adapter.notifyDataSetChanged();
        // Keeps the tapped row at the offset it had before the redraw, so the list does not jump.
        // With no row view the offset is 0.
        int top = (view == null) ? 0 : view.getTop();
        helpList.setSelectionFromTop(position,top);
    }

    /**
     * 后退
     */
    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_helpcontent);
        //获得listview控件
        helpList = (ListView) findViewById(R.id.lv_help);
        //给listview 设置内容
        HelpCenterData.getInstance(this).loadQuestions(this);
        items = HelpCenterData.getInstance(this).questions;
        adapter =	new QuestionAdapter(this,items);
        helpList.setAdapter(adapter);
        helpList.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
        
        //设置标题栏
        ((TextView)this.findViewById(R.id.tv_title)).setText(R.string.helpcontent);
        
        //后退按钮
        this.findViewById(R.id.iv_back).setOnClickListener(view -> onBackClicked(view));
    }
    
    class QuestionAdapter extends BaseAdapter{

    	private List<AppItem> items;
    	private Context context;
    	
    	public QuestionAdapter(Context context,List<AppItem> items) {
    		this.context = context;
    		this.items = items;
    	}
    	
    	@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AppItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// A null convertView means no recycled row exists yet; otherwise the ViewHolder stored
			// in the tag is reused, so findViewById runs only once per row view.
			if(convertView == null){
				//1,加载listview的item布局文件
				convertView = ResourceUtil.inflate(context,R.layout.ly_helpcontent_item);
				//new 一个holder,装item里面各个控件
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);			//绑定ViewHolder对象
			}else{
				holder = (ViewHolder)convertView.getTag();	//取出ViewHolder对象
			}

			AppItem item = getItem(position);
			System.out.println(item.isEnabled());
			//3，设置控件值
			holder.questionText.setText(item.getLabel());
			// The answer text comes from the item's package-name field and the question from its
			// label. Both are set on every call because a recycled row still shows the previous
			// item's values.
			holder.askText.setText(item.getPackageName());
			// Visibility and icon are set in both branches, since a recycled row may have been
			// expanded for a different item.
			if(item.isEnabled()){
				holder.askText.setVisibility(View.VISIBLE);
				holder.foldIcon.setImageDrawable(getResources().getDrawable(R.drawable.arrow_open));
			}else{
				holder.askText.setVisibility(View.GONE);
				holder.foldIcon.setImageDrawable(getResources().getDrawable(R.drawable.arrow_fold));
			}
			return convertView;
		}

		private final class ViewHolder{
			TextView questionText;
			TextView askText;
			ImageView foldIcon;
			
			public ViewHolder(View view){
				questionText = (TextView)view.findViewById(R.id.tx_question);
				askText = (TextView)view.findViewById(R.id.tx_ask);
				foldIcon = (ImageView)view.findViewById(R.id.iv_fold);
			}
		}

    }
    
    
    
}
