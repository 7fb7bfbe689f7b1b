/*
 * Holds four lists of price strings for month, quarter, year and trial plans as public fields with
 * no validation; toString prints each list, showing a missing one as null.
 */
package com.galtenor.kxqp.model;

import java.util.List;

public class AllSku {
    public List<String> oldMonthPrice;
    public List<String> oldQuarterPrice;
    public List<String> oldYearPrice;
    public List<String> oldTrialPrice;

    @Override
    public String toString() {
        return "AllSku{" +
                "oldMonthPrice=" + oldMonthPrice +
                ", oldQuarterPrice=" + oldQuarterPrice +
                ", oldYearPrice=" + oldYearPrice +
                ", oldTrialPrice=" + oldTrialPrice +
                '}';
    }
}
