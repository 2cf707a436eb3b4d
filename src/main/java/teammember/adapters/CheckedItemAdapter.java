/*
 * Shows an array of strings as rows of the checked_item layout, both in the closed view and in the
 * drop-down list, and marks one row with a checkmark. Both view callbacks hand off to one builder,
 * which reads the marked index from shared preferences on every call.
 */
package teammember.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;

public class CheckedItemAdapter extends ArrayAdapter {
    private String[] objects;
    SharedPreferences preferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);

    public CheckedItemAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        ImageView checkedView;
        // The index is read for each row rather than cached, so a new DB_ID_POS value shows on the
        // next redraw. The default -1 matches no position, which leaves every checkmark hidden.
        int mCheckedPosition = preferences.getInt("DB_ID_POS", -1);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // convertView is not reused, so the checkmark, shown only on the matching row, can never
        // carry over from a recycled view.
        View row = inflater.inflate(R.layout.checked_item, parent, false);
        TextView label = row.findViewById(R.id.ServerId);
        label.setText(objects[position]);
        if (position == mCheckedPosition) {
            checkedView = row.findViewById(R.id.checkmarkIcon);
            checkedView.setVisibility(View.VISIBLE);
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
