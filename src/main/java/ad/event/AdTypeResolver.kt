package ad.event

import com.galtenor.kxqp.util.VipModeState

object AdTypeResolver {
    /** Callers reach the resolver as AdTypeResolver.instance. */
    val instance: AdTypeResolver get() = this

    /** The pay-dialog refer type under the name the home screen logs it. */
    fun adType(): String = typeName()

    fun typeName(): String {
        // Any mode without a mapping here, including values not listed, resolves to TYPE_NORMAL.
        return when (VipModeState.getCurrentMode()) {
            2 -> "TYPE_PRIVATE"
            19 -> "TYPE_REWARD_EXPIRED"
            28 -> "TYPE_TOP_BANNER"
            4 -> "TYPE_TOP_ADS"
            5 -> "TYPE_GET_VIP"
            7 -> "TYPE_SHORTCUT"
            8 -> "TYPE_CROWN"
            9 -> "TYPE_EXPIRED"
            11 -> "TYPE_USER_CENTER"
            12 -> "TYPE_USER_CENTER_LOGIN"
            13 -> "TYPE_FREE"
            15 -> "TYPE_REMOVE_AD"
            16 -> "TYPE_VIP_BANNER"
            17 -> "TYPE_ICON_CROWN"
            else -> "TYPE_NORMAL"
        }
    }
}
