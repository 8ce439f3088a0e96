/*
 * canShow always returns false, getInvalidId always returns -1, and prepare and
 * checkFragmentManager have empty bodies.
 */
package com.evbetor.iapp.util2

import android.content.Context
import android.support.v4.app.FragmentManager

object AppHelper {
  fun canShow(context: Context) = false

  fun prepare(context: Context): Unit {

  }

  fun checkFragmentManager(fm: FragmentManager) {

  }

  fun getInvalidId() = -1
}
