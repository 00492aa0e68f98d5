/*
 * getProvisionalsCoroutine joins the titles into one comma-separated query and calls the Retrofit
 * KioskApi, whose JSON response Moshi maps into ProvisionalsResponse through Kotlin reflection.
 */
package com.velrotor.reader.base.network.repository

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import javax.inject.Inject
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Reads the kiosk service at kiosk_api_url.
 */
class KioskRepository @Inject constructor() {

    /**
     * Built on first use, so the base URL resource is read then and the same client serves every
     * later call. Retrofit requires that URL to end with a slash.
     */
    private val kioskApi: KioskApi by lazy {
        Retrofit.Builder()
            .baseUrl(ContextHolder.instance.appResources.getString(R.string.kiosk_api_url))
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(KioskApi::class.java)
    }

    /**
     * The provisional (upcoming) issues of the given titles. An HTTP error or a network failure
     * throws.
     */
    suspend fun getProvisionalsCoroutine(titles: Array<String>): ProvisionalsResponse =
        kioskApi.getProvisionals(titles.joinToString(","))

    interface KioskApi {
        @GET("provisionals")
        suspend fun getProvisionals(@Query("titles") titles: String): ProvisionalsResponse
    }

    data class ProvisionalsResponse(val provisionalItems: List<ProvisionalItem> = emptyList())

    /**
     * The defaults let Moshi's Kotlin adapter fill absent fields, but publicationDate has no
     * default, so an item without it fails the whole parse.
     */
    data class ProvisionalItem(val title: String? = null, val publicationDate: String)
}
