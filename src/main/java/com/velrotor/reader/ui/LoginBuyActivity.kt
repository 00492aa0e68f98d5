/*
 * Lets the user sign in with a username and password and, on the same screen, lists the store
 * products named in the buy_product_ids array as rows they can buy through Google Play Billing.
 * onCreate first injects authenticateManager from the app's graph, then wires the login button and
 * connects the BillingClient. Only a successful connection leads to queryProducts, which fills
 * buyAdapter. A tap on a row comes back through onItemClicked and starts the billing flow, and its
 * outcome arrives in onPurchasesUpdated. Login failures and purchase results both appear in the
 * single message view.
 */
package com.velrotor.reader.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.ui.buy.adapter.BuyAdapter
import com.velrotor.reader.ui.buy.adapter.BuyItemClickCallback
import com.velrotor.reader.ui.buy.data.BuyItem
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Signs the user in and offers the e-paper products of the store as buy buttons.
 */
class LoginBuyActivity : AppCompatActivity(), BuyItemClickCallback, PurchasesUpdatedListener {

    /**
     * Set in onCreate through the LoginBuyActivity_GeneratedInjector entry point; reading it
     * before that call throws, as for any unset lateinit property.
     */
    @Inject
    lateinit var authenticateManager: AuthenticateManager

    /**
     * Built and connected in onCreate; queryProducts and onItemClicked depend on that having
     * happened.
     */
    private lateinit var billingClient: BillingClient
    private lateinit var message: TextView
    /**
     * Built when the activity object is constructed, before onCreate, with this activity as its
     * second argument. It shows an empty list until queryProducts submits items.
     */
    private val buyAdapter = BuyAdapter(Application.getVR(), this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so authenticateManager is already set when the rest of the
        // activity's creation runs.
        EntryPoints.get(applicationContext, LoginBuyActivity_GeneratedInjector::class.java)
            .injectLoginBuyActivity(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_buy)
        message = findViewById(R.id.login_message)

        val username = findViewById<EditText>(R.id.login_username)
        val password = findViewById<EditText>(R.id.login_password)
        findViewById<Button>(R.id.login_button).setOnClickListener {
            // Launched in lifecycleScope, so the login coroutine is cancelled if the activity is
            // destroyed before validateUser returns.
            lifecycleScope.launch {
                try {
                    // Any exception from validateUser counts as a failed login and shows
                    // login_failed, including errors that have nothing to do with the password.
                    // Only a normal return closes the screen.
                    authenticateManager.validateUser(username.text.toString(), password.text.toString(), null, null, null)
                    finish()
                } catch (e: Exception) {
                    showMessage(getString(R.string.login_failed))
                }
            }
        }

        val buyList = findViewById<RecyclerView>(R.id.buy_items_rv)
        buyList.layoutManager = LinearLayoutManager(this)
        buyList.adapter = buyAdapter
        // Purchase results for this client are delivered to this activity's onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any other response code leaves the product list empty, with no retry and no
                // message.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) queryProducts()
            }
        })
    }

    private fun queryProducts() {
        val ids = Application.getVR().getStringArray(R.array.buy_product_ids).toList()
        val items = mutableListOf<BuyItem>()
        // The same ids are requested once as subscriptions and once as one-time products, because
        // a product is found only under its own type. The two callbacks may arrive in either
        // order.
        for (type in listOf(BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP)) {
            val params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(type).build()
            // Each callback adds to the shared items list and submits a copy. The list therefore
            // shows the first type's products, then both types. A copy is needed because handing
            // the adapter the same mutable list again would give its diffing no change to see. A
            // null result adds nothing but still resubmits.
            billingClient.querySkuDetailsAsync(params) { _, skuDetails ->
                skuDetails?.let { details -> items.addAll(details.map { BuyItem(it) }) }
                buyAdapter.submitList(items.toList())
            }
        }
    }

    /**
     * Opens the Play purchase sheet for the tapped product. The outcome arrives in
     * onPurchasesUpdated, not as this call's result.
     */
    override fun onItemClicked(item: BuyItem) {
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(item.skuDetails).build())
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // An OK code with an empty or null purchase list, a user cancel and every error code all
        // end in purchase_not_done.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            showMessage(getString(R.string.purchase_done))
        } else {
            showMessage(getString(R.string.purchase_not_done))
        }
    }

    /**
     * Shared by the login and purchase results. Each call replaces the previous text and makes the
     * view visible, and nothing here hides it again.
     */
    private fun showMessage(text: String) {
        message.text = text
        message.visibility = View.VISIBLE
    }
}

/**
 * The entry point onCreate uses to get its field set; the app's object graph implements it.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface LoginBuyActivity_GeneratedInjector {
    fun injectLoginBuyActivity(activity: LoginBuyActivity)
}
