/*
 * isRequiredForDisplay is read once from a bool resource at construction. showOnBoardingScreen
 * starts OnBoardingActivity over the given activity without finishing it.
 */
package com.velrotor.reader.onboarding.util

import android.app.Activity
import android.content.Intent
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.onboarding.OnBoardingActivity

/**
 * Decides whether the onboarding screen is shown and opens it.
 */
class OnBoardingUtil(private val activity: Activity, appResources: AppResources) {

    val isRequiredForDisplay: Boolean = appResources.getBoolean(R.bool.onboarding_enabled)

    fun showOnBoardingScreen() {
        activity.startActivity(Intent(activity, OnBoardingActivity::class.java))
    }
}
