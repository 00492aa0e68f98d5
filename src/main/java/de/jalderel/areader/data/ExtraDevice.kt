/*
 * Serializable device record holding id, name, session ids and terminateable flag.
 */
package de.jalderel.areader.data

import java.io.Serializable
import java.util.ArrayList

data class ExtraDevice(
    val id: String,
    val sessions: ArrayList<String>,
    val terminateable: Boolean,
    val name: String
) : Serializable
