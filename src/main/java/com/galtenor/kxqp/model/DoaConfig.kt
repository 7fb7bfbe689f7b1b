package com.galtenor.kxqp.model

import t6.c_2

class DoaConfig {

	/**
	 * This stays 0 when the field is never assigned.
	 */
	@c_2("flag")
	var flag: Int = 0

	override fun toString(): String {
		return "DoaConfig(flag=$flag)"
	}
}
