/*
 * Rounds a double to a long under any RoundingMode. roundToDoubleValue produces the rounded
 * double, leaving DOWN and HALF_DOWN ties for the later cast, and roundToLong range-checks that
 * value and then casts it. Infinite or NaN input throws ArithmeticException.
 */
package math;

import java.math.RoundingMode;

/**
 * double 的數學工具。
 * */
public final class DoubleMath {
	private static final double LN_2 = Math.log(2.0);

	/**
	 * 判斷 x 是否為數學整數（有限且沒有小數部分）。
	 * */
	public static boolean isMathematicalInteger(double x) {
		// 52 minus the significand's trailing zeros counts the binary digits after the leading
		// one, and x is integral when that count is at most the exponent: 3.0 needs 1 with
		// exponent 1 (true), but 1.5 needs 1 with exponent 0 (false).
		return DoubleBits.isFinite(x) && (x == 0.0 || 52 - Long.numberOfTrailingZeros(DoubleBits.getSignificand(x)) <= Math.getExponent(x));
	}

	/**
	 * SCALED_FACTORS[i] 為 (16 * i)!。
	 * */
	static final double[] SCALED_FACTORS = {
			1.0, 2.0922789888E13, 2.631308369336935E35, 1.2413915592536073E61,
			1.2688693218588417E89, 7.156945704626381E118, 9.916779348709496E149,
			1.974506857221074E182, 3.856204823625804E215, 5.5502938327393044E249,
			4.7147236359920616E284
	};

	/**
	 * 依 {@code mode} 捨入 {@code x}；向 0 的截斷留給呼叫端轉成 long 時完成。
	 * */
	static double roundToDoubleValue(double x, RoundingMode mode) {
		if (!DoubleBits.isFinite(x)) {
			throw new ArithmeticException("input is infinite or NaN");
		}
		switch (mode) {
			case UNNECESSARY:
				Checks.checkRoundingUnnecessary(isMathematicalInteger(x));
				return x;
			case FLOOR:
				return (x >= 0.0 || isMathematicalInteger(x)) ? x : (long) x - 1L;
			case CEILING:
				return (x <= 0.0 || isMathematicalInteger(x)) ? x : (long) x + 1L;
			case DOWN:
				break;
			case UP:
				if (isMathematicalInteger(x)) {
					return x;
				}
				x = (long) x + (x > 0.0 ? 1 : -1);
				break;
			case HALF_EVEN:
				return Math.rint(x);
			case HALF_UP: {
				double z = Math.rint(x);
				if (Math.abs(x - z) == 0.5) {
					// Ties move away from zero, where rint would pick the even neighbour: 2.5
					// gives 3.0 and -2.5 gives -3.0.
					return x + Math.copySign(0.5, x);
				}
				return z;
			}
			case HALF_DOWN: {
				double z = Math.rint(x);
				if (Math.abs(x - z) == 0.5) {
					// A tie returns x unchanged so that the cast in roundToLong truncates it
					// toward zero; for example, 2.5 becomes 2.
					return x;
				}
				return z;
			}
			default:
				throw new AssertionError();
		}
		return x;
	}

	/**
	 * 將 {@code x} 舍入為 {@code long} 根據
	 * 提供的舍入方式 {@code mode}.
	 *
	 * @throws ArithmeticException 如果 {@code x} 是無窮大或 NaN
	 */
	public static long roundToLong(double x, RoundingMode mode) {
		double z = roundToDoubleValue(x, mode);
		Checks.checkInRangeForRoundingInputs(-9.223372036854776E18 - z < 1.0 & z < 9.223372036854776E18, x, mode);
		return (long) z;
	}
}
