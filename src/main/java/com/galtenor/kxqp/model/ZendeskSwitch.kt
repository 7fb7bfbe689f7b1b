package com.galtenor.kxqp.model

/**
 * The "zendeskSwitch" switch of [FunctionSwitchResponse]; its own class so that listeners can pick it by class.
 */
class ZendeskSwitch : Switch()
