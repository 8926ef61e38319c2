/*
 * Gives the binding fields role names through extension properties. Each getter returns the field
 * itself on every access, without any lookup or caching.
 */
package app.ui.binding

// The view names the state collectors use for the binding fields.
val ListLoadingBinding.content get() = linearLayout
val ListLoadingBinding.progress get() = progressBar
val ListLoadingBinding.emptyText get() = textView

val ContentStateBinding.contentLayout get() = firstLinearLayout
val ContentStateBinding.actionLayout get() = secondLinearLayout
val ContentStateBinding.progress get() = progressBar
/**
 * The status text is the third text view, after the title and subtitle, which use the first and
 * second.
 */
val ContentStateBinding.statusText get() = thirdTextView
val ContentStateBinding.titleText get() = firstTextView
val ContentStateBinding.subtitleText get() = secondTextView
val ContentStateBinding.retryButton get() = button
val ContentStateBinding.searchResultsList get() = recyclerView
val FabToolbarBinding.fabAddQuestion get() = fab
