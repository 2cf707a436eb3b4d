/*
 * Shows groups of pending items as list rows, with groups that carry a resubmit comment placed
 * before the regular ones and a section header at the start of each part. The constructor sorts
 * the groups into two lists by parsing the first bean's task JSON. getCount and getItem then map a
 * list position across those two lists. getView binds the row, using the stored task's activity
 * name when one is found and the bean's task name otherwise. When the first bean has an error
 * message, tapping the error icon opens a dialog whose resync button starts
 * NetworkConnectivityIntentService for that task id.
 */
package teammember.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.services.NetworkConnectivityIntentService;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingItemsAdapter extends BaseAdapter
{
  private Activity activity;
  private LayoutInflater inflater = null;
  /**
   * Groups of pending beans by key; iterating this LinkedHashMap keeps insertion order, which
   * becomes the row order within each section.
   */
  private LinkedHashMap<String, ArrayList<PendingItemBean>> hashmap = new LinkedHashMap<>();

  /**
   * Raw lists of Map.Entry objects taken from hashmap; getItem casts them back to Map.Entry.
   */
  ArrayList regularEntries = new ArrayList<>();
  ArrayList resubmitEntries = new ArrayList<>();

  /**
   * Each group is classified by its first bean only, because both branches break after it. JSON
   * starting with "{" is read as an object; anything else is read as an array, and its element 0
   * must be an object. A non-empty resubmitComment puts the group under resubmit. Groups with no
   * beans go into neither list, and a JSONException leaves only the group it occurred in
   * unclassified.
   */
  public PendingItemsAdapter(Activity a, LinkedHashMap hashmapObj)
  {
    activity = a;
    hashmap = hashmapObj;
    for (Map.Entry<String, ArrayList<PendingItemBean>> entry : hashmap.entrySet())
    {
      try
      {
        for (PendingItemBean bean : entry.getValue())
        {
          JSONObject itemJsonObj = null;
          if (bean.getTaskJson().startsWith("{"))
          {
            itemJsonObj = new JSONObject(bean.getTaskJson());
            if (itemJsonObj.optString("resubmitComment") != null && !("").equalsIgnoreCase(itemJsonObj.optString("resubmitComment")))
            {
              resubmitEntries.add(entry);
              break;
            }
            else
            {
              regularEntries.add(entry);
              break;
            }
          }
          else
          {
            JSONArray itemObjArr = new JSONArray(bean.getTaskJson());
            if (itemObjArr.optJSONObject(0).optString("resubmitComment") != null && !("").equalsIgnoreCase(itemObjArr.optJSONObject(0).optString("resubmitComment")))
            {
              resubmitEntries.add(entry);
              break;
            }
            else
            {
              regularEntries.add(entry);
              break;
            }
          }
        }
      }
      catch (JSONException jsonException)
      {
        jsonException.printStackTrace();
      }
    }

    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Only the classified groups are counted.
   */
  public int getCount()
  {
    return resubmitEntries.size() + regularEntries.size();
  }

  /**
   * Positions 0 to r-1 come from resubmitEntries and later ones from regularEntries, where r is
   * the resubmit count. With 2 resubmit and 3 regular groups, position 3 returns regularEntries
   * index 1.
   */
  public Map.Entry getItem(int position)
  {
    if (position < resubmitEntries.size())
    {
      return (Map.Entry) resubmitEntries.get(position);
    }
    else
    {
      return (Map.Entry) regularEntries.get(position - resubmitEntries.size()); // subtract resubmit entries size
    }
  }

  /**
   * Every row reports id 0.
   */
  public long getItemId(int position)
  {
    return 0;
  }

  public View getView(final int position, View convertView, ViewGroup parent)
  {
    PendingItemViewHolder holder;
    View vi = convertView;
    if (convertView == null)
    {
      holder = new PendingItemViewHolder();
      // The row is inflated with no parent, so layout parameters from the parent are not applied.
      vi = inflater.inflate(R.layout.pending_list_row, null);
      TextView taskName = vi.findViewById(R.id.activity_name);
      ImageView errorIcon = vi.findViewById(R.id.errormsg);
      ProgressBar syncProgress = vi.findViewById(R.id.resync_progress_bar);
      TextView sectionHeader = vi.findViewById(R.id.section_header);

      holder.taskName = taskName;
      holder.errorIcon = errorIcon;
      holder.syncProgress = syncProgress;
      holder.sectionHeader = sectionHeader;

      vi.setTag(holder);
    }
    else
    {
      holder = (PendingItemViewHolder) vi.getTag();
      // A recycled row must not keep the resync spinner of another task.
      holder.syncProgress.setVisibility(View.GONE);
    }

    // show header text if there is at least 1 resubmit entry and list position is at resubmit entries
    if (position == 0 && resubmitEntries.size() > 0)
    {
      holder.sectionHeader.setVisibility(View.VISIBLE);
      holder.sectionHeader.setText(R.string.pending_list_resubmitted_items_header);
    }
    else if(position == resubmitEntries.size())
    {
      holder.sectionHeader.setVisibility(View.VISIBLE);
      holder.sectionHeader.setText(R.string.pending_list_items_header);
    }
    else
    {
      holder.sectionHeader.setVisibility(View.GONE);
    }

    Map.Entry<String, ArrayList<PendingItemBean>> entry = getItem(position);
    final PendingItemBean firstItem = entry.getValue().get(0); // Take first item from the entry

    // The task is looked up by task id and associated object id; a null result falls back to the
    // name stored on the bean.
    final BaseTask task = TeamMemberApplication.getAppFactory().getTaskDAO()
      .readactivityObjectId(firstItem.getTaskId(), firstItem.associatedObjectId);
    if (task != null)
    {
      holder.taskName.setText(task.getActivityName());
    }
    else
    {
      holder.taskName.setText(firstItem.getTaskName());
    }

    if (firstItem.getErrormsg() != null)
    {
      holder.errorIcon.setVisibility(View.VISIBLE);

      // Final copy for the listeners below, so that the spinner they show belongs to this row's
      // holder.
      final PendingItemViewHolder holderRef = holder;
      holder.errorIcon.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setMessage(activity.getString(R.string.description) + firstItem.getErrormsg())
            .setTitle(R.string.pending_list_error_title).setCancelable(true)
            .setPositiveButton(R.string.pending_list_resync, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {

                // The service is started only when a network is available; otherwise a short toast
                // is shown and nothing is sent.
                if (NetworkUtils.networkAvailable())
                {
                  // In this adapter the spinner is hidden again only when the row view is recycled
                  // in getView.
                  holderRef.syncProgress.setVisibility(View.VISIBLE);
                  Intent localIntent = new Intent(activity,
                    NetworkConnectivityIntentService.class);
                  localIntent.setAction("pendingitem.resync");
                  localIntent.putExtra("taskid", firstItem.getTaskId());
                  activity.startService(localIntent);
                }
                else
                  Toast.makeText(activity, R.string.error_no_network, Toast.LENGTH_SHORT).show();
              }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int id)
            {
              // Cancel
            }
          });
          AlertDialog filesDialog = builder.create();
          filesDialog.show();
        }
      });
    }
    else
    {
      holder.errorIcon.setVisibility(View.GONE);
      // Clearing the listener stops a recycled row from opening the previous group's error dialog.
      holder.errorIcon.setOnClickListener(null);
    }
    return vi;
  }

  /**
   * Stored as the row view's tag so that recycled rows skip the findViewById calls.
   */
  static class PendingItemViewHolder
  {
    TextView taskName;
    ImageView errorIcon;
    ProgressBar syncProgress;
    TextView sectionHeader;
  }
}
