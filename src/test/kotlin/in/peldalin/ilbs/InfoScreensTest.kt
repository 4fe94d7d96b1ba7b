/*
 * Checks the information screens against ApiStandIn's replies. It covers the about page and FAQ
 * entries loaded into a WebView, the FAQ's local cache and its offline use, and the centre list's
 * map, dial and mail intents. It also covers the up arrow, the error toasts, the date helper, and
 * the shared Volley queue with its image cache.
 */
package `in`.peldalin.ilbs

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.StringRequest
import `in`.peldalin.ilbs.activity.AboutUsActivity
import `in`.peldalin.ilbs.activity.CenterListActivity
import `in`.peldalin.ilbs.activity.FAQActivity
import `in`.peldalin.ilbs.activity.ResultActivity
import `in`.peldalin.ilbs.db.DatabaseHelper
import `in`.peldalin.ilbs.model.SpinnerModel
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.URLConstant
import `in`.peldalin.ilbs.uiutil.UiUtil
import `in`.peldalin.ilbs.uiutil.VolleyImageLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ApiStandIn
import java.text.ParseException

class InfoScreensTest : AppTest() {

    /**
     * Null until the screen has loaded something into its WebView.
     */
    private fun html(activity: android.app.Activity) =
            shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data

    @Test
    fun aboutShowsTheServersPage() {
        val about = start(AboutUsActivity::class.java)
        waitUntil { html(about) != null }
        assertTrue(html(about)!!.contains("<h2>About us</h2>"))
        // The progress dialog must be gone once the reply is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun faqListsEntriesChoosesTheTitleAndCachesThem() {
        // The title extra picks the spinner entry with the same name once the list arrives.
        val faq = start(FAQActivity::class.java, Intent().putExtra("question_id", "").putExtra("title", "Hepatitis B"))
        val spinner = faq.findViewById<Spinner>(R.id.hepetitus_sp)
        waitUntil { spinner.adapter?.count == 4 && html(faq) != null }
        // Position 2 is the third of four entries, the one the title names.
        assertEquals(2, spinner.selectedItemPosition)
        assertTrue(html(faq)!!.contains("<h3>Hepatitis B</h3>"))
        spinner.setSelection(3)
        waitUntil { html(faq)!!.contains("<h3>Hepatitis C</h3>") }
        // Every entry fetched is also written to the DatabaseHelper cache, in the order the server
        // gave.
        assertEquals(listOf("What is hepatitis?", "Hepatitis A", "Hepatitis B", "Hepatitis C"),
                DatabaseHelper(app).getAllList().map { it.name })
    }

    @Test
    fun faqOfflineReadsTheCache() {
        // Fills the cache before the screen starts, as an earlier online visit would have.
        listOf("7" to "Cached one", "8" to "Cached two").forEach { (id, name) ->
            DatabaseHelper(app).insertModel(SpinnerModel().apply { this.id = id; this.name = name; detail = "<p>$name</p>" })
        }
        // With no active network, the screen must report it at once and read the cache instead of
        // the server.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val faq = start(FAQActivity::class.java, Intent().putExtra("title", "Cached two"))
        assertEquals(app.getString(R.string.network_not_available), toast())
        val spinner = faq.findViewById<Spinner>(R.id.hepetitus_sp)
        assertEquals(2, spinner.adapter.count)
        assertEquals(1, spinner.selectedItemPosition)
        waitUntil { html(faq) == "<p>Cached two</p>" }
    }

    @Test
    fun centresShowRowsAndTheirIconsStartMapDialAndMail() {
        val centres = start(CenterListActivity::class.java)
        val list = centres.findViewById<RecyclerView>(R.id.center_list_recy)
        // Waits both for the two rows and for the first one to be laid out, because
        // findViewHolderForAdapterPosition returns null until then.
        waitUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Liver Care Centre", row.findViewById<TextView>(R.id.center_name_tv).text.toString())
        assertEquals("D-1 Vasant Kunj , New Delhi\nPhone  01146300000", row.findViewById<TextView>(R.id.center_address_tv).text.toString())
        row.findViewById<android.view.View>(R.id.center_list_location_iv).performClick()
        val map = started(centres)!!
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The geo URI carries the coordinates twice and the label with its spaces percent-encoded,
        // at zoom 20.
        assertEquals("geo:28.5206,77.1575?q=28.5206%2C77.1575(Liver%20Care%20Centre)&z=20", map.data.toString())
        row.findViewById<android.view.View>(R.id.center_list_call_iv).performClick()
        // Each click starts one intent and started consumes it, so these checks read the dial
        // intent and then the mail intent in turn.
        assertEquals("tel:01146300000", started(centres)!!.data.toString())
        row.findViewById<android.view.View>(R.id.mail_iv).performClick()
        assertEquals("mailto:care@centre.example", started(centres)!!.data.toString())
    }

    @Test
    fun upArrowGoesBack() {
        val about = start(AboutUsActivity::class.java)
        upArrow(about.findViewById<Toolbar>(R.id.toolbar_csr_about))
        assertTrue(about.isFinishing)
    }

    @Test
    fun serverDownToastsNetworkAndStatusZeroToastsItsMessage() {
        // With the server stopped the connection fails, which must give the network toast rather
        // than a crash, and the dialog must close.
        ApiStandIn.stop()
        try {
            start(CenterListActivity::class.java)
            waitUntil { toast() == app.getString(R.string.network_not_available) }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            // Restarted in finally, so the rest of this test and later tests have a server even
            // when an assertion fails.
            ApiStandIn.start()
        }
        // A registered user with no finished test makes the result request come back with status
        // zero and this message.
        val userId = registerUser()
        start(ResultActivity::class.java, Intent().putExtra("user_id", userId))
        waitUntil { toast() == "No result yet" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun convertDateFormatsAndRejectsOtherText() {
        // A date-time text comes out as a two-digit day, a short month name and a four-digit year.
        assertEquals("05 Mar 2024", UiUtil().convertDate("2024-03-05 10:20:30"))
        try {
            UiUtil().convertDate("5 March")
            // AssertionError is not a ParseException, so it escapes the catch and fails the test
            // when nothing is thrown.
            throw AssertionError("no ParseException")
        } catch (expected: ParseException) {
        }
    }

    @Test
    fun volleyImageLoaderIsOneQueueAndScalesBitmapsTo512Wide() {
        val loader = VolleyImageLoader.getInstance(app)
        assertSame(loader, VolleyImageLoader.getInstance(app))
        val request = StringRequest(URLConstant.ABOUT_US_URL, {}, {})
        // The request is queued through ApplicationController but cancelled by tag on the loader's
        // queue, which proves both use one queue and that the tag is set.
        ApplicationController.getInstance()!!.addToRequestQueue(request, "helper")
        loader.requestQueue.cancelAll("helper")
        assertTrue(request.isCanceled)
        // ImageLoader keeps its cache in a private field, so it is read by reflection.
        val field = ImageLoader::class.java.getDeclaredField("mCache").apply { isAccessible = true }
        val cache = field.get(loader.imageLoader) as ImageLoader.ImageCache
        cache.putBitmap("photo", Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888))
        val bitmap = cache.getBitmap("photo")!!
        assertEquals(512, bitmap.width)
        // 1024×768 is scaled to 512 wide with the height kept in proportion: 768 × 512 / 1024 =
        // 384.
        assertEquals(384, bitmap.height)
    }
}
