package de.jalderel.areader

import com.velrotor.reader.Application
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Written by hand in the form Hilt generates it for a @HiltAndroidApp application (no annotation
 * processing runs in this build): it owns the app's object graph and injects the application's
 * fields before onCreate runs.
 */
abstract class Hilt_ApplicationMHN : Application(), GeneratedComponentManager<Any> {

    /**
     * Built on first access. The cast fails for any subclass other than ApplicationMHN.
     */
    private val component by lazy { ApplicationGraph(this as ApplicationMHN) }

    override fun generatedComponent(): Any = component

    override fun onCreate() {
        // Injected before super.onCreate, so the application's fields are set when its onCreate
        // runs.
        component.injectApplicationMHN(this as ApplicationMHN)
        super.onCreate()
    }
}
