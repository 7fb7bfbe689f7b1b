package app.ads.model

/**
 * Revenue of one ad impression as the network reports it.
 */
class AdRevenue(val revenue: Double = 0.0) {
    override fun toString(): String = "AdRevenue(revenue=$revenue)"
}
