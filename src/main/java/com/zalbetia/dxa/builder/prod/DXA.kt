/*
 * Keeps one process-wide SDK, created on the first getInstance call under double-checked locking;
 * later context arguments are ignored.
 */
package com.zalbetia.dxa.builder.prod

import android.content.Context
import com.zalbetia.dxa.buildercommon.ZalbetiaDXA

object DXA {

	@Volatile
	private var instance: ZalbetiaDXA? = null

	@JvmStatic
	fun getInstance(context: Context): ZalbetiaDXA = instance ?: synchronized(this) {
		instance ?: ConfigurableGraph.create(context).dxaSdk.also {
			instance = it
		}
	}
}
