/*
 * Dismisses the loader if it is enabled, then shows a short toast saying the list is empty.
 */
package com.oracle.pgbu.teammember.fragments

import android.widget.Toast

fun HeldFragment.showNoItemsToast() {
    if (loader!!.isEnabled) {
        loader!!.dismiss()
    }
    Toast.makeText(context, "No Items available in list", Toast.LENGTH_SHORT).show()
}
