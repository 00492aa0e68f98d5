/*
 * Drives the sign-in and purchase screen through its views against the StandIn server and checks
 * what it shows and stores. One test sends a wrong password and then the right one, reading the
 * refusal text, the stored credentials and the uid. The other reads the product buttons and taps
 * the first to get the unpaid answer.
 */
package com.velrotor.reader.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class LoginBuyActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity
     * and message view.
     */
    private val activity = Robolectric.buildActivity(LoginBuyActivity::class.java).setup().get()
    private val message = activity.findViewById<TextView>(R.id.login_message)

    @Test
    fun signsInOrShowsTheRefusal() {
        // The server must be up before the button is clicked, because the click sends the entered
        // credentials to it.
        StandIn.ensureRunning()
        val password = activity.findViewById<EditText>(R.id.login_password)
        activity.findViewById<EditText>(R.id.login_username).setText("leser@example.org")
        password.setText("falsch")
        activity.findViewById<Button>(R.id.login_button).performClick()
        // The sign-in reply arrives asynchronously, so the test waits until the message view
        // becomes visible before it reads the text.
        StandIn.waitUntil { message.isShown }
        assertEquals(activity.getString(R.string.login_failed), message.text.toString())
        assertFalse(UserPreferences.instance().hasCredentials)

        // The same field is reused for a second attempt with the accepted password. A successful
        // sign-in finishes the activity, which is the condition waited for next.
        password.setText("lesen123")
        activity.findViewById<Button>(R.id.login_button).performClick()
        StandIn.waitUntil { activity.isFinishing }
        assertTrue(UserPreferences.instance().hasCredentials)
        assertEquals("PNI1001", UserPreferences.instance().getUserDataValue("uid"))
    }

    @Test
    fun buyButtonsNameTheProductAndAPurchaseAnswersUnpaid() {
        val list = activity.findViewById<RecyclerView>(R.id.buy_items_rv)
        // The rows arrive asynchronously. Two rows are expected, one per product.
        StandIn.waitUntil { list.childCount == 2 }
        val buttons = (0 until 2).map { list.getChildAt(it) as Button }
        // Each button text is the product name, a colon and its price.
        assertEquals(listOf("E-Paper Monatsabo: 9,99 €", "E-Paper Einzelausgabe: 1,49 €"), buttons.map { it.text.toString() })
        buttons[0].performClick()
        StandIn.waitUntil { message.isShown }
        assertEquals(activity.getString(R.string.purchase_not_done), message.text.toString())
    }
}
