/*
 * Holds analytics entry points whose bodies are empty, plus a reflective dispatcher that looks up
 * a declared method by name and calls it, though the class lookup yields null so nothing is
 * dispatched. A separate helper builds a JSON snapshot of the current process inside the virtual
 * space: it first finds which virtual user runs this pid, then gathers version details for each
 * package loaded in that process.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.os.Process
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.model.UmengDebugBean
import com.virtual.space.core.VirtualSpaceManager
import extension.compatVersionCode
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlin.jvm.JvmStatic

object UmengAgentUtil {
    private const val TAG = "UmengAgentUtil"
    private var on = false

    @JvmStatic
    fun preInit(context: Context) {
    }

    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun onKillProcess(context: Context) {
    }

    // No implementation class is bundled, so reflective calls are skipped.
    private fun getClass(context: Context): Class<*>? {
        return null
    }

    /**
     * Returns null instead of throwing when the method is absent, so the caller simply skips the
     * call; only methods declared on the class itself are found, not inherited ones.
     */
    private fun getMethod(cls: Class<*>, name: String, params: Array<Class<*>>): Method? {
        try {
            return cls.getDeclaredMethod(name, *params)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The class object is passed as the receiver, so only static targets can run; an exception
     * thrown inside the target is caught and printed rather than propagated.
     */
    private fun invoke(context: Context, name: String, params: Array<Class<*>>, args: Array<Any?>) {
        val cls = getClass(context)
        if (cls != null) {
            val method = getMethod(cls, name, params)
            if (method != null) {
                try {
                    method.invoke(cls, *args)
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns the snapshot as JSON, or an empty string if any step throws.
     */
    private fun getDebugJsonFromProcess(context: Context): String {
        LogUtil.d(TAG, "getDebugJsonFromProcess: ")
        try {
            val maxUser = PlatSdk.getMaxUid(context)
            var pkgList: Array<String>? = null
            val ub = UmengDebugBean()
            ub.pid = Process.myPid()
            ub.compVer = DualaidApkInfoUser.getCurrentUseCompVersion(context)
            // A negative max uid skips the scan, leaving pkgList null so no package details are
            // added; otherwise the range is inclusive, e.g. max 2 checks users 0, 1 and 2 and
            // stops at the first whose running list holds this pid.
            if (maxUser >= 0) {
                for (i in 0..maxUser) {
                    val vaExt = VirtualSpaceManager.getInstance().getRunningAppProcesses(i)
                    val info = vaExt?.firstOrNull { it.pid == ub.pid }
                    if (info != null) {
                        ub.processName = info.processName
                        ub.vUid = i
                        pkgList = info.pkgList
                        break
                    }
                }
            }
            // pkgList is only non-null after a match, which also set vUid, so package lookups use
            // the user that owns this process.
            if (pkgList != null && pkgList.isNotEmpty() && ub.vUid != -1) {
                for (pkg in pkgList) {
                    val info = VirtualSpaceManager.getInstance().getPackageInfo(ub.vUid, pkg, 128)
                    if (info != null) {
                        val pi = UmengDebugBean.PkgInfo()
                        pi.packageName = pkg
                        pi.versionName = info.versionName
                        // The version code is narrowed to Int for the bean.
                        pi.versionCode = info.compatVersionCode.toInt()
                        if (info.applicationInfo != null) {
                            // Flags are written as hex text, e.g. a value of 3 becomes "0x3".
                            pi.appFlags = "0x" + Integer.toHexString(info.applicationInfo.flags)
                        }
                        ub.pkgInfoList.add(pi)
                    }
                }
            }
            LogUtil.d(TAG, "getDebugJsonFromProcess: bean = $ub")
            return GsonUtil.toJson(ub)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
