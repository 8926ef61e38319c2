/*
 * Holds a fixed text and shows it as a toast through the application helper on each invoke.
 */
package app.dispatch

import com.sylerel.medical.app.application.MyApplication

class ShowToastAction(val text: String) {

    operator fun invoke() {
        MyApplication.getHelper().showToast(text)
    }
}
