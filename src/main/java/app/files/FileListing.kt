/*
 * FileListing is a non-open subclass of PathListingBase that adds no members of its own.
 */
package app.files

class FileListing : PathListingBase()
