package efile

import androidx.lifecycle.ViewModel

/**
 * The view model bound into the e-file quick look layout as its presenter.
 */
open class EfileStatusViewModel : ViewModel()
