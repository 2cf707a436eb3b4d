/*
 * Image button that records the visibility requested through setVisibility apart from the
 * visibility actually applied, so code can call setVisibilityInternal with false to show or hide
 * it without overwriting that record.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public abstract class VisibilityAwareImageButton extends ImageButton
{
    private int userSetVisibility;
    
    public VisibilityAwareImageButton(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        // Starts from the visibility the button has after construction.
        this.userSetVisibility = this.getVisibility();
    }
    
    public final void setVisibilityInternal(final int visibility, final boolean b) {
        super.setVisibility(visibility);
        // Only a true flag updates the recorded value.
        if (b) {
            this.userSetVisibility = visibility;
        }
    }
    
    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }
    
    @Override
    public void setVisibility(final int n) {
        this.setVisibilityInternal(n, true);
    }
}
