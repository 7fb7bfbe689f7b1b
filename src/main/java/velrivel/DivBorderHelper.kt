/*
 * Extensions that forward invalidate, resize and release calls to a view's border drawer, doing
 * nothing when there is no drawer.
 */
package velrivel

import com.yandex.div.core.view2.divs.widgets.DivBorderSupports

internal fun DivBorderSupports.invalidateBorder() {
    divBorderDrawer?.invalidateBorder()
}

internal fun DivBorderSupports.onBoundsChanged(w: Int, h: Int) {
    divBorderDrawer?.onBoundsChanged(w, h)
}

internal fun DivBorderSupports.release() {
    divBorderDrawer?.release()
}
