/*
 * Stand-in for androidx.media3's UnstableApi marker (see androidx/media3/common/Player.kt).
 */
package androidx.media3.common.util

@Retention(AnnotationRetention.BINARY)
annotation class UnstableApi
