package com.velrotor.reader.onboarding

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.velrotor.reader.R

/**
 * The onboarding page shown once after the splash; its button continues to the main activity.
 */
class OnBoardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        findViewById<Button>(R.id.onboarding_continue).setOnClickListener {
            // Started by class name, so no compile dependency on it is needed; if the class is not
            // in the manifest, startActivity throws ActivityNotFoundException.
            startActivity(Intent().setClassName(this, "dk.velrotor.news_modules.UniverseActivity"))
            // finish() keeps onboarding off the back stack.
            finish()
        }
    }
}
