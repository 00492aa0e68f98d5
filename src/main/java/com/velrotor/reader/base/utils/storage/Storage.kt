package com.velrotor.reader.base.utils.storage

import com.velrotor.reader.base.ContextHolder
import java.io.File

/**
 * Files the app keeps under its files directory, by name.
 */
class Storage(private val directory: File) {

    fun doesFileExists(name: String): Boolean = getFile(name).exists()

    /**
     * The name is resolved against the directory; no file is created, and exists() tells whether
     * one is there.
     */
    fun getFile(name: String): File = File(directory, name)

    companion object {
        @JvmStatic
        fun getInstance() = Storage(ContextHolder.instance.context.filesDir)
    }
}
