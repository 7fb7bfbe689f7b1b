/*
 * Reads the integer value of a REQUIRE_SECURE_ENV property element from an installed package's
 * binary AndroidManifest.xml. The init block resolves framework methods once by reflection. On
 * Android P and later it finds ApkAssets.loadFromPath and openXml, and before P it finds
 * AssetManager.addAssetPath. readSecureEnvFlag uses the set that matches the running SDK to open
 * the manifest from publicSourceDir and hands the parser to readRequireSecureEnv. Any exception
 * along the way, including a method left null or a value that is not numeric, makes it return 0.
 */
package com.galtenor.kxqp.util

import android.content.pm.ApplicationInfo
import android.content.res.AssetManager
import android.content.res.XmlResourceParser
import android.os.Build
import org.xmlpull.v1.XmlPullParser
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.full.createType
import kotlin.reflect.full.functions
import kotlin.reflect.full.isSubtypeOf
import kotlin.reflect.full.staticFunctions
import kotlin.reflect.full.valueParameters
import kotlin.reflect.jvm.isAccessible

/**
 * Hidden methods are found by reflection in init, per SDK level. If a lookup fails, the field
 * stays null and readSecureEnvFlag returns 0.
 */
object ManifestParser {
    /**
     * Only the P-and-later group or the addAssetPath field gets set, depending on the SDK level
     * seen in init.
     */
    private var apkAssetsClass: KClass<*>? = null
    private var loadFromPathMethod: KFunction<*>? = null
    private var openXmlMethod: KFunction<*>? = null

    private var addAssetPathMethod: KFunction<*>? = null

    /**
     * Scans pull events until the first property start tag whose android:name is
     * REQUIRE_SECURE_ENV. It returns that tag's android:value, or "" when there is no such tag or
     * the value is absent.
     */
    private fun readRequireSecureEnv(xml: XmlResourceParser): String {
        var requireSecureEnv = ""
        xml.use {
            while (true) {
                val eventType = xml.next()
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break
                }

                if (xml.eventType != XmlPullParser.START_TAG) continue
                if (xml.name != "property") continue

                val name = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name")
                val value = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "value")

                if ("REQUIRE_SECURE_ENV" != name) continue

                if (value != null) {
                    requireSecureEnv = value
                }
                // Stops at the first matching property even when it has no value, so later
                // duplicates are ignored.
                break
            }
        }
        return requireSecureEnv
    }

    fun readSecureEnvFlag(applicationInfo: ApplicationInfo): Int {
        // Declared outside runCatching so the AssetManager created before P is closed after the
        // result is known, on failure too.
        var openedAssets: AssetManager? = null
        return runCatching {
            val xmlRes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // With a null method the safe call yields null. The cast to XmlResourceParser then
                // throws, and runCatching turns that into 0.
                val apkAssets = loadFromPathMethod?.call(
                    applicationInfo.publicSourceDir
                )
                openXmlMethod?.call(apkAssets, "AndroidManifest.xml") as XmlResourceParser
            } else {
                val assetManager = AssetManager::class.java.newInstance()
                openedAssets = assetManager
                // addAssetPath returns the cookie that openXmlResourceParser needs to find the
                // manifest inside the added path.
                val xmlCookie = addAssetPathMethod?.call(assetManager, applicationInfo.publicSourceDir) as Int
                assetManager.openXmlResourceParser(
                    xmlCookie, "AndroidManifest.xml"
                )
            }
            // toInt throws on "" or non-numeric text, which gives 0; a value of "1" gives 1.
            xmlRes.use { readRequireSecureEnv(it).toInt() }
        }.getOrDefault(0).also { openedAssets?.close() }
    }

    /**
     * Runs on first access to the object, so lookups are done before any readSecureEnvFlag call.
     */
    init {
        kotlin.runCatching {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                val addAssetPathCandidates =
                    AssetManager::class.functions.filter { it.name == "addAssetPath" && it.valueParameters.size == 1 }
                // Prefers the one-argument overload that takes a String and otherwise takes the
                // first one-argument overload found.
                addAssetPathMethod = addAssetPathCandidates.firstOrNull {
                    it.valueParameters[0].type.isSubtypeOf(kotlin.String::class.createType())
                } ?: addAssetPathCandidates.firstOrNull()
                addAssetPathMethod?.isAccessible = true
                loge("addAssetPath = $addAssetPathMethod ")
            } else {
                // If the class cannot be found, runCatching swallows the exception and every
                // reflected field stays null.
                apkAssetsClass = Class.forName("android.content.res.ApkAssets").kotlin
                val loadFromPathCandidates =
                    apkAssetsClass?.staticFunctions.orEmpty().filter { it.name == "loadFromPath" && it.valueParameters.size == 1 }
                loadFromPathMethod = loadFromPathCandidates.firstOrNull {
                    it.valueParameters[0].type.isSubtypeOf(kotlin.String::class.createType())
                } ?: loadFromPathCandidates.firstOrNull()
                loadFromPathMethod?.isAccessible = true

                val openXmlCandidates =
                    apkAssetsClass?.functions.orEmpty().filter { it.name == "openXml" && it.valueParameters.size == 1 }
                openXmlMethod = openXmlCandidates.firstOrNull {
                    it.valueParameters[0].type.isSubtypeOf(kotlin.String::class.createType())
                } ?: openXmlCandidates.firstOrNull()
                openXmlMethod?.isAccessible = true

                loge("clazz = $apkAssetsClass loadFromPath = $loadFromPathMethod openXml = $openXmlMethod ")
            }
        }
    }
}
