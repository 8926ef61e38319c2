/*
 * Asks the owner's view model to reload its language module state.
 */
package app.language2

suspend fun loadFeatureNameAction(owner: OfflineImagesDialog){
    owner.viewModelLazy.value.loadFeatureName(langCode = owner.langCode)
}
