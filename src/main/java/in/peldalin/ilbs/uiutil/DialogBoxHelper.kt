/*
 * Wraps one ProgressDialog per screen: showing makes it non-cancelable, so only hideProgressDialog
 * closes it, and hiding does nothing when it is not showing.
 */
package `in`.peldalin.ilbs.uiutil

import android.app.ProgressDialog
import android.content.Context

/**
 * The progress dialog that a screen shows while its request runs.
 */
class DialogBoxHelper(context: Context) {
    private val progressDialog = ProgressDialog(context)

    fun showProgressDialog() {
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    fun hideProgressDialog() {
        if (progressDialog.isShowing) progressDialog.dismiss()
    }
}
