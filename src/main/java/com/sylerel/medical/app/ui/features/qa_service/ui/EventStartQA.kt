package com.sylerel.medical.app.ui.features.qa_service.ui

/** The rewarded ad was watched: the question may be sent. */
class EventStartQA
