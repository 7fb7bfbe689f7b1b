/*
 * Backs a RecyclerView that lists apps in two consecutive sections: first the entries
 * AppCacheManager.selectEntries picks from the given items, then the full given list. getItem maps
 * rows below hotApps.size() into hotApps and later rows into otherApps after subtracting that
 * size. Binding follows the same split to show a count header on each section's first row, AppSort
 * letter headers in the second section, and dividers. findPositionForLetter turns an index letter
 * into a position, and row taps go to the ItemClickListener.
 */
package com.app.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.res.R;
import com.galtenor.kxqp.ui.view.RecycleImageView;
import com.galtenor.kxqp.util.AppCacheManager;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

class AddGameListAdapter extends RecyclerView.Adapter<AddGameListAdapter.AddGameViewHolder> {
    private final Context context;
    /**
     * Both lists are adapter-owned lists refilled with addAll, so later changes to the caller's
     * list are not seen until setItems runs.
     */
    private final List<AppInfo2> hotApps = new ArrayList<>();
    private final List<AppInfo2> otherApps = new ArrayList<>();
    private final ItemClickListener clickListener;

    public AddGameListAdapter(Context context, List<AppInfo2> items,
                              ItemClickListener clickListener) {
        this.context = context;
        hotApps.addAll(AppCacheManager.selectEntries(this.context, items));
        // otherApps gets all of items, not just those left out of hotApps, so a hot pick can also
        // show up in the second section.
        otherApps.addAll(items);
        this.clickListener = clickListener;
    }

    public void setItems(List<AppInfo2> items) {
        hotApps.clear();
        hotApps.addAll(AppCacheManager.selectEntries(context, items));
        otherApps.clear();
        otherApps.addAll(items);
    }

    @NonNull
    @Override
    public AddGameListAdapter.AddGameViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public AddGameListAdapter.AddGameViewHolder inflateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.add_game_list_item, parent, false);
        return new AddGameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddGameListAdapter.AddGameViewHolder holder,
            int position) {
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(@NonNull AddGameListAdapter.AddGameViewHolder holder,
            int position) {
        AppInfo2 item = getItem(position);
        // This branches on position, so an item is laid out by the section its row belongs to.
        if (position < hotApps.size()) {
            holder.headerLayout.setVisibility(View.GONE);
            // Only the first hot row carries the section header, e.g. the hot label followed by
            // "(3)" when there are three hot apps.
            if (position == 0) {
                holder.header2Layout.setVisibility(View.VISIBLE);
                holder.header2Text.setText(String.format("%s(%d)",
                        ResourceUtil.getString(context, R.string.hot_app),
                        hotApps.size()));
            } else {
                holder.header2Layout.setVisibility(View.GONE);
            }
            // With three hot apps, rows 0 and 1 get a divider and row 2, the section's last, does
            // not.
            if (position < hotApps.size() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            // Rebase into otherApps: with three hot apps, adapter position 5 becomes index 2 and
            // position 3 becomes 0, the section's first row. item was already fetched above with
            // the unshifted position.
            position -= hotApps.size();
            AppInfo2.AppSort sort = item.getSort();
            if (position == 0) {
                holder.header2Layout.setVisibility(View.VISIBLE);
                // Titled as all apps when there is no hot section, otherwise as other apps; the
                // count is otherApps.size() either way.
                int id = hotApps.size() == 0
                        ? R.string.all_app : R.string.other_app;
                holder.header2Text.setText(
                        String.format("%s(%d)", ResourceUtil.getString(
                                context, id), otherApps.size()));
            } else {
                holder.header2Layout.setVisibility(View.GONE);
            }
            // A letter group's first item shows its letter; the divider is dropped on a group's
            // last item, including a one-item group that is both first and last.
            if (sort.isFirst()) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerText.setText(sort.getSortLetter());
                holder.divider.setVisibility(sort.isLast() ? View.GONE : View.VISIBLE);
            } else if (sort.isLast()) {
                holder.headerLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.headerLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        AppIconUtil.showIconFromRecord(context, item, holder.addIcon);
        holder.addText.setText(item.getAppName());
        holder.itemLayout.setOnClickListener(v -> onItemClick(item, v));
    }

    private void onItemClick(AppInfo2 item, View v) {
        if (clickListener != null) {
            clickListener.onClick(item);
        }
    }

    @Override
    public int getItemCount() {
        return hotApps.size() + otherApps.size();
    }

    /**
     * A position at or past getItemCount() makes otherApps.get throw IndexOutOfBoundsException.
     */
    public AppInfo2 getItem(int position) {
        if (position < hotApps.size()) {
            return hotApps.get(position);
        }
        return otherApps.get(position - hotApps.size());
    }

    public boolean isHotApp(AppInfo2 item) {
        return hotApps.contains(item);
    }

    /**
     * Maps an index letter to the adapter position to scroll to, or -1 when nothing matches. "Hot"
     * goes to the top; "#" goes to the first other app whose sort letter is exactly "#", or to the
     * last row if none has it. Any other input must be one character, and the result is the first
     * other app, in list order, whose one-character letter is equal or later by char code; e.g.
     * "C" with letters A, B, D gives D's index plus hotApps.size(). Items with empty or longer
     * letters are passed over.
     */
    public int findPositionForLetter(String letter) {
        if ("Hot".equals(letter)) {
            return 0;
        }
        if ("#".equals(letter)) {
            for (int i = 0; i < otherApps.size(); i++) {
                if (TextUtils.equals(otherApps.get(i).getSort().getSortLetter(), letter)) {
                    return i + hotApps.size();
                }
            }
            return getItemCount() - 1;
        }
        if (TextUtils.isEmpty(letter) || letter.length() != 1) {
            return -1;
        }
        for (int i = 0; i < otherApps.size(); i++) {
            String letter2 = otherApps.get(i).getSort().getSortLetter();
            if (TextUtils.isEmpty(letter2) || letter2.length() != 1) {
                continue;
            }
            if (letter2.charAt(0) >= letter.charAt(0)) {
                return i + hotApps.size();
            }
        }
        return -1;
    }

    public interface ItemClickListener {
        void onClick(AppInfo2 item);
    }

    class AddGameViewHolder extends RecyclerView.ViewHolder {
        View headerLayout;
        View header2Layout;
        TextView headerText;
        View itemLayout;
        TextView header2Text;
        RecycleImageView addIcon;
        TextView addText;
        View addButton;
        View divider;

        public AddGameViewHolder(@NonNull View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.game_item_header_layout);
            headerText = itemView.findViewById(R.id.game_item_header);
            itemLayout = itemView.findViewById(R.id.game_item_ll);
            itemLayout.setBackgroundResource(R.drawable.app_list_item_selector);
            header2Layout = itemView.findViewById(R.id.game_item_header2_layout);
            header2Text = itemView.findViewById(R.id.game_item_header2);
            addIcon = itemView.findViewById(R.id.add_game_iv);
            addText = itemView.findViewById(R.id.add_game_tv);
            addButton = itemView.findViewById(R.id.add_game_btn);
            // The add button takes no clicks of its own; the row's click handler is the one
            // bindViewHolder sets on itemLayout.
            addButton.setClickable(false);
            // The layout may supply either kind: an ImageButton gets the add artwork as its
            // background, a plain Button gets it as a top compound drawable.
            if (addButton instanceof ImageButton) {
                addButton.setBackgroundResource(R.drawable.button_add);
            } else if (addButton instanceof Button) {
                Button button = (Button) addButton;
                Drawable drawable = ResourceUtil.getDrawable(
                        context, R.drawable.button_add);
                button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
            divider = itemView.findViewById(R.id.list_divider);
        }
    }
}
