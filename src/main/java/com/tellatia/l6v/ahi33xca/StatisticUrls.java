package com.tellatia.l6v.ahi33xca;

/**
 * The statistics upload addresses: new and active users, and behaviour counts. StaticSdk hands
 * them to StatisticsManager through DomainFetcher, which swaps in a backup host when the main one
 * fails.
 */
public final class StatisticUrls {
    public static final String NEW_AND_ACTIVE = "https://statis.stats-host.example/newactiveoversea";
    public static final String BEHAVE_COUNT = "https://statis.stats-host.example/behavecount";

    private StatisticUrls() {
    }
}
