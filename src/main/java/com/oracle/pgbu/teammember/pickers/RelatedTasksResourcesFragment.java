/*
 * Shows a dialog listing the resources assigned to a related task, taken from saved state or from
 * the "activity" and "assignedTeamMembers" arguments. For members with an e-mail address it builds
 * a line of shortened names and a row that e-mails all of them at once. Each list row, drawn by
 * the inner adapter, shows a name and role and e-mails that one resource when tapped.
 * onSaveInstanceState stores both values under the same keys so a recreated dialog can restore
 * them.
 */
package com.oracle.pgbu.teammember.pickers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.Resource;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.utils.EmailUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RelatedTasksResourcesFragment extends DialogFragment{

	private final static String TAG = "RelatedTasksResourceFragment";

	private List<Resource> assignedTeamMembers = null;
	private RelatedTask task = null;
	private ResourceListAdapter adapter;
	private ListView list;
	Context context;

	
	@Override
	// memory and general activity initialization when dialog is created
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		context.setTheme(R.style.ActionBarThemeLight); 
		Bundle bundle = getArguments();
		// Saved state takes priority over the arguments so the dialog survives recreation; on
		// first creation the arguments bundle must be present and hold both keys.
		if (savedInstanceState!=null) {
			this.task =(RelatedTask) savedInstanceState.getSerializable("activity");
			this.assignedTeamMembers = (List<Resource>) savedInstanceState.getSerializable("assignedTeamMembers");
		}
		else {
			task = (RelatedTask) bundle.getSerializable("activity");
			assignedTeamMembers = (List<Resource>) bundle.getSerializable("assignedTeamMembers");
		}

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.assigned_resources);

		// With no assigned members the dialog shows only its title.
		if (assignedTeamMembers != null && !assignedTeamMembers.isEmpty()) {
			try {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.assigned_resources_list, null);

				// Get the list of all activity resources
				final TextView allResourcesTextView = (TextView) view.findViewById(R.id.alert_sub_title);
				final TextView nameView = (TextView) view.findViewById(R.id.list_resources);
				final View nameViewLine = view.findViewById(R.id.line_email);
				final RelativeLayout emailView = (RelativeLayout) view.findViewById(R.id.all_resources);
				StringBuilder sb = new StringBuilder();
				final ArrayList<String> emails = new ArrayList<String>();
				// Only members with an e-mail address go into the name line and the recipient
				// list; "First Last" becomes "F. Last", because the slice taken from the space
				// keeps the space.
				for (int i = 0; i < assignedTeamMembers.size(); i++) {

					Resource tm = assignedTeamMembers.get(i);
					if (tm.getEmailAddress()!=null && !tm.getEmailAddress().isEmpty()) {
						String name = tm.getName();
						emails.add(tm.getEmailAddress());
						if (name.contains(" ")) {
							int spaceIndex = name.indexOf(" ");
							sb.append(name.charAt(0)); // shortening it to initial instead of giving the entire first name
							sb.append(".");
							sb.append(name.subSequence(spaceIndex, name.length()));
							sb.append(", ");
						}
						else {
							// there is no space in the name
							sb.append(name);
							sb.append(", ");
						}
					}
				}
				// Deletes the comma of the last ", " separator and keeps its trailing space, so
				// "F. Last, G. Next, " ends as "F. Last, G. Next ".
				if (sb.length()!=0) {
					sb.deleteCharAt(sb.length()-2); // remove the final ","
				}
				nameView.setText(sb);
				if (emails.size()!=0) {
					// Tapping the all-resources row e-mails every collected address about the task
					// in a single message.
					emailView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] emailArray = new String[emails.size()];
							EmailUtils.emailRelatedTask(getActivity(), task, emails.toArray(emailArray));
						}
					});
				}
				else {
					emailView.setClickable(false);
				}
				// with at most one e-mail address, the "all resources" row is hidden
				if (emails.size()<=1) {
					emailView.setVisibility(View.GONE);
					allResourcesTextView.setVisibility(View.GONE);
					nameView.setVisibility(View.GONE);
					nameViewLine.setVisibility(View.GONE);
				}
				list = (ListView) view.findViewById(R.id.resources_list);
				list.refreshDrawableState();

				// The list shows every assigned member, including those without e-mail, whom the
				// adapter shows dimmed.
				adapter = new ResourceListAdapter(getActivity(), R.layout.assigned_resource, assignedTeamMembers);

				// Create the list and set it as the dialog view
				list.setAdapter(adapter);
				list.setDivider(getResources().getDrawable(R.color.line_email));
				list.setDividerHeight(1);
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				builder.setView(view);
			}
			catch (Exception ex) {
				// the dialog is shown without the resource list
				Log.e(TAG, "Could not build the assigned resources list", ex);
			}
		}

		// Create the AlertDialog object and return it
		return builder.create();
	}
	

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the same keys that onCreateDialog reads; the cast needs the list's runtime
		// class to be Serializable, otherwise it throws ClassCastException.
		outState.putSerializable("activity", task);
		outState.putSerializable("assignedTeamMembers", (Serializable) assignedTeamMembers);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds one row per resource with its name, an owner or secondary-owner label, and a tap that
	 * e-mails that resource about the fragment's task.
	 */
	public class ResourceListAdapter extends ArrayAdapter<Resource> {		

		Context context;
		List<Resource> resourceList;

		@SuppressWarnings("unchecked")
		public ResourceListAdapter(Context context, int resRowId, List<Resource>	resources) {
			super(context, resRowId, resources);
			this.context = context;
			resourceList = resources;
		}

		public View getView(int rowId, View convertView, ViewGroup parent) {
			
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.assigned_resource, parent, false);
			
			final TextView nameView = (TextView) row.findViewById(R.id.assigned_resource);
			final TextView roleView = (TextView) row.findViewById(R.id.resource_role);
			if (resourceList.size() != 0) {
				final Resource resource = resourceList.get(rowId);	
				nameView.setText(resource.getName());
				// isOwner takes priority; otherwise a resource whose object id equals the task's
				// primary resource id gets the secondary-owner label, and any other row hides its
				// role text.
				if (resource.isOwner()) {
					roleView.setText(R.string.owner);
				}
				else if (resource.getObjectId().equals(task.getPrimaryResourceObjectId())) {
					roleView.setText(R.string.secondary_owner);
				}
				else {
					roleView.setText("");
					roleView.setVisibility(View.GONE);
				}

				if (resource.getEmailAddress()!=null && !resource.getEmailAddress().isEmpty()) {
					row.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] emails = new String[1];
							emails[0]=resource.getEmailAddress();
							// The adapter is built with getActivity(), so its context is the
							// activity and the cast holds; getFragment reaches the outer
							// fragment's task.
							EmailUtils.emailRelatedTask((Activity) context, getFragment().task, emails);
						}
					});
				}
				else {
					// Rows without an e-mail address are dimmed and made unclickable, so tapping
					// them sends nothing.
					nameView.setTextColor(getResources().getColor(R.color.light_gray_blue));
					roleView.setTextColor(getResources().getColor(R.color.gray_blue));
					row.setClickable(false);	
				}
			}

			return row;
		}
		
		final RelatedTasksResourcesFragment getFragment() {
			return RelatedTasksResourcesFragment.this;
		}
	}
}
