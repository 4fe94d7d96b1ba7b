/*
 * Shows one member's answers and risk status. initView reads the "user_id" extra set by the list
 * screen and posts it, with the stored device and user ids, to the risk-status endpoint.
 * resultResponse fills resultList with trimmed question and answer pairs, redraws the adaptor, and
 * sets status_tv's text and colour from the reply's "user" object. The request runs only from
 * onCreate, so the screen does not reload on resume. Replies that do not parse go to
 * errorListener, which hides the progress dialog.
 */
package `in`.peldalin.ilbs.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.util.Log
import android.widget.Toast
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.adaptor.ResultAdaptor
import `in`.peldalin.ilbs.model.ResultModel
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.SharedPreferenceManager
import `in`.peldalin.ilbs.uiutil.URLConstant
import kotlinx.android.synthetic.main.activity_result.*
import org.json.JSONException
import org.json.JSONObject

class ResultActivity : BaseActivity() {

    private var dialogBoxHelper : DialogBoxHelper?= null
    private var resultList : ArrayList<ResultModel>?= null
    private var resultAdaptor : ResultAdaptor? =  null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        initView()
    }

    private fun initView(){
        setSupportActionBar(toolbar_csr_about)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        tootlbar_title.setText(R.string.result)
        result_recy.layoutManager = LinearLayoutManager(this)
        resultList = ArrayList()
        resultAdaptor = ResultAdaptor(this, resultList!!)
        result_recy.adapter = resultAdaptor
        // The calling screen must supply the "user_id" extra, because the parameter is a non-null
        // String.
        callResultService(intent.getStringExtra("user_id"))
    }

    private fun callResultService(user_id : String){
        dialogBoxHelper = DialogBoxHelper(this)
        dialogBoxHelper!!.showProgressDialog()
        val sharedPreferenceManager = SharedPreferenceManager(this)
        val jsonRequest = LinkedHashMap<String, String>()
        jsonRequest.put("key",sharedPreferenceManager.device_id)
        jsonRequest.put("key_id",sharedPreferenceManager.user_id)
        // Unlike key_id, this is the selected member's id rather than the signed-in user's.
        jsonRequest.put("user_id", user_id)

        val headers : Map<String, String> = HashMap()
        ApplicationController.getInstance()?.addToRequestQueue(CustomRequestString(this, Request.Method.POST, URLConstant.RISK_STATUS_URL, jsonRequest, headers, resultResponse, errorListener), "tag_country_req")
    }

    private val resultResponse = object : Response.Listener<String>{
        override fun onResponse(response: String) {
            Log.d("response", response.toString())
            dialogBoxHelper!!.hideProgressDialog()
            val jsonObject: JSONObject
            val status: Int
            try {
                jsonObject = JSONObject(response)
                status = jsonObject.getInt("status")
            } catch (e: JSONException) {
                errorListener.onErrorResponse(ParseError(e))
                return
            }
            if(status == 1){
                val data = jsonObject.getJSONArray("data")
                for(i in 0..data.length()-1){
                    // This local shadows the outer jsonObject only inside the loop, so the "user"
                    // lookup below reads the top-level reply.
                    var jsonObject = data.get(i) as JSONObject
                    val resultModel = ResultModel()
                    resultModel.id = jsonObject.getString("id")
                    resultModel.questionName = jsonObject.getString("question").trim().toString()
                    resultModel.answer = jsonObject.getString("answer").trim().toString()
                    // Rows are added without clearing first; the request is made only once per
                    // activity instance.
                    resultList!!.add(resultModel)

                }
                resultAdaptor?.notifyDataSetChanged()
                var user : JSONObject? = jsonObject.getJSONObject("user")
                // risk_status holds HTML. fromHtml renders its markup, and trim removes any
                // whitespace around the rendered text.
                status_tv.text = Html.fromHtml(user?.getString("risk_status")).trim()
                // The "color" string must be in a form Color.parseColor accepts, such as "#FF0000"
                // for red; otherwise it throws IllegalArgumentException.
                status_tv.setTextColor(Color.parseColor(user?.getString("color")))
            } else{
                Toast.makeText(this@ResultActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
            }
        }
    }

    internal var errorListener: Response.ErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            // A ParseError from a malformed reply also arrives here. Because it has no
            // networkResponse, it shows the network toast as well.
            dialogBoxHelper!!.hideProgressDialog()
            if (error != null) {
                Log.d("response", error.toString())
                Log.d("response", error.toString())
                if (error.networkResponse == null) {
                    Toast.makeText(this@ResultActivity, getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
