/*
 * Android resource IDs for the two launcher icon mipmaps; the private constructor blocks
 * instances.
 */
package com.galtenor.kxqp.top;

public final class R$mipmap {
    public static final int launcher_icon = 2131755009;
    public static final int launcher_icon_round = 2131755010;

    private R$mipmap() {
    }
}
