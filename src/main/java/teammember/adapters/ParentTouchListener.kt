package teammember.adapters

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Touch listener is to manage the scroll focus within the group items
 */
class ParentTouchListener : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

        // On a drag, the parent is asked to stop intercepting for the rest of the gesture so the
        // nested list scrolls itself.
        if(e.action== MotionEvent.ACTION_MOVE){
            rv.parent.requestDisallowInterceptTouchEvent(true)
        }

        // Returning false leaves the event to the RecyclerView's own handling.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

}
