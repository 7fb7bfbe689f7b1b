/*
 * Shows a grid of app tiles, each with an icon, a name, a border and a selection mark, plus at
 * most one "More" tile that stands in for apps not yet listed. The caller fills the rows with
 * replaceItems. setRemainingApps later swaps the More tile for the remaining apps. setAppSelected
 * flips one app's flag and sends a "selection" payload, so only the border and the mark are
 * rebound. Taps on an app go to onAppClick with its info, and taps on More go to onMoreClick.
 * Stable ids based on the package name let RecyclerView match rows across these partial updates.
 */
package com.galtenor.kxqp.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.IconLoader
import app.manager.AppInfo2 as AppInfoItem

class OneTapCloneAdapter(
    private val onAppClick: (AppInfoItem) -> Unit,
    private val onMoreClick: () -> Unit
) : RecyclerView.Adapter<OneTapCloneAdapter.ItemViewHolder>() {

    /**
     * Backing list that adapter positions index directly; each method that edits it sends the
     * notify call for exactly the positions it touched.
     */
    private val items = mutableListOf<Item>()

    /**
     * A row is either an app with its selected flag or the More tile; More is an object, so every
     * More row is the same instance.
     */
    sealed class Item {
        data class App(val info: AppInfoItem, val selected: Boolean): Item()
        object More : Item()
    }

    init {
        setHasStableIds(true)
    }

    /**
     * With More present, the first remaining app takes More's position and the others are inserted
     * right after it, so rows before it keep their positions. Example: [A, B, More] with remaining
     * [C, D, E] changes position 2 to C and inserts D, E at 3 (count 2), giving [A, B, C, D, E].
     * Without More, the apps are appended at the end. An empty list removes More, or does nothing
     * if More is absent.
     */
    fun setRemainingApps(remainingApps: List<Item.App>) {
        val moreIndex = items.indexOfFirst { it is Item.More }
        if (moreIndex < 0) {
            if (remainingApps.isNotEmpty()) {
                val startIndex = items.size
                items.addAll(remainingApps)
                notifyItemRangeInserted(startIndex, remainingApps.size)
            }
        } else {
            if (remainingApps.isEmpty()) {
                items.removeAt(moreIndex)
                notifyItemRemoved(moreIndex)
            } else {
                // Reusing More's slot lets a single change notification cover that position
                // instead of a remove followed by an insert.
                items[moreIndex] = remainingApps[0]
                notifyItemChanged(moreIndex)

                if (remainingApps.size > 1) {
                    val otherItems = remainingApps.subList(1, remainingApps.size)
                    items.addAll(moreIndex + 1, otherItems)
                    notifyItemRangeInserted(moreIndex + 1, otherItems.size)
                }
            }
        }
    }

    /**
     * App ids are the hash of the package name's String, so apps with the same package name share
     * an id; More uses Long.MIN_VALUE.
     */
    override fun getItemId(position: Int): Long {
        return when (val oneTapApp = items[position]) {
            is Item.App -> oneTapApp.info.packageName.hashCode().toLong()
            Item.More -> Long.MIN_VALUE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_one_tap_clone, parent, false)
        return ItemViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(list: List<Item>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Acts on the first App row with this package name. It returns without notifying if there is
     * no such row or the flag already matches. Because App is an immutable data class, the row is
     * replaced by a copy.
     */
    fun setAppSelected(packageName: String, selected: Boolean) {
        val index = items.indexOfFirst { it is Item.App && it.info.packageName == packageName }
        if (index < 0) return
        val old = items[index] as Item.App
        if (old.selected == selected) return
        items[index] = old.copy(selected = selected)
        notifyItemChanged(index, "selection")
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int, payloads: MutableList<Any>) {
        // A "selection" payload updates only the two selection states; on a More row it changes
        // nothing. Any other bind, including one with no payload, does a full bind.
        if (payloads.contains("selection")) {
            (items[position] as? Item.App)?.let {
                holder.borderView.isSelected = it.selected
                holder.selectedView.isSelected = it.selected
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * Holders move between App and More rows, so each branch resets every property the other
     * branch sets, such as the icon background, border visibility and the visibility of the
     * selection mark.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val context = holder.itemView.context
        when (val item = items[position]) {
            is Item.App -> {
                holder.borderView.visibility = View.VISIBLE
                holder.iconView.setBackgroundResource(R.drawable.bg_one_tap_icon)
                IconLoader.showIconFromInfo(context, item.info, holder.iconView)
                holder.borderView.isSelected = item.selected
                holder.nameView.text = item.info.appName
                holder.selectedView.visibility = View.VISIBLE
                holder.selectedView.isSelected = item.selected
                holder.itemView.setOnClickListener {
                    onAppClick(item.info)
                }
            }

            Item.More -> {
                holder.borderView.visibility = View.INVISIBLE
                holder.iconView.background = null
                holder.iconView.setImageResource(R.drawable.ic_one_tap_clone_more)
                holder.borderView.isSelected = false
                holder.nameView.text = context.getString(R.string.one_tap_clone_more)
                holder.selectedView.visibility = View.GONE
                holder.itemView.setOnClickListener {
                    onMoreClick()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Views are looked up once per holder. The icon is clipped to the outline from
     * IconOutlineProvider, built with the dp_18 dimension.
     */
    class ItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.ivIcon)
        val borderView: View = view.findViewById(R.id.vBorder)
        val nameView: TextView = view.findViewById(R.id.tvName)
        val selectedView: ImageView = view.findViewById(R.id.ivSelected)

        init {
            val cornerSize = view.resources.getDimension(R.dimen.dp_18)
            iconView.outlineProvider = IconOutlineProvider(cornerSize)
            iconView.clipToOutline = true
        }
    }
}
