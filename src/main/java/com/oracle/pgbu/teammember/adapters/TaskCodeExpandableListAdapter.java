/*
 * Backs a filter screen's expandable list of project codes and their values, and turns checkbox
 * taps into a list of selected code value ids. Group 0 is an "all codes" row. Next comes an
 * optional "applied" group listing appliedTaskCodeList, then an "available" header, then one group
 * per entry in projectCodesList whose children come from taskCodeDetailsMap keyed by that code's
 * name. Check state is held in taskCodeCheckedItems and appliedTaskCodeIdList, which are both
 * passed in and mutated in place, so the caller sees every change. Each toggle calls the
 * activity's updateMenu, rewrites the "selected" count and asks the list to redraw.
 */
package com.oracle.pgbu.teammember.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.TaskFilterActivity;
import com.oracle.pgbu.teammember.model.Code;
import com.oracle.pgbu.teammember.model.TaskCode;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskCodeExpandableListAdapter extends BaseExpandableListAdapter {

    private TaskFilterActivity activity;
    private List<Code> projectCodesList;
    private List<Long> appliedTaskCodeIdList;
    private List<TaskCode> appliedTaskCodeList;
    /**
     * Maps a code name to its values; children are looked up by
     * projectCodesList.get(pos).getName(), so every listed code's name must be a key here.
     */
    private Map<String, List<TaskCode>> taskCodeDetailsMap;
    private String allCodes;
    /**
     * Formats the selected count with the device's system locale rather than the activity's
     * configuration.
     */
    private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    /**
     * Code name to (value id as string to checked); the extra key allCodes holds a single "0"
     * entry that is true while nothing is selected.
     */
    private Map<String, Map<String, Boolean>> taskCodeCheckedItems;
    /**
     * Set once at construction from appliedTaskCodeList and not recomputed when boxes change; it
     * decides whether the applied group exists, which shifts every later group index by one.
     */
    private int currentlyAppliedSize;
    /**
     * Row view of the "available" header, captured in getGroupView; setAvailableCount writes into
     * it, so that header must have been bound before the count is set.
     */
    private View availableCountView;
    /**
     * Full lists that the "all codes" reset swaps back in; the short constructor points them at
     * the same objects as the current lists.
     */
    private List<Code> allProjectCodesList;
    private Map<String, List<TaskCode>> allTaskCodeDetailsMap;

    public TaskCodeExpandableListAdapter(TaskFilterActivity activity, List<Code> projectCodesList,
                                         Map<String, List<TaskCode>> taskCodeDetailsMap,
                                         Map<String, Map<String, Boolean>> taskCodeCheckedItems,
                                         List<Long> appliedTaskCodeIdList, List<TaskCode> appliedTaskCodeList) {
        this.activity = activity;
        this.projectCodesList = projectCodesList;
        this.appliedTaskCodeIdList = appliedTaskCodeIdList;
        this.appliedTaskCodeList = appliedTaskCodeList;
        this.taskCodeDetailsMap = taskCodeDetailsMap;

        allCodes = activity.getResources().getString(R.string.all_activity_codes);
        this.taskCodeCheckedItems = taskCodeCheckedItems;

        // Only an empty map is filled, so a map carried over from an earlier adapter keeps the
        // user's earlier choices.
        if (taskCodeCheckedItems.isEmpty()) {
            initializeCheckBoxes();
        }

        // Stays 0 when nothing is applied, which leaves out the applied group.
        if (appliedTaskCodeList.size() > 0) {
            currentlyAppliedSize = appliedTaskCodeList.size();
        }

        allProjectCodesList = projectCodesList;
        allTaskCodeDetailsMap = taskCodeDetailsMap;

    }

    /**
     * For when projectCodesList and taskCodeDetailsMap are a narrowed subset; checking "all codes"
     * then replaces them with these full ones.
     */
    public TaskCodeExpandableListAdapter(TaskFilterActivity activity, List<Code> projectCodesList,
                                         Map<String, List<TaskCode>> taskCodeDetailsMap,
                                         Map<String, Map<String, Boolean>> taskCodeCheckedItems,
                                         List<Long> appliedTaskCodeIdList, List<TaskCode> appliedTaskCodeList,
                                         List<Code> allProjCodesList,
                                         Map<String, List<TaskCode>> allTaskCodeDetailMap
    ) {
        this(activity, projectCodesList, taskCodeDetailsMap, taskCodeCheckedItems, appliedTaskCodeIdList, appliedTaskCodeList);
        allProjectCodesList = allProjCodesList;
        allTaskCodeDetailsMap = allTaskCodeDetailMap;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        // Counts the fixed header rows on top of one group per map entry, so the map must have one
        // entry per projectCodesList item. Example: 4 codes with 2 applied values gives 4 + 3 = 7
        // groups.
        int groupSize = 2; //include all codes and available codes
        if (currentlyAppliedSize > 0) {
            groupSize = 3; //include applied activity code
        }
        return taskCodeDetailsMap.size() + groupSize;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenSize = 0;
        // Header rows have no children; when nothing is applied, group 1 is the available header
        // and gets currentlyAppliedSize, which is then 0.
        if (groupPosition == 0 || (currentlyAppliedSize > 0 && groupPosition == 2)) {
            //do nothing
        } else if (groupPosition == 1) {
            childrenSize = currentlyAppliedSize;
        } else {
            // Turns a list position into a code index by skipping the headers: with applied values
            // present group 4 becomes code 1, without them it becomes code 2.
            int pos = groupPosition - 2;
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            }
            childrenSize = taskCodeDetailsMap.get(projectCodesList.get(pos).getName()).size();
        }
        return childrenSize;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Only meaningful for code groups; header positions would give an index below zero.
        int pos = groupPosition - 2;
        if (currentlyAppliedSize > 0) {
            pos = groupPosition - 3;
        }
        return projectCodesList.get(pos);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int pos = groupPosition - 2;
        if (currentlyAppliedSize > 0) {
            pos = groupPosition - 3;
        }
        return taskCodeDetailsMap.get(projectCodesList.get(pos).getName()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        long groupId;
        // All header groups share id -1; code groups use the code's object id.
        if (groupPosition == 0 || (currentlyAppliedSize > 0 && groupPosition == 2)
                || groupPosition == 1) {
            groupId = -1;
        } else {
            int pos = groupPosition - 2;
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            }
            groupId = projectCodesList.get(pos).getObjectId();
        }

        return groupId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long childId;
        // Children of header rows and of the applied group report -1; values inside a code group
        // report their value id.
        if (groupPosition == 0 || (currentlyAppliedSize > 0 && groupPosition == 2) ||
                groupPosition == 1) {
            childId = -1;
        } else {
            int pos = groupPosition - 2;

            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            }
            Log.e("EEE", "Group Pos : " + groupPosition + " :  Child Pos : " + childPosition + " Pos : " + pos);
            childId = taskCodeDetailsMap.get(projectCodesList.get(pos).getName()).get(childPosition).getCodeValueId();
        }

        return childId;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AssignTaskGroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AssignTaskGroupViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.task_code_parent_row, null);

            TextView codeNameHeader = (TextView) convertView.findViewById(R.id.codeName);
            ImageView iconExpand = (ImageView) convertView.findViewById(R.id.icon_expand);
            ImageView iconCollapse = (ImageView) convertView.findViewById(R.id.icon_collapse);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.allCodesCheckBox);
            View availableCount = convertView.findViewById(R.id.availableLayout);

            viewHolder.codeName = codeNameHeader;
            viewHolder.iconExpand = iconExpand;
            viewHolder.iconCollapse = iconCollapse;
            viewHolder.allCodesCheckBox = checkBox;
            viewHolder.availableCount = availableCount;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AssignTaskGroupViewHolder) convertView.getTag();
        }

        // Only this row shows the all-codes checkbox; its state comes from the "0" entry,
        // defaulting to checked if the entry is missing.
        if (groupPosition == 0) {
            viewHolder.codeName.setText(allCodes);
            viewHolder.allCodesCheckBox.setVisibility(View.VISIBLE);
            viewHolder.codeName.setVisibility(View.VISIBLE);

            viewHolder.iconExpand.setVisibility(View.GONE);
            viewHolder.iconCollapse.setVisibility(View.GONE);
            viewHolder.availableCount.setVisibility(View.GONE);

            // Removing the listener first keeps the restoring setChecked from firing the reset
            // listener left on this recycled view by an earlier bind.
            viewHolder.allCodesCheckBox.setOnCheckedChangeListener(null);
            if (taskCodeCheckedItems.containsKey(allCodes)) {
                viewHolder.allCodesCheckBox.setChecked(taskCodeCheckedItems.get(allCodes).get("0"));
            } else {
                viewHolder.allCodesCheckBox.setChecked(true);
            }
        } else if (groupPosition == 1) {
            // With applied values, group 1 is the expandable applied header; otherwise it is the
            // available header, and its view is kept for the count.
            if (currentlyAppliedSize != 0) {
                viewHolder.codeName.setText(activity.getResources().getString(R.string.applied_filter));
                viewHolder.codeName.setVisibility(View.VISIBLE);
                viewHolder.allCodesCheckBox.setVisibility(View.GONE);
                viewHolder.availableCount.setVisibility(View.GONE);

                if (isExpanded) {
                    viewHolder.iconExpand.setVisibility(View.GONE);
                    viewHolder.iconCollapse.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iconExpand.setVisibility(View.VISIBLE);
                    viewHolder.iconCollapse.setVisibility(View.GONE);
                }
            } else {
                viewHolder.codeName.setText(activity.getResources().getString(R.string.available_filter));
                viewHolder.allCodesCheckBox.setVisibility(View.GONE);

                viewHolder.iconExpand.setVisibility(View.GONE);
                viewHolder.iconCollapse.setVisibility(View.GONE);
                availableCountView = convertView;
            }
        } else if (groupPosition == 2 && currentlyAppliedSize != 0) {
            viewHolder.codeName.setText(activity.getResources().getString(R.string.available_filter));
            viewHolder.allCodesCheckBox.setVisibility(View.GONE);

            viewHolder.iconExpand.setVisibility(View.GONE);
            viewHolder.iconCollapse.setVisibility(View.GONE);
            availableCountView = convertView;
            setAvailableCount();
        } else {
            String codeName;
            int pos = groupPosition - 2;

            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            }
            codeName = projectCodesList.get(pos).getName();
            viewHolder.codeName.setText(codeName);
            viewHolder.availableCount.setVisibility(View.GONE);
            viewHolder.allCodesCheckBox.setVisibility(View.GONE);

            if (isExpanded) {
                viewHolder.iconExpand.setVisibility(View.GONE);
                viewHolder.iconCollapse.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iconExpand.setVisibility(View.VISIBLE);
                viewHolder.iconCollapse.setVisibility(View.GONE);
            }
        }

        // Attached on every bind, including rows whose checkbox is hidden, so group 0 gets its
        // listener back only after its state is restored.
        setAllCodesCheckboxListener(viewHolder.allCodesCheckBox);

        notifyDataSetChanged();
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             final boolean isLastChild, View convertView, ViewGroup parent) {
        String codeName = null;
        String codeVal = null;
        String codeValId = null;
        TaskCodeChildViewHolder viewHolder;
        int pos = 0;

        // The applied group's children come from appliedTaskCodeList, so the code lookup is
        // skipped there and pos stays 0.
        if (currentlyAppliedSize == 0 || groupPosition != 1) {
            pos = groupPosition - 2;
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            }
            codeName = projectCodesList.get(pos).getName();
            codeVal = taskCodeDetailsMap.get(codeName).get(childPosition).getCodeVal();
            // Values without an id leave codeValId null, so no map entry is read for them.
            if (taskCodeDetailsMap.get(codeName).get(childPosition).getCodeValueId() != null) {
                codeValId = taskCodeDetailsMap.get(codeName).get(childPosition).getCodeValueId().toString();
            }
        }

        if (convertView == null) {
            viewHolder = new TaskCodeChildViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.task_code_child_row, null);

            viewHolder.codeValue = (TextView) convertView.findViewById(R.id.codeValue);
            viewHolder.codeName = (TextView) convertView.findViewById(R.id.codeDesc);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.codeValCheckBox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TaskCodeChildViewHolder) convertView.getTag();

            viewHolder.codeValue = (TextView) convertView.findViewById(R.id.codeValue);
            viewHolder.codeName = (TextView) convertView.findViewById(R.id.codeDesc);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.codeValCheckBox);
        }

        // Applied rows show "value - description" with the code name below, and read check state
        // straight from the map, so each applied value's code name and id must already be entries
        // there.
        if (groupPosition == 1) {
            viewHolder.codeValue.setText(MessageFormat.format("{0} - {1}", appliedTaskCodeList.get(childPosition).getCodeVal(),
                    appliedTaskCodeList.get(childPosition).getCodeDesc()));
            viewHolder.codeName.setText(appliedTaskCodeList.get(childPosition).getCodeName());

            viewHolder.checkbox.setChecked(taskCodeCheckedItems.get(appliedTaskCodeList.get(childPosition).getCodeName()).get(appliedTaskCodeList.get(childPosition).getCodeValueId().toString()));
            setCheckboxListener(viewHolder.checkbox, groupPosition, childPosition);
        } else {
            TaskCode code = taskCodeDetailsMap.get(projectCodesList.get(pos).getName()).get(childPosition);

            viewHolder.codeValue.setText(code.getCodeVal());
            viewHolder.codeName.setText(code.getCodeDesc());
            setCheckboxListener(viewHolder.checkbox, groupPosition, childPosition);

            // Values with a null id never get a map entry, so their checkbox is shown unchecked.
            viewHolder.checkbox.setChecked(false);
            // code is the same element codeVal was read from, so this test only rules out values
            // whose text is null; stored state is used only when the map has an entry.
            if (code.getCodeVal() != null && code.getCodeVal().equals(codeVal)) {
                if (taskCodeCheckedItems.get(codeName) != null && taskCodeCheckedItems.get(codeName).get(codeValId) != null) {
                    viewHolder.checkbox.setChecked(taskCodeCheckedItems.get(codeName).get(codeValId));
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows themselves are not selectable; toggling happens only through the checkbox click
        // listener.
        return false;
    }

    static class AssignTaskGroupViewHolder {
        TextView codeName;
        ImageView iconExpand;
        ImageView iconCollapse;
        CheckBox allCodesCheckBox;
        View availableCount;
    }

    static class TaskCodeChildViewHolder {
        TextView codeName;
        TextView codeValue;
        CheckBox checkbox;
    }

    /**
     * Rebuilds the check map from appliedTaskCodeIdList: all-codes is true only when no ids are
     * applied, and each value with a non-null id is true when its id is in that list and
     * appliedTaskCodeList is non-empty. Entries for the same code names are replaced, not merged.
     */
    public void initializeCheckBoxes() {
        Map<String, Boolean> allCodesMap = new HashMap<String, Boolean>();
        allCodesMap.put("0", appliedTaskCodeIdList.size() == 0);
        taskCodeCheckedItems.put(allCodes, allCodesMap);

        for (String codeName : taskCodeDetailsMap.keySet()) {
            int size = taskCodeDetailsMap.get(codeName).size();
            Map<String, Boolean> codeValMap = new HashMap<String, Boolean>(size);

            for (TaskCode code : taskCodeDetailsMap.get(codeName)) {
                boolean isChecked = false;

                if (appliedTaskCodeIdList.contains(code.getCodeValueId())
                        && appliedTaskCodeList.size() > 0) {
                    isChecked = true;
                }
                if (code.getCodeValueId() != null) {
                    codeValMap.put(code.getCodeValueId().toString(), isChecked);
                }
            }
            taskCodeCheckedItems.put(codeName, codeValMap);
        }
    }

    /**
     * Captures this row's code name and value id when it is bound, so a recycled checkbox's new
     * listener updates the right entries; each bind replaces the previous listener.
     */
    private void setCheckboxListener(CheckBox checkbox, int groupPosition, int childPosition) {
        String codeName;
        Long codeValId;

        if (groupPosition == 1) {
            codeName = appliedTaskCodeList.get(childPosition).getCodeName();
            codeValId = appliedTaskCodeList.get(childPosition).getCodeValueId();
        } else {
            int pos = groupPosition - 2;
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            }
            codeName = projectCodesList.get(pos).getName();
            codeValId = taskCodeDetailsMap.get(codeName).get(childPosition).getCodeValueId();
        }

        final String finalCodeName = codeName;
        final Long finalCodeValId = codeValId;

        // A click listener rather than a checked-change listener, so the setChecked calls in
        // getChildView never count as a user selection.
        checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox selectedItem = (CheckBox) view;

                // Values without an id cannot be tracked, so their box stays unchecked.
                if (finalCodeValId == null) {
                    selectedItem.setChecked(false);
                    return;
                }

                // Checking adds the id once and clears the all-codes flag; unchecking removes the
                // id and sets the flag again once the list is empty.
                if (selectedItem.isChecked()) {
                    if (!appliedTaskCodeIdList.contains(finalCodeValId)) {
                        appliedTaskCodeIdList.add(finalCodeValId);
                    }
                    taskCodeCheckedItems.get(finalCodeName).put(finalCodeValId.toString(), true);
                    taskCodeCheckedItems.get(allCodes).put("0", false);
                } else {
                    // finalCodeValId is a Long, so this is remove(Object) and drops the matching
                    // id instead of treating it as an index.
                    appliedTaskCodeIdList.remove(finalCodeValId);

                    if (appliedTaskCodeIdList.size() == 0) {
                        taskCodeCheckedItems.get(allCodes).put("0", true);
                    }
                    taskCodeCheckedItems.get(finalCodeName).put(finalCodeValId.toString(), false);
                }

                // Refreshes the activity menu and the count, then redraws so the all-codes row
                // picks up its new flag.
                activity.updateMenu(true);
                setAvailableCount();
                notifyDataSetChanged();
            }
        });
    }

    private void setAllCodesCheckboxListener(final CheckBox checkbox) {
        // Only a check does work: it empties the selection and the check map, restores the full
        // code lists and rebuilds the map, leaving all-codes true. Afterwards the box is always
        // set to the stored flag; unchecking it while nothing is selected sets it back to checked,
        // which fires this listener again and reruns the reset.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    appliedTaskCodeIdList.clear();
                    taskCodeCheckedItems.clear();
                    projectCodesList = allProjectCodesList;
                    taskCodeDetailsMap = allTaskCodeDetailsMap;
                    initializeCheckBoxes();

                    activity.updateMenu(true);
                }
                checkbox.setChecked(taskCodeCheckedItems.get(allCodes).get("0"));
            }
        });
    }

    /**
     * Fills the available header's count by putting the locale-formatted number of selected ids
     * into {0} of the selected string; with 3 ids, "3" is substituted.
     */
    private void setAvailableCount() {
        String selectedText = activity.getResources().getString(R.string.selected);
        String[] args = new String[1];
        args[0] = nf.format(appliedTaskCodeIdList.size());
        availableCountView.findViewById(R.id.availableLayout).setVisibility(View.VISIBLE);
        TextView tv = (TextView) availableCountView.findViewById(R.id.availableCount);
        tv.setText(MessageFormat.format(selectedText, args));
    }

    /**
     * Returns the same list the click handlers change, so it reflects the latest taps.
     */
    public List<Long> getAppliedTaskCodeIdList() {
        return appliedTaskCodeIdList;
    }

    public List<TaskCode> getAppliedTaskCodeList() {
        return appliedTaskCodeList;
    }
}
