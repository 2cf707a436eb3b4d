package com.oracle.pgbu.teammember.approvals;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * Robolectric calls the item-selected listener on every setSelection, even for the position
 * already selected; a device only reports a change. The summary screen re-selects the chosen group
 * type inside its listener, which on Robolectric would recurse without end.
 */
@Implements(AbsSpinner.class)
public class DeviceLikeSpinnerShadow extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    private int reported = -1;

    @Implementation
    @Override
    protected void setSelection(int position) {
        if (position < 0 || position == reported) {
            return;
        }
        reported = position;
        super.setSelection(position);
    }
}
