package com.galtenor.kxqp.util

import dalvik.system.DexClassLoader

/**
 * Adds the classes of a jar (the engine's lbvmrt.jar) to an existing class loader: the jar is
 * opened by a DexClassLoader and its dex elements are joined to the loader's path list, so classes
 * that code looks up by name there are found. Returns false where the loader is no dex class
 * loader (nothing is changed then).
 */
object DexInjector {

    @JvmStatic
    fun inject(
        dexPath: String,
        optimizedDirectory: String?,
        librarySearchPath: String?,
        classLoader: ClassLoader?,
        insertFirst: Boolean,
        loadLibraries: Boolean
    ): Boolean {
        classLoader ?: return false
        return try {
            val dexLoader = DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, classLoader)
            val targetList = pathList(classLoader)
            val sourceList = pathList(dexLoader)
            join(targetList, sourceList, "dexElements", insertFirst)
            if (loadLibraries) {
                join(targetList, sourceList, "nativeLibraryPathElements", insertFirst)
            }
            true
        } catch (e: Throwable) {
            LogUtil.log("DexInjector", "inject $dexPath failed: $e")
            false
        }
    }

    private fun pathList(loader: ClassLoader): Any {
        val field = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList")
        field.isAccessible = true
        return field.get(loader)!!
    }

    /** Sets the array field of target to the elements of both lists, source's first if insertFirst. */
    private fun join(target: Any, source: Any, name: String, insertFirst: Boolean) {
        val field = target.javaClass.getDeclaredField(name)
        field.isAccessible = true
        val old = field.get(target) as Array<*>
        val added = field.get(source) as Array<*>
        val joined = java.lang.reflect.Array.newInstance(old.javaClass.componentType!!, old.size + added.size)
        val first = if (insertFirst) added else old
        val second = if (insertFirst) old else added
        System.arraycopy(first, 0, joined, 0, first.size)
        System.arraycopy(second, 0, joined, first.size, second.size)
        field.set(target, joined)
    }
}
