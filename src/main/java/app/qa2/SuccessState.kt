/*
 * QADetailState carrying the loaded QAData that the detail screen renders.
 */
package app.qa2

import app.qa.data.QAData

data class SuccessState(val qaData: QAData) : QADetailState() {
    override fun toString(): String = "Success(qaData=$qaData)"
}
