package com.galtenor.kxqp.model

/**
 * The "start_support" switch of [FunctionSwitchResponse]; its own class so that listeners can pick it by class.
 */
class StartSupportSwitch : Switch()
