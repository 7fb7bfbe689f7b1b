/*
 * Defines the preference file name and keys for floating-window margins, coin counts, exchange and
 * reward timing, and a first-show flag, so every access uses identical strings.
 */
package com.galtenor.kxqp.common.spconfig

object SpMcConfig {

  const val SP_MC_CONFIG = "mc_config"

  const val KEY_FLOAT_WINDOW_MARGIN_END_I = "float_window_margin_end"

  const val KEY_FLOAT_WINDOW_MARGIN_BOTTOM_I = "float_window_margin_bottom"

  const val KEY_COIN_COUNT_I = "coin_count"

  const val KEY_LAST_TIME_EXCHANGE_L = "last_time_exchange"

  const val KEY_REWARD_TIME_RECORD_L = "reward_time_record"

  const val KEY_REWARD_COIN_COUNT_I = "reward_coin_count"

  const val KEY_FIRST_SHOW_REGULATION_B = "first_show_regulation"
}
