/*
 * An open AppListAdapter subclass whose companion adds a glob-filtered directory listing to Path.
 */
package app.files

import java.nio.file.Files
import java.nio.file.Path

open class PathListingBase : AppListAdapter() {
    companion object {
        @JvmStatic
        fun Path.listDirectory(glob: String = "*"): List<Path> {
            // use closes the directory stream after its entries are copied into the list.
            Files.newDirectoryStream(this, glob).use {
                return it.toList()
            }
        }
    }
}
