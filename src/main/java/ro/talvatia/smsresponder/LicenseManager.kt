/*
 * Checks a license key against a remote server with a JSON POST and caches the last successful
 * answer in private shared preferences. verifyOnline builds the request from the key, a derived
 * device identifier and the app tag, then parses the JSON reply. On success, except for the unbind
 * action, it stores the key, client, expiry and the current time. checkOnStart reads the stored
 * key and calls verifyOnline. When only the network failed, it uses the stored time to grant a
 * grace window before refusing.
 */
package ro.talvatia.smsresponder

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONObject

/**
 * Validare licență online, cu perioadă de grație când nu există conexiune.
 * Mobilul face POST JSON către server și întoarce rezultatul.
 */
class LicenseManager(private val context: Context) {

    /**
     * The COD_ constants are the codes this class sets in Result.cod itself; any other code comes
     * from the server reply.
     */
    companion object {
        const val SERVER_URL = "https://licente.example/check_license.php"
        const val SERVER_URL_PROPERTY = "smsresponder.license.url"
        const val APP_TAG = "sms"
        const val GRACE_DAYS = 7

        const val COD_NO_KEY = "NO_KEY"
        const val COD_NETWORK = "NETWORK"
        const val COD_GRACE = "GRACE"
        const val COD_GRACE_EXPIRED = "GRACE_EXPIRED"

        private const val PREFS = "license_prefs"
        private const val KEY_LICENSE = "license_key"
        private const val KEY_CLIENT = "license_client"
        private const val KEY_EXPIRY = "license_expiry"
        private const val KEY_LAST_OK = "license_last_ok"
    }

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * On failure, motiv carries the message shown to the user and cod the reason; zileRamase stays
     * null unless the server or the grace path supplies it.
     */
    data class Result(
        val ok: Boolean,
        val motiv: String? = null,
        val cod: String? = null,
        val client: String? = null,
        val expiry: String? = null,
        val nelimitat: Boolean = false,
        val zileRamase: Int? = null
    )

    /**
     * Only checks for a stored non-blank key and never contacts the server.
     */
    fun isActivated(): Boolean = !getKey().isNullOrBlank()

    fun getKey(): String? = prefs.getString(KEY_LICENSE, null)
    fun getClient(): String? = prefs.getString(KEY_CLIENT, null)
    fun getExpiry(): String? = prefs.getString(KEY_EXPIRY, null)
    /**
     * A value of 0 means no successful verification was ever stored, and checkOnStart then grants
     * no grace.
     */
    private fun lastVerified(): Long = prefs.getLong(KEY_LAST_OK, 0L)

    @SuppressLint("HardwareIds")
    fun deviceId(): String {
        // When the ID is missing or the lookup throws, raw is empty and the result becomes
        // "A-0000000000".
        val raw = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) { "" }
        // For example, "3f2a-9b" becomes "3F2A9B", is padded to "3F2A9B0000" and is returned as
        // "A-3F2A9B0000", so the result always has 12 characters.
        var clean = raw.uppercase(Locale.ROOT).replace(Regex("[^A-Z0-9]"), "")
        clean = if (clean.length >= 10) clean.substring(0, 10)
        else clean.padEnd(10, '0')
        return "A-$clean"
    }

    /**
     * Null client or expiry values are stored as empty strings, and the timestamp is the point the
     * grace period is measured from.
     */
    private fun salveazaSucces(key: String, r: Result) {
        prefs.edit()
            .putString(KEY_LICENSE, key)
            .putString(KEY_CLIENT, r.client ?: "")
            .putString(KEY_EXPIRY, r.expiry ?: "")
            .putLong(KEY_LAST_OK, System.currentTimeMillis())
            .apply()
    }

    /**
     * Any exception in this block, including a reply that is not valid JSON, ends in the catch and
     * is reported as COD_NETWORK, which checkOnStart treats as being offline.
     */
    fun verifyOnline(key: String, action: String = ""): Result {
        return try {
            val body = JSONObject().apply {
                put("cheie", key)
                put("deviceId", deviceId())
                put("app", APP_TAG)
                if (action.isNotEmpty()) put("action", action)
            }.toString()

            // The system property SERVER_URL_PROPERTY points the app at another server (the stand-in).
            val url = System.getProperty(SERVER_URL_PROPERTY, SERVER_URL)
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10000
                readTimeout = 10000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }

            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

            val code = conn.responseCode
            // Bodies of non-2xx responses are read from errorStream, so a rejection sent as JSON
            // still reaches the parsing below.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val resp = stream.bufferedReader().use { it.readText() }
            conn.disconnect()

            val j = JSONObject(resp)
            if (j.optBoolean("ok", false)) {
                val r = Result(
                    ok = true,
                    client = j.optString("client", ""),
                    expiry = j.optString("expiry", ""),
                    nelimitat = j.optBoolean("nelimitat", false),
                    zileRamase = if (j.has("zileRamase")) j.optInt("zileRamase") else null
                )
                // pentru unbind nu salvăm licența ca activă
                if (action != "unbind") salveazaSucces(key, r)
                r
            } else {
                Result(ok = false, motiv = j.optString("motiv", "Licență invalidă."), cod = j.optString("cod", null))
            }
        } catch (e: Exception) {
            Result(ok = false, motiv = "Fără conexiune la internet.", cod = COD_NETWORK)
        }
    }

    /** Verifică licența online; fără conexiune acordă perioada de grație de la ultima verificare reușită. */
    fun checkOnStart(): Result {
        // With no stored key, no request is made.
        val key = getKey() ?: return Result(false, "Neactivat.", COD_NO_KEY)

        val r = verifyOnline(key)
        if (r.ok) return r

        // Only network failures get grace; a rejection from the server is returned unchanged at
        // the end.
        if (r.cod == COD_NETWORK) {
            val elapsed = System.currentTimeMillis() - lastVerified()
            if (lastVerified() > 0 && elapsed < GRACE_DAYS * 24L * 60 * 60 * 1000L) {
                // Integer division rounds down, so a last success 2.5 days ago leaves 4.5 days,
                // reported as 4.
                val left = (GRACE_DAYS * 24L * 60 * 60 * 1000L - elapsed) / (24L * 60 * 60 * 1000L)
                return Result(
                    ok = true,
                    client = getClient(),
                    expiry = getExpiry(),
                    zileRamase = left.toInt(),
                    cod = COD_GRACE
                )
            }
            // This is also reached when nothing was ever verified or when the seven days have
            // passed.
            return Result(
                false,
                "Aplicația necesită o verificare online. Conectează-te la internet.",
                COD_GRACE_EXPIRED
            )
        }
        return r
    }

    /**
     * This removes every stored value, including the last-success time, so no grace period remains
     * afterwards.
     */
    fun clearLicense() { prefs.edit().clear().apply() }
}
