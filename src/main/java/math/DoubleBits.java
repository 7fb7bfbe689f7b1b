package math;

import androidx.core.util.Preconditions;

/**
 * 以 {@link Double#doubleToRawLongBits} 讀取 double 位元的工具。
 * */
final class DoubleBits {
	/**
	 * 返回 x 的尾數位（含隱含位）。x 須為有限值。
	 * */
	static long getSignificand(double x) {
		Preconditions.checkArgument(isFinite(x), "not a normal value");
		int exponent = Math.getExponent(x);
		long bits = Double.doubleToRawLongBits(x);
		// Subnormals and zero are shifted left one place, and normals gain the implicit 2^52 bit.
		bits &= 0xfffffffffffffL;
		return (exponent == -1023)
				? bits << 1
				: bits | 0x10000000000000L;
	}

	/**
	 * x 是否為有限值（非無窮大、非 NaN）。
	 * */
	static boolean isFinite(double x) {
		// getExponent gives 1024 only for infinities and NaN, so zero and subnormals pass.
		return Math.getExponent(x) <= Double.MAX_EXPONENT;
	}
}
