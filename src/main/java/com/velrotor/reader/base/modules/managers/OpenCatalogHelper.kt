package com.velrotor.reader.base.modules.managers

import javax.inject.Inject

/**
 * Injected into the main activity; this app version calls none of its members.
 */
class OpenCatalogHelper @Inject constructor()
