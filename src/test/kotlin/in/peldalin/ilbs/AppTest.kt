/*
 * Base for the Robolectric tests. Before each test it sets the ilbs.base_url property from
 * ApiStandIn.start and keeps a set of the requests in flight on the shared Volley queue, so a test
 * can poll the main looper until the replies land. Helpers start screens, read toasts and started
 * intents, and tap rows. Others call the API directly over HTTP to register users and finish tests
 * before a screen opens.
 */
package `in`.peldalin.ilbs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.widget.ImageButton
import `in`.peldalin.ilbs.uiutil.SharedPreferenceManager
import `in`.peldalin.ilbs.uiutil.URLConstant
import `in`.peldalin.ilbs.uiutil.VolleyImageLoader
import com.android.volley.Request
import com.android.volley.RequestQueue
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ApiStandIn
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Runs the app under Robolectric against the web API's stand-in, as a person would use it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = SharedPreferenceManager(app)

    @Before
    fun startStandIn() {
        System.setProperty("ilbs.base_url", ApiStandIn.start())
        // The queue is one shared instance but each test gets a new AppTest, so the static flag
        // keeps a single listener for the whole run instead of adding one per test.
        if (!listening) {
            VolleyImageLoader.getInstance(app).requestQueue.addRequestEventListener { request, event ->
                // Android's HTTP client takes only valid URIs: a stray space is an error there
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.add(request).also { URI(request.url) }
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.remove(request)
            }
            listening = true
        }
        // Requests left over from an earlier test must not hold up settle.
        inFlight.clear()
    }

    /** Waits until the app's requests are answered and no new one follows. */
    fun settle() {
        // quiet counts polls in a row with nothing in flight and must reach five; a reply that
        // queues a follow-up resets it, so the sequence empty, empty, busy leaves it at zero.
        var quiet = 0
        waitUntil { if (inFlight.isEmpty()) quiet++ else quiet = 0; quiet >= 5 }
    }

    /**
     * The Intent is pointed at type, then setup takes the activity through create, start and
     * resume and makes it visible.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T =
            Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** Lets the main looper run (Volley's replies, layout) until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        // The ten-second limit is wall-clock time, while idleFor moves the looper's own clock 20
        // ms per round; the short real sleep gives Volley's network threads time to deliver.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(10)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity or
     * null; a null after a click shows nothing else was started.
     */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun waitForStart(activity: Activity): Intent {
        var intent: Intent? = null
        waitUntil { intent = started(activity); intent != null }
        return intent!!
    }

    /**
     * Clicks the toolbar's first ImageButton child, which is its navigation button, and throws if
     * the toolbar has none.
     */
    fun upArrow(toolbar: Toolbar) {
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
    }

    companion object {
        private val inFlight: MutableSet<Request<*>> = Collections.synchronizedSet(HashSet())
        private var listening = false
    }

    fun tap(list: RecyclerView, position: Int) {
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        // DOWN and UP land on the row's centre 10 ms apart, far below the long-press delay, so a
        // GestureDetector on the list sees a single tap.
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Only the values are URL-encoded, so field names must be plain; a value a b&c is sent as
     * a+b%26c.
     */
    fun post(name: String, fields: Map<String, String>): JSONObject =
            send(name, fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" },
                    "application/x-www-form-urlencoded")

    fun send(name: String, body: String, type: String): JSONObject {
        // POSTs straight to URLConstant.BASE_URL plus the endpoint name, bypassing the app's
        // queue, and parses the whole reply as one JSON object.
        val connection = URL(URLConstant.BASE_URL + name).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", type)
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(connection.inputStream.reader().readText())
    }

    /** Registers and verifies a user on the stand-in and stores its key as the app does. */
    fun registerUser(vararg fields: Pair<String, String>): String {
        // The caller's pairs are added last, so they replace any default with the same key.
        val form = mapOf("name" to "Asha Rao", "dob" to "05-03-1990", "address" to "4 Lake Road", "gender" to "F",
                "mobile" to "9876543210", "pincode" to "560001", "country" to "IND", "state" to "20",
                "district" to "202", "device_id" to "device-1", "pan" to "ABCDE1234F", "key" to URLConstant.KEY) + fields
        val userId = post("registration", form).getJSONArray("data").getJSONObject(0).getString("user_id")
        // The code is the first six-digit run in the newest message in ApiStandIn.outbox.
        val otp = Regex("\\d{6}").find(ApiStandIn.outbox.last())!!.value
        val verified = post("otp_verify", mapOf("key_id" to userId, "otp" to otp, "key" to URLConstant.KEY))
        prefs.device_id = verified.getString("key")
        prefs.user_id = userId
        prefs.mobile_no = form.getValue("mobile")
        return userId
    }

    /** Answers the stand-in's risk questions for userId (YES to the given number of them). */
    fun finishTest(userId: String, yes: Int) {
        val answers = JSONArray()
        (1..5).forEach { answers.put(JSONObject().put("q_id", "$it").put("answer", if (it in 2..yes + 1) "YES" else "NO")) }
        val body = JSONObject().put("key", prefs.device_id).put("key_id", prefs.user_id).put("user_id", userId).put("data", answers)
        send("result", body.toString(), "application/json")
    }
}
