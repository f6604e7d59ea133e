/*
 * Holds one logged message for a phone number; status defaults to SENT.
 */
package ro.talvatia.smsresponder

data class HistoryEntry(
    val phoneNumber: String,
    val timestamp: Long,
    val message: String,
    val type: String,
    val status: String = "SENT"
)
