/*
 * Holds the settings for one permission popup: a mutable Builder collects them through chained
 * setters, and PrConfig copies them into read-only values. Templates are duplicated with copy()
 * and finished with build(), which adds uid, package name, first-request flag and callback.
 * PrResult lists the outcomes passed to that callback, with properties that test for them or group
 * them.
 */
package com.galtenor.kxqp.permission

import android.content.Context
import com.galtenor.kxqp.util.PermissionUtils

class PrConfig(builder: Builder) {
    val uid = builder.getUid()
    val packageName: String = builder.getPackageName()
    /**
     * clone() gives the config its own array, so later changes to the builder's array are not seen
     * here.
     */
    val permissions = builder.getPermissions().clone()
    /**
     * Computed from the array on each read; needsRequest uses it to choose between the permission
     * check and statusSupplier.
     */
    val hasPermissions: Boolean
        get() {
            return permissions.isNotEmpty()
        }
    val isShowCancelBtn = builder.isShowCancelBtn()
    val isCancelable = builder.isCancelable()
    val isShowJumpCancelBtn = builder.isShowJumpCancelBtn()
    val isJumpCancelable = builder.isJumpCancelable()
    val isKillGms = builder.isKillGms()
    val isResumeCheck = builder.isResumeCheck()
    val isNotShowGuide = builder.isNotShowGuide()
    val isSpecialRequest = builder.isSpecialRequest()
    val callback = builder.getCallback()
    val statusSupplier = builder.getStatusSupplier()
    /**
     * Holds the builder's mode under another name.
     */
    val index = builder.getMode()

    companion object {
        private val DEFAULT_CONFIG = Builder().build()
    }

    override fun toString(): String {
        return "PrConfig(" +
                "uid=$uid, " +
                "packageName='$packageName', " +
                "permissions=${permissions.contentToString()}, " +
                "isShowCancelBtn=$isShowCancelBtn, " + "isCancelable=$isCancelable, " +
                "isShowJumpCancelBtn=$isShowJumpCancelBtn, " + "isJumpCancelable=$isJumpCancelable, " +
                "isKillGms=$isKillGms, " +
                "isResumeCheck=$isResumeCheck, " +
                "isNotShowGuide=$isNotShowGuide, " +
                "isSpecialRequest=$isSpecialRequest, " +
                "callback=$callback, " +
                "statusSupplier=$statusSupplier, " +
                "index=$index" +
                ')'
    }

    enum class PrResult {
        GRANT, REFUSE, DIALOG_CANCELED, DIALOG_BACK, NOT_NEED_REQUEST, NOT_NOW;

        val isDialogBack: Boolean
            get() = this == DIALOG_BACK
        val isGrant: Boolean
            get() = this == GRANT
        val isRefuse: Boolean
            get() = this == REFUSE
        /**
         * Groups the three outcomes where the popup ended without a grant; PermissionRequester
         * logs its cancel event for any of them.
         */
        val isCancelledOrRefused: Boolean
            get() = this == REFUSE || this == DIALOG_CANCELED || this == DIALOG_BACK
    }

    /**
     * Setters return this for chaining, except setCallback, which returns Unit; withCallback wraps
     * it so it can sit in a chain.
     */
    class Builder {
        private var uid = 0
        private var packageName = ""
        private var permissions: Array<String> = arrayOf()
        private var showCancelBtn = false
        private var cancelable = false
        private var showJumpCancelBtn = false
        private var jumpCancelable = false
        private var killGms = false
        private var resumeCheck = false
        private var notShowGuide = false
        private var isSpecialRequest = false
        /**
         * copy() does not carry the callback over, so only a builder that went through build() or
         * withCallback has one. Reading it before then throws
         * UninitializedPropertyAccessException, and PrConfig's constructor reads it.
         */
        private lateinit var callback: PrResultCallback
        /**
         * The default lambda calls isGrantedFor on the builder that created it; copy() passes the
         * same lambda on rather than making a new one.
         */
        private var statusSupplier: (Context) -> Boolean = { isGrantedFor(it) }
        private var mode = 0

        private fun isGrantedFor(context: Context): Boolean {
            return PermissionUtils.hasAllPermissions(context, permissions)
        }

        /**
         * Works on a copy, so a template can be built many times; the defaults give uid 0, the
         * package name below, no special request and a no-op callback.
         */
        fun build(
            uid: Int = 0,
            packageName: String = "com.galtenor.multiaccounts",
            isSpecialRequest: Boolean = false,
            callback: (PrResult) -> Unit = {}
        ): PrConfig {
            val other = copy()
            other.setUid(uid)
            other.setPackageName(packageName)
            other.setSpecialRequest(isSpecialRequest)
            other.withCallback(callback)
            return PrConfig(other)
        }

        /**
         * Copies every field but the callback; setPermissions re-creates the array, while the
         * status supplier lambda is shared with the source.
         */
        fun copy(): Builder {
            val newCopy = Builder().setUid(uid).setPackageName(packageName)
            return newCopy.setPermissions(*permissions).setShowCancelBtn(showCancelBtn)
                .setCancelable(cancelable).setShowJumpCancelBtn(showJumpCancelBtn)
                .setJumpCancelable(jumpCancelable).setKillGms(killGms).setResumeCheck(resumeCheck)
                .setNotShowGuide(notShowGuide).setSpecialRequest(isSpecialRequest)
                .setStatusSupplier(statusSupplier).setMode(mode)
        }

        fun setNotShowGuide(notShowGuide: Boolean): Builder {
            this.notShowGuide = notShowGuide
            return this
        }

        fun setPackageName(packageName: String): Builder {
            this.packageName = packageName
            return this
        }

        fun setPermissions(vararg permissions: String): Builder {
            // map(...).toTypedArray() stores a fresh array, so the caller's array is not kept.
            this.permissions = permissions.map { it }.toTypedArray()
            return this
        }

        fun setResumeCheck(resumeCheck: Boolean): Builder {
            this.resumeCheck = resumeCheck
            return this
        }

        fun setShowCancelBtn(showCancelBtn: Boolean): Builder {
            this.showCancelBtn = showCancelBtn
            return this
        }

        fun setShowJumpCancelBtn(showJumpCancelBtn: Boolean): Builder {
            this.showJumpCancelBtn = showJumpCancelBtn
            return this
        }

        fun setSpecialRequest(specialRequest: Boolean): Builder {
            isSpecialRequest = specialRequest
            return this
        }

        fun setStatusSupplier(statusSupplier: (Context) -> Boolean): Builder {
            this.statusSupplier = statusSupplier
            return this
        }

        fun setUid(uid: Int): Builder {
            this.uid = uid
            return this
        }

        fun withCallback(callback: PrResultCallback): Builder {
            setCallback(callback)
            return this
        }

        @JvmName("setCallback")
        fun setCallback(callback: PrResultCallback) {
            this.callback = callback
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setJumpCancelable(jumpCancelable: Boolean): Builder {
            this.jumpCancelable = jumpCancelable
            return this
        }

        fun setKillGms(killGms: Boolean): Builder {
            this.killGms = killGms
            return this
        }

        fun setMode(mode: Int): Builder {
            this.mode = mode
            return this
        }

        fun getCallback(): PrResultCallback = callback

        fun getMode(): Int = mode

        fun getPackageName(): String = packageName

        fun getPermissions(): Array<String> = permissions

        fun getStatusSupplier(): (Context) -> Boolean = statusSupplier

        fun getUid(): Int = uid

        fun isCancelable(): Boolean = cancelable

        fun isJumpCancelable(): Boolean = jumpCancelable

        fun isKillGms(): Boolean = killGms

        fun isNotShowGuide(): Boolean = notShowGuide

        fun isResumeCheck(): Boolean = resumeCheck

        fun isShowCancelBtn(): Boolean = showCancelBtn

        fun isShowJumpCancelBtn(): Boolean = showJumpCancelBtn

        fun isSpecialRequest(): Boolean = isSpecialRequest
    }
}
