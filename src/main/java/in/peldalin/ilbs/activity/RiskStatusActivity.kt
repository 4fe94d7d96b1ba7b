/*
 * Loads one user's risk status from the server and shows it as styled, coloured text. onCreate
 * calls initView, which sets up the toolbar and the button that opens CenterListActivity, reads
 * the user_id extra and then calls callRiskStatusService. That method shows a progress dialog and
 * queues a POST request. The response or error listener hides the dialog again, so the dialog must
 * be created before the request is queued.
 */
package `in`.peldalin.ilbs.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.SharedPreferenceManager
import `in`.peldalin.ilbs.uiutil.URLConstant

import kotlinx.android.synthetic.main.activity_risk_status.*

import org.json.JSONObject

class RiskStatusActivity : BaseActivity() {
    private var dialogBoxHelper: DialogBoxHelper? = null
    var user_id = ""
    /**
     * Expects a JSON body with an integer status. A value of 1 carries a user object with
     * risk_status and color; any other value carries a message, which is shown as a toast.
     */
    private val riskStatusResponse = Response.Listener<String> { s ->
        Log.d("response", s)
        dialogBoxHelper!!.hideProgressDialog()
        val obj = JSONObject(s)
        if (obj.getInt("status") == 1) {
            val jsonObject:JSONObject? = obj.getJSONObject("user")
            // The flag form of Html.fromHtml exists only from API 24 (N), so older devices use the
            // one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                status_tv.text = Html.fromHtml(jsonObject?.getString("risk_status"),Html.FROM_HTML_MODE_LEGACY)
            } else {
                status_tv.text = Html.fromHtml(jsonObject?.getString("risk_status"))
            }
            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException for strings it cannot parse.
            status_tv.setTextColor(Color.parseColor(jsonObject?.getString("color")))
        } else {
            Toast.makeText(this@RiskStatusActivity, obj.getString("message"), Toast.LENGTH_LONG).show()
        }
    }
    internal var errorListener: Response.ErrorListener = Response.ErrorListener { volleyError ->
        dialogBoxHelper!!.hideProgressDialog()
        if (volleyError != null) {
            Log.d("response", volleyError.toString())
            Log.d("response", volleyError.toString())
            // A null networkResponse means no HTTP reply arrived, so only then is the user told
            // the network is unavailable; errors that did get a reply are only logged.
            if (volleyError.networkResponse == null) {
                Toast.makeText(this@RiskStatusActivity, getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_risk_status)
        initView()
    }

    private fun initView() {
        setSupportActionBar(toolbar_risk)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        tootlbar_title.setText(R.string.risk_status)
        view_center_bt.setOnClickListener {
            startActivity(Intent(this@RiskStatusActivity, CenterListActivity::class.java))
        }
        intent.run {
            user_id =  getStringExtra("user_id")

        }

        callRiskStatusService()
    }

    private fun callRiskStatusService() {
        dialogBoxHelper = DialogBoxHelper(this@RiskStatusActivity)
        dialogBoxHelper!!.showProgressDialog()
        val mSharedPreferenceManager = SharedPreferenceManager(this)
        val map = LinkedHashMap<String, String?>()
        map.put("key", mSharedPreferenceManager.device_id)
        map.put("key_id", mSharedPreferenceManager.user_id)
        // An empty user_id makes the request ask for the signed-in user stored in preferences; any
        // other value asks for the user passed to this screen.
        if (user_id.equals(""))
            map.put("user_id", mSharedPreferenceManager.user_id)
        else
            map.put("user_id", user_id)

        val headerMap = HashMap<String, String>()
        // The request has no extra headers, and its body carries key, key_id and user_id in that
        // insertion order.
        val request = CustomRequestString(this@RiskStatusActivity, Request.Method.POST, URLConstant.RISK_STATUS_URL, map, headerMap, riskStatusResponse, errorListener)
        ApplicationController.getInstance()?.addToRequestQueue(request, "tag_country_req")
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }
}
