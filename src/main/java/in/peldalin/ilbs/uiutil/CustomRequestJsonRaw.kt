/*
 * A Volley string request whose body is the JSON object's text, encoded as UTF-8 and sent with a
 * JSON content type, so the server gets raw JSON rather than form fields; the headers go through
 * CustomRequestString's conversion, which drops null keys.
 */
package `in`.peldalin.ilbs.uiutil

import android.content.Context
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

/**
 * Sends the JSON object as the raw request body and hands the reply text to the listener.
 */
class CustomRequestJsonRaw(
        context: Context,
        method: Int,
        url: String,
        private val jsonObject: JSONObject,
        private val headers: Map<out String?, String?>?,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    override fun getBodyContentType(): String = "application/json; charset=utf-8"

    override fun getBody(): ByteArray = jsonObject.toString().toByteArray(Charsets.UTF_8)

    override fun getHeaders(): MutableMap<String, String> = CustomRequestString.toStrings(headers)
}
