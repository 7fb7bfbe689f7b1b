/*
 * Names a preference file and two keys; both keys end in an underscore, so an id can be appended
 * to form per-item keys.
 */
package com.galtenor.kxqp.common.spconfig

object SpSpecialLogic {

  const val SP_SPECIAL_LOGIC_CONFIG = "special_logic_config"

  const val KEY_IGG_SPECIAL_INSTALL_FLAG_B = "igg_special_install_flag_"

  const val KEY_CML_SPECIAL_INSTALL_FLAG_B = "cml_special_install_flag_"
}
