/*
 * Maps an integer place id to a string key.
 */
package app.spconfig

object PlaceKeyResolver {

    fun resolvePlaceKey(placeId: Int): String {
        return when (placeId) {
            // For example, 8 gives "sl_8", while 5 falls through to "bl_1".
            1, 2, 3, 8, 13 -> "sl_$placeId"
            else -> "bl_1"
        }
    }
}
