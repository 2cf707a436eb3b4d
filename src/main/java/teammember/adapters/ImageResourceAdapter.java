/*
 * Shows one icon per position in both the closed view and the drop-down, taking each drawable from
 * a fixed table of resource ids indexed by position. The string array passed to the constructor
 * only sets how many rows there are; its text is never shown.
 */
package teammember.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.oracle.pgbu.teammember.R;

public class ImageResourceAdapter extends ArrayAdapter {
    Context context;
    /**
     * Indexed directly by row position, so the adapter's array must have no more than five
     * entries; position 0 maps to id 0 instead of a drawable.
     */
    int[] iconResIds = {
            0, R.drawable.image_resource_adapter_drawable_2,
            R.drawable.image_resource_adapter_drawable, R.drawable.image_resource_adapter_drawable_3,
            R.drawable.ic_sort_asc
    };

    public ImageResourceAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.context = context;
    }

    public View bindView(int position, View row, ViewGroup parent) {
        View rowView;
        ImageViewHolder viewHolder;
        if (row == null) {
            viewHolder = new ImageViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.step_details_layout, parent, false);

            ImageView icon = rowView.findViewById(R.id.imageView);

            viewHolder.iconView = icon;

            rowView.setTag(viewHolder);
        } else {
            rowView = row;
            viewHolder = (ImageViewHolder) row.getTag();
        }
        // Set on every bind because a recycled row still shows the icon of the position it last
        // held.
        viewHolder.iconView.setImageResource(iconResIds[position]);
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {
        return bindView(position, row, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    static class ImageViewHolder {
        ImageView iconView;
    }
}
