/*
 * Drives the disclaimer and registration screens under Robolectric by clicking and typing into
 * their views, then checks the toasts, field errors, dialogs, stored preferences and the activity
 * each screen starts next. The private extensions do four things: read and type EditText text by
 * id, read a spinner's selected SpinnerModel, press the submit button and find the OTP dialog.
 * openOtpDialog combines them to get past validation. A test must wait for the spinner lists to
 * load before submitting. The OTP is then read back from ApiStandIn.outbox, and the profile and
 * member tests confirm what was saved by posting to the API with the stored device key and user
 * id.
 */
package `in`.peldalin.ilbs

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import `in`.peldalin.ilbs.activity.DisclaimerActivity
import `in`.peldalin.ilbs.activity.QAActivity
import `in`.peldalin.ilbs.activity.RegistrationActivity
import `in`.peldalin.ilbs.model.SpinnerModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ApiStandIn

class RegistrationFlowTest : AppTest() {

    private fun View.text(id: Int) = findViewById<EditText>(id).text.toString()
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun RegistrationActivity.form() = window.decorView
    /**
     * The cast keeps null, because selectedItem is null while a spinner has no items; the waits
     * use that null to know a list has not loaded yet.
     */
    private fun RegistrationActivity.chosen(id: Int) = findViewById<Spinner>(id).selectedItem as SpinnerModel?
    private fun RegistrationActivity.submit() = findViewById<View>(R.id.submit_bt).performClick()
    /**
     * The latest dialog may be the date picker, so it only counts when it holds otp_et; otherwise
     * a wait could end on the wrong dialog.
     */
    private fun otpDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.otp_et) != null }

    private fun tickAndSubmit(disclaimer: DisclaimerActivity) {
        disclaimer.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        disclaimer.findViewById<View>(R.id.submit_bt).performClick()
    }

    /**
     * Waits for the city list first so that every spinner holds a value, then types values that
     * pass each check. The final !! holds because the wait ended only on a non-null dialog.
     */
    private fun openOtpDialog(form: RegistrationActivity): Dialog {
        waitUntil { form.chosen(R.id.city_sp) != null }
        listOf(R.id.name_et to "Asha Rao", R.id.dob_et to "05-03-1990", R.id.address_et to "4 Lake Road",
                R.id.pincode_et to "560001").forEach { (id, text) -> form.form().type(id, text) }
        // A mobile box that already holds a number is left alone, since the profile and add-member
        // forms fill it and make it read-only.
        if (form.form().text(R.id.mobile_no_et).isEmpty()) form.form().type(R.id.mobile_no_et, "9876543210")
        form.submit()
        waitUntil { otpDialog() != null }
        return otpDialog()!!
    }

    @Test
    fun disclaimerNeedsTheTickAndSendsAnUnknownDeviceToRegistration() {
        // No user was registered under this device id, so the disclaimer is expected to lead to
        // registration.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-unknown")
        val disclaimer = start(DisclaimerActivity::class.java)
        // An unticked checkbox must only toast, with no dialog and no request.
        disclaimer.findViewById<View>(R.id.submit_bt).performClick()
        assertEquals(app.getString(R.string.disclaimer_check), toast())
        assertNull(ShadowDialog.getLatestDialog())
        tickAndSubmit(disclaimer)
        assertEquals(RegistrationActivity::class.java.name, waitForStart(disclaimer).component!!.className)
    }

    @Test
    fun disclaimerOnARegisteredDeviceStoresItsKeyAndOpensTheQuestions() {
        val userId = registerUser("device_id" to "device-known")
        // registerUser leaves the device key in prefs. It is kept here and the prefs are cleared,
        // so the assertions below prove the disclaimer restored them from the registration_verify
        // reply.
        val key = prefs.device_id
        prefs.device_id = ""
        prefs.user_id = ""
        prefs.mobile_no = ""
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-known")
        val disclaimer = start(DisclaimerActivity::class.java)
        tickAndSubmit(disclaimer)
        val questions = waitForStart(disclaimer)
        assertEquals(QAActivity::class.java.name, questions.component!!.className)
        // This path passes an empty user_id, unlike the OTP path, which passes prefs.user_id.
        assertEquals("", questions.getStringExtra("user_id"))
        // registration_verify answers with the key, id and mobile of the last verified user whose
        // device_id matches, so all three stored values come back.
        assertEquals(listOf(key, userId, "9876543210"), listOf(prefs.device_id, prefs.user_id, prefs.mobile_no))
    }

    @Test
    fun registrationFillsItsListsChecksEachFieldAndVerifiesTheOtp() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-new")
        val form = start(RegistrationActivity::class.java)
        waitUntil { form.chosen(R.id.city_sp)?.name == "New Delhi" && form.chosen(R.id.country_sp)?.name == "India" }
        // Changing the state reloads the cities, so the test waits for the new selection instead
        // of reading it at once.
        form.findViewById<Spinner>(R.id.state_sp).setSelection(1)
        waitUntil { form.chosen(R.id.city_sp)?.name == "Bengaluru" }

        val view = form.form()
        // Each submit stops at the first bad field, so the fields are fixed one at a time in the
        // order the form checks them: name, date of birth, address, mobile, pincode. A missing
        // date of birth is reported by a toast, and the others through EditText.error.
        view.type(R.id.name_et, "Al")
        form.submit()
        assertEquals(app.getString(R.string.name_error), view.findViewById<EditText>(R.id.name_et).error)
        view.type(R.id.name_et, "Asha Rao")
        form.submit()
        assertEquals(app.getString(R.string.dob_error), toast())
        view.findViewById<View>(R.id.dob_et).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from zero, so (1990, 2, 5) is 5 March 1990, which the form
        // writes day first as "05-03-1990".
        picker.updateDate(1990, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { view.text(R.id.dob_et) == "05-03-1990" }
        form.submit()
        assertEquals(app.getString(R.string.address_error), view.findViewById<EditText>(R.id.address_et).error)
        view.type(R.id.address_et, "4 Lake Road")
        view.type(R.id.mobile_no_et, "98765")
        form.submit()
        assertEquals(app.getString(R.string.mobile_no_error), view.findViewById<EditText>(R.id.mobile_no_et).error)
        view.type(R.id.mobile_no_et, "9876543210")
        view.type(R.id.pincode_et, "5600")
        form.submit()
        assertEquals(app.getString(R.string.pincode_error), view.findViewById<EditText>(R.id.pincode_et).error)

        // All fields are valid by now, so this submit reaches the OTP dialog.
        val dialog = openOtpDialog(form)
        val otpBox = dialog.findViewById<EditText>(R.id.otp_et)
        // A two-digit code is refused on the spot: the assertion follows the click with no wait.
        otpBox.setText("12")
        dialog.findViewById<View>(R.id.submit_otp_bt).performClick()
        assertEquals(app.getString(R.string.otp_error), otpBox.error)
        // Six digits pass the local check, but otp_verify compares them with the stored code. That
        // code is 100000 + nextInt(900000), a number from 100000 to 999999, so "000000" never
        // matches.
        otpBox.setText("000000")
        dialog.findViewById<View>(R.id.submit_otp_bt).performClick()
        waitUntil { toast() == "Invalid OTP" }
        // The SMS reads "... OTP is 123456 for 9876543210". The first six-digit run is the code,
        // because it comes before the ten-digit mobile number.
        otpBox.setText(Regex("\\d{6}").find(ApiStandIn.outbox.last())!!.value)
        dialog.findViewById<View>(R.id.submit_otp_bt).performClick()
        val questions = waitForStart(form)
        assertEquals(QAActivity::class.java.name, questions.component!!.className)
        assertEquals(prefs.user_id, questions.getStringExtra("user_id"))
        assertEquals("9876543210", prefs.mobile_no)
        // Verification stores a fresh device key in place of the empty one.
        assertNotEquals("", prefs.device_id)
    }

    @Test
    fun otpSmsFillsTheOtpBoxAndATimeoutToasts() {
        val form = start(RegistrationActivity::class.java)
        shadowOf(app).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND")
        // This SMS arrives before any OTP dialog exists, so its code is expected only as a toast.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your hepatitis app OTP is 123456"))
        waitUntil { toast() == "123456" }
        val otpBox = openOtpDialog(form).findViewById<EditText>(R.id.otp_et)
        val sms = ApiStandIn.outbox.last()
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms))
        // With the dialog open, the same kind of broadcast fills the box with the code found in
        // the SMS.
        waitUntil { otpBox.text.isNotEmpty() }
        assertEquals(Regex("\\d{6}").find(sms)!!.value, otpBox.text.toString())
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.TIMEOUT)))
        // The comparison is exact, so the expected text keeps its leading space.
        waitUntil { toast() == " SMS retriever API Timeout" }
    }

    @Test
    fun profileShowsTheStoredDetailsAndSavesAChange() {
        val userId = registerUser()
        val form = start(RegistrationActivity::class.java, Intent().putExtra("from_profile", true))
        val view = form.form()
        // A null keyListener means the stored mobile number cannot be edited.
        assertNull(view.findViewById<EditText>(R.id.mobile_no_et).keyListener)
        // The stored district "202" is only selected after the city list loads. settle() then lets
        // the remaining work finish before the fields are read.
        waitUntil { form.chosen(R.id.city_sp)?.id == "202" }
        settle()
        assertEquals(listOf("Asha Rao", "05-03-1990", "4 Lake Road", "560001", "9876543210", "ABCDE1234F"),
                listOf(R.id.name_et, R.id.dob_et, R.id.address_et, R.id.pincode_et, R.id.mobile_no_et, R.id.id_proof_et).map { view.text(it) })
        assertEquals(listOf("F", "pan", "20"), listOf(R.id.gender_sp, R.id.id_proof_sp, R.id.state_sp).map { form.chosen(it)!!.id })
        view.type(R.id.address_et, "9 Hill Street")
        form.findViewById<Spinner>(R.id.city_sp).setSelection(0)
        settle()
        // The district field holds the city id, so picking the first city sends "201".
        assertEquals("201", form.chosen(R.id.city_sp)!!.id)
        form.submit()
        // Saving a profile finishes the form rather than starting another screen, and the profile
        // call then confirms that the server stored the change.
        waitUntil { form.isFinishing }
        val profile = post("profile", mapOf("key" to prefs.device_id, "key_id" to userId)).getJSONObject("data")
        assertEquals(listOf("9 Hill Street", "201"), listOf(profile.getString("address"), profile.getString("district")))
    }

    @Test
    fun addMemberUsesTheStoredMobileAndOpensQuestionsForTheMember() {
        val userId = registerUser()
        val form = start(RegistrationActivity::class.java, Intent().putExtra("from_add_new_member", true))
        val mobile = form.findViewById<EditText>(R.id.mobile_no_et)
        // The member form copies the stored mobile and locks it.
        assertEquals("9876543210", mobile.text.toString())
        assertNull(mobile.keyListener)
        form.form().type(R.id.name_et, "Ravi Rao")
        form.submit()
        waitUntil { form.chosen(R.id.city_sp) != null }
        listOf(R.id.dob_et to "01-01-2015", R.id.address_et to "4 Lake Road", R.id.pincode_et to "560001")
                .forEach { (id, text) -> form.form().type(id, text) }
        form.submit()
        val questions = waitForStart(form)
        assertEquals(QAActivity::class.java.name, questions.component!!.className)
        val members = post("questionaire_list", mapOf("key" to prefs.device_id, "key_id" to userId, "user_id" to userId))
                .getJSONArray("data")
        // questionaire_list lists the signed-in user first and then that user's members, so the
        // new member is row 1.
        assertEquals(2, members.length())
        assertEquals("Ravi Rao", members.getJSONObject(1).getString("name"))
        assertEquals(members.getJSONObject(1).getString("user_id"), questions.getStringExtra("user_id"))
        // The form closes itself after handing the new member's id to the questions screen.
        assertTrue(form.isFinishing)
    }
}
