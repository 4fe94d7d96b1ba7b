/*
 * Handles the reply to an FAQ detail request. It first installs a HepetitusWebViewClient so that
 * taps on links show the progress bar. On status 1 it takes only the first element of "data",
 * loads its "description" HTML into the activity's WebView and stores that description in the
 * database under the activity's current hepetitus_id. Otherwise it shows the server's message in a
 * toast.
 */
package `in`.peldalin.ilbs.activity

import android.util.Log
import android.widget.Toast
import com.android.volley.Response
import `in`.peldalin.ilbs.db.DatabaseHelper
import `in`.peldalin.ilbs.model.SpinnerModel
import kotlinx.android.synthetic.main.faq_activity.*
import org.json.JSONObject

internal class HepetitiusDetailResponseListener(val activity: FAQActivity) : Response.Listener<String> {
    override fun onResponse(response: String?) {
        Log.d("response", response.toString())
        activity.webView.setWebViewClient(HepetitusWebViewClient(this))
        val jsonObject = JSONObject(response)
        if (jsonObject.getInt("status") == 1) {
            val jsonArray = jsonObject.getJSONArray("data")
            val jsonObject = jsonArray.get(0) as JSONObject
            activity.webView.loadDataWithBaseURL(null, jsonObject.getString("description"), "text/html", "utf-8", null);
            val spinnerModelNews = SpinnerModel()
            spinnerModelNews.id = activity.hepetitus_id
            spinnerModelNews.detail = jsonObject.getString("description")
            DatabaseHelper(activity).updateNote(spinnerModelNews)
        } else {
            Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
        }
    }
}
