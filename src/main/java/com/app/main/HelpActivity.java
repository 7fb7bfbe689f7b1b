/*
 * Shows help as an expandable list of questions and answers. onCreate loads the items from
 * HelpData and hands that list to the adapter. The adapter shows or hides each answer from the
 * item's expanded flag. A click flips the flag, redraws the list and keeps the first visible row
 * where it was. The back icon closes the screen.
 */
package com.app.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.ResourceUtil;
import com.app.res.AppResources;

import java.util.List;

public class HelpActivity extends BaseActivity {
	private ListView listView;
	private List<HelpItem> helpItems;
	private HelpAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; the platform rejects it afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.LayoutIds.ly_helpcontent);
		listView = (ListView) findViewById(AppResources.ViewIds.lv_help);
		// loadItems must run before items is read. The adapter then holds the same list object, so
		// it sees later changes.
		HelpData.getInstance(this).loadItems(this);
		helpItems = HelpData.getInstance(this).items;
		adapter = new HelpAdapter(this, helpItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			HelpItem item = adapter.getItemAt(position);
			// Expansion state lives on the item object, not in the adapter or the views.
			item.setExpanded(!item.isExpanded());
			adapter.notifyDataSetChanged();
			//保持当前视图
			View firstChildView = listView.getChildAt(0);
			// Reads the first child's pixel offset, or 0 when there is no child.
			// setSelectionFromTop then keeps that row at the same height, so the list does not
			// jump when a row opens.
			int top = (firstChildView == null) ? 0 : firstChildView
					.getTop();
			listView.setSelectionFromTop(listView.getFirstVisiblePosition(), top);
		});
		((TextView) findViewById(AppResources.ViewIds.tv_title)).setText(AppResources.StringIds.helpcontent);
		findViewById(AppResources.ViewIds.iv_back).setOnClickListener(v -> finish());
	}
	class HelpAdapter extends BaseAdapter{

		private Context context;
		private List<HelpItem> items;
		
		public HelpAdapter(Context context,List<HelpItem> items){
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		
		public HelpItem getItemAt(int position){
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HelpViewHolder holderViews;
			// Recycled rows reuse the holder kept in their tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = ResourceUtil.inflateLayout(context,AppResources.LayoutIds.ly_helpcontent_item);
				holderViews = new HelpViewHolder(convertView);
				convertView.setTag(holderViews);
			}else{
				holderViews = (HelpViewHolder) convertView.getTag();
			}
			
			HelpItem helpItem = getItemAt(position);
			System.out.println(helpItem.isExpanded());
			holderViews.questionView.setText(helpItem.getQuestion());
			holderViews.askView.setText(helpItem.getAnswer());
			// An expanded row shows the answer and the open arrow. GONE removes the collapsed
			// answer from layout, so the row shrinks.
			if (helpItem.isExpanded()) {
				holderViews.askView.setVisibility(View.VISIBLE);
				holderViews.foldView.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.arrow_open));
			} else {
				holderViews.askView.setVisibility(View.GONE);
				holderViews.foldView.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.arrow_fold));
			}
			return convertView;
		}
		
		private final class HelpViewHolder{
			TextView questionView;
			TextView askView;
			ImageView foldView;
			
			public HelpViewHolder(View convertView) {
				questionView = (TextView) convertView.findViewById(AppResources.ViewIds.tx_question);
				askView = (TextView) convertView.findViewById(AppResources.ViewIds.tx_ask);
				foldView = (ImageView) convertView.findViewById(AppResources.ViewIds.iv_fold);
			}
		}
		
	}

}
