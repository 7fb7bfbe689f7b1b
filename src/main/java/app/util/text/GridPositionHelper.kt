package app.util.text

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Adapter positions of a grid's cells, for drag handling on raw touch coordinates. */
object GridPositionHelper {

    /** Adapter position of the cell under (x, y) in the grid's own coordinates, or NO_POSITION. */
    @JvmStatic
    fun findPositionAt(grid: RecyclerView, x: Int, y: Int): Int {
        val child = grid.findChildViewUnder(x.toFloat(), y.toFloat()) ?: return RecyclerView.NO_POSITION
        return grid.getChildAdapterPosition(child)
    }

    /** Adapter position of the first laid-out cell, so position - it is a child index. */
    @JvmStatic
    fun firstVisiblePosition(grid: RecyclerView): Int {
        val manager = grid.layoutManager as? GridLayoutManager ?: return 0
        return manager.findFirstVisibleItemPosition().coerceAtLeast(0)
    }
}
