/*
 * A Volley string request that takes its form fields and headers from nullable maps; Volley
 * encodes the fields into the body, and the reply reaches the listener as text.
 */
package `in`.peldalin.ilbs.uiutil

import android.content.Context
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Sends params as a form POST with the given headers and hands the reply text to the listener.
 */
class CustomRequestString(
        context: Context,
        method: Int,
        url: String,
        private val params: Map<out String?, String?>?,
        private val headers: Map<out String?, String?>?,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    override fun getParams(): MutableMap<String, String> = toStrings(params)

    override fun getHeaders(): MutableMap<String, String> = toStrings(headers)

    companion object {
        /** A null value is sent as an empty one. */
        internal fun toStrings(map: Map<out String?, String?>?): MutableMap<String, String> {
            // The LinkedHashMap keeps the caller's order, null keys are skipped and a null map
            // gives an empty map, so {"a" to null, null to "x"} becomes {"a" to ""}.
            val result = LinkedHashMap<String, String>()
            map?.forEach { (key, value) -> if (key != null) result[key] = value ?: "" }
            return result
        }
    }
}
