/*
 * Returns the receiver, or a new or shared empty list when it is null.
 */
package app.util.text

fun <T> ArrayList<T>?.orEmptyArrayList(): ArrayList<T> = this ?: ArrayList()

fun <T> List<T>?.orEmptyList(): List<T> = this ?: emptyList()
