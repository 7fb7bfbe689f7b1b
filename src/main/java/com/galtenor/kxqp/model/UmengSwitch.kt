package com.galtenor.kxqp.model

/**
 * The "umengSwitch" switch of [FunctionSwitchResponse]; its own class so that listeners can pick it by class.
 */
class UmengSwitch : Switch()
