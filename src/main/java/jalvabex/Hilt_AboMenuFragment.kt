package jalvabex

import android.content.Context
import androidx.fragment.app.Fragment
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Written by hand in the form Hilt generates it for an @AndroidEntryPoint fragment (no annotation
 * processing runs in this build): injects the fragment's fields once, when it is first attached.
 */
abstract class Hilt_AboMenuFragment : Fragment() {
    /**
     * The flag is kept per instance, so a fragment that is detached and attached again is not
     * injected twice.
     */
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            // The cast fails for any subclass other than AboMenuFragment.
            EntryPoints.get(context.applicationContext, AboMenuFragment_GeneratedInjector::class.java)
                .injectAboMenuFragment(this as AboMenuFragment)
        }
    }
}

/**
 * Installing the entry point in the singleton component lets EntryPoints.get resolve it from the
 * application context.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AboMenuFragment_GeneratedInjector {
    fun injectAboMenuFragment(fragment: AboMenuFragment)
}
