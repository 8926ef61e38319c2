package app.dispatch

import app.container.AppContainer
import com.sylerel.medical.app.application.MyApplication

class ShowToastAction(val text: String) {

    /**
     * The toast goes through the application helper, so no Activity is required.
     */
    operator fun invoke() {
        AppContainer.showToast(MyApplication.container, text)
    }
}
