/*
 * Subclasses LongProgression through its no-argument constructor and adds no members.
 */
package app.range

internal class EmptyLongRange : LongProgression()
