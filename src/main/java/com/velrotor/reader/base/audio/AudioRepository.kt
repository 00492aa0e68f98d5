package com.velrotor.reader.base.audio

import javax.inject.Inject

/**
 * Injected into the main activity; this app version calls none of its members.
 */
class AudioRepository @Inject constructor()
