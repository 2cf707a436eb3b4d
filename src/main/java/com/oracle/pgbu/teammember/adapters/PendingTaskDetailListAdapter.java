/*
 * Builds list rows that set each pending change of a task beside the value the stored task holds
 * now. The constructor parses the pending item's task JSON and keeps only a fixed set of keys:
 * unit, duration, flag and percent values as raw strings, and four date keys reformatted from a
 * date-time string to day/month/year. The surviving keys and values are copied into two parallel
 * lists in the order the JSON iterator returned them. The task is read once, by the given task id
 * and the pending item's associated object id, and getView reads the current value for each row's
 * key from it.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.model.BaseTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter listing the pending changes of a task next to the task's current values.
 */
public class PendingTaskDetailListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Keeps insertion order, so the row order follows the order in which the filtered keys were
	 * read from the JSON.
	 */
	LinkedHashMap<String, String> jsondata = new LinkedHashMap<String, String>();
	/**
	 * Parallel to jsondata_value: row n shows key n and value n. Both lists are filled only after
	 * the whole JSON loop succeeds.
	 */
	List<String> jsondata_key;
	List<String> jsondata_value;
	BaseTask task;
	/**
	 * Display pattern, used both for pending dates and for the task's current dates.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Parses the pending JSON date-time strings; parse reads from the start of the text, so
     * anything after the seconds is ignored.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    PendingItemBean pendingItemBean;
    String taskid;
	
	public PendingTaskDetailListAdapter(
			PendingItemBean pendingItemBean, String taskid,
            Activity activity) {
		this.pendingItemBean = pendingItemBean;

        this.taskid = taskid;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        jsondata_key = new ArrayList<String>();
        jsondata_value = new ArrayList<String>();
        
        // May yield no task; getView checks for null and then leaves the current-value column
        // blank.
        task = TeamMemberApplication.getApplicationFactory().getTaskDAO()
		    	.readactivityObjectId(taskid, pendingItemBean.associatedObjectId);
        try {
			JSONObject jsonObj = new JSONObject(pendingItemBean.getTaskJson());

			Iterator<String> iterator = jsonObj.keys();
			String key = null;
			String value = null;
			String dateconversion=null;
			while (iterator.hasNext()) {
				key = iterator.next();
				
				// These keys are kept as the string JSON gives; any key outside this list and the
				// date list below is dropped and gets no row.
				if (key.equals("actualUnits") || key.equals("remainingDuration") || key.equals("actualNonLaborUnits")
						|| key.equals("remainingNonLaborUnits") || key.equals("remainingUnits") || key.equals("flagged") || key.equals("percentComplete")) {
				value = jsonObj.getString(key);
				jsondata.put(key, value);
				}
				else if(key.equals("actualStartDate") || key.equals("remainingEarlyFinishDate") || key.equals("expectedFinishDate") || key.equals("actualFinishDate")){
					value = jsonObj.getString(key);
					try {
					// A value that does not match the date-time pattern is logged and its key is
					// left out, so that field gets no row.
					dateconversion = simpleDateFormat.format(dateTimeFormat.parse(value));
		            jsondata.put(key, dateconversion);
					}
					catch(Exception e){
						e.printStackTrace();
						}
				}
			}
			if(jsondata.size()>0){
				jsondata_key.addAll(jsondata.keySet());
				jsondata_value.addAll(jsondata.values());
				
			}
			
		} catch (JSONException e) {
			// A JSON failure here happens before the copy into the lists, so both stay empty and
			// the adapter shows no rows.
			e.printStackTrace();
		}
	}
	public int getCount() {
		// Row count is the number of kept keys; it is 0 when the JSON had none of the listed keys
		// or failed to parse.
		return jsondata_key.size() > 0 ? jsondata_key.size() : 0;
	}

	public String getItem(int position) {
		// Rows are addressed by position only; callers get no item object.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PendingViewHolder pendingViewHolder;

		if (convertView == null) {
			pendingViewHolder = new PendingViewHolder();
			convertView = inflater.inflate(
					R.layout.pendingitem_list_taskactual, null);

			/** UI elements */
			TextView activityname = (TextView) convertView
					.findViewById(R.id.activityname);
			TextView originalvalue = (TextView) convertView
					.findViewById(R.id.originalvalue);
			TextView originalvaluetext = (TextView) convertView
					.findViewById(R.id.originalvaluetext);
			
			TextView pendingvalue = (TextView) convertView
					.findViewById(R.id.pendingvalue);
			TextView pendingvaluetext = (TextView) convertView
					.findViewById(R.id.pendingvaluetext);

			pendingViewHolder.activityname = activityname;
			pendingViewHolder.originalvalue = originalvalue;
			pendingViewHolder.originalvaluetext = originalvaluetext;
			pendingViewHolder.pendingvalue = pendingvalue;
			pendingViewHolder.pendingvaluetext = pendingvaluetext;
			convertView.setTag(pendingViewHolder);
		} else {
			pendingViewHolder = (PendingViewHolder) convertView.getTag();
		}
		
		String activity_name = jsondata_key.get(position);
		// Fallback label: first letter upper-cased and the rest lower-cased, e.g. "actualUnits"
		// becomes "Actualunits". When the task exists, each kept key replaces this with its string
		// resource below.
		pendingViewHolder.activityname.setText(activity_name.substring(0,1).toUpperCase() + activity_name.substring(1).toLowerCase() );
		// Cleared first because a recycled row would otherwise still show the previous row's
		// current value.
		pendingViewHolder.originalvaluetext.setText("");
		
		if(task!=null){
		if(activity_name.equals("actualStartDate"))
		{
			// Date fields leave the current value blank when the task has no such date.
			if(task.getActualStartDate()!=null)
			pendingViewHolder.originalvaluetext.setText(simpleDateFormat.format(task.getActualStartDate()).toString());
			
			pendingViewHolder.activityname.setText(R.string.actualStartDate);
		}
		else if(activity_name.equals("remainingEarlyFinishDate"))
		{
			if(task.getRemainingEarlyFinishDate()!=null)
			pendingViewHolder.originalvaluetext.setText(simpleDateFormat.format(task.getRemainingEarlyFinishDate()).toString());
			
			pendingViewHolder.activityname.setText(R.string.remainingEarlyFinishDate);
		}
		else if(activity_name.equals("remainingDuration"))
		{
			pendingViewHolder.originalvaluetext.setText(task.getRemainingDuration().toString());
			pendingViewHolder.activityname.setText(R.string.remainingDuration);
		}
		else if(activity_name.equals("actualUnits"))
		{
			pendingViewHolder.originalvaluetext.setText(task.getActualUnits().toString());
			pendingViewHolder.activityname.setText(R.string.actualUnits);
		}
		else if(activity_name.equals("flagged"))
		{
			pendingViewHolder.originalvaluetext.setText(task.isFlagged().toString());
			pendingViewHolder.activityname.setText(R.string.flagged);
		}
		else if(activity_name.equals("actualNonLaborUnits"))
		{
			pendingViewHolder.originalvaluetext.setText(task.getActualNonLaborUnits().toString());
			pendingViewHolder.activityname.setText(R.string.actualNonLaborUnits);
		}
		else if(activity_name.equals("expectedFinishDate"))
		{
			if(task.getExpectedFinishDate()!=null)
			pendingViewHolder.originalvaluetext.setText(simpleDateFormat.format(task.getExpectedFinishDate()).toString());
			
			pendingViewHolder.activityname.setText(R.string.expectedFinishDate);
		}
		else if(activity_name.equals("remainingNonLaborUnits"))
		{
			pendingViewHolder.originalvaluetext.setText(task.getRemainingNonLaborUnits().toString());
			pendingViewHolder.activityname.setText(R.string.remainingNonLaborUnits);
		}
		else if(activity_name.equals("remainingUnits"))
		{
			pendingViewHolder.originalvaluetext.setText(task.getRemainingUnits().toString());
			pendingViewHolder.activityname.setText(R.string.remainingUnits);
		}
		else if(activity_name.equals("percentComplete"))
		{
			pendingViewHolder.originalvaluetext.setText(task.getPercentComplete().toString());
			pendingViewHolder.activityname.setText(R.string.percentComplete);
		}
		else if(activity_name.equals("actualFinishDate"))
		{
			// With no actual finish date, the task's finish date is shown as the current value
			// instead; if both are null the field stays blank.
			if(task.getActualFinishDate()==null &  task.getFinishDate()!=null){
			pendingViewHolder.originalvaluetext.setText(simpleDateFormat.format(task.getFinishDate()).toString());	
			}
			else if(task.getActualFinishDate()!=null){
			pendingViewHolder.originalvaluetext.setText(simpleDateFormat.format(task.getActualFinishDate()).toString());
			}
			pendingViewHolder.activityname.setText(R.string.actualFinishDate);
		}
		else{
			pendingViewHolder.originalvaluetext.setText("");
		}
		}
		else{
			// Without a stored task, only the fallback label and the pending value are shown.
			pendingViewHolder.originalvaluetext.setText("");
		}
		// The pending value is already a display string: a raw value or a date reformatted in the
		// constructor.
		pendingViewHolder.pendingvaluetext.setText(jsondata_value.get(position));
		return convertView;
	}

	/**
	 * Caches the row's views in the view's tag so recycled rows skip findViewById. The
	 * originalvalue and pendingvalue fields are filled but never written in getView.
	 */
	static class PendingViewHolder {
		TextView activityname;
		TextView originalvalue;
		TextView originalvaluetext;
		TextView pendingvalue;
		TextView pendingvaluetext;
		
	}

}
