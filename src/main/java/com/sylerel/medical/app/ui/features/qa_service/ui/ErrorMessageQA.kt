package com.sylerel.medical.app.ui.features.qa_service.ui

import androidx.annotation.Keep

/**
* An error message of the QA service.
*
* @param message A message describing the error.
*/
@Keep
data class ErrorMessageQA(val message: String)
