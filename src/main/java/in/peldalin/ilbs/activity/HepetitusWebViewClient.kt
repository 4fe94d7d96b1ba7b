/*
 * Keeps link navigation inside the WebView that shows detail HTML, and switches the activity's
 * progressBar1 on when a link is tapped and off when a page finishes.
 */
package `in`.peldalin.ilbs.activity

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.faq_activity.*

internal class HepetitusWebViewClient(val listener: HepetitiusDetailResponseListener) : WebViewClient() {

    // Returning true tells WebView the app handled the URL; loadUrl then opens it in the same
    // view.
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        listener.activity.progressBar1.visibility = View.VISIBLE
        view?.loadUrl(url)
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener.activity.progressBar1.visibility = View.GONE
    }
}
