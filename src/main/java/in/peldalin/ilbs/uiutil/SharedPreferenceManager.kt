/*
 * Stores the device id, user id and mobile number in a private preferences file that is opened
 * once, at construction. Each getter falls back to an empty string when its key is absent. Each
 * setter commits right away, and the write's outcome lands in result, which only the latest write
 * keeps.
 */
package `in`.peldalin.ilbs.uiutil

import android.content.Context
import android.content.SharedPreferences

class SharedPreferenceManager(private val context: Context) {
    private val res: String = ""
    internal var sharedPreferences: SharedPreferences
    internal var result: Boolean = false

    var device_id: String
        get() = sharedPreferences.getString(DEVICE_ID, "")!!
        set(device_id) {

            val editor = sharedPreferences.edit()
            editor.putString(DEVICE_ID, device_id)
            // commit() blocks until the value is written and returns true on success.
            result = editor.commit()

        }


    var user_id: String
        get() = sharedPreferences.getString(USER_ID, "")!!
        set(user_id) {
            val editor = sharedPreferences.edit()
            editor.putString(USER_ID, user_id)
            result = editor.commit()

        }


    var mobile_no: String
        get() = sharedPreferences.getString(MOBILE, "")!!
        set(mobile_no) {

            val editor = sharedPreferences.edit()
            editor.putString(MOBILE, mobile_no)
            result = editor.commit()

        }


    init {
        sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
    }


    companion object {

        private var PREFERENCE_FILE_NAME = "ILBS_Pref"
        private var DEVICE_ID = "device_id"
        private var USER_ID = "user_id"
        private var MOBILE = "mobile_no"
    }


}
