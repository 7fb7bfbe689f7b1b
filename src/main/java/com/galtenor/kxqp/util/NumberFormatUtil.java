/*
 * Formats doubles as grouped two-decimal money strings or as short strings with at most one
 * decimal.
 */
package com.galtenor.kxqp.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数字格式工具
 */
public class NumberFormatUtil {

    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("#,##0.00");
    private static final DecimalFormat SHORT_FORMAT = new DecimalFormat("0.#");

    public static String formatMoney(double money) {
        // Going through String.valueOf keeps the double's shortest decimal form; with the default
        // locale's separators, for example, 1234.5 gives 1,234.50.
        return MONEY_FORMAT.format(new BigDecimal(String.valueOf(money)));
    }


    public static String formatShort(double number) {
        // For example, 1.0 gives 1 and 12.34 gives 12.3.
        return SHORT_FORMAT.format(new BigDecimal(String.valueOf(number)));

    }
}
