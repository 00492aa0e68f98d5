package com.velrotor.reader.base.authenticate

/**
 * The user data a successful sign-in returned.
 */
data class ValidateUserResponse(val userData: Map<String, String?>)
