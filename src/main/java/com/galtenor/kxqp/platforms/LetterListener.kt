/*
 * Scrolls the add-app list to the position the adapter reports for a letter picked on the index
 * bar, showing that letter in an optional bubble while touching and hiding it on release.
 */
package com.galtenor.kxqp.platforms

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtenor.kxqp.ui.view.IndexView

class LetterListener(
    private val view: TextView?,
    private val activity: AddPriGameActivity
) : IndexView.OnLetterChangeListener {

    override fun onTouchReleased() {
        view?.visibility = View.GONE
    }

    override fun onLetterChanged(letter: String, index: Int) {
        "onLetterChanged: s:$letter position:${index}"
        view?.apply {
            visibility = View.VISIBLE
            text = letter
        }

        // Index 0 always jumps to the top without a letter lookup.
        if (index == 0) {
            AddPriGameActivity.getRecyclerView(activity).scrollToPosition(0)
            return
        }
        val adapter = AddPriGameActivity.getAdapter(activity)


        val scrollIndex = adapter.getLetterPosition(letter)
        "onLetterChanged: index:${scrollIndex}"

        // A negative position from the adapter is ignored; otherwise that entry is pinned to the
        // top of the list with offset 0.
        if (scrollIndex >= 0) {
            val layoutManager = AddPriGameActivity.getRecyclerView(activity).layoutManager as LinearLayoutManager?
            layoutManager?.scrollToPositionWithOffset(scrollIndex, 0)
        }
    }
}
