/*
 * Shows a link preview in a bottom sheet and handles its two buttons. onCreateView inflates the
 * layout with an app-chosen theme, keeps the views in lateinit fields and gets a fragment-scoped
 * LinkInfoViewModel. If url is set, it starts loadLinkInfo on an IO coroutine; otherwise it
 * restores url and nameArticleFrom from the model's current value. Changes to model.linkInfo reach
 * DetailCallback through an observer. onButtonClick reads that same value, and dismissing the
 * sheet calls onResume on the host's webView.
 */
package app.detail

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.events.EventClickUrl
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.premium.ObserverAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class LinkInfoBottomSheet : BottomSheetDialogFragment() {
    var url: String? = null

    var nameArticleFrom: String? = null

    lateinit var buttonAddFavorite: Button

    lateinit var buttonOpen: Button

    lateinit var textDefinition: TextView

    lateinit var imgPreview: ImageView

    lateinit var model: LinkInfoViewModel

    var parentHolder: LinkPreviewHost? = null

    override fun getTheme(): Int {
        return R.style.FullWidthBottomSheetDialog
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // Only in landscape is a BottomSheetShowListener attached when the dialog is shown; in
        // portrait the default dialog is returned as is.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val dialog = super.onCreateDialog(bundle) as BottomSheetDialog
            dialog.setOnShowListener(BottomSheetShowListener())
            return dialog
        } else {
            return super.onCreateDialog(bundle)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val context: Context? = getActivity()
        // StaticData.theme 0 gives an empty suffix and any other value gives "_Dark"; the suffix
        // and themeColor together pick the theme resource.
        val style = if (StaticData.theme == 0) "" else "_Dark"
        val theme = StaticData.getThemeResId(StaticData.themeColor, style)
        val contextThemeWrapper = ContextThemeWrapper(context, theme)
        // The cloned inflater inflates the layout with the wrapped theme rather than the dialog's
        // own theme.
        val localInflater = inflater.cloneInContext(contextThemeWrapper)

        val view = localInflater.inflate(R.layout.modal_bottom_sheet_link_info, container, false)
        imgPreview = view.findViewById(R.id.imgPreview)
        textDefinition = view.findViewById(R.id.textDefinition)
        buttonOpen = view.findViewById(R.id.buttonOpen)
        buttonAddFavorite = view.findViewById(R.id.buttonAddFavorite)
        // A ViewModel scoped to this fragment outlives configuration changes, so its linkInfo
        // value is still there after the sheet is recreated.
        model = ViewModelProvider(this).get(
            LinkInfoViewModel::class.java,
        )

        // The mutable property is copied to a local val so it can be smart-cast to non-null.
        val url = url
        if (url != null) {
            val nameArticleFrom = nameArticleFrom ?: ""
            // The coroutine runs in viewModelScope, so it is cancelled when the ViewModel is
            // cleared, not when this view is destroyed.
            model.viewModelScope.let {
                it.launch(
                    Dispatchers.IO,
                ) {
                    loadLinkInfo(url, model, nameArticleFrom)
                }
            }
        } else {
            // With no url given, both fields are filled from the model's last value; they stay
            // null if nothing has loaded yet.
            val json = model.linkInfo.value
            this.url = json?.url
            val nameArticleFrom = model.linkInfo.value?.nameArticleFrom
            this.nameArticleFrom = nameArticleFrom
        }
        // The fragment itself, not viewLifecycleOwner, is the lifecycle owner, so the observer
        // lasts until the fragment is destroyed.
        model.linkInfo.observe(this, ObserverAdapter(DetailCallback(this, 0)))

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        parentHolder = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Nothing happens on dismiss if parentHolder was never set or has already been cleared in
        // onDestroy.
        parentHolder?.let { it.host.webView.onResume() }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        (view.getParent() as View).setBackgroundColor(Color.TRANSPARENT)

        // requireDialog throws if there is no dialog; with dismissWithAnimation on, the sheet
        // slides down when it is dismissed.
        val dialog = requireDialog()
        (dialog as BottomSheetDialog).setDismissWithAnimation(true)
    }

    companion object {
        @JvmStatic
        fun onButtonClick(
            dialog: LinkInfoBottomSheet,
            view: View?,
        ) {
            if (view == null) return
            val vm = dialog.model
            // The `!!` assumes linkInfo already holds a value; a state without LinkInfo ends the
            // click with no action.
            val viewState = vm.linkInfo.value!!
            val linkInfo = viewState.linkInfo ?: return

            when (view.getId()) {
                // Null nameArticleFrom and url are tracked as empty strings, then an EventClickUrl
                // with the type and externalUrl is posted on the default EventBus.
                R.id.buttonOpen -> {
                    val linkType = linkInfo.type
                    TrackerUtils.previewLinkOpen(
                        linkType.code,
                        dialog.nameArticleFrom ?: "",
                        dialog.url ?: "",
                    )
                    EventBus.getDefault().post(EventClickUrl(linkType, linkInfo.externalUrl))
                }
                R.id.buttonAddFavorite -> {
                    // lifecycleScope cancels the toggle if the fragment is destroyed first; the
                    // work runs on Dispatchers.Default.
                    dialog.lifecycleScope.let {
                        it.launch(
                            Dispatchers.Default,
                        ) {
                            toggleWatchLaterJob(dialog, linkInfo)
                        }
                    }
                }
            }
        }
    }
}
