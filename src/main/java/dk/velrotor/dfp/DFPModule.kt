/*
 * Loads one Google Ad Manager ad per module instance and renders it into a DFPViewHolder.
 * initialize reads the ad unit and template ids from moduleConfiguration. With a template id, an
 * AdLoader fetches a custom-format native ad, targeted by the selected region's first title, and
 * stores it in loadedNativeCustomFormatAd. Without one, a banner loads into adManagerAdView and
 * sets loadedBannerAd. A successful load signals contentReady or contentChanged, after which
 * bindViewHolder renders whichever ad is held, or hides the view while neither is.
 */
package dk.velrotor.dfp

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.modules.DFPModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Open so subclasses can override addKeyValues; in bindViewHolder the banner flag is checked
 * before the native ad, so the banner takes precedence if both are ever set.
 */
@Suppress("DEPRECATION")
open class DFPModule @Inject constructor(
    @ApplicationContext val application: Context,
    private val kioskRepository: KioskRepository
) : VLModule<DFPViewHolder, DFPModuleConfiguration>() {

    /**
     * Targeting key names and user-type values; the plain keys and the OM_ keys are alternatives
     * chosen in addKeyValues by the flavor_name resource.
     */
    companion object {
        const val FOLDER_ID = "nozmhn_folderID"
        const val CUSTOMER_TYPE = "nozmhn_customertype"
        const val CUSTOMER = "customer"
        const val CUSTOM_MAPPING_KEY = "nozmhn_publication"
        const val PUBLICATION_DATE = "nozmhn_pubdate"
        const val USER_TYPE_REGISTERED = "registered"
        const val USER_TYPE_IN_APP_ABO = "inappabo"
        const val USER_TYPE_UNKNOWN = "unknown"
        const val OM_FOLDER_ID="folderID"
        const val OM_CUSTOMER_TYPE="om_customertype"
        const val OM_PUBLICATION_DATE="pubdate"

        /**
         * Precedence is fixed: access_type "InAppSubscription" wins outright, then external_id is
         * checked, so an in-app subscriber with an external id still reports inappabo.
         */
        fun getNOZCustomerType(): String {
            val preferences = UserPreferences.instance()

            return when {
                preferences.getUserDataValue("access_type") == "InAppSubscription" -> USER_TYPE_IN_APP_ABO
                else -> {
                    val externalId = preferences.getUserDataValue("external_id")
                    when {
                        // A null or blank external id gives "unknown"; an id containing
                        // "access_doi_confirmed" gives "registered"; any other id is returned
                        // unchanged as the type, e.g. "abc" targets as "abc".
                        externalId.isNullOrBlank() -> USER_TYPE_UNKNOWN
                        externalId.contains("access_doi_confirmed") -> USER_TYPE_REGISTERED
                        else -> externalId
                    }
                }
            }
        }
    }

    /**
     * Only assigned on the banner path, where it becomes the listener of adManagerAdView.
     */
    private var adListener: AdListener? = null
    override var viewType: Int = 13
    private val TAG: String = "DFPModule"
    /**
     * Created eagerly with the application context, once per module instance, whichever load path
     * initialize takes.
     */
    val adManagerAdView = AdManagerAdView(application)
    private val transformation = TransformationUnitDisplay()

    /**
     * Both ids are filled by initialize before either load path runs; a null templateId selects
     * the banner path.
     */
    private var adUnitId: String? = null
    private var templateId: String? = null

    /**
     * Starts loading the ad; the module reports its content once the ad has loaded.
     */
    override suspend fun initialize() {
        if (ContextHolder.getInstance()?.appResources?.getString(R.string.dfp_application_id)?.length!! > 0
            && ContextHolder.getInstance()?.appResources?.getString(R.string.dfp_application_id) != ContextHolder.getInstance()?.appResources?.getString(
                R.string.generic_dfp_application_id
            )
        ) {
        }

        adUnitId = moduleConfiguration.adUnitId.toString()
        templateId = moduleConfiguration.templateId

        // With an empty ad unit id nothing loads, so neither ad field is set and bindViewHolder
        // keeps the view hidden.
        if (adUnitId!!.length > 0) {
            if (templateId != null)
                updateAdContent(application, adUnitId.toString(), templateId.toString())
            else
                updateAdContentWithoutTemplate(adUnitId!!)
        } else {
            Logging.debug(this, "Make sure you have an ad unit id added ${TAG}")
        }
    }

    /**
     * True only after the banner's onAdLoaded, reset to false on a failed banner load;
     * bindViewHolder uses it to pick the banner rendering.
     */
    private var loadedBannerAd = false
    /**
     * Builds the loader first, then resolves targeting from the region's titles and the kiosk
     * provisionals, and only calls loadAd if that repository call succeeds; a thrown exception is
     * logged and no ad is requested.
     */
    private suspend fun updateAdContent(
        application: Context,
        unitId: String,
        templateId: String
    ) {
        Logging.debug(this, "** fetch ad for ${unitId} for ${templateId}")
        val adLoaderBuilder = AdLoader.Builder(application, unitId)

        // Stores the ad, then notifies at most once per change cycle: nothing if content has
        // already changed, contentChanged when the module is on screen so it rebinds, otherwise
        // contentReady.
        val listener = NativeCustomFormatAd.OnCustomFormatAdLoadedListener { ad ->
            Logging.debug(this, "** custom template ad loaded for ${unitId}")
            loadedNativeCustomFormatAd = ad
            if (!hasContentChanged()) {
                if (isVisible()) {
                    contentChanged()
                } else {
                    contentReady()
                }

            }
            Logging.debug(this, "** Ad needs display")
        }
        // setReturnUrlsForImageAssets(true) makes image assets come back as URIs, which
        // showAdViewWithTemplateId hands to Glide; callback is a getter, so this loader gets its
        // own listener instance.
        val adLoader =
            adLoaderBuilder.forCustomFormatAd(
                templateId,
                listener, null
            ).withAdListener(callback).withNativeAdOptions(
                NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build()
            ).build()

        // Titles come from the parent region whose id equals the tab's selected region; with no
        // match the list stays empty, and if several match, the last one wins.
        val region = UserConfig.getSelectedRegion(parentConfiguration?.tabbarId.toString())
        var listOfTitles: MutableList<String> = mutableListOf()
        parentConfiguration?.region?.forEach {
            if (it.id == region) {
                listOfTitles = it.listOfTitles as MutableList<String>
            }
        }


        val adRequestBuilder = AdManagerAdRequest.Builder()
        runCatching {
            // The provisionals result only supplies the publication date of its first item for
            // targeting.
            kioskRepository.getProvisionalsCoroutine(listOfTitles.toTypedArray())
        }.onSuccess {
            // A region without titles gives an empty title, so the request loads without title
            // targeting.
            var folderId = listOfTitles.firstOrNull().orEmpty()
            var customer = ""

            // The first title is split at its first slash, e.g. "abc/12/x" gives customer "abc"
            // and folderId "12/x"; a title without a slash adds no key-values and no issue
            // targeting at all.
            val slashIndex = folderId.indexOf("/")
            if (slashIndex >= 0) {
                customer = folderId.substring(0, slashIndex)
                folderId = folderId.substring(slashIndex + 1)
                val extraParams = HashMap<String, String>()
                // Holds the issue code under CUSTOM_MAPPING_KEY, an empty string when the title
                // has no configured issue; addKeyValues adds it after it has set that same key to
                // the customer.
                extraParams[CUSTOM_MAPPING_KEY] = getIssueForTitle(customer, folderId)
                addKeyValues(
                    adRequestBuilder, customer, folderId,
                    it.provisionalItems.firstOrNull()?.publicationDate.orEmpty(), extraParams
                )
                // The configured issue key carries the title's issue code.
                val issue = moduleConfiguration.issue
                if (!issue.isNullOrEmpty()) {
                    adRequestBuilder.addCustomTargeting(
                        issue,
                        getIssueForTitle(customer, folderId)
                    )
                }
            }

            // Passing "npa"="1" to the AdMob adapter requests non-personalized ads when the user
            // has tracking switched off.
            if (!AppPrefs.instance().trackingEnabled) {
                val bundle = Bundle()
                bundle.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
            }
            adLoader.loadAd(adRequestBuilder.build())

        }.onFailure {
            Logging.debug(this, "DFPModule failed to update the ad: ${it.message}")
        }
    }

    /**
     * Adds targeting in a fixed order: customer and mapping key, the flavor-specific folder, date
     * and customer type, the configured key/value pairs, and finally customKeyValues.
     */
    protected open fun addKeyValues(
        builder: AdManagerAdRequest.Builder,
        customer: String,
        folderId: String,
        publicationDate: String,
        customKeyValues: HashMap<String, String>
    ) {
        val dfpTargetingKeys = moduleConfiguration.dfpTargetingKeys
        val dfpTargetingValues = moduleConfiguration.dfpTargetingValues

        builder.addCustomTargeting(CUSTOMER, customer)
        builder.addCustomTargeting(CUSTOM_MAPPING_KEY, customer)
        // Only the "ommain" flavor uses the OM_ key names; every other flavor gets the plain ones
        // with the same values.
        if(ContextHolder.getInstance()?.appResources?.getString(R.string.flavor_name) == "ommain") {
            builder.addCustomTargeting(OM_FOLDER_ID, folderId)
            builder.addCustomTargeting(OM_PUBLICATION_DATE, publicationDate)
                .addCustomTargeting(OM_CUSTOMER_TYPE, getNOZCustomerType())
        }else{
        builder.addCustomTargeting(FOLDER_ID, folderId)
        builder.addCustomTargeting(PUBLICATION_DATE, publicationDate)
            .addCustomTargeting(CUSTOMER_TYPE, getNOZCustomerType())
        }
        // Configured keys and values pair by index and surplus keys are skipped, e.g. keys [a,b,c]
        // with values [1,2] add a=1 and b=2 only.
        if (dfpTargetingKeys != null && dfpTargetingValues != null && dfpTargetingKeys.count() > 0) {
            for (i in 0 until dfpTargetingKeys.size) {
                if (i < dfpTargetingValues.size)
                    builder.addCustomTargeting(
                        dfpTargetingKeys[i],
                        dfpTargetingValues[i]
                    )
            }
        }

        // Null values in the map are skipped rather than sent as targeting.
        for (key in customKeyValues.keys) {
            val value = customKeyValues.get(key)
            value?.let { builder.addCustomTargeting(key, value) }
        }
    }

    /**
     * Rebuilds the "customer/folder" title and scans titleKeys for it, returning the value at the
     * same index; the first match wins, and no match or missing lists yield an empty string.
     */
    private fun getIssueForTitle(
        customer: String,
        folderid: String
    ): String {
        val title = "$customer/$folderid"

        val keys = moduleConfiguration.titleKeys
        val values = moduleConfiguration.titleValues

        if (keys != null && values != null) {
            for ((i, key) in keys.withIndex()) {
                if (key == title) {
                    return values[i]
                }
            }
        }
        return ""
    }

    /**
     * The banner path: the listener reports contentReady on success and only logs and clears the
     * flag on failure, so a failed banner stays hidden.
     */
    private fun updateAdContentWithoutTemplate(unitId: String) {
        adListener = object : AdListener() {
            override fun onAdLoaded() {
                L.d(TAG, "Ad fetched for $unitId")
                loadedBannerAd = true
                contentReady()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                L.d(TAG, "Failed to fetch ad for $unitId")
                loadedBannerAd = false
            }
        }
        // Both dimensions must be configured to get a custom size, e.g. adWidth 320 and adHeight
        // 100 give AdSize(320, 100); if either is missing, MEDIUM_RECTANGLE is used.
        var h = moduleConfiguration.adHeight
        var w = moduleConfiguration.adWidth
        val adSize = if (h != null && w != null) AdSize(w, h) else AdSize.MEDIUM_RECTANGLE
        // The view is configured and loaded on the main dispatcher; it reads the adUnitId field,
        // which initialize set to the same value passed as unitId.
        CoroutineScope(Dispatchers.Main).launch {
            adManagerAdView.adUnitId = adUnitId
            adManagerAdView.adListener = adListener
            adManagerAdView.setAdSizes(adSize)
            val adRequest = AdManagerAdRequest.Builder().build()
            adManagerAdView.loadAd(adRequest)
        }
    }

    /**
     * Hands rendering to showAdViewWithoutTemplateIdCoroutine on the main dispatcher, so it
     * completes after bindViewHolder returns.
     */
    private fun showAdViewWithoutTemplateId(viewHolder: DFPViewHolder) {
        CoroutineScope(Dispatchers.Main).launch {
            showAdViewWithoutTemplateIdCoroutine(viewHolder, this@DFPModule)
        }
    }

    /**
     * Null until the custom-format listener fires; bindViewHolder treats null together with no
     * banner as "nothing to show".
     */
    private var loadedNativeCustomFormatAd: NativeCustomFormatAd? = null

    /**
     * Chooses content in priority order: an image asset, then an html_url text, then inline html;
     * the Headline text is handled separately and can appear alongside any of them.
     */
    private fun showAdViewWithTemplateId(viewHolder: DFPViewHolder) {
        val ad = loadedNativeCustomFormatAd
        viewHolder.nativeAdView.setNativeAd(ad)

        val isBigScreen = Screen.isBigScreen()
        val isLandscape = Screen.isInLandscape()

        val names: MutableList<String> =
            ArrayList(
                3
            )
        // Image asset names go from most to least specific, e.g. a tablet in landscape tries
        // "landscape_tablet", then "any_tablet", then "any"; the first with a URI wins, and its
        // name is recorded for click reporting.
        names.add((if (isLandscape) "landscape" else "portrait") + "_" + (if (isBigScreen) "tablet" else "phone"))
        names.add("any_" + (if (isBigScreen) "tablet" else "phone"))
        names.add("any")
        var imageUri: Uri? = null
        for (assetName in names) {
            val image = ad?.getImage(assetName)
            if (image != null && image.uri != null) {
                viewHolder.nativeAdView.setAssetName(assetName)
                imageUri = image.uri
                break
            }
        }
        val html_url = ad?.getText("html_url")?.toString().orEmpty()
        val html = ad?.getText("html")?.toString().orEmpty()
        if (imageUri != null) {
            Logging.debug("DFPModule", "** ad displaying image ad")
            viewHolder.webView.visibility = View.GONE
            viewHolder.textView.visibility = View.GONE

            // Int.MIN_VALUE is Glide's original-size marker, so the image is not downscaled to the
            // view; a failed load shows the red error drawable.
            Glide.with(viewHolder.imageView.context)
                .load(imageUri)
                .apply(
                    RequestOptions()
                        .override(Int.MIN_VALUE, Int.MIN_VALUE)
                        .error(R.drawable.ic_error_red)
                )
                .into(viewHolder.imageView)
        } else if (!TextUtils.isEmpty(html_url)) {
            Logging.debug("DFPModule", "** ad displaying html url")
            viewHolder.imageView.visibility = View.GONE
            viewHolder.textView.visibility = View.GONE
            // The asset name set here is what the click listener in bindViewHolder passes to
            // performClick.
            viewHolder.nativeAdView.setAssetName("html_url")
            viewHolder.webView.loadUrl(html_url)

        } else if (!TextUtils.isEmpty(html)) {
            Logging.debug("DFPModule", "** ad displaying html")
            viewHolder.imageView.visibility = View.GONE
            viewHolder.textView.visibility = View.GONE
            viewHolder.nativeAdView.setAssetName("html")
            viewHolder.webView.loadData(html, "text/html", "UTF-8")
        }
        if (!TextUtils.isEmpty(ad?.getText("Headline"))) {
            Logging.debug("DFPModule", "** ad displaying headline")
            viewHolder.textView.text = ad?.getText("Headline")
            viewHolder.textView.visibility = View.VISIBLE
        } else {
            viewHolder.textView.visibility = View.GONE
        }
        // A bind before the ad had loaded hid the view.
        viewHolder.nativeAdView.visibility = View.VISIBLE
        // Done after the view is made visible; the "SUCCESS" tag marks a holder that rendered a
        // native ad.
        viewHolder.nativeAdView.recordImpression()
        viewHolder.nativeAdView.tag = "SUCCESS"
    }

    /**
     * attachToRoot is false because the recycling parent attaches the returned view itself.
     */
    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): DFPViewHolder {
        val view = layoutInflater.inflate(R.layout.dfp_module_layout, parent, false)
        return DFPViewHolder(view)
    }

    /**
     * The WebView restrictions and the click listener are applied on every bind, before the early
     * return, so a hidden holder still carries them when it is later shown.
     */
    override fun bindViewHolder(holder: DFPViewHolder, position: Int) {

        holder.webView.settings.allowFileAccess = false
        holder.webView.settings.allowContentAccess = false

        // A click records module tracking, forwards the recorded asset name to the native view,
        // then calls the listener's onAdClicked, which shows the loading indicator.
        holder.nativeAdView.setOnClickListener {
            trackingModuleAction(moduleConfiguration.moduleTitle)
            holder.nativeAdView.performClick(holder.nativeAdView.assetName.toString())
            callback?.onAdClicked()
        }

        // Hide when no ad has been loaded
        if (loadedNativeCustomFormatAd == null && !loadedBannerAd) {
            holder.nativeAdView.visibility = View.GONE
            return
        }

        // An unparsable color string is logged and the background is left as it was.
        if (!moduleConfiguration.moduleBackgroundColor.isNullOrEmpty()) {
            try {
                holder.dfpView.setBackgroundColor(Color.parseColor(moduleConfiguration.moduleBackgroundColor))
            } catch (iae: IllegalArgumentException) {
                Logging.debug(this, "Parsing color error DFP module")
            }
        }

        // The title text is set even when empty, but visibility is only switched on for a
        // non-empty title, and styling then returns early on empty text.
        if (moduleConfiguration.moduleTitle != null) {
            holder.moduleTitle.text = moduleConfiguration.moduleTitle
            if (!moduleConfiguration.moduleTitle.isNullOrEmpty()) {
                holder.moduleTitle.visibility = View.VISIBLE
            }
            applyTitleStyle(holder.moduleTitle)
            imposeCustomTitleColor(holder.moduleTitle)
        }

        if (loadedBannerAd)
            showAdViewWithoutTemplateId(holder)
        else
            showAdViewWithTemplateId(holder)

        // After the banner rendering is handed off, the native container is forced visible and the
        // template-only WebView and headline are hidden.
        if (loadedBannerAd) {
            holder.nativeAdView.visibility = View.VISIBLE
            holder.webView.visibility = View.GONE
            holder.textView.visibility = View.GONE
        }
    }

    /**
     * Any failure, including layout params that are not MarginLayoutParams, is caught and logged,
     * leaving the title partly styled.
     */
    private fun applyTitleStyle(title: TextView?) {
        try {
            if(title?.text.isNullOrEmpty())
                return
            title!!.textSize = moduleConfiguration.moduleTitleSize.toFloat()

            if (moduleConfiguration.moduleTitleFont.length > 0) {
                LocalFonts().obtain(title.context, moduleConfiguration.moduleTitleFont, title)
            }

            val params = title.layoutParams as ViewGroup.MarginLayoutParams
            // Left, top and bottom margins come from configured dp values converted to pixels; the
            // right margin keeps whatever the layout already had.
            params.setMargins(
                transformation.dpToPx(
                    moduleConfiguration.leftMargin
                ), transformation.dpToPx(moduleConfiguration.marginAboveTitle),
                (title.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                transformation.dpToPx(
                    moduleConfiguration.marginBelowTitle
                )
            )
            title.layoutParams = params
        } catch (e: Exception) {
            Logging.debug(this, "Parsing custom title error DFP module")
        }
    }

    private fun imposeCustomTitleColor(title: TextView?) {
        try {
            // A null, empty or malformed color lands in the catch and the title keeps its current
            // color.
            title?.setTextColor(Color.parseColor(moduleConfiguration.moduleTitleColor))
        } catch (e: Exception) {
            Logging.debug(this, "Parsing error custom title color module called $TAG")
        }

    }

    override fun onAttach(holder: DFPViewHolder) {}

    override fun onDeAttach(holder: DFPViewHolder) {}

    /**
     * A new listener object is built on each read; it only logs load results and toggles the
     * loading indicator, showing it on click and hiding it when the ad opens.
     */
    val callback: AdListener
        get() = object : AdListener() {
            override fun onAdClosed() {
                Logging.debug("DFPModule", "** Dfp ad closed")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Logging.debug("DFPModule", "** DFPModule couldn't load Ad")
                // Each failure code is only logged; no module state changes, so the view stays
                // hidden.
                if (error.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    Logging.debug(
                        "DFPModule",
                        "** The ad request was successful, but no ad was returned due to lack of ad inventory."
                    )
                } else if (error.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Logging.debug(
                        "DFPModule",
                        "** The ad request was unsuccessful due to network connectivity."
                    )
                } else if (error.getCode() == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    Logging.debug(
                        "DFPModule",
                        "** The ad request was invalid; for instance, the ad unit ID was incorrect."
                    )
                } else if (error.getCode() == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    Logging.debug(
                        "DFPModule",
                        "** Something happened internally; for instance, an invalid response was received from the ad server."
                    )
                } else {
                    Logging.debug("DFPModule", "** Error. Reason: " + error)
                }
            }

            override fun onAdOpened() {
                hideLoading()
                Logging.debug("DFPModule", "** Dfp ad opened")
            }

            override fun onAdLoaded() {
                Logging.debug("DFPModule", "** Dfp ad loaded")
            }

            override fun onAdClicked() {
                showLoading()
                Logging.debug("DFPModule", "** Dfp ad clicked")
            }
        }


    fun startExternalBrowser(context: Context, url: String) {
        val urlString = if (url.contains("://")) url else "https://$url"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.enrichUrl(urlString))))
    }


}
