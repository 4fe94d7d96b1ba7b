/*
 * Shows FAQ topics in a spinner and renders the selected topic's HTML description in a WebView. On
 * creation it checks connectivity: when online it posts the key to the FAQ URL through Volley,
 * builds the topic list from the reply, saves each topic to the local database and selects the one
 * whose title matches the intent's "title" extra. When offline it builds the spinner from the
 * cached list instead. ItemSelectedListener handles selections and reads hepetitusList,
 * hepetitus_id and dbHelper, so those fields are public. callHepetitusListService creates the
 * progress dialog, and faqListResponse or errorListener later hides it.
 */
package `in`.peldalin.ilbs.activity

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.adaptor.CustomSpinnerAdapter
import `in`.peldalin.ilbs.db.DatabaseHelper
import `in`.peldalin.ilbs.model.SpinnerModel
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.URLConstant
import `in`.peldalin.ilbs.uiutil.UiUtil
import java.io.UnsupportedEncodingException
import kotlin.text.Charsets
import kotlinx.android.synthetic.main.faq_activity.*
import org.json.JSONException
import org.json.JSONObject

class FAQActivity : BaseActivity() {
    private var from_qus: Boolean = false
    /**
     * Title passed in the intent; it only decides which spinner position is selected first.
     */
    private var hepetitus_title = ""
    var dbHelper: DatabaseHelper? = null
    var hepetitusList: ArrayList<SpinnerModel>? = null
    /**
     * Id of the currently selected entry, written by ItemSelectedListener; empty until the first
     * selection.
     */
    var hepetitus_id = ""
    private var dialogBoxHelper: DialogBoxHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.faq_activity)
        initView()
    }

    private fun initView() {
        setSupportActionBar(toolbar_csr_about)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        tootlbar_title.setText(R.string.faq)
        val i = getIntent()
        from_qus = i.getBooleanExtra("from_qus", false)
        hepetitus_title = i.getStringExtra("title")
        hepetitusList = ArrayList()
        val webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        dbHelper = DatabaseHelper(this)
        // The listener is attached before any adapter is set, so the selection the spinner reports
        // after setSelection reaches ItemSelectedListener and loads that entry's HTML.
        hepetitus_sp.onItemSelectedListener = ItemSelectedListener(this)
        val isConnected = UiUtil().amIConnected(this)
        if (isConnected == true) {
            callHepetitusListService()
        } else {
            // Offline: fall back to the FAQ entries cached in the local database
            Toast.makeText(this, getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
            hepetitusList = dbHelper!!.getAllList()
            // Linear search that stops at the first title match; pos stays 0 when nothing matches,
            // e.g. title "B" in [A, B, C] gives 1 and title "Z" gives 0.
            var pos = 0
            for (i in 0..hepetitusList!!.size - 1) {
                val n = hepetitusList!![i]
                if (n.name.equals(hepetitus_title)) {
                    pos = i
                    break
                }
            }
            val adapter = CustomSpinnerAdapter(this@FAQActivity, R.layout.customspinneritem, hepetitusList)
            hepetitus_sp.adapter = adapter
            hepetitus_sp.setSelection(pos)
            adapter.notifyDataSetChanged()
        }
    }

    private fun callHepetitusDetailService() {

        var postParam = LinkedHashMap<String, String?>()
        postParam.put("key", URLConstant.KEY)
        // The id is sent only once an entry has been selected.
        if (!hepetitus_id.equals("")) postParam.put("id", hepetitus_id)
        var customRequestString = CustomRequestString(this@FAQActivity, Request.Method.POST, URLConstant.FAQ_URL, postParam, HashMap<String, String?>(), hepetitiusDetailResponse, errorListener)
        ApplicationController.getInstance()?.addToRequestQueue(customRequestString, "tag_faq_req")
    }

    /**
     * One instance per activity, shared by every detail request; it receives this activity so it
     * can reach webView and hepetitus_id.
     */
    private val hepetitiusDetailResponse = HepetitiusDetailResponseListener(this)


    private fun callHepetitusListService() {
        dialogBoxHelper = DialogBoxHelper(this@FAQActivity)
        // The dialog is hidden in either faqListResponse or errorListener, whichever Volley calls.
        dialogBoxHelper!!.showProgressDialog()
        var postParam = LinkedHashMap<String, String?>()
        postParam.put("key", URLConstant.KEY)
        var customRequestString = CustomRequestString(this@FAQActivity, Request.Method.POST, URLConstant.FAQ_URL, postParam, HashMap<String, String?>(), faqListResponse, errorListener)
        ApplicationController.getInstance()?.addToRequestQueue(customRequestString, "tag_faq_req")
    }

    /**
     * A reply with status 1 carries a "data" array of objects with id, title and description.
     * These are appended in server order to the list that initView set to empty.
     */
    private val faqListResponse = Response.Listener<String> { it ->
        Log.d("response", it.toString())
        dialogBoxHelper!!.hideProgressDialog()
        val jsonObject = JSONObject(it)
        if (jsonObject.getInt("status") == 1) {
            val jsonArray = jsonObject.getJSONArray("data")
            // There is no break, so the last matching title wins: with matches at indexes 2 and 5,
            // pos ends as 5.
            var pos = 0
            for (i in 0..jsonArray.length() - 1) {
                val jsonObject = jsonArray.getJSONObject(i)
                val spinnerModelNews = SpinnerModel()
                spinnerModelNews.id = jsonObject.getString("id")
                spinnerModelNews.name = jsonObject.getString("title")
                spinnerModelNews.detail = jsonObject.getString("description")
                hepetitusList?.add(spinnerModelNews)
                // Cache each entry locally for offline use
                val isAlready = DatabaseHelper(this@FAQActivity).CheckIsDataAlreadyInDBorNot(spinnerModelNews)
                if (!isAlready) {
                    DatabaseHelper(this@FAQActivity).insertModel(spinnerModelNews)
                } else {
                    DatabaseHelper(this@FAQActivity).updateNote(spinnerModelNews)
                }
                if (hepetitus_title.equals(jsonObject.getString("title")))
                    pos = i
            }
            val adapter = CustomSpinnerAdapter(this@FAQActivity, R.layout.customspinneritem, hepetitusList)
            hepetitus_sp.adapter = adapter
            hepetitus_sp.setSelection(pos)
            adapter.notifyDataSetChanged()

        } else {
            Toast.makeText(this@FAQActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
        }

    }
    /**
     * Shared by both requests; the dialog is hidden first. With a server response, the toast
     * appears only if its body parses as a JSON object; without one, the toast always appears. Any
     * other exception is caught by the outer block and printed rather than thrown.
     */
    internal var errorListener: Response.ErrorListener = Response.ErrorListener { error ->
        try {
            dialogBoxHelper!!.hideProgressDialog()
            if (error != null) {
                Log.d("response", error.toString())
                Log.d("response", error.toString())
                if (error.networkResponse != null) {
                    try {
                        var responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                        var jsonObject = JSONObject(responseBody)
                        Toast.makeText(this@FAQActivity, this@FAQActivity.getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
                    } catch (e: JSONException) {
                    } catch (e: UnsupportedEncodingException) {
                    }
                } else {
                    Toast.makeText(this@FAQActivity, this@FAQActivity.getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
