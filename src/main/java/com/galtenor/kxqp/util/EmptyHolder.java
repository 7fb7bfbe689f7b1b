package com.galtenor.kxqp.util;

/**
 * Declares a final class with an empty body; it holds no state.
 */
public final class EmptyHolder {
}
