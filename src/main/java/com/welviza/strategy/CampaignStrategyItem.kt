/*
 * Holds a remote campaign id with its strategy label and optional extension.
 */
package com.welviza.strategy

data class CampaignStrategyItem(
    val remoteCampaignId: String,
    val strategyLabel: String,
    val extByBranch: String? = null,
)
