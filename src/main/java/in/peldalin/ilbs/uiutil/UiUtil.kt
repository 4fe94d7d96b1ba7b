/*
 * Gives activities stateless helpers for display and connectivity. It reformats a server timestamp
 * into a day-month-year string and shows an exit-confirmation dialog. It also offers two
 * connectivity checks, both of which read the active network from ConnectivityManager.
 */
package `in`.peldalin.ilbs.uiutil

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import `in`.peldalin.ilbs.R
import java.text.ParseException
import java.text.SimpleDateFormat

class UiUtil {

    @Throws(ParseException::class)
    fun convertDate(date: String): String {
        // The text is parsed against this pattern, and only the day, abbreviated month name (in
        // the default locale) and year are printed, so the time is dropped. Input that does not
        // match makes parse throw ParseException.
        val f = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val d = f.parse(date)

        val format = SimpleDateFormat("dd MMM yyyy")
        return format.format(d)
    }

    fun showDialog(activity: Activity) {
        AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.exit_qa))
                .setPositiveButton(android.R.string.yes) { dialog, which -> activity.finish() }
                .setNegativeButton(android.R.string.no) { dialog, which -> }
                .setIcon(R.drawable.logo)
                .show()
    }

    fun amIConnected(activity: Activity): Boolean {
        val connMgr = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connMgr.activeNetworkInfo
        // This returns false when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Unlike amIConnected, this also requires the network to report isAvailable. It prints a
     * message to standard output whenever it returns false.
     */
    fun checkInternetConnection(activity: Activity): Boolean {

        // get Connectivity Manager object to check connection
        val connec = activity
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        // Check for network connections
        if (connec!!.activeNetworkInfo != null && connec.activeNetworkInfo!!
                        .isAvailable && connec.activeNetworkInfo!!
                        .isConnected) {
            return true

        } else {
            println("Internet Connection Not Present")
            return false
        }
    }
}
