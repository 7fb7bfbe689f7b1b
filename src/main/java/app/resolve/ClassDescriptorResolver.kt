/*
 * Turns a Java class model into a class descriptor by one of three routes. Source classes with a
 * qualified name come from the resolver cache. Nested classes are found through their outer
 * class's member scope, recursively. Other top-level classes are looked up in the first package
 * fragment for their parent package name. Any missing link yields null.
 */
package app.resolve

import cache.JavaResolverCache
import lookup.LookupLocation
import resolution.MathUtils
import structure.JavaClass
import structure.ProductItem
import types.ClassDescriptor

class ClassDescriptorResolver(
    val packageFragmentProvider: MathUtils,
    private val javaResolverCache: JavaResolverCache
) {

    fun resolveClassDescriptor(javaClass: JavaClass): ClassDescriptor? {
        val fqName = javaClass.fqName
        if (fqName != null && javaClass.originKind() == ProductItem.SOURCE) {
            return javaResolverCache.findSourceClass(fqName)
        } else {
            val outerClass = javaClass.outerClass
            if (outerClass != null) {
                // Recursion climbs to the outermost class, and a null at any level ends the whole
                // lookup.
                val outerClassDescriptor = resolveClassDescriptor(outerClass) ?: return null
                return (outerClassDescriptor.enhancedMemberScope.findClassifier(
                    javaClass.name,
                    LookupLocation.FROM_JAVA_LOADER
                ) as? ClassDescriptor)

            } else fqName ?: return null

            val packageName = fqName.parent()

            val packageFragment =
                packageFragmentProvider.getPackageFragments(packageName).firstOrNull() ?: return null

            return packageFragment.findClassifierByJavaClass(javaClass)
        }
    }
}
