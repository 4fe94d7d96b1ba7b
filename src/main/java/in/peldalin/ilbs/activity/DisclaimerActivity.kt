/*
 * Shows a disclaimer screen that, once its checkbox is ticked and submit pressed, posts the
 * device's Android ID and a fixed key to a server to check the device. Control runs from onCreate
 * through initView, which wires the button. callService then opens a progress dialog and queues
 * the POST. The reply reaches deviceCheckResponse or errorListener. Both listeners hide the dialog
 * stored in dialogBoxHelper, so callService must run before either of them. On status 1 the
 * returned key and user details are saved and QAActivity opens; otherwise RegistrationActivity
 * opens, and this activity finishes either way.
 */
package `in`.peldalin.ilbs.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.SharedPreferenceManager
import `in`.peldalin.ilbs.uiutil.URLConstant

import org.json.JSONObject

class DisclaimerActivity : BaseActivity() {
    /**
     * Created anew on every submit in callService; both listeners dereference it with !!, relying
     * on that order.
     */
    private var dialogBoxHelper: DialogBoxHelper? = null
    /**
     * Hides the progress dialog on any failure, but only a failure without an HTTP response, such
     * as no connection, shows the network toast; errors carrying a server response show nothing.
     */
    internal var errorListener: Response.ErrorListener = Response.ErrorListener { error ->
        dialogBoxHelper!!.hideProgressDialog()
        if (error != null) {
            Log.d("response", error.toString())
            Log.d("response", error.toString())
            if (error.networkResponse == null) {
                Toast.makeText(
                        this@DisclaimerActivity,
                        getString(R.string.network_not_available),
                        Toast.LENGTH_LONG
                )
                        .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disaclimer)
        initView()
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_disclaimer)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.tootlbar_title).setText(R.string.disclaimer)
        // Unchecked box only shows a short toast and sends no request.
        findViewById<View>(R.id.submit_bt).setOnClickListener { v ->
            val cb = findViewById<CheckBox>(R.id.checkbox)
            if (cb.isChecked) {
                callService()
            } else
                Toast.makeText(this@DisclaimerActivity, getString(R.string.disclaimer_check), Toast.LENGTH_SHORT)
                        .show()
        }
    }

    private fun callService() {
        dialogBoxHelper = DialogBoxHelper(this)
        dialogBoxHelper!!.showProgressDialog()
        val android_id = Settings.Secure.getString(contentResolver,
                Settings.Secure.ANDROID_ID);
        Log.d("device_id", android_id)
        // LinkedHashMap keeps device_id before key in insertion order.
        val params = LinkedHashMap<String, String>()
        params.put("device_id", android_id)
        params.put("key", URLConstant.KEY)
        // No extra headers are sent.
        val headers = HashMap<String, String>()
        val customRequestString = CustomRequestString(
                this@DisclaimerActivity,
                Request.Method.POST,
                URLConstant.DISCLAIMER_CHECK_DEVICE_ID,
                params,
                headers,
                deviceCheckResponse,
                errorListener
        )
        ApplicationController.getInstance()?.addToRequestQueue(customRequestString, "tag_about_req");

    }

    /**
     * Expects JSON with an integer status; when it is 1, a string key and a data array whose first
     * element holds user_id and mobile must be present, otherwise the JSON getters throw.
     */
    private val deviceCheckResponse = Response.Listener<String> { response ->
        Log.d("response", response.toString())
        dialogBoxHelper!!.hideProgressDialog()
        val responseJson = JSONObject(response)
        val status = responseJson.getInt("status")
        if (status == 1) {
            val sharedPreferenceManager = SharedPreferenceManager(this@DisclaimerActivity)
            val key = responseJson.getString("key")
            sharedPreferenceManager.device_id = key
            val data = responseJson.getJSONArray("data")
            val datJson = data.get(0) as JSONObject
            sharedPreferenceManager.user_id = datJson.getString("user_id")
            sharedPreferenceManager.mobile_no = datJson.getString("mobile")
            // The user_id extra is sent empty; the real id is kept in SharedPreferenceManager.
            startActivity(
                    Intent(
                            this@DisclaimerActivity,
                            QAActivity::class.java
                    )
                            .putExtra("user_id", "")
            )
        } else
            startActivity(Intent(this@DisclaimerActivity, RegistrationActivity::class.java))

        // Reached in both branches, so the disclaimer is removed from the back stack.
        finish()

    }
}
