// Stand-in for the Sourcepoint CMP library (com.sourcepoint.cmplibrary), written from the app's callers.
package com.sourcepoint.cmplibrary.model

/**
 * The library has more action types.
 */
enum class ActionType { ACCEPT_ALL, REJECT_ALL }

/**
 * The choice the user made on the consent view.
 */
data class ConsentAction(val actionType: ActionType)
