package app.detail

import com.sylerel.medical.app.ui.detailscreen.DetailActivity

typealias DetailActivity2 = DetailActivity

typealias BaseDetailActivity = DetailActivity
