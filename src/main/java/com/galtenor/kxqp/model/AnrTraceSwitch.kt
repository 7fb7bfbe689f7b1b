package com.galtenor.kxqp.model

/**
 * The "anr" switch of [FunctionSwitchResponse]; its own class so that listeners can pick it by class.
 */
class AnrTraceSwitch : Switch()
