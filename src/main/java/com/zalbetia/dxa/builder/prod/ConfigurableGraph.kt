/*
 * Builds the SDK's object graph for this module. create returns an Impl whose dxaSdk is built
 * lazily on first access from a Params bundle holding the context, two base URLs, a new OkHttp
 * builder and dispatchers. Each Impl builds its own SDK, so sharing one instance is left to the
 * caller.
 */
package com.zalbetia.dxa.builder.prod

import android.content.Context
import okhttp3.OkHttpClient
import com.zalbetia.dxa.buildercommon.ZalbetiaDXA
import com.zalbetia.dxa.buildercommon.ZalbetiaDXABuilder
import com.zalbetia.dxa.buildercommon.ZalbetiaDXAImpl
import com.zalbetia.dxa.common.internal.logic.DXADispatchers
import com.zalbetia.dxa.common.internal.models.Params

/**
 * These default base URLs apply unless the JVM system properties dxa.collection.url or
 * dxa.video.url are set.
 */
private const val DXA_COLLECTION_SERVER_PRO = "https://data-intake.example"
private const val DXA_VIDEO_PROXY_PRO = "https://replay-render.example"

interface ConfigurableGraph {
	val dxaSdk: ZalbetiaDXA

	companion object {
		fun create(context: Context): ConfigurableGraph {
			return Impl(context)
		}
	}

	class Impl(context: Context) : ConfigurableGraph {
		/**
		 * by lazy uses the synchronized mode by default, so the builder runs once even if several
		 * threads read dxaSdk first.
		 */
		override val dxaSdk: ZalbetiaDXA by lazy {
			ZalbetiaDXABuilder(
					Params(
							context = context,
							collectionApiBaseUrl = System.getProperty("dxa.collection.url", DXA_COLLECTION_SERVER_PRO),
							videoProxyBaseUrl = System.getProperty("dxa.video.url", DXA_VIDEO_PROXY_PRO),
							okHttpBuilder = OkHttpClient.Builder(),
							dispatchers = DXADispatchers()
					)
			).build()
		}
	}
}
