/*
 * Callback through which an implementer receives the text of a message.
 */
package `in`.peldalin.ilbs.interfaces

interface SmsListener {
    fun messageReceived(messageText: String)
}
