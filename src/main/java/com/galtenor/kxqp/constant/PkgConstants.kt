/*
 * Gathers package names both as single constants and as grouped lists, plus one helper that checks
 * the installed WhatsApp version. Every list except LOCAL_OBB_LIST and SPEED_PROFILE_MODE_PKG_LIST
 * carries @JvmField, so Java reads those as plain static fields. The lists are mutable collections
 * held in an object, so a change made through any reference is seen by every caller. Several
 * entries repeat across lists, for example the Google service packages appear in VM_DEFAULT_PKG,
 * GMS_PKGS and FAKE_PKG_LIST.
 */
package com.galtenor.kxqp.constant

import android.content.Context
import android.content.pm.PackageManager
import com.galtenor.kxqp.util.PackageUtil
import kotlin.jvm.JvmStatic

object PkgConstants {
    const val PACKAGE_NAME_WHATSAPP = "com.whatsapp"
    const val PACKAGE_NAME_WHATSAPP_BUSINESS = "com.whatsapp.w4b"
    const val PACKAGE_ALL = "com.all.package"
    const val PACKAGE_VTUSERAPPLICATION = "org.microemu.android.model.common.VTUserApplication"
    const val PACKAGE_COM_DTS_FREEFIREMAX = "com.dts.freefiremax"
    const val PACKAGE_COM_DTS_FREEFIRETH = "com.dts.freefireth"
    const val PACKAGE_COM_GOOGLE_ANDROID_GMS = "com.google.android.gms"
    const val PACKAGE_COM_TENCENT_MM = "com.tencent.mm"
    const val PACKAGE_COM_ANDROID_VENDING = "com.android.vending"
    const val PACKAGE_COM_ANDROID_CHROME = "com.android.chrome"
    const val PACKAGE_COM_FACEBOOK_KATANA = "com.facebook.katana"
    const val PACKAGE_COM_FACEBOOK_ORCA = "com.facebook.orca"
    const val PACKAGE_COM_INSTAGRAM_ANDROID = "com.instagram.android"
    const val PACKAGE_IN_MOHALLA_SHARECHAT = "in.mohalla.sharechat"
    const val PACKAGE_COM_YALLA_YALLAGAMES = "com.yalla.yallagames"
    const val PACKAGE_COM_IGG_ANDROID_LORDSMOBILE = "com.igg.android.lordsmobile"
    const val PACKAGE_COM_PSPACE_VANDROID = "com.pspace.vandroid"
    const val PACKAGE_COM_GOOGLE_ANDROID_GSF = "com.google.android.gsf"
    const val PACKAGE_COM_GOOGLE_ANDROID_GSF_LOGIN = "com.google.android.gsf.login"
    const val PACKAGE_COM_GOOGLE_ANDROID_PLAY_GAMES = "com.google.android.play.games"
    const val PACKAGE_COM_MOBILE_LEGENDS = "com.mobile.legends"
    const val PACKAGE_COM_SS_ANDROID_UGC_TRILL = "com.ss.android.ugc.trill"
    const val PACKAGE_COM_SS_ANDROID_UGC_TRILL_GO = "com.ss.android.ugc.trill.go"
    const val PACKAGE_COM_ZHILIAOAPP_MUSICALLY = "com.zhiliaoapp.musically"
    const val PACKAGE_COM_ZHILIAOAPP_MUSICALLY_GO = "com.zhiliaoapp.musically.go"
    const val PACKAGE_COM_GOOGLE_ANDROID_GM = "com.google.android.gm"

    /**
     * Repeats the two Free Fire package values as literals instead of referencing the constants
     * above, so editing one place does not update the other.
     */
    @JvmField
    val VB_GUIDE_LIST: ArrayList<String> = arrayListOf("com.dts.freefireth", "com.dts.freefiremax")
    @JvmField
    val DEPENDS_VENDING_LIST = arrayListOf("jp.naver.line.android", "com.ktb.customer.qr")
    /**
     * An Array rather than an ArrayList, so its size is fixed. It holds three vendor service
     * packages followed by the same seven Google entries as GMS_PKGS.
     */
    @JvmField
    val VM_DEFAULT_PKG = arrayOf("com.xiaomi.gamecenter.sdk.service",
            "com.meizu.gamecenter.service", "com.huawei.hwid",
            "com.google.android.gsf",
            "com.google.android.gms",
            "com.google.android.gsf.login",
            "com.google.android.backuptransport", "com.google.android.backup", "com.google.android.gms.policy_sidecar_o", "com.google.android.instantapps.supervisor")

    @JvmField
    val COMPETING_PRODUCT_LIST = arrayListOf("com.lbe.parallel.intl", "com.ludashi.dualspace", "do.multiple.cloner")
    @JvmField
    val REQUEST_PERMISSION_PHONE_LIST: ArrayList<String> = arrayListOf("com.instagram.android", "com.facebook.katana", "com.facebook.orca")
    /**
     * Three of its four entries also appear in GMS_PKGS; the fourth equals
     * PACKAGE_COM_ANDROID_VENDING.
     */
    @JvmField
    val FAKE_PKG_LIST = arrayListOf("com.google.android.gsf", "com.google.android.gsf.login", "com.android.vending", "com.google.android.gms")
    val LOCAL_OBB_LIST: ArrayList<String> = arrayListOf("com.dts.freefireth",
        "com.dts.freefiremax",
        "com.garena.game.codm",
        "jp.konami.pesam",
        "com.tencent.ig",
        "com.bigbluebubble.singingmonsters.full",
        "com.igg.android.lordsmobile",
        "com.theonegames.gunshipbattle",
        "com.activision.callofduty.shooter",
        "com.studiowildcard.wardrumstudios.ark",
        "com.pubg.imobile",
        "com.zuuks.bus.simulator.ultimate",
        "com.tencent.iglite",
        "com.axlebolt.standoff2",
        "com.pubg.krmobile",
        "zombie.survival.craft.z",
        "com.t2ksports.nba2k20and",
        "com.firsttouchgames.dls3",
        "com.herogame.gplay.lastdayrulessurvival",
        "com.melesta.coffeeshop")

    @JvmField
    val GMS_PKGS: ArrayList<String> = arrayListOf(
        "com.google.android.gsf",
        "com.google.android.gms",
        "com.google.android.gsf.login",
        "com.google.android.backuptransport",
        "com.google.android.backup",
        "com.google.android.gms.policy_sidecar_o",
        "com.google.android.instantapps.supervisor")

    val SPEED_PROFILE_MODE_PKG_LIST: ArrayList<String> = arrayListOf("com.whatsapp", "org.telegram.messenger", "com.instagram.android")

    @JvmStatic
    fun checkWhatsAppPerStart(context: Context, pkg: String): Boolean {
        return PACKAGE_NAME_WHATSAPP == pkg && try {
            val versionCode = PackageUtil.getVersionCode(context, pkg)
            // Strict comparison: version code 204515003 gives false, while 204515004 gives true.
            versionCode > 204515003
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
