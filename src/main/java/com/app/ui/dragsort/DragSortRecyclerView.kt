package com.app.ui.dragsort

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.applist.AppEditState
import app.downloaded.AppListManager
import com.galtenor.kxqp.util.SlotConfig
import com.tellatia.l6v.dragsort.ShortcutGridAdapter

/**
 * The home grid of the main space (uid 0). Cells of the app section are sorted by a long-press
 * drag once the icon menu's "Move" is chosen (otherwise a long press opens that menu); each step
 * moves the adapter's list and is saved to the app list file, so the order is kept.
 * Actions queued on listenerManager run once the grid has laid out its cells.
 */
class DragSortRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    class ListenerManager {
        private var ready = false
        private val pending = ArrayList<() -> Unit>()

        fun isReady() = ready

        fun add(action: () -> Unit) {
            pending.add(action)
        }

        fun onLaidOut() {
            ready = true
            val actions = ArrayList(pending)
            pending.clear()
            actions.forEach { it() }
        }
    }

    val listenerManager = ListenerManager()
    private val splitPaint = Paint()

    init {
        layoutManager = GridLayoutManager(context, SlotConfig.SLOT_COUNT)
        ItemTouchHelper(DragCallback()).attachToRecyclerView(this)
    }

    fun setSplitLineColor(color: Int) {
        splitPaint.color = color
        invalidate()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (!listenerManager.isReady()) listenerManager.onLaidOut()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // A line under each row of cells.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            canvas.drawLine(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), child.bottom.toFloat(), splitPaint)
        }
    }

    private inner class DragCallback : ItemTouchHelper.Callback() {
        private fun gridAdapter() = adapter as? ShortcutGridAdapter

        private fun isApp(position: Int): Boolean {
            val shortcutAdapter = gridAdapter() ?: return false
            val index = position - shortcutAdapter.getPositionOffset(0)
            return index in 0 until shortcutAdapter.appList.size
        }

        override fun isLongPressDragEnabled() = AppEditState.getEditAppIndex() == 0

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
            if (!isApp(viewHolder.bindingAdapterPosition)) return 0
            val dirs = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            return makeMovementFlags(dirs, 0)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
            val shortcutAdapter = gridAdapter() ?: return false
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (!isApp(from) || !isApp(to)) return false
            shortcutAdapter.moveItem(from, to)
            shortcutAdapter.notifyItemMoved(from, to)
            val offset = shortcutAdapter.getPositionOffset(0)
            AppListManager.getInstance(context).moveApp(from - offset, to - offset, 0)
            return true
        }

        override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                gridAdapter()?.dimItem(viewHolder.bindingAdapterPosition)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            gridAdapter()?.let {
                it.resetItemAlpha()
                it.notifyDataSetChanged()
            }
        }

        override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}
    }
}
