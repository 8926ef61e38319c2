/*
 * Shows a three-panel rating prompt. An enjoy question branches to either a store panel or a
 * feedback panel, and each of those ends in a confirm or decline button. onCreateView inflates the
 * layout, wires all six buttons to this fragment and stores the three panels in fields that
 * onClick later toggles, so onClick relies on onCreateView having run. Each final choice records a
 * distinct rate status in StaticData (1 store, 2 feedback, 3 store declined, 10 feedback
 * declined), fires a tracking event and dismisses the dialog.
 */
package app.rating

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.emails.EmailSender
import app.util.Logger
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class RateDialogFragment() : DialogFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The !! throws NullPointerException if the fragment has no dialog when its view is
        // created.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container.
        val v = inflater.inflate(R.layout.ratescreen_dialog, null)

        (v.findViewById<View>(R.id.textRateEnjoy) as TextView).text = String.format(getString(R.string.rateEnjoy), getString(R.string.app_name))
        // All six buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        v.findViewById<View>(R.id.btnRateYes).setOnClickListener(this)
        v.findViewById<View>(R.id.btnRateNotReally).setOnClickListener(this)
        v.findViewById<View>(R.id.btnOkSureFeedback).setOnClickListener(this)
        v.findViewById<View>(R.id.btnOkSureStore).setOnClickListener(this)
        v.findViewById<View>(R.id.btnNoThanksFeedback).setOnClickListener(this)
        v.findViewById<View>(R.id.btnNoThanksStore).setOnClickListener(this)
        // The panels are kept for onClick. Their starting visibility comes from the layout, since
        // nothing here sets it.
        storeLayout = v.findViewById(R.id.layoutStore)
        enjoyLayout = v.findViewById(R.id.layoutEnjoy)
        feedbackLayout = v.findViewById(R.id.layoutFeedback)

        TrackerUtils.rateDialogShow()

        return v
    }

    override fun onClick(v: View) {
        when (v.id) {

            // The first two buttons only swap panels and leave the dialog open.
            R.id.btnRateYes -> {
                enjoyLayout!!.visibility = View.GONE
                storeLayout!!.visibility = View.VISIBLE
            }
            R.id.btnRateNotReally -> {
                enjoyLayout!!.visibility = View.GONE
                feedbackLayout!!.visibility = View.VISIBLE
            }
            R.id.btnOkSureFeedback -> {
                TrackerUtils.rateDialogFeedbackYes()

                // The status is saved before sending, so it stays 2 even if the email call throws.
                StaticData.setRateStatus(2)
                try {
                    EmailSender.sendEmail(
                        requireActivity(),
                        getString(R.string.emailSupport),
                        getString(R.string.app_name),
                        "rate", getString(R.string.changeEmail)
                    )
                } catch (e: Exception) {
                    // A failure here is logged, and the dialog still closes below.
                    Logger.logError("RateDialogFragment", e) { e.toString() }
                }
                dismiss()
            }
            R.id.btnOkSureStore -> {
                TrackerUtils.rateDialogRateYes()

                // Status 1 is stored before launching the store, so it is kept even when
                // startActivity throws because nothing handles the market link.
                StaticData.setRateStatus(1)
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary")
                )
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    Logger.logError("RateDialogFragment", e) { e.toString() }
                }
                dismiss()
            }
            R.id.btnNoThanksFeedback -> {
                TrackerUtils.rateDialogFeedbackNo()

                StaticData.setRateStatus(10)
                dismiss()
            }

            R.id.btnNoThanksStore -> {
                TrackerUtils.rateDialogRateNo()

                StaticData.setRateStatus(3)
                dismiss()
            }
            else -> {
            }
        }
    }

    /**
     * These stay null until onCreateView runs, and onClick dereferences them with !!.
     */
    var storeLayout: LinearLayout? = null
    var enjoyLayout: LinearLayout? = null
    var feedbackLayout: LinearLayout? = null
}
