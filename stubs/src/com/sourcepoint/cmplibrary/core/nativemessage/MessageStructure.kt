// Stand-in for the Sourcepoint CMP library (com.sourcepoint.cmplibrary), written from the app's callers.
package com.sourcepoint.cmplibrary.core.nativemessage

/**
 * A message the client draws itself (see SpClient.onNativeMessageReady); never sent by this
 * stand-in.
 */
class MessageStructure
