/*
 * Shows the members fetched from the server and sends each tapped row either to the questionnaire
 * or to its result. On every resume the activity posts the stored device and user ids to the
 * questionnaire-list endpoint. questionResponse then empties the shared questionList, refills it
 * from the JSON "data" array and tells the adaptor to redraw. errorListener hides the progress
 * dialog and warns when no reply arrived. The list instance is created once in initView and handed
 * to the adaptor, so responses must change its contents rather than replace it.
 */
package `in`.peldalin.ilbs.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.adaptor.QuestionnarieListViewAdaptor
import `in`.peldalin.ilbs.interfaces.FragmentDrawerListener
import `in`.peldalin.ilbs.model.QuestionnarieModel
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.SharedPreferenceManager
import `in`.peldalin.ilbs.uiutil.URLConstant
import kotlinx.android.synthetic.main.questionnarie_list_member_activity.*
import org.json.JSONException
import org.json.JSONObject

class QuestionnarieListViewActivity : BaseActivity(), FragmentDrawerListener, View.OnClickListener{
    override fun onDrawerItemSelected(view: View, position: Int) {
        // The tapped row is looked up by position in the same list the adaptor draws, and the
        // member's id is passed on under the "user_id" extra.
        val questionnarieModel = questionList!!.get(position)
        // test "0" opens the questionnaire, anything else shows the result
        if (questionnarieModel.test.equals("0")){
            startActivity(Intent(this, QAActivity::class.java).putExtra("user_id", questionnarieModel.id))
        } else {
            startActivity(Intent(this, ResultActivity::class.java).putExtra("user_id", questionnarieModel.id))
        }
    }

    override fun onClick(view: View?) {
        // Compares by identity with the synthetic add_new_member_bt view, the only view this
        // activity registers itself on in initView.
        if (view == add_new_member_bt){
            callRegistrationActivity()
        }
    }

    private var dialogBoxHelper : DialogBoxHelper?= null
    private var questionList : ArrayList<QuestionnarieModel>?= null
    private var questionListAdaptor : QuestionnarieListViewAdaptor? =  null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.questionnarie_list_member_activity)
        initView()
    }

    private fun initView(){
        setSupportActionBar(toolbar_quesio)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        tootlbar_title.setText(R.string.questionnarie)
        add_new_member_bt.setOnClickListener(this)
        questionay_recy.layoutManager = LinearLayoutManager(this)
        // The adaptor keeps this exact instance, so questionResponse clears and refills it instead
        // of assigning a new list.
        questionList = ArrayList()
        questionListAdaptor = QuestionnarieListViewAdaptor(this, questionList!!)
        questionay_recy.adapter = questionListAdaptor
    }

    /**
     * Loading here rather than in onCreate fetches the list again each time the user comes back
     * from another screen.
     */
    override fun onResume() {
        super.onResume()
        callQuestionnaireService()
    }

    private fun callQuestionnaireService(){
        // A new helper is created for each call, and the listeners hide whichever one was stored
        // last, so the one still showing is hidden first.
        dialogBoxHelper?.hideProgressDialog()
        dialogBoxHelper = DialogBoxHelper(this)
        dialogBoxHelper!!.showProgressDialog()

        val sharedPreferenceManager = SharedPreferenceManager(this)

        // LinkedHashMap keeps the parameters in insertion order; key_id and user_id both carry the
        // stored user id.
        val jsonRequest = LinkedHashMap<String, String>()
        jsonRequest.put("key",sharedPreferenceManager.device_id)
        jsonRequest.put("key_id",sharedPreferenceManager.user_id)
        jsonRequest.put("user_id",sharedPreferenceManager.user_id)

        val headers : Map<String, String> = HashMap()
        ApplicationController.getInstance()?.addToRequestQueue(CustomRequestString(this, Request.Method.POST, URLConstant.QUESTIONAIRE_LIST_URL, jsonRequest,headers, questionResponse, errorListener), "tag_country_req")
    }

    private val questionResponse = object : Response.Listener<String>{
        override fun onResponse(response: String) {
            Log.d("response", response.toString())
            // Clearing before parsing means a reply with a non-1 status, or one that fails to
            // parse, leaves the list empty instead of showing old rows.
            questionList!!.clear()
            questionListAdaptor?.notifyDataSetChanged()
            dialogBoxHelper!!.hideProgressDialog()
            val jsonObject: JSONObject
            val status: Int
            // A body that is not JSON, or that has no integer status, is sent on to errorListener
            // as a ParseError.
            try {
                jsonObject = JSONObject(response)
                status = jsonObject.getInt("status")
            } catch (e: JSONException) {
                errorListener.onErrorResponse(ParseError(e))
                return
            }
            if(status == 1){
                try{
                    val data = jsonObject.getJSONArray("data")
                    // For an empty array, length 0 gives the range 0..-1, so no rows are added.
                    for(i in 0 .. data.length()-1){
                        val jsonObject = data.getJSONObject(i)
                        val questionnarieModel = QuestionnarieModel()
                        questionnarieModel.quesTitle = jsonObject.getString("name")
                        questionnarieModel.id = jsonObject.getString("user_id")
                        questionnarieModel.test = jsonObject.getString("test")
                        questionList?.add(questionnarieModel)
                    }
                    questionListAdaptor?.notifyDataSetChanged()
                }catch (e : Exception){
                    errorListener.onErrorResponse(ParseError(e))
                }
            } else{
                Toast.makeText(this@QuestionnarieListViewActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Used both by the request and by the parse failures in questionResponse. Only errors without
     * a networkResponse, such as a ParseError built from an exception, show the toast; other
     * errors are only logged.
     */
    internal var errorListener: Response.ErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            dialogBoxHelper!!.hideProgressDialog()
            if (error != null) {
                Log.d("response", error.toString())
                Log.d("response", error.toString())
                if (error.networkResponse == null) {
                    Toast.makeText(this@QuestionnarieListViewActivity, getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun callRegistrationActivity(){
        startActivity(Intent(this, RegistrationActivity::class.java).putExtra("from_add_new_member", true))
    }
}
