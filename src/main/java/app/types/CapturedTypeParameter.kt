/*
 * Pairs a type parameter with its in and out projections; hasEqualProjections asks
 * TypeEqualityChecker whether the two projections are equal types.
 */
package app.types

import checker.TypeEqualityChecker
import descriptors.TypeParameterDescriptor
import types.KotlinTypeProjection

private class CapturedTypeParameter(
    val typeParameter: TypeParameterDescriptor,
    val inProjection: KotlinTypeProjection,
    val outProjection: KotlinTypeProjection
) {
    fun hasEqualProjections(): Boolean {
        return TypeEqualityChecker.equalTypes(inProjection, outProjection)
    }
}
