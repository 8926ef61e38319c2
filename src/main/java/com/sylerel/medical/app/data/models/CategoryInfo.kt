package com.sylerel.medical.app.data.models

/**
 * A category of the content database; id 0 is the list of categories itself.
 */
data class CategoryInfo(val id: Int, val name: String)
