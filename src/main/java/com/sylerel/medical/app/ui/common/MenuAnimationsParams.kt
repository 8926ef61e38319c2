/*
 * @Keep stops code shrinking from removing or renaming these classes.
 */
package com.sylerel.medical.app.ui.common

import androidx.annotation.Keep

/**
 * Remote animation settings of menu items, by item name.
 */
@Keep
data class MenuAnimationsParams(val items: Map<String, MenuItemParams>)

@Keep
class MenuItemParams
