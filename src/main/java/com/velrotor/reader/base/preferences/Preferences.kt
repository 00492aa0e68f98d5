package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A named SharedPreferences store. Subclasses declare their stored values with key(...).
 */
open class Preferences(context: Context, name: String) {

    /**
     * MODE_PRIVATE limits the store to this app; every Preferences of one name shares the same
     * instance.
     */
    protected val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A String? property stored under the given name. Reading an absent name gives the default;
     * writing null removes the name, so it reads as the default again.
     */
    protected fun key(name: String, default: String?): ReadWriteProperty<Any, String?> =
        object : ReadWriteProperty<Any, String?> {
            // A value stored under the name with another type throws ClassCastException here.
            override fun getValue(thisRef: Any, property: KProperty<*>): String? =
                preferences.getString(name, default)

            // apply() returns at once and writes to disk in the background; later reads in the
            // process already see the value.
            override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
                preferences.edit().putString(name, value).apply()
            }
        }
}
