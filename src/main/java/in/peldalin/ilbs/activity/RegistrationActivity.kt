/*
 * Collects a person's details in a form and posts them to one of three endpoints, chosen by two
 * intent extras: a new registration, a profile update, or a new member under the stored user.
 * Country, state and city choices come from Volley POST requests whose listeners fill lists and
 * bind fresh spinner adapters. Picking a state requests its cities, and in profile mode a city
 * pick requests the stored profile, which is then written into the fields. A plain registration
 * answers with a user id and opens an OTP dialog that the SMS retriever receiver can fill in; a
 * verified OTP saves the user id, mobile and key and opens QAActivity. The spinner listeners write
 * the chosen ids into the string fields gender, id_proof_id, state and city, and the submit path
 * reads them.
 */
package `in`.peldalin.ilbs.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.adaptor.CustomSpinnerAdapter
import `in`.peldalin.ilbs.model.SpinnerModel
import `in`.peldalin.ilbs.receiver.MySMSBroadcastReceiver
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.SharedPreferenceManager
import `in`.peldalin.ilbs.uiutil.URLConstant

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_registration.*

import org.json.JSONObject

/**
 * Serves as its own click listener, Google API client callback target and OTP listener, so every
 * callback the screen registers lands on this one instance.
 */
class RegistrationActivity : BaseActivity(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MySMSBroadcastReceiver.OTPReceiveListener {

    /**
     * Replaced by a new helper on each country, registration and OTP request; the matching
     * response listener and errorListener hide whichever helper is current.
     */
    private var dialogBoxHelper: DialogBoxHelper? = null
    private var genderList: ArrayList<SpinnerModel>? = null
    /**
     * Id of the chosen proof type, used in callRegistrationService as the parameter name for the
     * proof number; choosing "PAN Number" sends the typed text under "pan".
     */
    private var id_proof_id = ""
    private var idProofList: ArrayList<SpinnerModel>? = null
    private var countryList: ArrayList<SpinnerModel>? = null
    private var stateList: ArrayList<SpinnerModel>? = null
    private var cityList: ArrayList<SpinnerModel>? = null
    /**
     * Sent as country_id for the state list and as country on submit; the country spinner has no
     * selection listener here, so this value stays as set.
     */
    private var country = "IND"
    /**
     * Hold the ids of the chosen state and city spinner entries; checkValidation refuses to submit
     * while either is empty.
     */
    private var state = ""
    private var city = ""
    /**
     * Holds the picked birth date: it seeds the picker, updateLabel formats it, and
     * profileResponse sets it from the stored dob.
     */
    var myCalendar: Calendar? = null
    /**
     * Read from intent extras in initView; together they pick the title, whether the mobile field
     * is editable, the endpoint and parameters, and what follows a successful submit. If both are
     * true, from_profile wins everywhere because it is tested first.
     */
    var from_profile = false
    var from_add_new_member = false
    /**
     * Set once a profile reply was matched against its own state's cities; later city choices are
     * the user's and fetch nothing.
     */
    private var profile_loaded = false
    /**
     * Either "M" or "F", the id of the selected genderList entry.
     */
    private var gender = ""
    /**
     * Assigned when the OTP dialog is built; until then onOTPReceived's safe call leaves it alone.
     */
    var otp_et: EditText? = null

    private val KEY_IS_RESOLVING = "is_resolving"

    /**
     * Request code of the hint request.
     */
    private val RC_HINT = 2


    /**
     * A [GoogleApiClient] built with the credentials API.
     */
    var mCredentialsApiClient: GoogleApiClient? = null
    private var otpReceiver: MySMSBroadcastReceiver.OTPReceiveListener? = this
    /**
     * The layout must be set before initView, because the synthetic view properties it uses look
     * views up in this content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        initView()
    }

    /**
     * The lists are created before the country and state requests go out, because their response
     * listeners add to these lists.
     */
    private fun initView() {
        setSupportActionBar(toolbar_registration)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        genderList = ArrayList<SpinnerModel>()
        idProofList = ArrayList<SpinnerModel>()
        countryList = ArrayList<SpinnerModel>()
        stateList = ArrayList<SpinnerModel>()
        cityList = ArrayList<SpinnerModel>()
        from_profile = intent.getBooleanExtra("from_profile", false)
        from_add_new_member = intent.getBooleanExtra("from_add_new_member", false)
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes unresolved connection failures to onConnectionFailed.
        mCredentialsApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build()
        // The retriever is started and the receiver is then given this activity as its listener,
        // so a matched code reaches onOTPReceived.
        startSMSListener()
        smsBroadcast.initOTPListener(this)

        val filter = IntentFilter()
        filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Requiring SmsRetriever.SEND_PERMISSION means only a sender holding that permission can
        // deliver SMS_RETRIEVED_ACTION here (the constant's value: auth-api-phone 16 lacks the constant).
        this.applicationContext.registerReceiver(smsBroadcast, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null)
        // In profile mode the mobile number becomes read-only by removing its key listener and is
        // greyed; its text arrives later from profileResponse.
        if (from_profile) {
            tootlbar_title.setText(R.string.update_detail)
            mobile_no_et.keyListener = null
            mobile_no_et.setTextColor(ContextCompat.getColor(this, R.color.nav_title))
        } else if (from_add_new_member) {
            tootlbar_title.setText(R.string.add_new_member_title)
            // Add-member mode shows the stored mobile number, the one otpResponse saved when the
            // account was verified.
            var manager: SharedPreferenceManager = SharedPreferenceManager(this)
            mobile_no_et.setText(manager.mobile_no)
            mobile_no_et.keyListener = null
            mobile_no_et.setTextColor(ContextCompat.getColor(this, R.color.nav_title))
        } else {
            supportActionBar?.setTitle(getString(R.string.registration))
            tootlbar_title.setText(R.string.registration)
        }
        // Both requests are queued together and their replies may arrive in either order; the
        // state list uses the country field, not the country spinner's choice.
        callServiceGetCountry()
        callStateListService()
        submit_bt.setOnClickListener(this)
        // The position indexes genderList, which backs the adapter in the same order, so position
        // 0 gives "M".
        gender_sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val list = genderList!![position]
                gender = list.id!!
            }


        }
        // Same scheme for the proof type: position 1 gives "pan", and that id becomes the
        // parameter name on submit.
        id_proof_sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val list = idProofList!![position]
                id_proof_id = list.id!!
            }


        }
        // Binding a new state adapter makes the spinner report position 0, so the first state's
        // cities are requested without any tap.
        state_sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The position is only read when stateList has entries, since it indexes the list
                // behind the current adapter.
                if (stateList!!.size > 0) {
                    val list = stateList!![position]
                    state = list.id!!
                    if (state != "") {
                        // Cleared here and again in cityResponse, so cities of two states are
                        // never mixed.
                        cityList?.clear()
                        callCityListService()
                    }
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        }
        // Each new city adapter reports position 0 here, which sets city and, in profile mode
        // before the profile matches, asks for the profile.
        city_sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (cityList!!.size > 0) {
                    val list = cityList!![position]
                    city = list.id!!
                    // In profile mode a city selection fetches the profile until it is loaded.
                    if (from_profile && !profile_loaded)
                        callProfileDetailListService()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        }
        // Order matters: 0 Aadhaar, 1 PAN, 2 driving licence; profileResponse selects these
        // indexes by number.
        val aadhaar = SpinnerModel()
        aadhaar.id = "adhaar_number"
        aadhaar.name = "AdharCard"
        idProofList!!.add(aadhaar)

        val pan = SpinnerModel()
        pan.id = "pan"
        pan.name = "PAN Number"
        idProofList!!.add(pan)

        val drivingLicence = SpinnerModel()
        drivingLicence.id = "dl"
        drivingLicence.name = "Driving License"
        idProofList!!.add(drivingLicence)
        val idProofAdapter = CustomSpinnerAdapter(this@RegistrationActivity, R.layout
                .customspinneritem, idProofList)
        id_proof_sp.adapter = idProofAdapter
        idProofAdapter.notifyDataSetChanged()

        // Order matters: index 0 Male, index 1 Female, matched by profileResponse.
        val male = SpinnerModel()
        male.id = "M"
        male.name = "Male"
        genderList!!.add(male)

        val female = SpinnerModel()
        female.id = "F"
        female.name = "Female"
        genderList!!.add(female)
        val genderAdapter = CustomSpinnerAdapter(this@RegistrationActivity, R.layout
                .customspinneritem, genderList)
        gender_sp.adapter = genderAdapter
        genderAdapter.notifyDataSetChanged()
        // Starts at the current moment, so the first picker opens on today.
        myCalendar = Calendar.getInstance()
        // Copies the picked day into myCalendar and rewrites the date field through updateLabel.
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar?.set(Calendar.YEAR, year)
            myCalendar?.set(Calendar.MONTH, monthOfYear)
            myCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLabel()
        }
        // Each click builds a fresh dialog seeded from myCalendar, so it reopens on the last
        // chosen date.
        dob_et.setOnClickListener {
            val dialog = callDatePicker(date)
            dialog.show()
        }
    }

    /**
     * Asks Play services to start the SMS retriever; neither outcome handler acts, and codes
     * arrive later through the registered receiver.
     */
    private fun startSMSListener() {
        val client = SmsRetriever.getClient(this)

        val task = client.startSmsRetriever()
        task.addOnSuccessListener(object : OnSuccessListener<Void> {
            override fun onSuccess(p0: Void?) {

            }

        })
        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(p0: Exception) {
            }

        })
    }

    /**
     * Limits picks to the range from 100 years ago up to now; if today is 10 March of year Y, the
     * earliest allowed day is 10 March of Y-100.
     */
    private fun callDatePicker(date: DatePickerDialog.OnDateSetListener): DatePickerDialog {
        val mYear = myCalendar!!.get(Calendar.YEAR)
        val mMonth = myCalendar!!.get(Calendar.MONTH)
        val mDay = myCalendar!!.get(Calendar.DAY_OF_MONTH)
        val mDatePicker = DatePickerDialog(this, date, mYear, mMonth, mDay)
        val datepicker = mDatePicker.datePicker
        val calendar1 = Calendar.getInstance()
        calendar1.set(Calendar.YEAR, calendar1.get(Calendar.YEAR) - 100)
        datepicker.minDate = calendar1.timeInMillis
        val calendar2 = Calendar.getInstance()
        datepicker.maxDate = calendar2.timeInMillis
        return mDatePicker
    }

    /**
     * Authenticates with the stored device_id as key and user_id as key_id, the values otpResponse
     * saved; the reply goes to profileResponse.
     */
    private fun callProfileDetailListService() {
        val manager = SharedPreferenceManager(this)
        val params = LinkedHashMap<String, String?>()
        params["key"] = manager.device_id
        params["key_id"] = manager.user_id
        val headers = HashMap<String, String>()
        val request = CustomRequestString(this, Request.Method.POST, URLConstant
                .PROFILE_DETAIL_URL, params, headers, profileResponse, errorListener)
        ApplicationController.getInstance()?.addToRequestQueue(request, "tag_state_req")
    }

    /**
     * Fills the form from "data" and selects the matching spinner entries; a status other than 1
     * only shows the server's message.
     */
    private val profileResponse = Response.Listener<String> { response: String? ->
        Log.d("response", response.toString())
        val jObject = JSONObject(response)
        val status = jObject.getInt("status")
        if (status == 1) {
            val dataObject = jObject.getJSONObject("data")

            name_et.setText(dataObject.getString("name"))
            dob_et.setText(dataObject.getString("dob"))
            mobile_no_et.setText(dataObject.getString("mobile"))
            address_et.setText(dataObject.getString("address"))
            pincode_et.setText(dataObject.getString("pincode"))
            val state_id = dataObject.getString("state_id")
            val district_id = dataObject.getString("district")
            // True only when the state already chosen is the profile's own. With state S1 chosen
            // and profile state S2, it stays false; selecting S2 below fetches S2's cities, their
            // first city asks for the profile again, and that reply matches and selects the
            // district.
            profile_loaded = state == state_id
            // Exact, case-sensitive match: "M" selects index 0, any other value, even "m", selects
            // Female at index 1.
            val gender = dataObject.getString("gender").equals("M",ignoreCase = false)
            if(gender)
                gender_sp.setSelection(0)
            else
                gender_sp.setSelection(1)

            // Selects the first city whose id equals the profile's district; with no match or an
            // empty list the spinner keeps its choice.
            var lastIndex = cityList!!.size - 1
            if (lastIndex >= 0) {
                for (position in 0..lastIndex) {
                    val list = cityList!![position]
                    if (list.id.equals(district_id)) {
                        city_sp.setSelection(position)
                        break
                    }
                    if(position==lastIndex)
                        break
                }
            }

            // When this changes the selected state, the state listener clears cityList and
            // requests the new state's cities.
            lastIndex = stateList!!.size - 1
            if (lastIndex >= 0) {
                for (position in 0..lastIndex) {
                    val list = stateList!![position]
                    if (list.id.equals(state_id)) {
                        state_sp.setSelection(position)
                        break
                    }
                    if(position==lastIndex)
                        break
                }
            }
            // Checked in the order Aadhaar, driving licence, PAN; the first non-empty value fills
            // the field and picks its spinner index, and if all are empty both stay untouched.
            var id_proof = dataObject.getString("adhaar_number")
            if (id_proof.length > 0) {
                id_proof_et.setText(dataObject.getString("adhaar_number"))
                id_proof_sp.setSelection(0)
            } else {
                id_proof = dataObject.getString("dl")
                if (id_proof.length > 0) {
                    id_proof_et.setText(dataObject.getString("dl"))
                    id_proof_sp.setSelection(2)
                } else {
                    id_proof = dataObject.getString("pan")
                    if (id_proof.length > 0) {
                        id_proof_et.setText(dataObject.getString("pan"))
                        id_proof_sp.setSelection(1)
                    }
                }
            }

            // Uses the same dd-MM-yyyy pattern updateLabel writes, so the picker reopens on the
            // stored birth date.
            val date = SimpleDateFormat("dd-MM-yyyy").parse(dataObject.getString("dob"))
            dataObject.getString("country")
            myCalendar?.time = date

        } else {
            Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Sends the current state id; the reply replaces cityList in cityResponse.
     */
    private fun callCityListService() {
        val params = LinkedHashMap<String, String?>()
        params["key"] = URLConstant.KEY
        params["state_id"] = state

        val headers = HashMap<String, String>()
        val request = CustomRequestString(this, Request.Method.POST, URLConstant
                .CITY_LIST_URL, params, headers, cityResponse, errorListener)
        ApplicationController.getInstance()?.addToRequestQueue(request, "tag_state_req")
    }

    /**
     * Sends the country field as country_id; the reply goes to stateResponse.
     */
    private fun callStateListService() {
        val params = LinkedHashMap<String, String?>()
        params["key"] = URLConstant.KEY
        params["country_id"] = country

        val headers = HashMap<String, String>()
        val request = CustomRequestString(this, Request.Method.POST, URLConstant
                .STATE_LIST_URL, params, headers, stateResponse, errorListener)
        ApplicationController.getInstance()?.addToRequestQueue(request, "tag_state_req")
    }

    /**
     * Replaces the cities with the returned ones and binds a new adapter. An empty "data" array
     * leaves the spinner with no entries, so city stays at its last value.
     */
    private val cityResponse = Response.Listener<String> { response: String? ->
        Log.d("response", response.toString())
        val jObject = JSONObject(response)
        val status = jObject.getInt("status")
        if (status == 1) {
            cityList?.clear()
            val dataArray = jObject.getJSONArray("data")
            // For n entries lastIndex is n-1, so an empty array gives -1 and skips the loop.
            val lastIndex = dataArray.length() - 1
            if (lastIndex >= 0)
                for (index in 0..lastIndex) {
                    val ob = dataArray.getJSONObject(index)
                    val list = SpinnerModel()
                    list.id = ob.getString("cityID")
                    list.name = ob.getString("cityName")
                    cityList?.add(list)
                    if(index==lastIndex)
                        break
                }
            // A new adapter is bound on every success, so the spinner then reports position 0 and
            // city takes the first city's id.
            val cityAdapter = CustomSpinnerAdapter(this@RegistrationActivity, R.layout
                    .customspinneritem, cityList)
            city_sp.adapter = cityAdapter
            cityAdapter.notifyDataSetChanged()

        } else {
            Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Appends the returned states to stateList and binds a new adapter; the list is not cleared
     * first, so a second reply would add to the first.
     */
    private val stateResponse = Response.Listener<String> { response: String? ->
        Log.d("response", response.toString())
        val jObject = JSONObject(response)
        val status = jObject.getInt("status")
        if (status == 1) {
            val dataArray = jObject.getJSONArray("data")
            val lastIndex = dataArray.length() - 1
            if (lastIndex >= 0)
                for (index in 0..lastIndex) {
                    val ob = dataArray.getJSONObject(index)
                    val list = SpinnerModel()
                    list.id = ob.getString("stateID")
                    list.name = ob.getString("stateName")
                    stateList?.add(list)
                    if(index==lastIndex)
                        break
                }
            val stateCustomSpinnerAdapter = CustomSpinnerAdapter(this@RegistrationActivity, R.layout
                    .customspinneritem, stateList)
            state_sp.adapter = stateCustomSpinnerAdapter
            stateCustomSpinnerAdapter.notifyDataSetChanged()

        } else {
            Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows a progress dialog that countryResponse or errorListener hides.
     */
    private fun callServiceGetCountry() {
        dialogBoxHelper = DialogBoxHelper(this)
        dialogBoxHelper!!.showProgressDialog()
        val params = LinkedHashMap<String, String?>()
        params["key"] = URLConstant.KEY

        val headers = HashMap<String, String>()
        val request = CustomRequestString(this, Request.Method.POST, URLConstant
                .COUNTRY_LIST_URL, params, headers, countryResponse, errorListener)
        ApplicationController.getInstance()?.addToRequestQueue(request, "tag_country_req")
    }

    /**
     * Fills countryList and preselects the entry named India; only the spinner shows it, and the
     * country field keeps its own value.
     */
    private val countryResponse = Response.Listener<String> { response: String? ->
        Log.d("response", response.toString())
        dialogBoxHelper!!.hideProgressDialog()
        val jObject = JSONObject(response)
        val status = jObject.getInt("status")
        if (status == 1) {
            val dataArray = jObject.getJSONArray("data")
            var selection = 0
            val lastIndex = dataArray.length() - 1
            if (lastIndex >= 0)
                for (index in 0..lastIndex) {
                    val ob = dataArray.getJSONObject(index)
                    val list = SpinnerModel()
                    list.id = ob.getString("iso_code_3")
                    list.name = ob.getString("country")
                    // Case-sensitive and the last match wins; for data [Afghanistan, India, Japan]
                    // selection is 1, and with no "India" it stays 0.
                    if (ob.getString("country").equals("India",ignoreCase = false))
                        selection = index
                    countryList?.add(list)
                    if(index==lastIndex)
                        break
                }
            val countryAdapter = CustomSpinnerAdapter(this@RegistrationActivity, R.layout
                    .customspinneritem, countryList)
            country_sp.adapter = countryAdapter
            country_sp.setSelection(selection)
            countryAdapter.notifyDataSetChanged()

        } else {
            Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shared by every request in this class; it shows a toast only when no server reply arrived
     * (networkResponse null), and server error statuses are only logged.
     */
    internal var errorListener = Response.ErrorListener { error: VolleyError? ->
        // no progress dialog exists for the state, city and profile requests
        dialogBoxHelper?.hideProgressDialog()
        if (error != null) {
            Log.d("response", error.toString())
            Log.d("response", error.toString())
            if (error.networkResponse == null)
                Toast.makeText(this, getString(R.string.network_not_available), Toast.LENGTH_LONG).show()

        }
    }

    /**
     * Locale.US keeps the digits ASCII, and the dd-MM-yyyy pattern is the one profileResponse
     * parses back.
     */
    private fun updateLabel() {
        val myFormat = "dd-MM-yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        dob_et.setText(sdf.format(myCalendar?.time))
    }

    /**
     * Checks fields in order and stops at the first failure: name, dob and address need at least 3
     * characters, mobile 10, pincode 6, and country, state and city must be non-empty. Trimming
     * drops every char up to a space, so "  98765 " fails as a 5-digit mobile. The proof number
     * and gender are not checked.
     */
    private fun checkValidation() {
        val name = name_et.text.toString().trim { it <= ' ' }
        val dob = dob_et.text.toString().trim { it <= ' ' }
        val address = address_et.text.toString().trim { it <= ' ' }
        val mobileNo = mobile_no_et.text.toString().trim { it <= ' ' }
        val pincode = pincode_et.text.toString().trim { it <= ' ' }
        val id_proof = id_proof_et.text.toString().trim { it <= ' ' }
        if (name.length < 3) {
            name_et.requestFocus()
            name_et.error = getString(R.string.name_error)
        } else if (dob.length < 3) {
            Toast.makeText(this, getString(R.string.dob_error), Toast.LENGTH_SHORT).show()
        } else if (address.length < 3) {
            address_et.requestFocus()
            address_et.error = getString(R.string.address_error)
        } else if (mobileNo.length < 10) {
            mobile_no_et.requestFocus()
            mobile_no_et.error = getString(R.string.mobile_no_error)
        } else if (country == "") {
            Toast.makeText(this, getString(R.string.country_error), Toast.LENGTH_SHORT).show()
        } else if (state == "") {
            Toast.makeText(this, getString(R.string.state_error), Toast.LENGTH_SHORT).show()
        } else if (city == "") {
            Toast.makeText(this, getString(R.string.city_error), Toast.LENGTH_SHORT).show()
        } else if (pincode.length < 6) {
            pincode_et.requestFocus()
            pincode_et.error = getString(R.string.pincode_error)
        } else {
            callRegistrationService(name,dob,address,mobileNo,pincode,id_proof)
        }
    }

    /**
     * All modes send the same form fields plus the device's ANDROID_ID; only the credentials and
     * the URL differ by mode.
     */
    private fun callRegistrationService(name: String, dob: String, address: String, mobile_no: String, pincode: String, id_proof: String) {
        dialogBoxHelper = DialogBoxHelper(this)
        dialogBoxHelper!!.showProgressDialog()
        val params = LinkedHashMap<String, String?>()
        params["name"] = name
        params["dob"] = dob

        params["address"] = address
        params["gender"] = gender
        params["mobile"] = mobile_no
        params["pincode"] = pincode
        params["country"] = country
        params["state"] = state
        params["district"] = city
        val deviceID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        params["device_id"] = deviceID
        // The parameter name is the chosen proof type's id, so one request carries only one proof
        // number.
        params[id_proof_id] = id_proof
        var url = ""
        // Profile and add-member modes authenticate with the stored key and user id, and
        // add-member also sends that user id as parent_id; plain registration uses
        // URLConstant.KEY.
        if (from_profile) {
            val manager = SharedPreferenceManager(this)
            params["key"] = manager.device_id
            params["key_id"] = manager.user_id
            url = URLConstant.PROFILE_UPDATE_URL
        } else if (from_add_new_member) {
            val manager = SharedPreferenceManager(this)
            params["key"] = manager.device_id
            params["key_id"] = manager.user_id
            params["parent_id"] = manager.user_id
            url = URLConstant.ADD_NEW_MEMBER_URL
        } else {
            params["key"] = URLConstant.KEY
            url = URLConstant.REGISTRATION_URL
        }
        val headers = HashMap<String, String>()
        val request = CustomRequestString(this, Request.Method.POST, url, params, headers, registrationResponse, errorListener)
        ApplicationController.getInstance()?.addToRequestQueue(request, "tag_registration_req")
    }

    /**
     * On success a profile update just closes the screen, add-member opens QAActivity with the new
     * member's user_id from data[0], and a registration opens the OTP dialog for that user id.
     */
    private val registrationResponse = Response.Listener<String> { response: String? ->
        Log.d("response", response.toString())
        dialogBoxHelper!!.hideProgressDialog()

        val jObject = JSONObject(response)
        val status = jObject.getInt("status")
        val message = jObject.getString("message")
        if (status == 1) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            if (from_profile) {
                finish()
            }else if (from_add_new_member) {
                val dataArray = jObject.getJSONArray("data")
                val ob = dataArray.get(0) as JSONObject
                val userID = ob.getString("user_id")

                startActivity(Intent(this, QAActivity::class.java)
                        .putExtra("user_id", userID))
                finish()
            } else {
                val dataArray = jObject.getJSONArray("data")
                val ob = dataArray.get(0) as JSONObject
                val userID = ob.getString("user_id")

                callOTPScreen(userID)
            }
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Stores the dialog's EditText in otp_et so an SMS-retrieved code can be written into it; the
     * button sends only codes of 3 or more trimmed characters.
     */
    private fun callOTPScreen(user_id: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.otp_screen)
        otp_et = dialog.findViewById<EditText>(R.id.otp_et)
        val submitOTPButton = dialog.findViewById<Button>(R.id.submit_otp_bt)
        submitOTPButton.setOnClickListener {
            val otp = otp_et!!.text.toString().trim { it <= ' ' }
            if (otp.length < 3) {
                otp_et!!.requestFocus()
                otp_et!!.error = getString(R.string.otp_error)
            } else {
                callOTPService(otp, user_id)
            }

        }
        dialog.show()
    }

    /**
     * Sends the user id from the registration reply as key_id together with the OTP and
     * URLConstant.KEY.
     */
    private fun callOTPService(otp: String, user_id: String) {
        dialogBoxHelper = DialogBoxHelper(this)
        dialogBoxHelper!!.showProgressDialog()
        val params = LinkedHashMap<String, String?>()
        params["key_id"] = user_id
        params["otp"] = otp
        params["key"] = URLConstant.KEY

        val headers = HashMap<String, String>()
        val request = CustomRequestString(this, Request.Method.POST, URLConstant
                .OTP_VARIFY_URL, params, headers, otpResponse, errorListener)
        ApplicationController.getInstance()?.addToRequestQueue(request, "tag_registration_req")
    }

    /**
     * Saves user_id and mobile from data[0] and the top-level "key" as device_id; profile and
     * add-member modes later send these as their credentials and mobile number.
     */
    private val otpResponse = Response.Listener<String> { response: String? ->
        Log.d("response", response.toString())
        dialogBoxHelper!!.hideProgressDialog()

        val jObject = JSONObject(response)
        val status = jObject.getInt("status")
        val message = jObject.getString("message")
        if (status == 1) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            val manager: SharedPreferenceManager = SharedPreferenceManager(this)
            val dataArray = jObject.getJSONArray("data")
            val ob = dataArray.get(0) as JSONObject
            manager.user_id = ob.getString("user_id")
            manager.mobile_no = ob.getString("mobile")
            manager.device_id = jObject.getString("key")
            startActivity(Intent(this, QAActivity::class.java)
                    .putExtra("user_id", ob.getString("user_id")))
            finish()
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only submit_bt is given this listener, so other views never reach it.
     */
    override fun onClick(v: View?) {
        if (v == submit_bt)
            checkValidation()
    }

    /**
     * These client callbacks take no action.
     */
    override fun onConnected(p0: Bundle?) {

    }

    override fun onConnectionSuspended(p0: Int) {

    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

    /**
     * Called by the receiver with the code; it is shown and placed in the OTP field, but nothing
     * is sent until the submit button is pressed.
     */
    override fun onOTPReceived(otp: String) {
        if (smsBroadcast != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(smsBroadcast)
        Toast.makeText(this, otp, Toast.LENGTH_SHORT).show()
        otp_et?.setText(otp)
    }

    /**
     * Called by the receiver when the retriever times out; the code can still be typed by hand.
     */
    override fun onOTPTimeOut() {
        Toast.makeText(this, " SMS retriever API Timeout", Toast.LENGTH_SHORT).show();
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this
     * receiver exists by the time initView registers it.
     */
    val smsBroadcast = MySMSBroadcastReceiver()
    /**
     * Only for the hint request code with RESULT_OK does it read the Credential from the result
     * extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_HINT && resultCode == Activity.RESULT_OK) {
            val credential: Credential = data!!.getParcelableExtra(Credential.EXTRA_KEY)
        }
    }
}
