/*
 * Turns slot numbers into fixed slot names and joins a name and index into a key.
 */
package com.galtenor.kxqp.ads.keys

/**
 * 广告键创建者
 */
object AdKeyBuilder {

    fun slotName(slot:Int) : String{
        return when(slot) {
            1 -> "sl_1"
            2 -> "sl_2"
            3 -> "sl_3"
            4 -> "sl_4"
            else ->  "bl_1"
        }
    }

    fun buildKey(name:String, index:Int):String{
        return name + "_" + index
    }
}
