/*
 * Gson-mapped holder for the "flag" integer, 0 when not set.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class DoaConfig {

	@SerializedName("flag")
	var flag: Int = 0

	override fun toString(): String {
		return "DoaConfig(flag=$flag)"
	}
}
