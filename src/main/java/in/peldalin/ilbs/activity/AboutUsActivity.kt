/*
 * Fetches the about-us content with a POST that carries only URLConstant.KEY and shows the
 * returned HTML in webView. initView sets up the toolbar and enables JavaScript, then callService
 * shows a progress dialog and queues the request. Either aboutUsResponse or errorListener then
 * hides that dialog. On success the response listener installs a WebViewClient that keeps link
 * navigation inside the same WebView and toggles progressBar1, then loads the first data item's
 * description. A status other than 1 shows the server's message instead.
 */
package `in`.peldalin.ilbs.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.URLConstant

import java.io.UnsupportedEncodingException

import kotlinx.android.synthetic.main.about_us_activity.*

import org.json.JSONException
import org.json.JSONObject

class AboutUsActivity : BaseActivity() {
  /**
   * Created in callService before the request is queued, so both listeners can dereference it with
   * !!.
   */
  private var dialogBoxHelper: DialogBoxHelper? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.about_us_activity)
    initView()
  }

  private fun initView() {
    setSupportActionBar(toolbar_csr_about)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    tootlbar_title.setText(R.string.about_us)
    val webSettings = webView.getSettings()
    webSettings.javaScriptEnabled = true
    callService()
  }

  private fun callService() {
    dialogBoxHelper = DialogBoxHelper(this)
    dialogBoxHelper!!.showProgressDialog()
    val stringParams = LinkedHashMap<String, String>()
    stringParams.put("key", URLConstant.KEY)
    val headers = HashMap<String, String>()
    // With ?. nothing is queued when getInstance() returns null; the tag names this request within
    // the shared queue.
    ApplicationController.getInstance()?.addToRequestQueue(CustomRequestString(this, Request.Method.POST, URLConstant.ABOUT_US_URL, stringParams, headers, aboutUsResponse, errorListener), "tag_faq_req")
  }

  /**
   * Any non-null error gives the same network_not_available toast. The one exception is a response
   * body that fails to parse as JSON, in which case nothing is shown.
   */
  internal var errorListener: Response.ErrorListener = Response.ErrorListener { error ->
    dialogBoxHelper!!.hideProgressDialog()
    if (error == null) {
    } else {
      Log.d("response", error.toString())
      Log.d("response", error.toString())
      if (error.networkResponse != null) {
        /*Creating json object for error response*/
        try {
          val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
          val jsonObject = JSONObject(responseBody)
          Toast.makeText(this@AboutUsActivity, getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
        } catch (ex: JSONException) {
        } catch (error1: UnsupportedEncodingException) {
        }
      } else {
        Toast.makeText(this@AboutUsActivity, getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
      }
    }
  }
  private val aboutUsResponse = Response.Listener<String> { response ->
    Log.d("response", response.toString())
    dialogBoxHelper!!.hideProgressDialog()
    // Returning true from shouldOverrideUrlLoading makes tapped links load in this WebView rather
    // than another app; onPageFinished hides the bar that shouldOverrideUrlLoading made visible.
    webView!!.setWebViewClient(object : WebViewClient() {
      override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        progressBar1.setVisibility(View.VISIBLE)
        view?.loadUrl(url)
        return true
      }

      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
      }

      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progressBar1.setVisibility(View.GONE)
      }
    })
    val jsonObject = JSONObject(response)
    val status: Int = jsonObject.getInt("status")
    if (status == 1) {
      val jsonArray = jsonObject.getJSONArray("data")
      val dataObject = jsonArray[0] as JSONObject
      // Expects a body like {"status":1,"data":[{"description":"<p>...</p>"}]}; only the first
      // array element is read, and its HTML is loaded with no base URL.
      webView.loadDataWithBaseURL(null, dataObject.getString("description"), "text/html", "utf-8", null)
    } else {
      Toast.makeText(this@AboutUsActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
    }
  }
}
