/*
 * A QAListState variant carrying an error message; toString renders it as Error(message=...).
 */
package app.qa2

import app.qa2.QAListState

data class ErrorResult(val message: String) : QAListState() {
    override fun toString(): String = "Error(message=$message)"
}
