package com.evbetor.iapp.ui.accountcenter

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view, which must exist (Support Library 28 has no Fragment.requireView()).
 */
internal fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this has no view")
