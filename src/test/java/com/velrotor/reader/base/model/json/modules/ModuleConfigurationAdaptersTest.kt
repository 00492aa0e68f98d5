/*
 * Checks that the Moshi adapters for the web view and DFP module configurations read module JSON
 * with the expected defaults, reject an explicit null for a non-null property, and write every
 * property back so that a second read returns the same values.
 */
package com.velrotor.reader.base.model.json.modules

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ModuleConfigurationAdaptersTest {

    // Built as the module container builds the Moshi that reads each module's JSON.
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val mapAdapter = moshi.adapter(Map::class.java)

    @Test
    fun webviewConfigurationReadAndWritten() {
        val adapter = moshi.adapter(WebviewModuleConfiguration::class.java)
        // The toString shows that Moshi chose a generated adapter for the class rather than the
        // reflective KotlinJsonAdapterFactory.
        assertTrue(adapter.toString().startsWith("GeneratedJsonAdapter(WebviewModuleConfiguration)"))
        val read = adapter.fromJson(
            """{"type":"VLModuleWebView","url":"https://x.example","shop":{"a":[1]},"openInternally":true,"validate":null,"moduleTitleSize":20}"""
        )!!
        assertEquals("https://x.example", read.url)
        assertTrue(read.openInternally)
        assertNull(read.validate)
        assertEquals(20, read.moduleTitleSize)
        assertEquals("VLModuleWebView", read.type)
        // Keys missing from the input keep the class defaults: hardware acceleration on,
        // wrapContent off, one row, an empty title colour.
        assertTrue(read.hardwareAccelerated)
        assertFalse(read.wrapContent)
        assertEquals(1, read.numberOfRows)
        assertEquals("", read.moduleTitleColor)
        // An explicit null for a non-null property throws instead of falling back to the default
        // the missing key would get.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"url":"u","hardwareAccelerated":null}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"url":"u","leftMargin":null}""") }

        // With serializeNulls, null properties are written too, so the map read back has one entry
        // per property, 28 here.
        val written = adapter.serializeNulls().toJson(read)
        assertEquals(28, mapAdapter.fromJson(written)!!.size)
        val again = adapter.fromJson(written)!!
        // Reading the written JSON again returns the first read's values, including the null
        // validate.
        assertEquals(listOf("https://x.example", true, true, null, 20, "VLModuleWebView"),
            listOf(again.url, again.openInternally, again.hardwareAccelerated, again.validate, again.moduleTitleSize, again.type))
    }

    @Test
    fun dfpConfigurationReadAndWritten() {
        val adapter = moshi.adapter(DFPModuleConfiguration::class.java)
        assertTrue(adapter.toString().startsWith("GeneratedJsonAdapter(DFPModuleConfiguration)"))
        val read = adapter.fromJson(
            """{"type":"VLModuleDFP","adUnitId":"/6499/app","templateId":"11876655","titleKeys":["t"],"size":"x","hideOnPhone":true,"moduleTitle":null}"""
        )!!
        // Values the JSON did not set stay null in the expected constructor call; the explicit
        // moduleTitle null reads as null too.
        assertEquals(DFPModuleConfiguration(null, "/6499/app", null, null, "11876655", listOf("t"), null, null, null), read)
        assertTrue(read.hideOnPhone)
        assertFalse(read.hideOnTablet)
        assertNull(read.moduleTitle)
        // moduleTitleSize is missing from the JSON, so it takes its default of 18; an explicit
        // null for it throws below.
        assertEquals(18, read.moduleTitleSize)
        assertEquals("VLModuleDFP", read.type)
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"moduleTitleSize":null}""") }

        val written = adapter.serializeNulls().toJson(read)
        // 31 entries with nulls included, so the DFP configuration writes more properties than the
        // web view one.
        assertEquals(31, mapAdapter.fromJson(written)!!.size)
        val again = adapter.fromJson(written)!!
        assertEquals(read, again)
        assertEquals(listOf(true, 18, "VLModuleDFP"), listOf(again.hideOnPhone, again.moduleTitleSize, again.type))
    }
}
