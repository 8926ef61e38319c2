package awards

typealias FirstAwardDialogFragment = app.award.dialog.AwardDescriptionDialog
