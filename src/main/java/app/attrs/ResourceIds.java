/*
 * Exposes integer view IDs from the generated R class as constants under shorter names; the
 * private constructor blocks instantiation.
 */
package app.attrs;

import com.oracle.pgbu.teammember.R;

public final class ResourceIds {
    public static final int itemAccessoryId = R.id.item_accessory;
    public static final int labelId = R.id.label;
    public static final int textId = R.id.text;
    public static final int startDateText = R.id.start_date_value;
    public static final int endDateText = R.id.end_date_value;

    private ResourceIds() {
    }
}
