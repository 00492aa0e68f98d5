package dk.velrotor.news_modules

import androidx.lifecycle.MutableLiveData

// ------------------------------------------------------------------------------------------
// A flag that can be observed to detect if a user has been logged out
object LogoutWatcher {
    /**
     * Starts with no value, so observers are not called until a value is first posted.
     */
    val userLoggedOut = MutableLiveData<Boolean>()
}
