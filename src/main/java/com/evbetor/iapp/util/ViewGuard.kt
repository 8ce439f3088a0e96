package com.evbetor.iapp.util

import android.content.Context
import android.view.View

// Does nothing.
fun validate(context: Context, view: View) {
}
