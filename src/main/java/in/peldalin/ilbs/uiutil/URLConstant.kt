/*
 * Holds the server endpoint URLs, each built by appending a path to BASE_URL when the companion
 * object first initialises.
 */
package `in`.peldalin.ilbs.uiutil

class URLConstant {
    companion object {
        var KEY="YVd4aWMzZGxZbk5sY25acFkyVno="
        // The system property ilbs.base_url points the app at another server, such as the stand-in.
        var BASE_URL=System.getProperty("ilbs.base_url") ?: "https://www.health-portal.example/api/"
        val DISCLAIMER_CHECK_DEVICE_ID = BASE_URL + "registration_verify"
        val COUNTRY_LIST_URL = BASE_URL + "country"
        val STATE_LIST_URL = BASE_URL + "state"
        val CITY_LIST_URL =BASE_URL + "city"
        val REGISTRATION_URL =BASE_URL + "registration"
        val OTP_VARIFY_URL =BASE_URL + "otp_verify"
        val INITIAL_QUESTION =BASE_URL + "initial_questions_list"
        val SEND_ANSWER =BASE_URL + "result"
        val CENTER_LIST =BASE_URL + "center_list"
        val QUESTIONAIRE_LIST_URL =BASE_URL + "questionaire_list"
        val RISK_STATUS_URL =BASE_URL + "getresult"


        val FAQ_URL=BASE_URL+"faq"
        val ABOUT_US_URL=BASE_URL+"about"
        val PROFILE_DETAIL_URL=BASE_URL+"profile"
        val PROFILE_UPDATE_URL=BASE_URL+"updateprofile"
        /**
         * This uses the same path as REGISTRATION_URL, so adding a member hits the registration
         * endpoint.
         */
        val ADD_NEW_MEMBER_URL=BASE_URL+"registration"
    }
}
