/*
 * Collects the preference file name and key strings for first-start, configuration,
 * directory-move, billing and app-check records, so all callers share identical strings.
 */
package com.galtenor.kxqp.common.spconfig

object SpExtractInfo {

  const val SP_EXTRACT_INFO = "extractInfo"

  const val KEY_FIRST_START_B = "gameCenterFirstStart"

  const val KEY_CFG_B = "gameCenterCfg"

  const val KEY_MOVE_OLD_DIR_B = "gameCenterMoveOldDir"

  const val KEY_FIRST_START_TIME_L = "firstStartTime"

  const val KEY_BILLING_TYPE_I = "gameCenterBillingType"

  const val KEY_APPS_CHECKED_B = "appsChecked"
}
