/*
 * Routes a dialog button click by callerId: 0 hands the font size fragment's currentValue to its
 * listener, and any other id cancels the dialog and finishes the splash activity passed in as
 * dialog.
 */
package app.dialogs

import android.content.DialogInterface
import app.startup.SplashBaseActivity

/**
 * Обработчик нажатия кнопок в диалоге. Анонимная реализация [DialogInterface.OnClickListener].
 * Источники:
 * [app.dialogs.FontSizeDialogFragment],
 * [SplashBaseActivity]
 */
class DialogClickListener(
    private val dialog: Any,
    private val callerId: Int
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialogInterface: DialogInterface,
        which: Int
    ) {
        // The cast in each branch throws ClassCastException if dialog is not the type that
        // callerId implies. If listener is null, Apply does nothing.
        when(callerId) {
            /* FontSizeDialogFragment */ 0 -> {
                (dialog as FontSizeDialogFragment).run {
                    listener?.invoke(currentValue)
                }
            }

            /* SplashBaseActivity */ else -> {
                dialogInterface.cancel()
                (dialog as SplashBaseActivity).finish()
            }
        }
    }

}
