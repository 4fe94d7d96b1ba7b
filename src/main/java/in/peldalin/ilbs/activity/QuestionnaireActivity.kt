/*
 * Loads a questionnaire from the server, shows it in one of two RecyclerViews and posts the
 * answers back. onCreate runs initView, which creates both lists and their adapters and then calls
 * callQuestionnaireService. The shared questionResponse listener handles both the initial fetch
 * and the answer submission, choosing by the "status" field to open another screen, show a message
 * or refill a list. The submit button leads to getCheckedData and then callSendAnswerService, and
 * a tap on an option leads to onDrawerItemSelected. initView must run before any response arrives,
 * because the listener clears and fills the lists it creates.
 */
package `in`.peldalin.ilbs.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.adaptor.QuestionnarieAdaptor
import `in`.peldalin.ilbs.adaptor.QuestionnarieSecondAdaptor
import `in`.peldalin.ilbs.interfaces.FragmentDrawerListener
import `in`.peldalin.ilbs.model.QuestionnarieModel
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestJsonRaw
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.SharedPreferenceManager
import `in`.peldalin.ilbs.uiutil.URLConstant

import org.json.JSONArray
import org.json.JSONObject

class QuestionnaireActivity : BaseActivity(), View.OnClickListener, FragmentDrawerListener {
    /**
     * Shared by both requests. It always hides the progress dialog. The network toast appears only
     * when Volley got no HTTP response at all; an error that carries a response is only logged.
     */
    internal var errorListener: Response.ErrorListener= object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            dialogBoxHelper!!.hideProgressDialog()

            if(error!= null) {
                Log.d("response", error.toString())

                Log.d("response", error?.toString())

                if (error.networkResponse == null)
                    Toast.makeText(this@QuestionnaireActivity, getString(R.string.network_not_available), Toast.LENGTH_LONG)
                            .show()
            }
        }
    }
    /**
     * Recreated by each service call, so the listeners hide the dialog of the most recent request.
     */
    private var dialogBoxHelper: DialogBoxHelper?=null
    /**
     * Filled from the launching intent in initView. When it is empty, both request builders send
     * the stored user id instead. It is also forwarded to RiskStatusActivity on status 3.
     */
    var user_id:String = ""
    private var sharedPreferenceManager : SharedPreferenceManager? = null
    /**
     * Used for both the initial fetch and the answer submission, so the reply to a submission goes
     * through the same status branching.
     */
    private val questionResponse = object : Response.Listener<String> {
        override fun onResponse(response: String?) {
            Log.d("response", response?.toString())

            dialogBoxHelper!!.hideProgressDialog()
            val jsonObject = JSONObject(response)
            // Status 2 opens the list screen, 3 opens the risk screen, 1 carries questions, and
            // any other value shows the server's "message".
            if (jsonObject.getInt("status") == 2) {
                startActivity(Intent(this@QuestionnaireActivity,QuestionnarieListViewActivity::class.java))
            }
            else if (jsonObject.getInt("status") == 3) {
                startActivity(Intent(this@QuestionnaireActivity,RiskStatusActivity::class.java)
                        .putExtra("user_id",user_id))
            }
            else if (jsonObject.getInt("status") == 1) {
                // Both lists are cleared so each status-1 reply replaces the shown questions
                // instead of appending to them.
                questionList!!.clear()
                questionSecondList!!.clear()
                // getJSONArray("data") throws when "data" is an object rather than an array.
                // Control then goes to the catch block, which reads the
                // single-question-with-options format.
                try{

                    var mQuestionList = jsonObject.getJSONArray("data")
                    var but = findViewById<Button>(R.id.submit_bt)
                    but.visibility= View.VISIBLE
                    hideSubmit=false
                    // Each element must have "question" and "id". Every question starts with the
                    // not-prefer text as its answer, so untouched questions are submitted with
                    // that value.
                    for(i in 0 .. mQuestionList.length()-1){
                        val mQesVal=mQuestionList.getJSONObject(i)
                        val questionnarieModel = QuestionnarieModel()
                        questionnarieModel.quesTitle = mQesVal.getString("question")
                        questionnarieModel.id = mQesVal.getString("id")
                        questionnarieModel.quesOptionA = getString(R.string.yes)
                        questionnarieModel.quesOptionB = getString(R.string.no)
                        questionnarieModel.quesOptionC = getString(R.string.not_prefer)
                        questionnarieModel.checkedAns = getString(R.string.not_prefer)
                        questionList?.add(questionnarieModel)

                    }
                    // The array format shows the first RecyclerView and hides the option view.
                    var  questionRecy=  findViewById<RecyclerView>(R.id.questionay_second_recy)
                    questionRecy.visibility = View.GONE

                    questionRecy =  findViewById<RecyclerView>(R.id.questionay_recy)
                    questionRecy.visibility = View.VISIBLE
                    questionListAdaptor?.notifyDataSetChanged()
                }catch (e:Exception){
                    hideSubmit=true
                    var but = findViewById<Button>(R.id.submit_bt)
                    but.visibility= View.GONE
                    val optionList =  ArrayList<QuestionnarieModel>()
                    var  questionRecy=  findViewById<RecyclerView>(R.id.questionay_second_recy)
                    questionRecy.visibility = View.VISIBLE

                    questionRecy =  findViewById<RecyclerView>(R.id.questionay_recy)
                    questionRecy.visibility = View.GONE
                    // In the object format, "data" holds the question under key "0" and its
                    // choices under "optionlist", and only this one question is added.
                    var responseData= jsonObject.getJSONObject("data")
                    var mQesVal=responseData.getJSONObject("0")
                    var questionnarieModel = QuestionnarieModel()
                    questionnarieModel.quesTitle = mQesVal.getString("question")
                    questionnarieModel.id = mQesVal.getString("id")

                    val optionArray = responseData.getJSONArray("optionlist")
                    for(i in 0 .. optionArray.length()-1) {
                        val mOptionVal = optionArray.getJSONObject(i)
                        val optionModel = QuestionnarieModel()
                        optionModel.quesOptionA = mOptionVal.getString("title")
                        optionModel.id = mOptionVal.getString("id")
                        optionList.add(optionModel)

                    }
                    // A "Both" entry with id "-1" is always appended last. With two server
                    // options, positions 0 and 1 are real options and position 2 is "Both".
                    val both = QuestionnarieModel()
                    both.quesOptionA = "Both"
                    both.id = "-1"
                    optionList.add(both)


                    questionnarieModel.optionList = optionList
                    questionSecondList?.add(questionnarieModel)
                    questionListSecondAdaptor?.notifyDataSetChanged()
                }

            }
            else
            {
                Toast.makeText(this@QuestionnaireActivity,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
            }
        }
    }

    private var questionListAdaptor: QuestionnarieAdaptor?=null
    private var questionListSecondAdaptor: QuestionnarieSecondAdaptor?=null

    /**
     * Each instance keeps its own list; initView creates it.
     */
    private var questionList : ArrayList<QuestionnarieModel>?=null

    private var questionSecondList : ArrayList<QuestionnarieModel>?=null
    private var hideSubmit:Boolean=false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.questionnaire_activity)
        initView()
    }


    /**
     * Function to initialise the view
     */
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_quesio)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        findViewById<TextView>(R.id.tootlbar_title).setText(R.string.questionnarie)
        // Each RecyclerView gets its own LinearLayoutManager; one instance cannot be shared
        // between two views.
        findViewById<RecyclerView>(R.id.questionay_recy).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.questionay_second_recy).layoutManager = LinearLayoutManager(this)
        user_id=intent.getStringExtra("user_id")
        questionList = ArrayList<QuestionnarieModel>()
        questionSecondList = ArrayList<QuestionnarieModel>()
        // The adapter holds this same list instance, so clear, add and then notifyDataSetChanged
        // in the listener refresh the view without a new adapter.
        questionListAdaptor = QuestionnarieAdaptor(this@QuestionnaireActivity, questionList!!)
        findViewById<RecyclerView>(R.id.questionay_recy).adapter = questionListAdaptor
        findViewById<Button>(R.id.submit_bt).visibility= View.VISIBLE
        // The activity itself is passed as the third argument. onDrawerItemSelected below indexes
        // into the option list of this list's first question.
        questionListSecondAdaptor = QuestionnarieSecondAdaptor(this@QuestionnaireActivity, questionSecondList!!,this)
        findViewById<RecyclerView>(R.id.questionay_second_recy).adapter = questionListSecondAdaptor
        findViewById<Button>(R.id.submit_bt).setOnClickListener(this@QuestionnaireActivity)
        callQuestionnaireService()

    }
    /**
     * Function to call questionnaire service
     */
    private fun callQuestionnaireService() {
        // Also creates sharedPreferenceManager, which getCheckedData reads later, so this call
        // must come before any submission.
        dialogBoxHelper = DialogBoxHelper(this@QuestionnaireActivity)
        dialogBoxHelper!!.showProgressDialog()
        sharedPreferenceManager = SharedPreferenceManager(this@QuestionnaireActivity)
        // Form fields: key is the device id, key_id is the stored user id, and user_id is the
        // intent's id, or the stored one when that is empty.
        val params = LinkedHashMap<String, String?>()
        params["key"] =sharedPreferenceManager!!.device_id
        params["key_id"] =sharedPreferenceManager!!.user_id
        if(user_id.equals("")) {
            params["user_id"] = sharedPreferenceManager!!.user_id
        }
        else{
            params["user_id"] = user_id
        }


        val headers = HashMap<String, String>()

        // Queued under the same tag as the answer request.
        ApplicationController.getInstance()?.addToRequestQueue(
                CustomRequestString(this@QuestionnaireActivity, Request.Method.POST, URLConstant.INITIAL_QUESTION, params, headers,
                        questionResponse, errorListener),
                "tag_country_req")
    }
    /**
     * Function to send the answers
     */
    private fun callSendAnswerService(answerJson : JSONObject) {
        // Sends the JSON as a raw POST body. The reply reaches questionResponse, so status 1 can
        // return a new question set and status 3 opens the risk screen.
        dialogBoxHelper = DialogBoxHelper(this@QuestionnaireActivity)
        dialogBoxHelper!!.showProgressDialog()
        val headers = HashMap<String, String>()

        ApplicationController.getInstance()?.addToRequestQueue(
                CustomRequestJsonRaw(this@QuestionnaireActivity, Request.Method.POST, URLConstant.SEND_ANSWER, answerJson, headers,
                        questionResponse, errorListener),
                "tag_country_req")
    }


    /**
     * Builds one answer entry per question in questionList only; the option list is not part of
     * the submission. For question id "7" answered "Yes", the entry is
     * {"q_id":"7","answer":"YES"}. The answer is upper-cased with the default locale, and a null
     * checkedAns becomes the text "null".
     */
    private fun getCheckedData() {
            var qustList = JSONArray()
            for (i in 0..questionList!!.size - 1) {
                var qustModel = questionList!!.get(i)
                var ansObj = JSONObject()
                ansObj.put("q_id", qustModel.id.toString())
                ansObj.put("answer", qustModel.checkedAns?.toUpperCase().toString())
                qustList.put(ansObj)
            }
            var finalObj = JSONObject()
            // The key, key_id and user_id fields repeat the rules of the initial request, so the
            // server gets the same identity on both calls.
            finalObj.put("key", sharedPreferenceManager!!.device_id)
            finalObj.put("key_id", sharedPreferenceManager!!.user_id)
            finalObj.put("data", qustList);
            if(user_id.equals("")) {
                finalObj.put("user_id", sharedPreferenceManager!!.user_id)
            }
            else{
                finalObj.put("user_id", user_id)
            }
            callSendAnswerService(finalObj)
    }

    override fun onDrawerItemSelected(view: View, position: Int) {
        // position is an index into the first second-list question's option list. Choosing "Both"
        // sends id "-1" as question_id.
        val mSelectedQus=questionSecondList!![0].optionList!![position]
        startActivity(Intent(this,FAQActivity::class.java)
                .putExtra("question_id",mSelectedQus.id)
                .putExtra("from_qus",true)
                .putExtra("title",mSelectedQus.quesOptionA))
    }

    override fun onClick(view: View?) {
        // Compared by identity with the submit button, since this activity is the click listener
        // only for that button.
        if(view==findViewById<View>(R.id.submit_bt))
        {
            getCheckedData()
        }
    }

    /**
     * The new intent is not stored, so user_id and the shown questions stay as they were when the
     * activity was created.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

    }

}
