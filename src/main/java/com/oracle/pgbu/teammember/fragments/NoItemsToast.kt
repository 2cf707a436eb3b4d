/*
 * Dismisses the fragment's loader if it is enabled, then shows a short toast saying the list has
 * no items.
 */
package com.oracle.pgbu.teammember.fragments

import android.widget.Toast

fun showNoItemsToast(fragment: PendingFragment) {
    if (fragment.loader!!.isEnabled)
        fragment.loader!!.dismiss()
    Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT)
        .show()
}
