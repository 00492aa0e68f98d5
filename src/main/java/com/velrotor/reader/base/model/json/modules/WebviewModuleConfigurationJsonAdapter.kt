/*
 * Converts WebviewModuleConfiguration to and from JSON with Moshi, reading each key by its index
 * in a fixed name table and writing every property back under the same names. Decoding collects
 * values in locals, builds the object through one of two constructor paths chosen by a bitmask of
 * which constructor parameters were read, then assigns the remaining properties only when their
 * keys appeared. The reflective constructor is looked up on first need and cached in a volatile
 * field shared by all calls on this adapter. Encoding needs a non-null value and emits the keys in
 * table order.
 */
package com.velrotor.reader.base.model.json.modules

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi calls fromJson and toJson on one instance; the only state kept between calls is the cached
 * constructor.
 */
class WebviewModuleConfigurationJsonAdapter(moshi: Moshi) :
  JsonAdapter<WebviewModuleConfiguration>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson depend on this exact order; inserting or reordering a name shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("disableCache", "hardwareAccelerated",
      "openInternally", "url", "wrapContent", "validate", "extra", "fillContainer", "hideOnPhone",
      "hideOnTablet", "leftMargin", "marginAboveTitle", "marginBelowTitle", "moduleBackgroundColor",
      "moduleItemBackgroundColor", "moduleItemHeadlineColor", "moduleItemHeadlineFont",
      "moduleItemHeadlineSize", "moduleItemSubheadlineColor", "moduleItemSubheadlineFont",
      "moduleItemSubheadlineSize", "moduleTitle", "moduleTitleColor", "moduleTitleFont",
      "moduleTitleSize", "numberOfRows", "type", "moduleHeight")

  /**
   * Each adapter is built once and shared by every property of that type; the name given is only
   * the first such property, used by Moshi when reporting a lookup failure.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "disableCache")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "url")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "validate")

  /**
   * Decodes an arbitrary JSON object into a generic map whose keys and values are any subtype of
   * Any.
   */
  private val nullableMapOfNullableAnyNullableAnyAdapter: JsonAdapter<Map<*, *>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Types.subtypeOf(Any::class.java),
          Types.subtypeOf(Any::class.java)), emptySet(), "extra")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "leftMargin")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "moduleItemHeadlineSize")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "moduleTitleColor")

  /**
   * Holds the reflective default-arguments constructor after the first slow-path decode;
   * concurrent first calls may each look it up, and the last write simply replaces an equal value.
   */
  @Volatile
  private var constructorRef: Constructor<WebviewModuleConfiguration>? = null

  /**
   * Gives a readable name when the adapter is printed, such as in Moshi error messages.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("WebviewModuleConfiguration").append(')') }

  override fun fromJson(reader: JsonReader): WebviewModuleConfiguration {
    // The false and null starting values are placeholders: a constructor parameter that was not
    // read keeps its mask bit set, so the constructor replaces the placeholder with its own
    // default.
    var disableCache: Boolean? = false
    var hardwareAccelerated: Boolean? = false
    var openInternally: Boolean? = false
    var url: String? = null
    var wrapContent: Boolean? = false
    var validate: Boolean? = null
    var extra: Map<*, *>? = null
    var fillContainer: Boolean? = null
    var hideOnPhone: Boolean? = null
    var hideOnTablet: Boolean? = null
    var leftMargin: Int? = null
    var marginAboveTitle: Int? = null
    var marginBelowTitle: Int? = null
    var moduleBackgroundColor: String? = null
    var moduleItemBackgroundColor: String? = null
    var moduleItemHeadlineColor: String? = null
    var moduleItemHeadlineFont: String? = null
    var moduleItemHeadlineSize: Int? = null
    var moduleItemSubheadlineColor: String? = null
    var moduleItemSubheadlineFont: String? = null
    var moduleItemSubheadlineSize: Int? = null
    var moduleTitle: String? = null
    var moduleTitleColor: String? = null
    var moduleTitleFont: String? = null
    var moduleTitleSize: Int? = null
    var numberOfRows: Int? = null
    var type: String? = null
    var moduleHeight: Int? = null
    // Bits of constructor parameters that were read; cleared bits mean "value present"
    var mask0 = -1
    // These flags separate a key given as JSON null from a missing key, so an explicit null can
    // overwrite a default while an absent key leaves it alone.
    var extraSet = false
    var moduleBackgroundColorSet = false
    var moduleItemBackgroundColorSet = false
    var moduleItemHeadlineColorSet = false
    var moduleItemHeadlineFontSet = false
    var moduleItemHeadlineSizeSet = false
    var moduleItemSubheadlineColorSet = false
    var moduleItemSubheadlineFontSet = false
    var moduleItemSubheadlineSizeSet = false
    var moduleTitleSet = false
    var typeSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(this.options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A null for a non-null property stops decoding with Util.unexpectedNull, which names
          // the property and the reader path; on success bit 0 is cleared to mark disableCache as
          // supplied.
          disableCache = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("disableCache", "disableCache", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          hardwareAccelerated = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hardwareAccelerated", "hardwareAccelerated", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          openInternally = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("openInternally", "openInternally", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        // url is nullable, so it neither throws on null nor clears a bit here.
        3 -> url = this.nullableStringAdapter.fromJson(reader)
        4 -> {
          wrapContent = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wrapContent", "wrapContent", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // validate may be null yet still counts as supplied, so its bit 5 is cleared either way.
          validate = this.nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          extra = this.nullableMapOfNullableAnyNullableAnyAdapter.fromJson(reader)
          extraSet = true
        }
        // Keys 7 to 12 and 22 to 27 are properties set after construction; they reject null, and a
        // null local later means the key was absent.
        7 -> fillContainer = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fillContainer", "fillContainer", reader)
        8 -> hideOnPhone = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hideOnPhone", "hideOnPhone", reader)
        9 -> hideOnTablet = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hideOnTablet", "hideOnTablet", reader)
        10 -> leftMargin = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("leftMargin", "leftMargin", reader)
        11 -> marginAboveTitle = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marginAboveTitle", "marginAboveTitle", reader)
        12 -> marginBelowTitle = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marginBelowTitle", "marginBelowTitle", reader)
        13 -> {
          moduleBackgroundColor = this.nullableStringAdapter.fromJson(reader)
          moduleBackgroundColorSet = true
        }
        14 -> {
          moduleItemBackgroundColor = this.nullableStringAdapter.fromJson(reader)
          moduleItemBackgroundColorSet = true
        }
        15 -> {
          moduleItemHeadlineColor = this.nullableStringAdapter.fromJson(reader)
          moduleItemHeadlineColorSet = true
        }
        16 -> {
          moduleItemHeadlineFont = this.nullableStringAdapter.fromJson(reader)
          moduleItemHeadlineFontSet = true
        }
        17 -> {
          moduleItemHeadlineSize = this.nullableIntAdapter.fromJson(reader)
          moduleItemHeadlineSizeSet = true
        }
        18 -> {
          moduleItemSubheadlineColor = this.nullableStringAdapter.fromJson(reader)
          moduleItemSubheadlineColorSet = true
        }
        19 -> {
          moduleItemSubheadlineFont = this.nullableStringAdapter.fromJson(reader)
          moduleItemSubheadlineFontSet = true
        }
        20 -> {
          moduleItemSubheadlineSize = this.nullableIntAdapter.fromJson(reader)
          moduleItemSubheadlineSizeSet = true
        }
        21 -> {
          moduleTitle = this.nullableStringAdapter.fromJson(reader)
          moduleTitleSet = true
        }
        22 -> moduleTitleColor = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moduleTitleColor", "moduleTitleColor", reader)
        23 -> moduleTitleFont = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moduleTitleFont", "moduleTitleFont", reader)
        24 -> moduleTitleSize = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moduleTitleSize", "moduleTitleSize", reader)
        25 -> numberOfRows = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numberOfRows", "numberOfRows", reader)
        26 -> {
          type = this.nullableStringAdapter.fromJson(reader)
          typeSet = true
        }
        27 -> moduleHeight = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moduleHeight",
                 "moduleHeight", reader)
        else -> { }
      }
    }
    reader.endObject()
    val result: WebviewModuleConfiguration
    // Example: if all of disableCache, hardwareAccelerated, openInternally, wrapContent and
    // validate were read, mask0 is -1 with bits 0, 1, 2, 4 and 5 cleared, which is 0xffffffc8, and
    // the plain constructor runs; if validate was missing, bit 5 stays set, mask0 becomes
    // 0xffffffe8 and the reflective path runs.
    if (mask0 == 0xffffffc8.toInt()) {
      // The !! calls cannot fail on this path because the mask proves each of these was assigned a
      // non-null value.
      result = WebviewModuleConfiguration(
        disableCache = disableCache!!,
        hardwareAccelerated = hardwareAccelerated!!,
        openInternally = openInternally!!,
        url = url,
        wrapContent = wrapContent!!,
        validate = validate
      )
    } else {
      // The field is read once into a local so the check and the use see the same reference.
      val localConstructor: Constructor<WebviewModuleConfiguration>? = this.constructorRef
      val localMask0 = mask0
      // This looks up the Kotlin default-arguments constructor: the six declared parameters, then
      // an Int mask where each set bit tells the constructor to use that parameter's default, then
      // the marker type.
      result = (localConstructor ?:
          WebviewModuleConfiguration::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Caching avoids a reflective lookup on every later decode that omits a defaulted
          // parameter.
          this.constructorRef = it }).newInstance(
              disableCache,
              hardwareAccelerated,
              openInternally,
              url,
              wrapContent,
              validate,
              localMask0,
              null
          )
    }
    // extra is assigned only when the key was present, so a JSON null clears it while a missing
    // key keeps the constructed value.
    if (extraSet) {
      result.extra = extra
    }
    // For these non-null properties a null local means the key was absent, so the Elvis fallback
    // writes back the value the object already holds.
    result.fillContainer = fillContainer ?: result.fillContainer
    result.hideOnPhone = hideOnPhone ?: result.hideOnPhone
    result.hideOnTablet = hideOnTablet ?: result.hideOnTablet
    result.leftMargin = leftMargin ?: result.leftMargin
    result.marginAboveTitle = marginAboveTitle ?: result.marginAboveTitle
    result.marginBelowTitle = marginBelowTitle ?: result.marginBelowTitle
    // The nullable style properties follow the same present-flag rule as extra.
    if (moduleBackgroundColorSet) {
      result.moduleBackgroundColor = moduleBackgroundColor
    }
    if (moduleItemBackgroundColorSet) {
      result.moduleItemBackgroundColor = moduleItemBackgroundColor
    }
    if (moduleItemHeadlineColorSet) {
      result.moduleItemHeadlineColor = moduleItemHeadlineColor
    }
    if (moduleItemHeadlineFontSet) {
      result.moduleItemHeadlineFont = moduleItemHeadlineFont
    }
    if (moduleItemHeadlineSizeSet) {
      result.moduleItemHeadlineSize = moduleItemHeadlineSize
    }
    if (moduleItemSubheadlineColorSet) {
      result.moduleItemSubheadlineColor = moduleItemSubheadlineColor
    }
    if (moduleItemSubheadlineFontSet) {
      result.moduleItemSubheadlineFont = moduleItemSubheadlineFont
    }
    if (moduleItemSubheadlineSizeSet) {
      result.moduleItemSubheadlineSize = moduleItemSubheadlineSize
    }
    if (moduleTitleSet) {
      result.moduleTitle = moduleTitle
    }
    // moduleTitleColor and moduleTitleFont were read with the non-null string adapter, so the
    // Elvis fallback again keeps the existing value only when the key was missing.
    result.moduleTitleColor = moduleTitleColor ?: result.moduleTitleColor
    result.moduleTitleFont = moduleTitleFont ?: result.moduleTitleFont
    result.moduleTitleSize = moduleTitleSize ?: result.moduleTitleSize
    result.numberOfRows = numberOfRows ?: result.numberOfRows
    if (typeSet) {
      result.type = type
    }
    // moduleHeight is applied last; the order of these assignments has no effect because each
    // touches a different property.
    result.moduleHeight = moduleHeight ?: result.moduleHeight
    return result
  }

  /**
   * Writes all 28 keys in the same order as the options table, so decoded output can be read back
   * by fromJson.
   */
  override fun toJson(writer: JsonWriter, value: WebviewModuleConfiguration?) {
    if (value == null) {
      // A null value is rejected here; wrapping the adapter with nullSafe is what lets a null
      // configuration be written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("disableCache")
    this.booleanAdapter.toJson(writer, value.disableCache)
    writer.name("hardwareAccelerated")
    this.booleanAdapter.toJson(writer, value.hardwareAccelerated)
    writer.name("openInternally")
    this.booleanAdapter.toJson(writer, value.openInternally)
    writer.name("url")
    // For nullable properties the adapter writes a JSON null, and whether the key is kept then
    // depends on the writer's serializeNulls setting.
    this.nullableStringAdapter.toJson(writer, value.url)
    writer.name("wrapContent")
    this.booleanAdapter.toJson(writer, value.wrapContent)
    writer.name("validate")
    this.nullableBooleanAdapter.toJson(writer, value.validate)
    writer.name("extra")
    // extra goes through the generic map adapter, so its entries are written according to their
    // runtime types.
    this.nullableMapOfNullableAnyNullableAnyAdapter.toJson(writer, value.extra)
    writer.name("fillContainer")
    this.booleanAdapter.toJson(writer, value.fillContainer)
    writer.name("hideOnPhone")
    this.booleanAdapter.toJson(writer, value.hideOnPhone)
    writer.name("hideOnTablet")
    this.booleanAdapter.toJson(writer, value.hideOnTablet)
    writer.name("leftMargin")
    this.intAdapter.toJson(writer, value.leftMargin)
    writer.name("marginAboveTitle")
    this.intAdapter.toJson(writer, value.marginAboveTitle)
    writer.name("marginBelowTitle")
    this.intAdapter.toJson(writer, value.marginBelowTitle)
    writer.name("moduleBackgroundColor")
    this.nullableStringAdapter.toJson(writer, value.moduleBackgroundColor)
    writer.name("moduleItemBackgroundColor")
    this.nullableStringAdapter.toJson(writer, value.moduleItemBackgroundColor)
    writer.name("moduleItemHeadlineColor")
    this.nullableStringAdapter.toJson(writer, value.moduleItemHeadlineColor)
    writer.name("moduleItemHeadlineFont")
    this.nullableStringAdapter.toJson(writer, value.moduleItemHeadlineFont)
    writer.name("moduleItemHeadlineSize")
    this.nullableIntAdapter.toJson(writer, value.moduleItemHeadlineSize)
    writer.name("moduleItemSubheadlineColor")
    this.nullableStringAdapter.toJson(writer, value.moduleItemSubheadlineColor)
    writer.name("moduleItemSubheadlineFont")
    this.nullableStringAdapter.toJson(writer, value.moduleItemSubheadlineFont)
    writer.name("moduleItemSubheadlineSize")
    this.nullableIntAdapter.toJson(writer, value.moduleItemSubheadlineSize)
    writer.name("moduleTitle")
    this.nullableStringAdapter.toJson(writer, value.moduleTitle)
    writer.name("moduleTitleColor")
    // These two strings go through the non-null adapter, so a null stored in them at runtime would
    // fail here rather than be written.
    this.stringAdapter.toJson(writer, value.moduleTitleColor)
    writer.name("moduleTitleFont")
    this.stringAdapter.toJson(writer, value.moduleTitleFont)
    writer.name("moduleTitleSize")
    this.intAdapter.toJson(writer, value.moduleTitleSize)
    writer.name("numberOfRows")
    this.intAdapter.toJson(writer, value.numberOfRows)
    writer.name("type")
    this.nullableStringAdapter.toJson(writer, value.type)
    writer.name("moduleHeight")
    this.intAdapter.toJson(writer, value.moduleHeight)
    // Closing the object finishes the single top-level value this adapter writes for one
    // configuration.
    writer.endObject()
  }
}
