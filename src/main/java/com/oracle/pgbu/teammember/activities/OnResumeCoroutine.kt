package com.oracle.pgbu.teammember.activities

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the loader shown until initActivity returns, since both run sequentially in one coroutine.
 */
internal class OnResumeCoroutine(
    private val activity: ApprovalsSummaryActivity,
) {
    // Coroutine body launched from onResume: sets up the screen, then hides the loader.
    val block: suspend CoroutineScope.() -> Unit = {
        activity.initActivity()
        activity.dismissLoader()
    }
}
