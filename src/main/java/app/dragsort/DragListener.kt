package app.dragsort

/** Told by a grid of a space when its list changed, by the space's uid (the grid's tag). */
interface DragListener {
    fun removeByTag(tag: Int)
}
