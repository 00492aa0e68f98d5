/*
 * Reads and writes a DFPModuleConfiguration as a JSON object with Moshi, one key for each
 * property. Moshi builds one delegate adapter for each value shape when this class is created.
 * fromJson collects values into locals, then passes nine of them to the constructor and copies the
 * rest onto the new object. Those later properties keep their defaults when their key is absent.
 * toJson writes every property in one fixed order. Unknown keys are skipped on read, and for a
 * repeated key the last value wins.
 */
package com.velrotor.reader.base.model.json.modules

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DFPModuleConfigurationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DFPModuleConfiguration>() {
  /**
   * selectName returns the position of a matched name in this list, so the order here must match
   * the branch numbers in fromJson, from 0 for adHeight to 30 for moduleHeight; inserting a name
   * shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("adHeight", "adUnitId", "adWidth",
      "issue", "templateId", "titleKeys", "titleValues", "dfpTargetingKeys", "dfpTargetingValues",
      "extra", "fillContainer", "hideOnPhone", "hideOnTablet", "leftMargin", "marginAboveTitle",
      "marginBelowTitle", "moduleBackgroundColor", "moduleItemBackgroundColor",
      "moduleItemHeadlineColor", "moduleItemHeadlineFont", "moduleItemHeadlineSize",
      "moduleItemSubheadlineColor", "moduleItemSubheadlineFont", "moduleItemSubheadlineSize",
      "moduleTitle", "moduleTitleColor", "moduleTitleFont", "moduleTitleSize", "numberOfRows",
      "type", "moduleHeight")

  /**
   * The last argument names a property that Moshi uses in error messages; the adapter itself is
   * shared by every nullable Int property.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "adHeight")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "adUnitId")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "titleKeys")

  /**
   * Maps with keys and values of any type; extra is decoded into whatever structures Moshi's
   * default object handling builds from the JSON.
   */
  private val nullableMapOfNullableAnyNullableAnyAdapter: JsonAdapter<Map<*, *>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java,
      Types.subtypeOf(Any::class.java), Types.subtypeOf(Any::class.java)), emptySet(), "extra")

  /**
   * This adapter and the next two are for properties that cannot hold null, so a JSON null for any
   * of them makes parsing fail instead of keeping the default.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "fillContainer")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "leftMargin")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "moduleTitleColor")

  /**
   * Builds a fixed label; the 45 only pre-sizes the builder.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("DFPModuleConfiguration").append(')') }

  /**
   * Expects the reader to be at the start of an object and consumes it through its closing brace.
   * It fails if a non-null property is given null or a value has the wrong JSON type.
   */
  override fun fromJson(reader: JsonReader): DFPModuleConfiguration {
    var adHeight: Int? = null
    var adUnitId: String? = null
    var adWidth: Int? = null
    var issue: String? = null
    var templateId: String? = null
    var titleKeys: List<String>? = null
    var titleValues: List<String>? = null
    var dfpTargetingKeys: List<String>? = null
    var dfpTargetingValues: List<String>? = null
    var extra: Map<*, *>? = null
    // The Set flags mark nullable properties outside the constructor, so that an explicit JSON
    // null can be told apart from a missing key.
    var extraSet = false
    var fillContainer: Boolean? = null
    var hideOnPhone: Boolean? = null
    var hideOnTablet: Boolean? = null
    var leftMargin: Int? = null
    var marginAboveTitle: Int? = null
    var marginBelowTitle: Int? = null
    var moduleBackgroundColor: String? = null
    var moduleBackgroundColorSet = false
    var moduleItemBackgroundColor: String? = null
    var moduleItemBackgroundColorSet = false
    var moduleItemHeadlineColor: String? = null
    var moduleItemHeadlineColorSet = false
    var moduleItemHeadlineFont: String? = null
    var moduleItemHeadlineFontSet = false
    var moduleItemHeadlineSize: Int? = null
    var moduleItemHeadlineSizeSet = false
    var moduleItemSubheadlineColor: String? = null
    var moduleItemSubheadlineColorSet = false
    var moduleItemSubheadlineFont: String? = null
    var moduleItemSubheadlineFontSet = false
    var moduleItemSubheadlineSize: Int? = null
    var moduleItemSubheadlineSizeSet = false
    var moduleTitle: String? = null
    var moduleTitleSet = false
    var moduleTitleColor: String? = null
    var moduleTitleFont: String? = null
    var moduleTitleSize: Int? = null
    var numberOfRows: Int? = null
    var type: String? = null
    var typeSet = false
    var moduleHeight: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 means the name is not in options.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value are consumed, so nested objects under unknown keys
          // are passed over too.
          reader.skipValue()
        }
        // Branches 0–8 feed the constructor; a missing key leaves the local null, and null is what
        // the constructor receives.
        0 -> adHeight = nullableIntAdapter.fromJson(reader)
        1 -> adUnitId = nullableStringAdapter.fromJson(reader)
        2 -> adWidth = nullableIntAdapter.fromJson(reader)
        3 -> issue = nullableStringAdapter.fromJson(reader)
        4 -> templateId = nullableStringAdapter.fromJson(reader)
        5 -> titleKeys = nullableListOfStringAdapter.fromJson(reader)
        6 -> titleValues = nullableListOfStringAdapter.fromJson(reader)
        7 -> dfpTargetingKeys = nullableListOfStringAdapter.fromJson(reader)
        8 -> dfpTargetingValues = nullableListOfStringAdapter.fromJson(reader)
        9 -> {
          extra = nullableMapOfNullableAnyNullableAnyAdapter.fromJson(reader)
          extraSet = true
        }
        // The throw covers an adapter that returns null, so an explicit null is rejected rather
        // than read as "absent".
        10 -> fillContainer = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "fillContainer", "fillContainer", reader)
        11 -> hideOnPhone = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hideOnPhone",
            "hideOnPhone", reader)
        12 -> hideOnTablet = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "hideOnTablet", "hideOnTablet", reader)
        13 -> leftMargin = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("leftMargin",
            "leftMargin", reader)
        14 -> marginAboveTitle = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "marginAboveTitle", "marginAboveTitle", reader)
        15 -> marginBelowTitle = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "marginBelowTitle", "marginBelowTitle", reader)
        16 -> {
          moduleBackgroundColor = nullableStringAdapter.fromJson(reader)
          moduleBackgroundColorSet = true
        }
        17 -> {
          moduleItemBackgroundColor = nullableStringAdapter.fromJson(reader)
          moduleItemBackgroundColorSet = true
        }
        18 -> {
          moduleItemHeadlineColor = nullableStringAdapter.fromJson(reader)
          moduleItemHeadlineColorSet = true
        }
        19 -> {
          moduleItemHeadlineFont = nullableStringAdapter.fromJson(reader)
          moduleItemHeadlineFontSet = true
        }
        20 -> {
          moduleItemHeadlineSize = nullableIntAdapter.fromJson(reader)
          moduleItemHeadlineSizeSet = true
        }
        21 -> {
          moduleItemSubheadlineColor = nullableStringAdapter.fromJson(reader)
          moduleItemSubheadlineColorSet = true
        }
        22 -> {
          moduleItemSubheadlineFont = nullableStringAdapter.fromJson(reader)
          moduleItemSubheadlineFontSet = true
        }
        23 -> {
          moduleItemSubheadlineSize = nullableIntAdapter.fromJson(reader)
          moduleItemSubheadlineSizeSet = true
        }
        24 -> {
          moduleTitle = nullableStringAdapter.fromJson(reader)
          moduleTitleSet = true
        }
        25 -> moduleTitleColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "moduleTitleColor", "moduleTitleColor", reader)
        26 -> moduleTitleFont = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "moduleTitleFont", "moduleTitleFont", reader)
        27 -> moduleTitleSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "moduleTitleSize", "moduleTitleSize", reader)
        28 -> numberOfRows = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numberOfRows",
            "numberOfRows", reader)
        29 -> {
          type = nullableStringAdapter.fromJson(reader)
          typeSet = true
        }
        30 -> moduleHeight = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moduleHeight",
            "moduleHeight", reader)
      }
    }
    reader.endObject()
    // Only these nine values go through the constructor; all other properties are assigned
    // afterwards, so the constructor's defaults for them apply first.
    val result = DFPModuleConfiguration(
        adHeight,
        adUnitId,
        adWidth,
        issue,
        templateId,
        titleKeys,
        titleValues,
        dfpTargetingKeys,
        dfpTargetingValues
    )
    // Properties outside the constructor keep their defaults unless present in the JSON.
    if (extraSet) result.extra = extra
    // For non-null properties the local is null only when the key was absent, so the elvis keeps
    // the constructor default. For example, {"leftMargin": 8} sets leftMargin to 8, while {}
    // leaves it at whatever the constructor set.
    result.fillContainer = fillContainer ?: result.fillContainer
    result.hideOnPhone = hideOnPhone ?: result.hideOnPhone
    result.hideOnTablet = hideOnTablet ?: result.hideOnTablet
    result.leftMargin = leftMargin ?: result.leftMargin
    result.marginAboveTitle = marginAboveTitle ?: result.marginAboveTitle
    result.marginBelowTitle = marginBelowTitle ?: result.marginBelowTitle
    // For nullable properties the flag decides instead: {"moduleBackgroundColor": null} sets the
    // property to null, and a missing key keeps the default.
    if (moduleBackgroundColorSet) result.moduleBackgroundColor = moduleBackgroundColor
    if (moduleItemBackgroundColorSet) result.moduleItemBackgroundColor = moduleItemBackgroundColor
    if (moduleItemHeadlineColorSet) result.moduleItemHeadlineColor = moduleItemHeadlineColor
    if (moduleItemHeadlineFontSet) result.moduleItemHeadlineFont = moduleItemHeadlineFont
    if (moduleItemHeadlineSizeSet) result.moduleItemHeadlineSize = moduleItemHeadlineSize
    if (moduleItemSubheadlineColorSet) result.moduleItemSubheadlineColor = moduleItemSubheadlineColor
    if (moduleItemSubheadlineFontSet) result.moduleItemSubheadlineFont = moduleItemSubheadlineFont
    if (moduleItemSubheadlineSizeSet) result.moduleItemSubheadlineSize = moduleItemSubheadlineSize
    if (moduleTitleSet) result.moduleTitle = moduleTitle
    result.moduleTitleColor = moduleTitleColor ?: result.moduleTitleColor
    result.moduleTitleFont = moduleTitleFont ?: result.moduleTitleFont
    result.moduleTitleSize = moduleTitleSize ?: result.moduleTitleSize
    result.numberOfRows = numberOfRows ?: result.numberOfRows
    if (typeSet) result.type = type
    result.moduleHeight = moduleHeight ?: result.moduleHeight
    return result
  }

  /**
   * Writes every property, including those still at their defaults, so the output does not record
   * which keys were in the source JSON.
   */
  override fun toJson(writer: JsonWriter, value_: DFPModuleConfiguration?) {
    if (value_ == null) {
      // A null object is refused; wrapping this adapter with nullSafe() makes it write JSON null
      // instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The keys come out in the same order as options. Null values go through the nullable
    // adapters, and whether such pairs appear depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("adHeight")
    nullableIntAdapter.toJson(writer, value_.adHeight)
    writer.name("adUnitId")
    nullableStringAdapter.toJson(writer, value_.adUnitId)
    writer.name("adWidth")
    nullableIntAdapter.toJson(writer, value_.adWidth)
    writer.name("issue")
    nullableStringAdapter.toJson(writer, value_.issue)
    writer.name("templateId")
    nullableStringAdapter.toJson(writer, value_.templateId)
    writer.name("titleKeys")
    nullableListOfStringAdapter.toJson(writer, value_.titleKeys)
    writer.name("titleValues")
    nullableListOfStringAdapter.toJson(writer, value_.titleValues)
    writer.name("dfpTargetingKeys")
    nullableListOfStringAdapter.toJson(writer, value_.dfpTargetingKeys)
    writer.name("dfpTargetingValues")
    nullableListOfStringAdapter.toJson(writer, value_.dfpTargetingValues)
    writer.name("extra")
    nullableMapOfNullableAnyNullableAnyAdapter.toJson(writer, value_.extra)
    writer.name("fillContainer")
    booleanAdapter.toJson(writer, value_.fillContainer)
    writer.name("hideOnPhone")
    booleanAdapter.toJson(writer, value_.hideOnPhone)
    writer.name("hideOnTablet")
    booleanAdapter.toJson(writer, value_.hideOnTablet)
    writer.name("leftMargin")
    intAdapter.toJson(writer, value_.leftMargin)
    writer.name("marginAboveTitle")
    intAdapter.toJson(writer, value_.marginAboveTitle)
    writer.name("marginBelowTitle")
    intAdapter.toJson(writer, value_.marginBelowTitle)
    writer.name("moduleBackgroundColor")
    nullableStringAdapter.toJson(writer, value_.moduleBackgroundColor)
    writer.name("moduleItemBackgroundColor")
    nullableStringAdapter.toJson(writer, value_.moduleItemBackgroundColor)
    writer.name("moduleItemHeadlineColor")
    nullableStringAdapter.toJson(writer, value_.moduleItemHeadlineColor)
    writer.name("moduleItemHeadlineFont")
    nullableStringAdapter.toJson(writer, value_.moduleItemHeadlineFont)
    writer.name("moduleItemHeadlineSize")
    nullableIntAdapter.toJson(writer, value_.moduleItemHeadlineSize)
    writer.name("moduleItemSubheadlineColor")
    nullableStringAdapter.toJson(writer, value_.moduleItemSubheadlineColor)
    writer.name("moduleItemSubheadlineFont")
    nullableStringAdapter.toJson(writer, value_.moduleItemSubheadlineFont)
    writer.name("moduleItemSubheadlineSize")
    nullableIntAdapter.toJson(writer, value_.moduleItemSubheadlineSize)
    writer.name("moduleTitle")
    nullableStringAdapter.toJson(writer, value_.moduleTitle)
    writer.name("moduleTitleColor")
    // moduleTitleColor and moduleTitleFont are non-null here, so they are always written as
    // strings.
    stringAdapter.toJson(writer, value_.moduleTitleColor)
    writer.name("moduleTitleFont")
    stringAdapter.toJson(writer, value_.moduleTitleFont)
    writer.name("moduleTitleSize")
    intAdapter.toJson(writer, value_.moduleTitleSize)
    writer.name("numberOfRows")
    intAdapter.toJson(writer, value_.numberOfRows)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("moduleHeight")
    intAdapter.toJson(writer, value_.moduleHeight)
    writer.endObject()
  }
}
