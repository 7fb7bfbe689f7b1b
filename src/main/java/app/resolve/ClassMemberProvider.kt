/*
 * A contract for supplying the members of a class descriptor. It returns names of functions,
 * properties and nested classes, and it appends functions, classifiers and constructors into
 * caller-owned result collections. It also maps a property descriptor to a possibly replaced one.
 * Every method receives the descriptor being populated and a DimenUtils context.
 */
package app.resolve

import descriptors.PropertyDescriptor
import names.Name
import resolution.DimenUtils
import types.ClassDescriptor
import types.ConstructorDescriptor
import types.SimpleFunctionDescriptor

interface ClassMemberProvider {
    companion object {
        /**
         * This shared provider wraps no delegates, so name queries return empty lists, add methods
         * leave results untouched, and resolveProperty returns its input.
         */
        val emptyScope = CompositeMemberProvider(emptyList())
    }

    fun getFunctionNames(thisDescriptor: ClassDescriptor, c: DimenUtils): List<Name>

    fun getPropertyNames(thisDescriptor: ClassDescriptor, c: DimenUtils): List<Name>

    fun addFunctions(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<SimpleFunctionDescriptor>,
        c: DimenUtils
    )

    fun addClassifiers(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableList<ClassDescriptor>,
        c: DimenUtils
    )

    fun resolveProperty(
        thisDescriptor: ClassDescriptor,
        propertyDescriptor: PropertyDescriptor,
        c: DimenUtils
    ): PropertyDescriptor

    fun addConstructors(
        thisDescriptor: ClassDescriptor,
        result: MutableList<ConstructorDescriptor>,
        c: DimenUtils
    )

    fun addFunctionsByName(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<SimpleFunctionDescriptor>,
        c: DimenUtils
    )

    fun getNestedClassNames(thisDescriptor: ClassDescriptor, c: DimenUtils): List<Name>
}
