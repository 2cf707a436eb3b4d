/*
 * Lists the code values of a set in a ListView, headed by an extra entry whose value is a string
 * resource text. Each row shows a value and its description, plus an icon only for values that
 * have child values. Clicking the icon passes the row position to the activity's rePopulateView.
 */
package teammember.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ActivityCodeDetails;
import com.oracle.pgbu.teammember.model.Code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CodeValueListAdapter extends BaseAdapter {
  /**
   * Static, so all instances share it; each constructor call replaces it with the inflater of its
   * own activity.
   */
  private static LayoutInflater inflater = null;
  private List<Code.CodeValue> listData = Collections.emptyList();
  private ActivityCodeDetails activity;

  public CodeValueListAdapter(ActivityCodeDetails a, Set set) {
    activity = a;
    listData = new ArrayList<Code.CodeValue>(set);
    Code.CodeValue parentCodeValue = new Code.CodeValue();
    parentCodeValue.setValue(String.valueOf(activity.getText(R.string.update_activity_text_7)));
    // The added entry sits at index 0, so each value from the set appears one position later, and
    // rePopulateView receives positions counted with this entry.
    listData.add(0, parentCodeValue);
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return listData.size();
  }

  @Override
  public Object getItem(int position) {
    return listData.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View vi = convertView;
    ItemHolder holder;
    if (convertView == null) {
      holder = new ItemHolder();
      vi = inflater.inflate(R.layout.pendingitem_list_documents, null);
      TextView valueText = (TextView) vi.findViewById(R.id.codeval);
      TextView desc = (TextView) vi.findViewById(R.id.codevaldescription);
      ImageView icon = (ImageView) vi.findViewById(R.id.image);
      holder.descriptionText = desc;
      holder.valueText = valueText;
      holder.iconView = icon;
      vi.setTag(holder);

    } else {
      holder = (ItemHolder) convertView.getTag();
    }
    Code.CodeValue item = listData.get(position);
    // Visibility is set in both branches because a recycled row may carry the previous item's icon
    // state.
    if (!item.hasChildCodeValue()) {
      holder.iconView.setVisibility(View.GONE);
    } else {
      holder.iconView.setVisibility(View.VISIBLE);
    }
    holder.valueText.setText(item.getValue());
    holder.descriptionText.setText(item.getDescription());
    // Set again on every bind so a click passes the current position rather than the one the row
    // was first created for.
    holder.iconView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rePopulateView(position);
      }
    });
    return vi;
  }

  static class ItemHolder {
    TextView valueText;
    TextView descriptionText;
    ImageView iconView;
  }
}
