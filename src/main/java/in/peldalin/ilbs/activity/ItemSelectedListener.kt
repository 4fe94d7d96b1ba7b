/*
 * Reacts to spinner selections in FAQActivity: it records the chosen entry's id on the activity,
 * gets that entry's HTML and loads it into the WebView.
 */
package `in`.peldalin.ilbs.activity

import android.view.View
import android.widget.AdapterView
import `in`.peldalin.ilbs.uiutil.UiUtil
import kotlinx.android.synthetic.main.faq_activity.*

class ItemSelectedListener(val activity: FAQActivity) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, pos: Int, l: Long) {
        var html = ""
        // pos indexes hepetitusList directly, so this list must be the one behind the spinner's
        // adapter.
        val n = activity.hepetitusList!![pos]
        // The stored id is the key that HepetitiusDetailResponseListener later writes the
        // description under.
        activity.hepetitus_id = n.id!!
        // Online: use the detail from the list; offline: read it from the local cache
        val isInternet = UiUtil().checkInternetConnection(activity)
        if (isInternet) {
            html = n.detail!!
        } else {
            val modelHepetitusDetail = activity.dbHelper!!.getDetail(activity.hepetitus_id)
            html = modelHepetitusDetail.detail!!
        }
        activity.webView.setWebViewClient(ItemSelectedWebViewClient(this))
        activity.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
