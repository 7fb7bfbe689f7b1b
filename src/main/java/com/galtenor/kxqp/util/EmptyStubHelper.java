/*
 * Declares an empty final class with no fields or methods.
 */
package com.galtenor.kxqp.util;

public final class EmptyStubHelper {

}
