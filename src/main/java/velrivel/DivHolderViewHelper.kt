/*
 * Unbinds a holder view by releasing and removing its children, clearing its div and binding
 * context, then releasing its border drawer.
 */
package velrivel

import com.yandex.div.core.view2.divs.widgets.DivHolderView
import release.ReleaseUtils

internal fun DivHolderView.unbind() {
    ReleaseUtils.releaseAndRemoveChildren(this)
    div = null
    bindingContext = null
    releaseBorderDrawer()
}
