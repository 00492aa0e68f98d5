package com.velrotor.reader.base.navigator

import javax.inject.Inject

/**
 * Injected into the main activity; this app version calls none of its members.
 */
class Navigator @Inject constructor()
