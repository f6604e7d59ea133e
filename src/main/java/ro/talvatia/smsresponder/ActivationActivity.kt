/*
 * Lets the user enter a license key, checks it online, and then either opens MainActivity in a
 * fresh task or shows an error. onCreate fills in the device id and any saved key from
 * LicenseManager, and the button calls activate. activate runs verifyOnline on a background
 * thread, then switches back to the UI thread to update the views, while setLoading locks the
 * input during the check.
 */
package ro.talvatia.smsresponder

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ro.talvatia.smsresponder.databinding.ActivityActivationBinding

class ActivationActivity : AppCompatActivity() {

    companion object {
        /** Mesaj informativ opțional. */
        const val EXTRA_MESSAGE = "extra_message"
    }

    private lateinit var binding: ActivityActivationBinding
    private lateinit var license: LicenseManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActivationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        license = LicenseManager(this)

        // Mesaj informativ — doar dacă vine ceva de afișat.
        intent.getStringExtra(EXTRA_MESSAGE)?.takeIf { it.isNotBlank() }?.let {
            binding.tvActivationInfo.text = it
        }

        binding.tvDeviceId.text = getString(R.string.activation_device_id, license.deviceId())

        // Pre-completează cheia salvată.
        license.getKey()?.let { binding.etLicenseKey.setText(it) }

        binding.btnActivate.setOnClickListener { activate() }
    }

    private fun activate() {
        // The key is trimmed and upper-cased before the check, so " ab12 " is sent as "AB12", and
        // a key made only of spaces counts as empty.
        val key = binding.etLicenseKey.text.toString().trim().uppercase()
        if (key.isEmpty()) {
            Toast.makeText(this, R.string.activation_empty_key, Toast.LENGTH_SHORT).show()
            return
        }
        setLoading(true)
        // verifyOnline runs off the main thread; all view changes after it go through
        // runOnUiThread, since views may only be touched on the UI thread.
        Thread {
            val result = license.verifyOnline(key)
            runOnUiThread {
                setLoading(false)
                if (result.ok) {
                    Toast.makeText(this, R.string.activation_success, Toast.LENGTH_LONG).show()
                    // NEW_TASK together with CLEAR_TASK makes MainActivity the only activity in a
                    // new task, so Back does not return to activation.
                    startActivity(Intent(this, MainActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                } else {
                    // Any code other than the two known ones shows the returned motiv, or a
                    // generic text when motiv is null.
                    binding.tvActivationError.text = when (result.cod) {
                        "LIMIT_DEVICES" -> getString(R.string.activation_err_limit)
                        "NETWORK" -> getString(R.string.activation_err_network)
                        else -> result.motiv ?: getString(R.string.activation_err_generic)
                    }
                    binding.tvActivationError.visibility = View.VISIBLE
                }
            }
        }.start()
    }

    private fun setLoading(loading: Boolean) {
        binding.btnActivate.isEnabled = !loading
        binding.etLicenseKey.isEnabled = !loading
        binding.progressActivation.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) binding.tvActivationError.visibility = View.GONE
    }
}
