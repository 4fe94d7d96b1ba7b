/*
 * Lists centers fetched from URLConstant.CENTER_LIST and opens the dialer, a map or a mail app for
 * a tapped center. initView creates centerList, hands that same list to CenterListAdaptor, then
 * calls the service. centerResponse later appends parsed CenterListModel entries and notifies the
 * adapter, so the list must exist before any response arrives. Taps come back through
 * onDrawerItemSelected, which uses the position to index centerList and the view id to choose the
 * action.
 */
package `in`.peldalin.ilbs.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.adaptor.CenterListAdaptor
import `in`.peldalin.ilbs.interfaces.FragmentDrawerListener
import `in`.peldalin.ilbs.model.CenterListModel
import `in`.peldalin.ilbs.uiutil.ApplicationController
import `in`.peldalin.ilbs.uiutil.CustomRequestString
import `in`.peldalin.ilbs.uiutil.DialogBoxHelper
import `in`.peldalin.ilbs.uiutil.URLConstant

import kotlinx.android.synthetic.main.activity_center_list.*

import org.json.JSONObject

class CenterListActivity : BaseActivity(), FragmentDrawerListener {
  private var centerList: ArrayList<CenterListModel>? = null
  private var centerListAdaptor: CenterListAdaptor? = null
  private var dialogBoxHelper: DialogBoxHelper? = null
  /**
   * Entries are appended to whatever centerList already holds; nothing is cleared first.
   */
  private val centerResponse = Response.Listener<String> { response ->
    Log.d("response", response.toString())
    dialogBoxHelper!!.hideProgressDialog()
    val json = JSONObject(response)
    val status: Int = json.getInt("status")
    if (status == 1) {
      val jsonArray = json.getJSONArray("data")
      // The range is empty when data has zero elements, and the list then stays empty.
      for (i in 0..jsonArray.length() - 1) {
        val centerJson = jsonArray.getJSONObject(i)
        val centerListModel = CenterListModel()
        centerListModel.name = centerJson.getString("name")
        centerListModel.id = centerJson.getString("id")
        // Combines three fields with the phone label. For example, address X, districtname Y and
        // mobile 123 give "X , Y", a line break, then the phone_number string, two spaces and 123.
        centerListModel.address = centerJson.getString("address") + " , " + centerJson.getString("districtname") + "\n" + getString(R.string.phone_number) + "  " + centerJson.getString("mobile")
        centerListModel.mailId = centerJson.getString("email")
        // Stored as "lat,long"; for example, 18.5 and 73.8 give "18.5,73.8", which
        // callLocationActivity puts straight into the geo URI.
        centerListModel.latLng = centerJson.getString("lat") + "," + centerJson.getString("long")
        centerListModel.contactNo = centerJson.getString("mobile")
        centerList?.add(centerListModel)
      }
      centerListAdaptor?.notifyDataSetChanged()
    } else {
      Toast.makeText(this@CenterListActivity, (json.getString("message")), Toast.LENGTH_LONG).show()
    }
  }

  /**
   * Only a missing networkResponse produces the toast; an error that carries a server response is
   * just logged.
   */
  internal var errorListener: Response.ErrorListener = Response.ErrorListener { error ->
    dialogBoxHelper!!.hideProgressDialog()
    if (error == null) {
    } else {
      Log.d("response", error.toString())
      Log.d("response", error.toString())
      if (error.networkResponse != null) {
      } else {
        Toast.makeText(this@CenterListActivity, getString(R.string.network_not_available), Toast.LENGTH_LONG).show()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_center_list)
    initView()
  }

  private fun initView() {
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    tootlbar_title.setText(R.string.center_list)
    center_list_recy.layoutManager = LinearLayoutManager(this)
    // Must come before the adapter is built, since the adapter receives this list and
    // centerResponse fills it later.
    centerList = ArrayList<CenterListModel>()
    centerListAdaptor = CenterListAdaptor(this, centerList!!, this)
    center_list_recy.adapter = centerListAdaptor
    centerListAdaptor!!.notifyDataSetChanged()
    callCenterListService()
  }

  private fun callCenterListService() {
    dialogBoxHelper = DialogBoxHelper(this@CenterListActivity)
    dialogBoxHelper!!.showProgressDialog()
    val stringParams = LinkedHashMap<String, String>()
    stringParams.put("key", URLConstant.KEY)
    val headers = HashMap<String, String>()
    ApplicationController.getInstance()?.addToRequestQueue(CustomRequestString(this, Request.Method.POST, URLConstant.CENTER_LIST, stringParams, headers, centerResponse, errorListener), "tag_country_req")
  }

  /**
   * position must be a valid index into centerList; any view id other than the three listed does
   * nothing.
   */
  override fun onDrawerItemSelected(view: View, position: Int) {
    val centerlistData = centerList!!.get(position)
    when (view.id) {
      R.id.center_list_call_iv -> callDialerActivity(centerlistData)
      R.id.center_list_location_iv -> callLocationActivity(centerlistData)
      R.id.mail_iv -> callMailActivity(centerlistData)
    }
  }

  fun callLocationActivity(centerListModel: CenterListModel) {
    val label = centerListModel.name
    val uriBegin = "geo:" + centerListModel.latLng
    val query = centerListModel.latLng + "(" + label + ")"
    val encodedQuery = Uri.encode(query)
    // For name C and latLng 18.5,73.8 this yields geo:18.5,73.8?q=18.5%2C73.8(C)&z=20, because
    // Uri.encode escapes the comma but leaves the parentheses; z=20 sets the zoom level.
    val uriString = uriBegin + "?q=" + encodedQuery + "&z=20"
    val uri = Uri.parse(uriString)
    val mapIntent = Intent(Intent.ACTION_VIEW, uri)
    startActivity(mapIntent)
  }

  fun callDialerActivity(centerListModel: CenterListModel) {
    // ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
    val intent = Intent(Intent.ACTION_DIAL)
    intent.data = Uri.parse("tel:" + centerListModel.contactNo)
    startActivity(intent)
  }

  fun callMailActivity(centerListModel: CenterListModel) {
    // The mail address is appended unencoded to a mailto URI and handed to whichever app handles
    // ACTION_VIEW for it.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + centerListModel.mailId))
    startActivity(intent)
  }
}
