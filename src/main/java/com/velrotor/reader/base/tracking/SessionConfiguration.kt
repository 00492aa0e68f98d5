package com.velrotor.reader.base.tracking

/**
 * Session timeouts for the app in background and in foreground, from remote config.
 */
data class SessionConfiguration(
    val backgroundTimeout: Long,
    val foregroundTimeout: Long,
)
