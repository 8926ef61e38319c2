package app.language2

/**
 * Same load as the dialog's button, but without waiting for the resumed state.
 */
suspend fun loadFeatureNameAction(owner: OfflineImagesDialog){
    val vm = owner.viewModelLazy.value
    (vm as FeatureNameViewModel).loadFeatureName(langCode = owner.langCode)
}
