/*
 * Builds a Retrofit client that fetches the remote Snowplow tracking configuration JSON and maps
 * it onto SnowPlowCSConfigDataClass with Gson. getCustomSnowPlowConfig picks the base URL and sets
 * up an OkHttp client with a 10 MB disk cache and short timeouts. It also adds an interceptor that
 * rewrites Cache-Control on each request depending on connectivity. SnowPlowConfigInterface
 * declares the single GET that runs on this client.
 */
package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.utils.NetworksUtility
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

class RetrofitSnowPlowConfig {
    companion object {
        private const val BASE_URL = "https://www.epaper.example/epaperapp/"
        private const val GET_ENDPOINT = "epaper-remote-config-prod.json"
        /**
         * Two seconds, applied separately to connect, read and write.
         */
        private const val TIME_OUT: Long = 2L

        fun getCustomSnowPlowConfig(baseUrl: String, cacheDir: File): Retrofit  {
            var customBaseUrl = baseUrl
            // An empty argument falls back to BASE_URL. A supplied URL must end with "/", or
            // Retrofit's baseUrl throws.
            if (baseUrl.isEmpty()){
               customBaseUrl = BASE_URL
            }

            val okHttpClientBuilder = OkHttpClient().newBuilder()

            okHttpClientBuilder.cache(Cache(cacheDir, 10L * 1024 * 1024)) // 10 MB cache

            okHttpClientBuilder.addInterceptor { chain ->
            val request = chain.request()
            // Online, a cached copy is accepted for up to 60 seconds. Offline, only the cache is
            // used, and a copy up to 604800 seconds (7 days) stale is accepted. With no usable
            // copy, OkHttp answers with a 504 instead of going to the network.
            val newRequest = if (NetworksUtility.isNetworkAvailable()) {
                request.newBuilder() // header for online mode
                    .header("Cache-Control", "public, max-age=60")
                    .build()
            } else {
                request.newBuilder() // header for offline mode
                    .header("Cache-Control", "public, only-if-cached, max-stale=604800")
                    .build()
            }
            chain.proceed(newRequest)
            }

        val okHttpClient: OkHttpClient = okHttpClientBuilder
            .connectTimeout(TIME_OUT,TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build()

            return  Retrofit.Builder()
        .baseUrl(customBaseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        }
    }

    interface SnowPlowConfigInterface {
        /**
         * Resolved relative to the base URL, so it becomes BASE_URL +
         * "epaper-remote-config-prod.json" when the default is used.
         */
        @GET(GET_ENDPOINT)
        fun getCustomSnowPlowConfig(): Call<SnowPlowCSConfigDataClass>
    }

}
