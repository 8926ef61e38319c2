/*
 * A category id and name; two instances are equal when both match.
 */
package com.sylerel.medical.app.data.models

data class CategoryInfo(val id: Int, val name: String)
