/*
 * Dismisses the fragment's loader if it is enabled and shows an "empty list" toast; it touches UI,
 * so it expects the main thread.
 */
package com.oracle.pgbu.teammember.fragments

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

class ReviewersItemClickNoItems(
    private val fragment: RejectedFragment,
) {
    suspend fun invokeWithScope(scope: CoroutineScope) {
        if (fragment.loader!!.isEnabled) {
            fragment.loader!!.dismiss()
        }
        Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT).show()
    }
}
