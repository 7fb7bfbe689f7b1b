/*
 * Keeps listeners in insertion order in a Vector, with no duplicates by equals. add, remove and
 * clear lock on this instance, the same monitor the subclasses hold while copying listeners for
 * dispatch.
 */
package listeners

import java.util.Vector

open class ListenerList<T> {

    private val listeners = Vector<T>()

    /**
     * 添加 listener
     */
    fun add(listener: T) {
        synchronized(this) {
            // Adding a listener that is already present does nothing, so each listener runs only
            // once per dispatch.
            if (!listeners.contains(listener)) {
                listeners.addElement(listener)
            }
        }
    }

    /**
     * 移除 listener
     */
    fun remove(listener: T) {
        synchronized(this) {
            listeners.remove(listener)
        }
    }

    /**
     * 清空 listener
     */
    fun clear() {
        synchronized(this) {
            listeners.removeAllElements()
        }
    }

    /**
     * Returns the live Vector rather than a copy, so callers should hold the lock on this while
     * they read it.
     */
    protected fun getListeners(): Vector<T> {
        return listeners;
    }
}
