/*
 * Keeps only broadcasts with the SMS Retriever action and reads their status extra. On success it
 * passes the first run of four or more digits in the message to the registered listener, and a
 * timeout status calls the listener's timeout method instead.
 */
package `in`.peldalin.ilbs.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS Retriever's broadcast and hands on the OTP digits of the message, or the timeout.
 */
class MySMSBroadcastReceiver : BroadcastReceiver() {
    private var otpListener: OTPReceiveListener? = null

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)

        fun onOTPTimeOut()
    }

    /**
     * Until this is called, received codes and timeouts are dropped.
     */
    fun initOTPListener(listener: OTPReceiveListener) {
        otpListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
                // For a message "Code 123456, valid 10 min" the match is "123456", because "10" is
                // too short; with no such run nothing is reported.
                Regex("\\d{4,}").find(message)?.let { otpListener?.onOTPReceived(it.value) }
            }
            CommonStatusCodes.TIMEOUT -> otpListener?.onOTPTimeOut()
        }
    }
}
