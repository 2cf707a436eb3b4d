/*
 * Supplies the rows of a steps list shown by RejectedStepsActivity, inflating one step_list_item
 * per TaskStep and caching its child views in a StepViewHolder stored as the row's tag. Each row
 * shows the step name and a whole-number percent complete, and gets a spoken description built
 * from those texts. Check box clicks record row positions in checkedList and tell the activity
 * when its delete option should appear or go away, followed by a menu refresh.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.RejectedStepsActivity;
import com.oracle.pgbu.teammember.model.TaskStep;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class RejectedStepsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<TaskStep> listData = Collections.emptyList();
	private List<Integer> checkedList = new LinkedList<Integer>();
	private RejectedStepsActivity activity;
	private boolean allowAddRemoveSteps = false;
	private final JSONArray rejectionCommentStepsJSONArray;

	/**
	 * The activity must be a RejectedStepsActivity, because the cast below throws
	 * ClassCastException for any other activity; the given list is kept as is and read directly by
	 * getCount and getView.
	 */
	public RejectedStepsAdapter(Activity activity, List list,
			boolean allowAddRemoveSteps, JSONArray rejectionCommentStepsJSONArray) {
		this.activity = (RejectedStepsActivity) activity;
		this.listData = list;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allowAddRemoveSteps = allowAddRemoveSteps;
		this.rejectionCommentStepsJSONArray = rejectionCommentStepsJSONArray;

	}

	/**
	 * Returns the same list the click listeners change, so a caller holding it sees later checks
	 * and unchecks.
	 */
	public List getCheckedList() {
		return checkedList;
	}

	/**
	 * The position is an index into listData, so an index past the end throws
	 * IndexOutOfBoundsException.
	 */
	public TaskStep getStep(int selectedTaskTag) {
		return listData.get(selectedTaskTag);
	}

	public void setListData(List taskList) {
		this.listData = taskList;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View vi, ViewGroup viewGroup) {
		final TaskStep step = listData.get(position);
		StepViewHolder holder = null;
		// A null view means there is nothing to recycle: a new row is inflated and its child views
		// are looked up once and cached in a holder; otherwise the holder cached on the reused
		// view is read back from its tag.
		if (vi == null) {
			holder = new StepViewHolder();
			vi = inflater.inflate(R.layout.step_list_item, null);

			TextView stepName = (TextView) vi.findViewById(R.id.nameView);
			TextView stepPercentCompleteView = (TextView) vi
					.findViewById(R.id.percentView);
			TextView detailView = (TextView) vi
					.findViewById(R.id.detailView);
			CheckBox checkBox = (CheckBox) vi.findViewById(R.id.cbStep);

			holder.nameView = stepName;
			holder.checkBox = checkBox;
			holder.detailView = detailView;
			holder.percentView = stepPercentCompleteView;
			vi.setTag(holder);
		} else {
			holder = (StepViewHolder) vi.getTag();
		}

        holder.nameView.setText(step.getName());
        // intValue drops any fraction, so a value of 45.7 shows as "45%".
        holder.percentView.setText(step.getPercentCompleteAsPercentage().intValue()+ "%");

		// the check boxes are hidden
        holder.checkBox.setVisibility(View.GONE);
		
		// once the checkbox is checked, the step position is stored in the list
        holder.checkBox.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				if(((CheckBox) view).isChecked()){
					// Going from no checked positions to one turns the activity's delete option
					// on; later checks only add positions.
					if (checkedList.size() == 0) {
						activity.setShowDelete(true);
					}
					checkedList.add(position);
				} else {
					// Integer.valueOf makes this remove the stored value rather than an index;
					// with remove(int), unchecking position 3 while the list holds only [3] would
					// throw IndexOutOfBoundsException.
					checkedList.remove(Integer.valueOf(position));
					if (checkedList.size()==0){
						activity.setShowDelete(false);
					}
				}
				// Rebuilds the options menu so the delete option's new visibility takes effect.
				activity.invalidateOptionsMenu();
			}
        });
        
		final TextView stepPercentCompleteLabel = holder.percentView;
		final TextView stepName = holder.nameView;

		// The description reads back the name and percent texts already set on the row, so it must
		// come after they are filled in; the touch-menu and back-button strings are appended to
		// it.
		String description = MessageFormat.format(
				(String) activity.getResources().getText(
						R.string.description_activity_name_step),
				stepName.getText(), stepPercentCompleteLabel.getText())
				+ (String) activity.getResources().getText(R.string.TOUCH_MENU)
				+ (String) activity.getResources().getText(R.string.signin_back_button);
		vi.setContentDescription(description);
		vi.setVisibility(View.VISIBLE);

		return vi;
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	static class StepViewHolder {
		TextView nameView;
		TextView percentView;
		TextView detailView;
		CheckBox checkBox;
	}
    
    
}
