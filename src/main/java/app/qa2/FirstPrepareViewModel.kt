package app.qa2
