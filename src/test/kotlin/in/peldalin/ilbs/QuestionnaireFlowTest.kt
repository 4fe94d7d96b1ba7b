/*
 * Walks the risk questionnaire through its screens on ApiStandIn's data. The screens are the
 * one-question-at-a-time QAActivity, the list form in QuestionnaireActivity, the risk status, the
 * member list and the per-answer result. The gate question decides the path: YES shows hepatitis
 * options that open the FAQ, and NO runs the risk questions. finishTest sets how many risk
 * questions are YES, and that count selects the risk text and colour shown.
 */
package `in`.peldalin.ilbs

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import `in`.peldalin.ilbs.activity.CenterListActivity
import `in`.peldalin.ilbs.activity.FAQActivity
import `in`.peldalin.ilbs.activity.QAActivity
import `in`.peldalin.ilbs.activity.QuestionnaireActivity
import `in`.peldalin.ilbs.activity.QuestionnarieListViewActivity
import `in`.peldalin.ilbs.activity.RegistrationActivity
import `in`.peldalin.ilbs.activity.ResultActivity
import `in`.peldalin.ilbs.activity.RiskStatusActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog

class QuestionnaireFlowTest : AppTest() {
    /**
     * The first question on every screen; the answers that finishTest sends always give it NO.
     */
    private val gate = "Have you ever been told that you have hepatitis?"
    /**
     * The first risk question, q_id 2, which is YES whenever finishTest gets a yes of 1 or more.
     */
    private val firstRisk = "Have you ever received a blood transfusion?"

    private fun View.textOf(id: Int) = findViewById<TextView>(id).text.toString()
    private fun row(list: RecyclerView, position: Int): View {
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun gateYesShowsOptionsAndNoRunsTheRiskQuestionsToTheStatus() {
        registerUser()
        // The user_id extra is passed on unchanged to RiskStatusActivity at the end.
        val qa = start(QAActivity::class.java, Intent().putExtra("user_id", ""))
        val screen = qa.window.decorView
        val click = { id: Int -> qa.findViewById<View>(id).performClick() }
        val checked = { id: Int -> qa.findViewById<RadioButton>(id).isChecked }
        waitUntil { screen.textOf(R.id.qatitle_tv) == gate }
        // Every question starts with the not-prefer answer checked.
        assertTrue(checked(R.id.radioButtonNotPrefer))

        click(R.id.radioButtonYes)
        click(R.id.next_bt)
        val options = qa.findViewById<RecyclerView>(R.id.option_recy)
        // YES on the gate swaps in the second page with two options.
        waitUntil { options.adapter?.itemCount == 2 }
        assertEquals(View.VISIBLE, qa.findViewById<View>(R.id.questionay_second).visibility)
        tap(options, 0)
        val faq = started(qa)!!
        assertEquals(FAQActivity::class.java.name, faq.component!!.className)
        assertEquals("Hepatitis B", faq.getStringExtra("title"))
        // Previous returns to the gate with its YES still checked.
        click(R.id.previous_bt)
        assertEquals(View.VISIBLE, qa.findViewById<View>(R.id.first_quest).visibility)
        assertEquals(gate, screen.textOf(R.id.qatitle_tv))
        assertTrue(checked(R.id.radioButtonYes))

        click(R.id.radioButtonNo)
        click(R.id.next_bt)
        // NO instead runs the risk questions, each of which starts again at not-prefer.
        waitUntil { screen.textOf(R.id.qatitle_tv) == firstRisk }
        assertTrue(checked(R.id.radioButtonNotPrefer))
        click(R.id.radioButtonYes)
        click(R.id.next_bt)
        assertTrue(checked(R.id.radioButtonNotPrefer))
        // Going back keeps the earlier answers, and they survive a trip back to the gate and
        // forward again.
        click(R.id.previous_bt)
        assertEquals(firstRisk, screen.textOf(R.id.qatitle_tv))
        assertTrue(checked(R.id.radioButtonYes))
        click(R.id.previous_bt)
        assertEquals(gate, screen.textOf(R.id.qatitle_tv))
        click(R.id.next_bt)
        waitUntil { screen.textOf(R.id.qatitle_tv) == firstRisk }
        assertTrue(checked(R.id.radioButtonYes))
        // From the first risk question, three more steps reach the last of four, where submit
        // replaces next; next is INVISIBLE, so it keeps its space.
        repeat(3) { click(R.id.next_bt) }
        assertEquals(View.VISIBLE, qa.findViewById<View>(R.id.submit_bt).visibility)
        assertEquals(View.INVISIBLE, qa.findViewById<View>(R.id.next_bt).visibility)
        click(R.id.submit_bt)
        // The status screen starts only after the answers are accepted, so the test waits for it.
        val status = waitForStart(qa)
        assertEquals(RiskStatusActivity::class.java.name, status.component!!.className)
        assertEquals("", status.getStringExtra("user_id"))
    }

    @Test
    fun aDoneTestOpensTheMemberListAndBackAsksBeforeLeaving() {
        // A user whose test is finished, with all answers NO, is sent straight to the member list
        // with no toast.
        finishTest(registerUser(), 0)
        val qa = start(QAActivity::class.java, Intent().putExtra("user_id", ""))
        assertEquals(QuestionnarieListViewActivity::class.java.name, waitForStart(qa).component!!.className)
        assertNull(toast())
        // On QAActivity the up arrow asks for confirmation instead of going back, and only the
        // positive button finishes the screen.
        upArrow(qa.findViewById<Toolbar>(R.id.toolbar_quesio))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertFalse(qa.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { qa.isFinishing }
    }

    @Test
    fun questionnaireListsSendTheAnswersAndOfferTheOptionsWithBoth() {
        val userId = registerUser()
        val questionnaire = start(QuestionnaireActivity::class.java, Intent().putExtra("user_id", userId))
        // The list form shows every question as a row with the same not-prefer default.
        val question = row(questionnaire.findViewById(R.id.questionay_recy), 0)
        assertEquals(gate, question.textOf(R.id.ques_title_tv))
        assertTrue(question.findViewById<RadioButton>(R.id.radioButtonNotPrefer).isChecked)
        // A second screen for the same user is started, and settle lets every queued request
        // finish before the first screen is used.
        start(QuestionnaireActivity::class.java, Intent().putExtra("user_id", userId))
        settle()
        question.findViewById<View>(R.id.radioButtonYes).performClick()
        // With the gate answered YES, submitting reveals the second list.
        questionnaire.findViewById<View>(R.id.submit_bt).performClick()
        val second = questionnaire.findViewById<RecyclerView>(R.id.questionay_second_recy)
        waitUntil { second.visibility == View.VISIBLE }
        row(second, 0)
        // The row is rebound once it is laid out, before its nested option list is read.
        second.adapter!!.notifyDataSetChanged()
        val options = row(second, 0).findViewById<RecyclerView>(R.id.option_recy)
        // This list offers a third option, Both, which the one-question screen's two options lack.
        assertEquals("Both", row(options, 2).textOf(R.id.option_tv))
        tap(options, 1)
        val faq = started(questionnaire)!!
        assertEquals(FAQActivity::class.java.name, faq.component!!.className)
        assertEquals("Hepatitis C", faq.getStringExtra("title"))
        // The tap started exactly one screen.
        assertNull(started(questionnaire))
        finishTest(userId, 0)
        val done = start(QuestionnaireActivity::class.java, Intent().putExtra("user_id", userId))
        // Once the test is finished, this screen also goes straight to the member list without a
        // toast.
        assertEquals(QuestionnarieListViewActivity::class.java.name, waitForStart(done).component!!.className)
        assertNull(toast())
    }

    @Test
    fun riskStatusShowsTheTextInItsColourAndOpensTheCentres() {
        val userId = registerUser()
        // Four YES answers select the high-risk text and colour.
        finishTest(userId, 4)
        val risk = start(RiskStatusActivity::class.java, Intent().putExtra("user_id", userId))
        val status = risk.findViewById<TextView>(R.id.status_tv)
        waitUntil { status.text.isNotEmpty() }
        assertEquals("High risk: please visit a centre for a test soon.", status.text.toString())
        assertEquals(Color.parseColor("#C62828"), status.currentTextColor)
        risk.findViewById<View>(R.id.view_center_bt).performClick()
        assertEquals(CenterListActivity::class.java.name, started(risk)!!.component!!.className)
    }

    @Test
    fun memberListOpensQuestionsOrResultAndReloadsWithoutDoubling() {
        val userId = registerUser()
        finishTest(userId, 1)
        // A member with no test is added under the user through parent_id, using the stored key.
        val memberId = post("registration", mapOf("name" to "Ravi Rao", "key" to prefs.device_id, "key_id" to userId,
                "parent_id" to userId)).getJSONArray("data").getJSONObject(0).getString("user_id")
        // The controller is kept so the screen can be paused and resumed later.
        val controller = Robolectric.buildActivity(QuestionnarieListViewActivity::class.java,
                Intent(app, QuestionnarieListViewActivity::class.java)).setup()
        val members = controller.get()
        val list = members.findViewById<RecyclerView>(R.id.questionay_recy)
        // The registered user comes first and the member second.
        assertEquals("Ravi Rao", row(list, 1).textOf(R.id.question_title_tv))
        assertEquals("Asha Rao", row(list, 0).textOf(R.id.question_title_tv))
        // An untested member's button opens the questions for that member's id, while a tested
        // user's button opens the result.
        row(list, 1).findViewById<View>(R.id.button_view).performClick()
        val questions = started(members)!!
        assertEquals(QAActivity::class.java.name, questions.component!!.className)
        assertEquals(memberId, questions.getStringExtra("user_id"))
        row(list, 0).findViewById<View>(R.id.button_view).performClick()
        val result = started(members)!!
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals(userId, result.getStringExtra("user_id"))
        members.findViewById<View>(R.id.add_new_member_bt).performClick()
        assertTrue(started(members)!!.getBooleanExtra("from_add_new_member", false))
        // Resuming reloads the list, and after settle it must still hold two rows, not four.
        controller.pause().resume()
        settle()
        assertEquals(2, list.adapter!!.itemCount)
        // A key the server rejects makes the next reload show the server's message as a toast and
        // empty the list.
        prefs.device_id = "expired"
        controller.pause().resume()
        settle()
        assertEquals("Invalid key", toast())
        waitUntil { list.childCount == 0 }
    }

    @Test
    fun resultShowsEachAnswerAndTheRiskInItsColour() {
        val userId = registerUser()
        finishTest(userId, 1)
        val result = start(ResultActivity::class.java, Intent().putExtra("user_id", userId))
        val list = result.findViewById<RecyclerView>(R.id.result_recy)
        // Five rows, one for each answer sent by finishTest.
        waitUntil { list.adapter!!.itemCount == 5 }
        assertEquals(listOf(gate, "NO"), listOf(row(list, 0).textOf(R.id.questName_tv), row(list, 0).textOf(R.id.answer_tv)))
        assertEquals(listOf(firstRisk, "YES"), listOf(row(list, 1).textOf(R.id.questName_tv), row(list, 1).textOf(R.id.answer_tv)))
        val status = result.findViewById<TextView>(R.id.status_tv)
        // One YES answer selects the moderate-risk text and colour.
        assertEquals("Moderate risk: please get a blood test.", status.text.toString())
        assertEquals(Color.parseColor("#F57C00"), status.currentTextColor)
    }
}
