/*
 * Runs a server-driven questionnaire: it posts the user's keys to the initial-question endpoint,
 * shows the returned yes, no and not-prefer questions one at a time, and posts the collected
 * answers back. Both requests share one response listener, so each reply decides the next step.
 * Status 1 either appends a batch of questions, when data is a JSON array, or shows one question
 * with a tappable option list, when data is an object. Status 2 and 3 open other screens, and
 * anything else shows the server's message. questionList and currentPosition are shared by the
 * display, navigation and answer methods, and the radio buttons write into the entry at
 * currentPosition. Moving forward from the first question trims the list to that question and
 * submits it; the trimmed answers are kept by question id so they return when the same questions
 * are served again.
 */
package `in`.peldalin.ilbs.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.adaptor.OptionListAdaptor
import `in`.peldalin.ilbs.interfaces.FragmentDrawerListener
import `in`.peldalin.ilbs.model.QuestionnarieModel
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestJsonRaw
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.RecyclerTouchListener
import `in`.peldalin.ilbs.uiutil.SharedPreferenceManager
import `in`.peldalin.ilbs.uiutil.URLConstant
import `in`.peldalin.ilbs.uiutil.UiUtil

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements View.OnClickListener for its buttons and radio buttons, and FragmentDrawerListener so
 * the option list's touch listener can hand taps to onDrawerItemSelected.
 */
class QAActivity : BaseActivity(), View.OnClickListener, FragmentDrawerListener {
    /**
     * A new helper is created for each request, and both listeners hide the progress dialog of the
     * latest one.
     */
    private var dialogBoxHelper: DialogBoxHelper? = null
    private var sharedPreferenceManager: SharedPreferenceManager? = null
    /**
     * Stays null until initView creates it. It holds the first question, then each appended batch,
     * and the option-list question when one arrives.
     */
    private var questionList: ArrayList<QuestionnarieModel>? = null
    /**
     * Index in questionList of the question shown on the yes/no card; setAnswer and the navigation
     * methods all read and move this one value.
     */
    var currentPosition = 0
    private var hideSubmit = false
    /**
     * Filled from the launching intent. When it is empty, both requests send the user id saved in
     * preferences instead.
     */
    var user_id = ""
    /**
     * Answers of the questions that a step back to the first question dropped, by question id.
     */
    private val droppedAnswers = HashMap<String?, String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_olay_qa)
        initView()
    }

    /**
     * Shared by callQuestionnaireService and callSendAnswerService, so a reply to submitted
     * answers is handled exactly like the first load and can bring more questions.
     */
    private val questionResponse = Response.Listener<String> { s ->
        Log.d("response", s.toString())
        dialogBoxHelper!!.hideProgressDialog()
        val `object` = JSONObject(s)
        // Status 2 and 3 start another activity; this activity is not finished here, so it stays
        // on the back stack.
        if (`object`.getInt("status") == 2) {
            startActivity(Intent(this@QAActivity, QuestionnarieListViewActivity::class.java))

        }
        else if (`object`.getInt("status") == 3) {
            startActivity(Intent(this@QAActivity, RiskStatusActivity::class.java).putExtra("user_id", user_id))

        } else if (`object`.getInt("status") == 1) {
            // Any exception in this block moves to the catch branch below, including getJSONArray
            // failing because data is an object rather than an array.
            try {
                val json_array = `object`.getJSONArray("data")
                hideSubmit = false
                val questay_layout = findViewById<View>(R.id.questionay_second)
                questay_layout.visibility = View.INVISIBLE
                val firstQuest_layout = findViewById<CardView>(R.id.first_quest)
                firstQuest_layout.visibility = View.VISIBLE
                // Example: with one question kept after a first-question submit, currentPosition
                // becomes 1, which is the index where this batch's first question will land.
                currentPosition = questionList!!.size

                for (i in 0 until json_array.length()) {
                    //getting the json object of the particular index inside the array
                    val data_object = json_array.getJSONObject(i)
                    val options = QuestionnarieModel()
                    val title = data_object.getString("question")
                    options.quesTitle = title
                    options.id = data_object.getString("id")
                    options.quesOptionA = getString(R.string.yes)
                    options.quesOptionB = getString(R.string.no)
                    options.quesOptionC = getString(R.string.not_prefer)
                    // The default is the raw not_prefer string, or the answer given before a step
                    // back dropped this question; getCheckedData uppercases every answer, so a
                    // default and one set by setAnswer are sent in the same form.
                    options.checkedAns = droppedAnswers[options.id] ?: getString(R.string.not_prefer)
                    // Questions are appended, never replaced, so entries from this response follow
                    // whatever the list already kept, and display starts at the first of them.
                    questionList?.add(options)
                }
                // With more than one entry there is an earlier question to return to, so previous
                // is shown; a single entry leaves only next.
                if (questionList!!.size > 1) {
                    val next_bt = findViewById<Button>(R.id.next_bt)
                    next_bt.visibility = View.VISIBLE
                    val previous_bt = findViewById<Button>(R.id.previous_bt)
                    previous_bt.visibility = View.VISIBLE
                } else {
                    val next_bt = findViewById<Button>(R.id.next_bt)
                    next_bt.visibility = View.VISIBLE
                    val previous_bt = findViewById<Button>(R.id.previous_bt)
                    previous_bt.visibility = View.INVISIBLE
                }
                // currentPosition was set to the first new entry, so this shows the first question
                // of each new batch.
                val model = questionList!![currentPosition]
                val qatitle_tv = findViewById<TextView>(R.id.qatitle_tv)
                qatitle_tv.text = model.quesTitle
                // If checkedAns equals none of the three strings, no radio button is changed, so
                // whichever one was checked before stays on screen.
                if (model.checkedAns.equals(getString(R.string.yes))) {
                    val radioButtonYes = findViewById<RadioButton>(R.id.radioButtonYes)
                    radioButtonYes.isChecked = true
                } else if (model.checkedAns.equals(getString(R.string.no))) {
                    val radioButtonNo = findViewById<RadioButton>(R.id.radioButtonNo)
                    radioButtonNo.isChecked = true
                } else if (model.checkedAns.equals(getString(R.string.not_prefer))) {
                    val radioButtonNotPrefer = findViewById<RadioButton>(R.id.radioButtonNotPrefer)
                    radioButtonNotPrefer.isChecked = true
                }
            } catch (e: Exception) {
                // "data" is an object holding one question and its option list
                hideSubmit = true
                val submitBt = findViewById<Button>(R.id.submit_bt)
                submitBt.visibility = View.INVISIBLE
                // Each option is stored as its own QuestionnarieModel, with its title in
                // quesOptionA and its own id.
                val localQues: ArrayList<QuestionnarieModel> = java.util.ArrayList()
                val questay_layout = findViewById<View>(R.id.questionay_second)
                questay_layout.visibility = View.VISIBLE
                val firstQuest_layout = findViewById<CardView>(R.id.first_quest)
                firstQuest_layout.visibility = View.INVISIBLE
                val json_objectBig = `object`.getJSONObject("data")
                // The question itself sits under the key "0" of the data object, and its options
                // come from the "optionlist" array beside it.
                val json_object = json_objectBig.getJSONObject("0")
                val options = QuestionnarieModel()
                val title = json_object.getString("question")
                options.quesTitle = title
                options.id = json_object.getString("id")
                val json_array = json_objectBig.getJSONArray("optionlist")
                for (i in 0 until json_array.length()) {
                    val data_object = json_array.getJSONObject(i)
                    val optionsLoc = QuestionnarieModel()
                    val title1 = data_object.getString("title")
                    optionsLoc.quesOptionA = title1
                    optionsLoc.id = data_object.getString("id")
                    localQues.add(optionsLoc)
                }
                options.optionList = localQues
                // This is not placed at currentPosition explicitly. After a first-question submit
                // the list holds one entry and currentPosition is 1, so the option question lands
                // at index 1, which is where onDrawerItemSelected reads it.
                questionList?.add(options)
                val qatitle_tv = findViewById<TextView>(R.id.ques_title_tv)
                qatitle_tv.text = options.quesTitle
                val recyclerView = findViewById<RecyclerView>(R.id.option_recy)
                recyclerView.layoutManager = LinearLayoutManager(this)
                val recyAdapter = OptionListAdaptor(options.optionList!!)
                recyclerView.adapter = recyAdapter
                recyAdapter.notifyDataSetChanged()
                // Its onClick does nothing. The listener added to the same RecyclerView in
                // initView is the one that opens the FAQ screen for a tapped option.
                recyclerView.addOnItemTouchListener(RecyclerTouchListener(this@QAActivity, recyclerView, object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View, position: Int) {
                    }

                    override fun onLongClick(view: View, position: Int) {}
                }))
                // Only previous stays visible, so the user can return to the yes/no questions;
                // next is hidden on this screen.
                val next_bt = findViewById<Button>(R.id.next_bt)
                next_bt.visibility = View.INVISIBLE
                val previous_bt = findViewById<Button>(R.id.previous_bt)
                previous_bt.visibility = View.VISIBLE
            }
        } else {
            // Any other status shows the server's message and leaves the screen as it is.
            Toast.makeText(this@QAActivity, `object`.getString("message"), Toast.LENGTH_LONG).show()
        }
    }

    internal var errorListener: Response.ErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            dialogBoxHelper!!.hideProgressDialog()
            if (error != null) {
                Log.d("response", error.toString())

                Log.d("response", error.toString())
                // A null networkResponse means no HTTP reply arrived at all. Errors that do carry
                // a server reply are only logged.
                if (error.networkResponse == null) {
                    Toast.makeText(this@QAActivity, getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_quesio)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val toolTv = findViewById<TextView>(R.id.tootlbar_title)
        toolTv.setText(R.string.questionnarie)
        // Throws if the intent has no user_id extra. An empty string is accepted and means the
        // stored id is used.
        user_id = intent.getStringExtra("user_id")!!
        questionList = java.util.ArrayList()
        val submitBt = findViewById<Button>(R.id.submit_bt)
        submitBt.setOnClickListener(this)
        val nextBt = findViewById<Button>(R.id.next_bt)
        nextBt.setOnClickListener(this)
        val previousButton = findViewById<Button>(R.id.previous_bt)
        previousButton.setOnClickListener(this)
        val radioButtonYes = findViewById<RadioButton>(R.id.radioButtonYes)
        radioButtonYes.setOnClickListener(this)
        val radioButtonNo = findViewById<RadioButton>(R.id.radioButtonNo)
        radioButtonNo.setOnClickListener(this)
        val radioButtonNotPrefer = findViewById<RadioButton>(R.id.radioButtonNotPrefer)
        radioButtonNotPrefer.setOnClickListener(this)
        // A tap on an option row calls onDrawerItemSelected with the tapped position.
        val recyclerView = findViewById<RecyclerView>(R.id.option_recy)
        recyclerView.addOnItemTouchListener(RecyclerTouchListener(this, recyclerView, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                onDrawerItemSelected(findViewById<RecyclerView>(R.id.option_recy), position)
            }

            override fun onLongClick(view: View, position: Int) {}
        }))
        // Runs last, after questionList and the click listeners exist, because the response writes
        // into both.
        callQuestionnaireService()
    }

    private fun callQuestionnaireService() {
        dialogBoxHelper = DialogBoxHelper(this@QAActivity)
        dialogBoxHelper!!.showProgressDialog()
        sharedPreferenceManager = SharedPreferenceManager(this)
        // LinkedHashMap keeps the parameters in insertion order: key, key_id, then user_id.
        val params: MutableMap<String?, String?> = LinkedHashMap()
        params["key"] = sharedPreferenceManager!!.device_id
        params["key_id"] = sharedPreferenceManager!!.user_id
        if (user_id.equals("")) {
            params["user_id"] = sharedPreferenceManager!!.user_id
        } else {
            params["user_id"] = user_id
        }
        val header = HashMap<String, String>()
        // Without an application instance nothing is queued and the method returns.
        val application = ApplicationController.getInstance() ?: return
        application.addToRequestQueue(CustomRequestString(this@QAActivity, Request.Method.POST, URLConstant.INITIAL_QUESTION, params, header, questionResponse, errorListener), "tag_country_req")
    }

    /**
     * Posts the answer JSON as the raw request body. The reply goes to questionResponse, which may
     * load more questions, show the option list or open another screen.
     */
    private fun callSendAnswerService(ansJson: JSONObject) {
        dialogBoxHelper = DialogBoxHelper(this@QAActivity)
        dialogBoxHelper!!.showProgressDialog()
        val header = HashMap<String, String>()
        val application = ApplicationController.getInstance() ?: return
        application.addToRequestQueue(CustomRequestJsonRaw(this@QAActivity, Request.Method.POST, URLConstant.SEND_ANSWER, ansJson, header, questionResponse, errorListener), "tag_country_req")
    }

    /**
     * Sends one entry for each item left in questionList, in list order, so trimmed questions are
     * not included. The option-list question is included too when it is in the list.
     */
    private fun getCheckedData() {
        val data_array = JSONArray()
        for (i in questionList!!.indices) {
            val model = questionList!![i]
            val jsonObject = JSONObject()
            jsonObject.put("q_id", model.id.toString())
            // If checkedAns is null, the safe call yields null and the nullable string plus turns
            // it into the text "null".
            jsonObject.put("answer", model.checkedAns?.uppercase(Locale.getDefault()) + "")
            data_array.put(jsonObject)
        }
        val finalObj = JSONObject()
        // sharedPreferenceManager is set in callQuestionnaireService, which must have run before
        // this.
        finalObj.put("key", sharedPreferenceManager!!.device_id)
        finalObj.put("key_id", sharedPreferenceManager!!.user_id)
        finalObj.put("data", data_array)
        if (user_id.equals("")) {
            finalObj.put("user_id", sharedPreferenceManager!!.user_id)
        } else {
            finalObj.put("user_id", user_id)
        }
        callSendAnswerService(finalObj)
    }

    /**
     * Always reads index 1, so it expects the option-list question there, as happens when a
     * first-question submit is answered with an option list. The position indexes that question's
     * optionList.
     */
    override fun onDrawerItemSelected(view: View, position: Int) {
        val model = questionList!![1].optionList!![position]
        val intent = Intent(this, FAQActivity::class.java)
        intent.putExtra("question_id", model.id)
        intent.putExtra("from_qus", true)
        intent.putExtra("title", model.quesOptionA)
        startActivity(intent)
    }

    /**
     * Views are matched by identity against findViewById, so a click counts only when it comes
     * from the exact view instance that each id resolves to.
     */
    override fun onClick(view: View?) {
        if (view === findViewById<Button>(R.id.submit_bt)) {
            getCheckedData()
        } else if (view === findViewById<Button>(R.id.next_bt)) {
            getNextQuestionByPosition()
        } else if (view === findViewById<Button>(R.id.previous_bt)) {
            getPreviousQuestionByPosition()
        } else if (view === findViewById<RadioButton>(R.id.radioButtonYes)) {
            setAnswer(getString(R.string.yes))
        } else if (view === findViewById<RadioButton>(R.id.radioButtonNo)) {
            setAnswer(getString(R.string.no))
        } else if (view === findViewById<RadioButton>(R.id.radioButtonNotPrefer)) {
            setAnswer(getString(R.string.not_prefer))
        }
    }

    /**
     * Writes to the question at currentPosition, so it must match the one on screen.
     */
    private fun setAnswer(ans: String) {
        val model = questionList!![currentPosition]
        model.checkedAns = ans.uppercase(Locale.getDefault())
    }

    /**
     * At position 0 this trims the list to the first question and then submits at once, so the
     * later branch only runs for questions loaded by a later response. Example: 4 entries at
     * position 0 become 1, the position moves to 1 and only that one answer is sent. The dropped
     * answers are kept in droppedAnswers and come back with their questions.
     */
    private fun getNextQuestionByPosition() {
        if (currentPosition == 0) {
            // drop every entry after the first one, starting from the end
            var last_pos = questionList!!.size - 1
            for (j in 0 until questionList!!.size) {
                if (j != 0) {
                    try {
                        val droppedModel = questionList!![last_pos]
                        // The answer is saved under the question id before removal, so
                        // questionResponse can restore it if the server serves the same id again.
                        droppedAnswers[droppedModel.id] = droppedModel.checkedAns
                        questionList!!.removeAt(last_pos)
                        last_pos = last_pos - 1
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Fewer than 2 entries only occurs after the trim above. currentPosition then moves one
        // past the last entry, which is the index where the next response's questions are
        // appended.
        if (questionList!!.size < 2) {
            currentPosition = currentPosition + 1
            getCheckedData()
        } else {
            // Advances only while a later entry exists; otherwise it stays on the last entry.
            if (questionList!!.size > currentPosition + 1) {
                currentPosition = currentPosition + 1
                val next_bt = findViewById<Button>(R.id.next_bt)
                next_bt.visibility = View.VISIBLE
                val previous_bt = findViewById<Button>(R.id.previous_bt)
                previous_bt.visibility = View.VISIBLE
                val model = questionList!![currentPosition]
                if (model.checkedAns.equals(getString(R.string.yes))) {
                    val radioButtonYes = findViewById<RadioButton>(R.id.radioButtonYes)
                    radioButtonYes.isChecked = true
                } else if (model.checkedAns.equals(getString(R.string.no))) {
                    val radioButtonNo = findViewById<RadioButton>(R.id.radioButtonNo)
                    radioButtonNo.isChecked = true
                } else if (model.checkedAns.equals(getString(R.string.not_prefer))) {
                    val radioButtonNotPrefer = findViewById<RadioButton>(R.id.radioButtonNotPrefer)
                    radioButtonNotPrefer.isChecked = true
                }
                val qatitle_tv = findViewById<TextView>(R.id.qatitle_tv)
                qatitle_tv.text = model.quesTitle
                // On the last entry, next gives way to submit.
                if (currentPosition == questionList!!.size - 1) {
                    val nextBt = findViewById<Button>(R.id.next_bt)
                    nextBt.visibility = View.INVISIBLE
                    val previousBt = findViewById<Button>(R.id.previous_bt)
                    previousBt.visibility = View.VISIBLE
                    val submitBt = findViewById<Button>(R.id.submit_bt)
                    submitBt.visibility = View.VISIBLE
                }
            } else {
                // Already on the last entry, so submit is kept reachable and next stays hidden.
                val next_bt = findViewById<Button>(R.id.next_bt)
                next_bt.visibility = View.INVISIBLE
                val previous_bt = findViewById<Button>(R.id.previous_bt)
                previous_bt.visibility = View.VISIBLE
                val submitBt = findViewById<Button>(R.id.submit_bt)
                submitBt.visibility = View.VISIBLE
            }
        }
    }

    private fun getPreviousQuestionByPosition() {
        // Going back always hides submit; getNextQuestionByPosition shows it again when the last
        // entry is reached.
        findViewById<Button>(R.id.submit_bt).visibility = View.INVISIBLE
        if (currentPosition > 0) {
            currentPosition = currentPosition - 1
            val next_bt = findViewById<Button>(R.id.next_bt)
            next_bt.visibility = View.VISIBLE
            val previous_bt = findViewById<Button>(R.id.previous_bt)
            previous_bt.visibility = View.VISIBLE
            val model = questionList!![currentPosition]
            if (model.checkedAns.equals(getString(R.string.yes))) {
                val radioButtonYes = findViewById<RadioButton>(R.id.radioButtonYes)
                radioButtonYes.isChecked = true
            } else if (model.checkedAns.equals(getString(R.string.no))) {
                val radioButtonNo = findViewById<RadioButton>(R.id.radioButtonNo)
                radioButtonNo.isChecked = true
            } else if (model.checkedAns.equals(getString(R.string.not_prefer))) {
                val radioButtonNotPrefer = findViewById<RadioButton>(R.id.radioButtonNotPrefer)
                radioButtonNotPrefer.isChecked = true
            }
            val qatitle_tv = findViewById<TextView>(R.id.qatitle_tv)
            qatitle_tv.text = model.quesTitle
            // Back at the first question, the screen switches from the option-list layout to the
            // yes/no card, because this is also the path out of the option-list screen.
            if (currentPosition == 0) {
                val next_bt = findViewById<Button>(R.id.next_bt)
                next_bt.visibility = View.VISIBLE
                val previous_bt = findViewById<Button>(R.id.previous_bt)
                previous_bt.visibility = View.INVISIBLE
                val questay_layout = findViewById<View>(R.id.questionay_second)
                questay_layout.visibility = View.INVISIBLE
                val firstQuest_layout = findViewById<CardView>(R.id.first_quest)
                firstQuest_layout.visibility = View.VISIBLE
            }
        } else {
            // At position 0 nothing moves; only the button visibility is reset.
            val next_bt = findViewById<Button>(R.id.next_bt)
            next_bt.visibility = View.VISIBLE
            val previous_bt = findViewById<Button>(R.id.previous_bt)
            previous_bt.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns true for every item, handled or not, and home goes to the same dialog as the back
     * key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            else -> {
            }
        }
        return true
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes depends on the dialog
        // shown by UiUtil.
        UiUtil().showDialog(this@QAActivity)
    }
}
