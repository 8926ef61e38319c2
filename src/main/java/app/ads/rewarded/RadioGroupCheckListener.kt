/*
 * Keeps a single selection in a LayoutRadioGroup. On any checked-state change it unchecks the
 * group's current radio, then notifies the group of the button's id.
 */
package app.ads.rewarded

import android.widget.CompoundButton
import com.sylerel.medical.app.ui.common.LayoutRadioGroup

class RadioGroupCheckListener(private val group: LayoutRadioGroup) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (group.isChecking) return
        // Guards against re-entry while the previous radio is unchecked
        group.isChecking = true
        // An id of -1 means no radio is checked yet.
        if (group.checkedRadioId != -1) {
            group.setRadioChecked(group.checkedRadioId, false)
        }
        group.isChecking = false
        LayoutRadioGroup.notifyRadioChecked(group, buttonView.id)
    }
}
