/*
 * Fans each ClassMemberProvider call out to a fixed list of delegates, in list order. Name queries
 * concatenate the delegates' lists. Add methods let each delegate append into the same
 * caller-owned collection, so duplicates are kept and entries from earlier delegates come first.
 */
package app.resolve

import descriptors.PropertyDescriptor
import names.Name
import resolution.DimenUtils
import types.ClassDescriptor
import types.ConstructorDescriptor
import types.SimpleFunctionDescriptor

class CompositeMemberProvider(private val inner: List<ClassMemberProvider>) : ClassMemberProvider {
    /**
     * Names are concatenated without deduplication; for example, delegates returning [a, b] and
     * [b] give [a, b, b].
     */
    override fun getFunctionNames(thisDescriptor: ClassDescriptor, c: DimenUtils) =
        inner.flatMap { it.getFunctionNames(thisDescriptor, c) }

    override fun getPropertyNames(thisDescriptor: ClassDescriptor, c: DimenUtils) =
        inner.flatMap { it.getPropertyNames(thisDescriptor, c) }

    override fun addFunctions(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<SimpleFunctionDescriptor>,
        c: DimenUtils
    ) {
        // A later delegate can see in result the entries that earlier delegates already added.
        inner.forEach { it.addFunctions(thisDescriptor, name, result, c) }
    }

    override fun addClassifiers(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableList<ClassDescriptor>,
        c: DimenUtils
    ) {
        inner.forEach { it.addClassifiers(thisDescriptor, name, result, c) }
    }

    /**
     * Threads the descriptor through the delegates, each receiving the previous one's result, so
     * providers P1 then P2 give P2(P1(original)); an empty list returns the input unchanged.
     */
    override fun resolveProperty(
        thisDescriptor: ClassDescriptor,
        propertyDescriptor: PropertyDescriptor,
        c: DimenUtils
    ) = inner.fold(propertyDescriptor) { property, delegate ->
        delegate.resolveProperty(thisDescriptor, property, c)
    }

    override fun addConstructors(
        thisDescriptor: ClassDescriptor,
        result: MutableList<ConstructorDescriptor>,
        c: DimenUtils
    ) {
        inner.forEach { it.addConstructors(thisDescriptor, result, c) }
    }

    override fun addFunctionsByName(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<SimpleFunctionDescriptor>,
        c: DimenUtils
    ) {
        inner.forEach { it.addFunctionsByName(thisDescriptor, name, result, c) }
    }

    override fun getNestedClassNames(thisDescriptor: ClassDescriptor, c: DimenUtils) =
        inner.flatMap { it.getNestedClassNames(thisDescriptor, c) }
}
