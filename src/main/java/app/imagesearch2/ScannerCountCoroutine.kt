/*
 * Increments a stored scanner counter through the fragment's context, so the fragment must be
 * attached.
 */
package app.imagesearch2

import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper

class ScannerCountCoroutine(private val fragment: ImageSearchFragment) {
    fun run() {
        PreferencesHelper.scannerActiveCountInc(fragment.requireContext())
    }
}
