/*
 * Dismisses the fragment's loader if it is enabled, then shows a short toast saying the reviewers
 * list has no items.
 */
package com.oracle.pgbu.teammember.fragments

import android.widget.Toast

internal class ReviewersEmpty(private val fragment: PendingFragment) {
    operator fun invoke() {
        if (fragment.loader!!.isEnabled) fragment.loader!!.dismiss()
        Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT).show()
    }
}
