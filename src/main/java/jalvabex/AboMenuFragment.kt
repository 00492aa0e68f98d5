/*
 * Builds the account menu shown in the bottom tab bar. It fills a one-column RecyclerView with
 * fixed labels and answers taps through aboItemClicked by opening web pages, the login screen,
 * consent settings, the Play Store or a support email. onResume rebuilds the list on every resume,
 * putting "Abmelden" or "Anmelden" first according to the stored credentials. A LogoutWatcher
 * observer switches the list back to "Anmelden" after sign-out. onCreateView attaches a
 * window-insets listener to the activity's content view, and onDestroyView removes it, so the two
 * calls must stay paired.
 */
package jalvabex

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.Application
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.DecodeJWT
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.receivers.CloudMessagingUtilities
import com.velrotor.reader.ui.LoginBuyActivity
import dagger.hilt.android.AndroidEntryPoint
import de.jalderel.areader.piano.PianoPref
import de.jalderel.areader.webview.CSWebviewModule
import dk.velrotor.news_modules.LogoutWatcher
import dk.velrotor.news_modules.SourcePointSettingsActivity
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Menu item of the bottom tabbar.
 * */
@AndroidEntryPoint
class AboMenuFragment : Hilt_AboMenuFragment(), AboMenuAdaptor.AboMenuInterface {

    /**
     * Assigned in onViewCreated; handleSendEmail and getPianoAccessToken read it, so neither may
     * run before the view is created.
     */
    private lateinit var userPrefs: UserPreferences
    lateinit var webViewModule: CSWebviewModule
    lateinit var preferences: SharedPreferences
    /**
     * Read once when the fragment is constructed; the value "ommain" removes "Infowelt" and
     * "Vorteilswelt" from both menu lists.
     */
    var flavorName = ContextHolder.getInstance().appResources.getString(com.velrotor.reader.R.string.flavor_name)

    /**
     * The two constant values are also the placeholder keys that enrichInfoUrl replaces, and
     * "[$PRIVACY_POLICY_TEXT]" in aboItemClicked expands to the bracketed key.
     */
    companion object {
        const val PRIVACY_POLICY_TEXT = "PRIVACY_POLICY_TEXT"
        const val PRIVACY_POLICY_URL = "PRIVACY_POLICY_URL"
        fun newInstance() = AboMenuFragment()
    }

    /**
     * Filled by Hilt injection; only the sign-out button in showSignOutDialog uses it.
     */
    @Inject
    lateinit var authenticateManager: AuthenticateManager

    private lateinit var aboMenuRV: RecyclerView
    lateinit var aboAdapter: AboMenuAdaptor

    /**
     * Inflates the layout, makes the toolbar's navigation icon act as back, and installs the
     * insets handler that pads the app bar and the bottom navigation.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { val view =  inflater.inflate(com.velrotor.reader.dfp.R.layout.abo_menu_fragment, container, false)


        val materialToolBarAbo = view.findViewById<MaterialToolbar>(com.velrotor.reader.dfp.R.id.abo_toolbar_menu)
        materialToolBarAbo.setNavigationIcon(dk.velrotor.dfp.R.drawable.ic_menu_up)
        materialToolBarAbo.setNavigationOnClickListener { activity?.onBackPressed() }

        // The top system-bar inset becomes the app bar's top padding and the bottom inset becomes
        // the bottom navigation's bottom padding; the other paddings keep their current values, so
        // repeated passes do not add up.
        activity?.window?.decorView?.findViewById<View>(android.R.id.content)?.let { view_ ->
            ViewCompat.setOnApplyWindowInsetsListener(view_) { _, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Looked up on every insets pass; the listener is attached to the activity's content
                // view and is removed in onDestroyView, so it never reaches a destroyed view.
                val appBarLayout = view.findViewById<AppBarLayout>(com.velrotor.reader.dfp.R.id.appBarLayout)
                appBarLayout.setPadding(
                    appBarLayout.paddingLeft,
                    insets.top,
                    appBarLayout.paddingRight,
                    appBarLayout.paddingBottom
                )

                // The bottom navigation lives in the activity's content view, not in this fragment's layout
                val bottomNavigationView = view_.findViewById<BottomNavigationView>(dk.velrotor.archive.R.id.bottom_navigation)
                bottomNavigationView?.let { nonNullView ->
                    nonNullView.setPadding(
                        nonNullView.paddingLeft,
                        nonNullView.paddingTop,
                        nonNullView.paddingRight,
                        insets.bottom
                    )
                }
                // Returning CONSUMED stops the insets from being dispatched further down the
                // content view's hierarchy.
                WindowInsetsCompat.CONSUMED
            }
        }
        return view
    }

    override fun onDestroyView() {
        // Looks up the same content view as onCreateView, so the listener cleared here is the one
        // installed there.
        activity?.window?.decorView?.findViewById<View>(android.R.id.content)?.let { ViewCompat.setOnApplyWindowInsetsListener(it, null) }
        super.onDestroyView()
    }

    /**
     * Creates the adapter, web module and preferences here; onResume reads aboMenuRV and
     * aboAdapter, and the fragment lifecycle runs this method before onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        aboAdapter = AboMenuAdaptor(this)
        webViewModule = CSWebviewModule()
        preferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
        userPrefs = UserPreferences.instance()
        aboMenuRV = view.findViewById(com.velrotor.reader.dfp.R.id.abo_menu_rv)

        // Bound to viewLifecycleOwner, so observation ends with the view; only a true value
        // rebuilds the list, and it always starts with "Anmelden".
        LogoutWatcher.userLoggedOut.observe(viewLifecycleOwner){ isLogedOut ->
            if(isLogedOut){
                aboMenuRV.adapter = aboAdapter

                var listOfMenuItems = mutableListOf("Anmelden", "Kundenservice","Vorteilswelt", "Infowelt", "Kontakt","Impressum", "Datenschutz", "Play Store Abo")
                 // For this flavor the eight entries shrink to six.
                 if (flavorName == "ommain") {
                    listOfMenuItems.remove("Infowelt")
                    listOfMenuItems.remove("Vorteilswelt")
                }
                sendItemsToAdapter(aboAdapter, listOfMenuItems)
            }
        }
    }

    /**
     * Creates a new layout manager and reassigns the adapter on every resume, so the first entry
     * matches the sign-in state at that moment; for example, stored credentials give "Abmelden"
     * first.
     */
    override fun onResume() {
        super.onResume()

        val isUserSignedIn = UserPreferences.instance().hasCredentials
        val gridLayoutManager = GridLayoutManager(aboMenuRV.context, 1, GridLayoutManager.VERTICAL, false)

        aboMenuRV.layoutManager = gridLayoutManager
        aboMenuRV.adapter = aboAdapter

        val listOfMenuItems = if(isUserSignedIn){
            mutableListOf("Abmelden", "Kundenservice","Vorteilswelt", "Infowelt", "Kontakt","Impressum", "Datenschutz", "Play Store Abo")
        }else {
            mutableListOf("Anmelden", "Kundenservice","Vorteilswelt", "Infowelt", "Kontakt","Impressum", "Datenschutz", "Play Store Abo")
        }

        if (flavorName == "ommain") {
            listOfMenuItems.remove("Infowelt")
            listOfMenuItems.remove("Vorteilswelt")
        }
        sendItemsToAdapter(aboAdapter, listOfMenuItems)
    }

    /**
     * Hands the list to bindData, then notifies one change per position of the new list: eight
     * calls for the full list, six for "ommain".
     */
    private fun sendItemsToAdapter(adaptor: AboMenuAdaptor, aboMenuList: MutableList<String>){
        adaptor.bindData(aboMenuList)
        aboMenuList.forEachIndexed { index, _ ->
            aboAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Runs on an IO coroutine in lifecycleScope and gathers device data, app version, push
     * registration id and claims from the decoded access token. It formats them into
     * support_email_body and opens a chooser for an ACTION_SEND intent addressed to the support
     * address with a CC.
     */
    private fun handleSendEmail() {

        lifecycleScope.launch(Dispatchers.IO){
            val helper = ContextHolder.getInstance()
            val aplicationResourses = helper.appResources

            var lastLogin = "null"
            var createdAt = "null"
            var expiresAt = "null"

            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Upper-cases only the first character of the manufacturer, for example "samsung"
            // becomes "Samsung".
            val deviceManufacturer = "${Character.toUpperCase(manufacturer[0])}${manufacturer.substring(1)}"
            val deviceName = "$deviceManufacturer $model"
            val registrationId = CloudMessagingUtilities.getRegistrationId()
            val apiKey = "APP_ID_PLACEHOLDER"
            val velrotorPlayerVersion = Application.getVersionName() + " " + Application.getVersionCode()

            // A null token is passed as the text "null", because toString on a null String? yields
            // "null".
            val decodedPianoTokenInfo = DecodeJWT.decodeToken(getPianoAccessToken().toString())

            val androidVersion = "Android: " + Build.VERSION.RELEASE

            val emailAddress = aplicationResourses.getString(com.velrotor.reader.R.string.support_email_address)
            val emailAddressCC = aplicationResourses.getString(com.velrotor.reader.dfp.R.string.support_email_address_cc)
            val emailSubject = aplicationResourses.getString(com.velrotor.reader.R.string.support_email_subject)

            // exp and iat are assigned before lastLogin, so a failure while parsing the login
            // timestamp keeps the two dates already set.
            try {
                val expiresDate = decodedPianoTokenInfo.exp
                expiresDate?.let {
                    expiresAt = it.getDateTime()
                }
                val createdAtDate = decodedPianoTokenInfo.iat
                createdAtDate?.let {
                    createdAt = it.getDateTime()
                }
                // Keeps the first ten characters as epoch seconds; a millisecond value such as
                // 1700000000123 becomes 1700000000.
                lastLogin = decodedPianoTokenInfo.login_timestamp.toString().take(10).toLong().getDateTime()
            }catch (e: Exception){
                // values that could not be read stay "null"
            }

            // Each claim goes through toString, so an absent claim appears as "null" in the email
            // body.
            val email = decodedPianoTokenInfo.email.toString()
            val userTokenId = getPianoAccessToken().toString()
            val userState = userPrefs.getUserDataValue("uid").toString()
            val subwernr = decodedPianoTokenInfo.sub.toString()
            val aud = decodedPianoTokenInfo.aud.toString()
            val lastName = decodedPianoTokenInfo.family_name.toString()
            val firstName = decodedPianoTokenInfo.given_name.toString()
            val iss = decodedPianoTokenInfo.iss.toString()
            val jti = decodedPianoTokenInfo.jti.toString()
            val userType = decodedPianoTokenInfo.passwordType.toString()

            // The arguments are positional, so their order must match the placeholders in
            // support_email_body.
            val emailBodyMessage = aplicationResourses.getString(
                com.velrotor.reader.R.string.support_email_body,
                deviceName,
                registrationId,
                apiKey,
                velrotorPlayerVersion,
                androidVersion,
                email,
                userTokenId,
                userState,
                subwernr,
                aud,
                expiresAt,
                lastName,
                firstName,
                createdAt,
                iss,
                jti,
                lastLogin,
                userType
            )

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "plain/text"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
            intent.putExtra(Intent.EXTRA_CC, arrayOf(emailAddressCC))
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            intent.putExtra(Intent.EXTRA_TEXT, emailBodyMessage)
            requireActivity().startActivity( Intent.createChooser(intent, aplicationResourses.getString(com.velrotor.reader.R.string.crosswords_title)))
        }
    }

    /**
     * Prefers the PianoPref token; the stored "access_token" replaces it only when that token is
     * null or empty and the stored value is not blank; otherwise the original null or empty value
     * is returned.
     */
    private fun getPianoAccessToken(): String? {

        var result: String? = PianoPref.instance().accessToken
        if (result.isNullOrEmpty()) {
            if (!(userPrefs.getUserDataValue("access_token") ?: "").isBlank()) {
                result = userPrefs.getUserDataValue("access_token")
            }
        }
        return result
    }

    /**
     * Matches on the exact label strings built in onResume and onViewCreated, so any renamed label
     * must change in all three places.
     */
    override fun aboItemClicked(clickedItemType: String) {
        val ctx = ContextHolder.getInstance().getContext()
        val applicationResourses = ContextHolder.getInstance().appResources
        val userPreferences = UserPreferences.instance()
        val isUserSignedIn = userPreferences.hasCredentials

        when(clickedItemType){
            "Vorteilswelt" -> {
                val url = applicationResourses.getString(com.velrotor.reader.dfp.R.string.vorteilswelt_url)
                webViewModule.openInternallyAboMenu(url, ctx)
            }
            "Kontakt" -> handleSendEmail()

            "Anmelden" -> {
                // "Anmelden" and "Abmelden" both check the current credentials instead of trusting
                // the label, since the list may have been built before the state changed.
                if (isUserSignedIn) {
                    showSignOutDialog(requireContext())
                } else {
                    val loginBuyActivityIntent = Intent(requireActivity(), LoginBuyActivity::class.java)
                    requireActivity().startActivity(loginBuyActivityIntent)
                }
            }
            "Kundenservice" -> {
                val url = applicationResourses.getString(com.velrotor.reader.dfp.R.string.kundenservice_url)
                webViewModule.openInternallyAboMenu(url, ctx)
            }
            "Infowelt" -> {
                var url = applicationResourses.getString(com.velrotor.reader.dfp.R.string.infowelt_url)
                // Enrich if more variables are needed
                if (url.contains("[PLATFORM]") || url.contains("[$PRIVACY_POLICY_TEXT]") || url.contains("[APP_ID]")) {
                    url = enrichInfoUrl(com.velrotor.reader.dfp.R.string.infowelt_url)
                }
                webViewModule.openInternallyAboMenu(url, ctx)
            }

            "Impressum" -> {
                var url = arguments?.getString("com.velrotor.reader.url.info").toString()
                // The URL comes from the url_info_view resource after enrichment.
                url = enrichInfoUrl(dk.velrotor.dfp.R.string.url_info_view)

                webViewModule.openInternallyAboMenu(url, ctx)
            }
            "Datenschutz" -> {
                val intent = Intent(requireActivity(), SourcePointSettingsActivity::class.java)
                requireActivity().startActivity(intent)
            }
            "Abmelden" -> {
                if (isUserSignedIn) {
                    showSignOutDialog(requireContext())
                } else {

                    val loginBuyActivityIntent = Intent(requireActivity(), LoginBuyActivity::class.java)
                    requireActivity().startActivity(loginBuyActivityIntent)
                 }
            }
            "Play Store Abo" -> {
                // setPackage limits the intent to the Play Store app, and FLAG_ACTIVITY_NEW_TASK
                // lets ctx, taken from ContextHolder instead of the fragment, start the activity.
                val url = URLHelper.enrichUrl(Application.getVR().getString(dk.velrotor.dfp.R.string.google_subscription_center_url))
                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.parse(url)
                intent.setPackage("com.android.vending")
                ctx.startActivity(intent)
            }
        }
    }

    /**
     * Takes a string resource id and runs it through Replace and URLHelper.enrichUrl. It fills the
     * two privacy placeholders with URL-encoded text, where Uri.encode turns a space into %20,
     * then formats the result.
     */
    private fun enrichInfoUrl(url: Int): String {
        val res = ContextHolder.getInstance().getAppResources()
        return URLHelper.enrichUrl(Replace.`in`(url))
            .replaceOptional(
                PRIVACY_POLICY_TEXT,
                Uri.encode(res.getString(dk.velrotor.archive.R.string.privacy_policy_title))
            )
            .replaceOptional(
                PRIVACY_POLICY_URL,
                Uri.encode(res.getString(dk.velrotor.dfp.R.string.privacy_policy_url))
            )
            .format()
            .toString()
    }

    /**
     * Reads the receiver as epoch seconds in the device's time zone. For example, 0 in a UTC zone
     * gives "1970-01-01 00:00", because LocalDateTime omits zero seconds. On failure it returns
     * the exception text instead of throwing, so the caller's catch never sees this error.
     */
    private fun Long.getDateTime(): String {
        return try {
            Instant.ofEpochSecond(this)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime()
                .toString()
                .replace("T", " ")
        } catch (e: java.lang.Exception) {
            e.toString()
        }
    }

    /**
     * The message puts the user name above the sign-out text. The positive button first posts true
     * to LogoutWatcher, which the observer in onViewCreated receives later on the main thread, and
     * then asks authenticateManager to log out with the hosting activity.
     */
    private fun showSignOutDialog(ctx: Context) {

        val dialogBuilder = MaterialAlertDialogBuilder(ctx, dk.velrotor.dfp.R.style.AlertDialogTheme)
            .setTitle(com.velrotor.reader.R.string.sign_out)
            .setMessage("${User.getUsername()} \n\n" + ContextHolder.getInstance().appResources.getString(com.velrotor.reader.R.string.sign_out_message))
            .setCancelable(true)
            .setPositiveButton(ContextHolder.getInstance().appResources.getString(com.velrotor.reader.R.string.sign_out)
            ) { dialog, _ ->
                LogoutWatcher.userLoggedOut.postValue(true)
                authenticateManager.logout(requireActivity())
                dialog.cancel()
            }
            .setNegativeButton(dk.velrotor.dfp.R.string.cancel
            ) { dialog, _ ->
                dialog.cancel()
            }

        dialogBuilder.setOnDismissListener {
        }

        // To show dialog
        dialogBuilder.create().show()
    }
}
