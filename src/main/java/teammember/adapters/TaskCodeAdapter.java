/*
 * Drives an expandable list on the task filter screen where the user ticks task code values to
 * filter by. Group 0 is an all-codes checkbox. If the adapter was built with applied codes, group
 * 1 lists them as "selected" and group 2 is the available header; otherwise group 1 is that
 * header. Every later group is one project code, found by subtracting 3 or 2 from its position,
 * with that code's values as children. Value clicks edit the shared id list and the nested
 * checked-state map, then update the activity menu, the count label and the list, while checking
 * all codes clears every choice and restores the full code lists.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.database.DataSetObserver;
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

public class TaskCodeAdapter extends BaseExpandableListAdapter {

    /**
     * Uses the locale from Resources.getSystem(), so the digits in the count label follow the
     * device setting rather than any app override.
     */
    private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    private List<Code> projectCodesList;
    private TaskFilterActivity activity;
    private Map<String, List<TaskCode>> taskCodeDetailsMap;
    /**
     * Ids of the chosen code values; the same list object the caller passed in, changed in place
     * by clicks and returned by getAppliedTaskCodeIds.
     */
    private List<Long> appliedTaskCodeIdList;
    /**
     * The available header row, kept when that group is drawn; setAvailableCount writes into it,
     * so the header must have been drawn before any value is clicked.
     */
    private View availableCountView;
    /**
     * Resource label used both as the header text and as the map key of the all-codes flag.
     */
    private String allCodes;
    private List<TaskCode> appliedTaskCodeList;
    /**
     * Maps each code name to (value id as a string to its checked state), plus one entry under
     * allCodes that holds {"0": flag}, where the flag is true while no value is chosen.
     */
    private Map<String, Map<String, Boolean>> taskCodeCheckedItems;
    /**
     * Set only in the constructor; when above zero the selected section exists and code groups
     * start at position 3 instead of 2.
     */
    private int currentlyAppliedSize;

    //Full lists, restored when the "all codes" checkbox gets checked.
    private List<Code> allProjectCodesList;
    private Map<String, List<TaskCode>> allTaskCodeDetailsMap;


    /**
     * The full lists default to the lists given here, so a reset through the all-codes box then
     * restores these same lists.
     */
    public TaskCodeAdapter(TaskFilterActivity activity, List projectCodesList, Map
            taskCodeDetailsMap, Map taskCodeCheckedItems,
                           List appliedTaskCodeIdList,
                           List appliedTaskCodeList
    ) {

        this.activity = activity;
        this.projectCodesList = projectCodesList;
        this.appliedTaskCodeIdList = appliedTaskCodeIdList;
        this.appliedTaskCodeList = appliedTaskCodeList;
        this.taskCodeDetailsMap = taskCodeDetailsMap;
        this.allCodes = activity.getResources().getString(R.string.all_codes);
        this.taskCodeCheckedItems = taskCodeCheckedItems;

        // A map that already has entries is kept as is, so checked state carries over when a new
        // adapter is built on the same map.
        if (taskCodeCheckedItems.isEmpty()) {
            initCheckedItems();
        }

        if (appliedTaskCodeList.size() > 0) {
            currentlyAppliedSize = appliedTaskCodeList.size();
        }

        allProjectCodesList = projectCodesList;
        allTaskCodeDetailsMap = taskCodeDetailsMap;

    }

    /**
     * Takes separate full lists, which the all-codes reset swaps in for the lists shown at first.
     */
    public TaskCodeAdapter(TaskFilterActivity activity, List projectCodesList, Map
            taskCodeDetailsMap, Map taskCodeCheckedItems,
                           List appliedTaskCodeIdList,
                           List appliedTaskCodeList,
                           List allProjectCodesList, Map allTaskCodeDetailsMap) {

        this(activity, projectCodesList, taskCodeDetailsMap, taskCodeCheckedItems, appliedTaskCodeIdList, appliedTaskCodeList);
        this.allProjectCodesList = allProjectCodesList;
        this.allTaskCodeDetailsMap = allTaskCodeDetailsMap;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Valid only for project code groups; with applied codes, group 4 reads projectCodesList
        // index 1.
        int pos;
        if (currentlyAppliedSize > 0) {
            pos = groupPosition - 3;
        } else {
            pos = groupPosition - 2;
        }
        return taskCodeDetailsMap.get(projectCodesList.get(pos).getName()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long retVal;
        int pos = -1;
        // Header groups report -1; group 2 counts as a header only while the selected section
        // exists.
        if (groupPosition == 0 || (currentlyAppliedSize > 0 && groupPosition == 2) || groupPosition == 1) {
            retVal = -1;
        } else {
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            } else {
                pos = groupPosition - 2;
            }

            retVal = taskCodeDetailsMap.get(projectCodesList.get(pos).getName()).get(childPosition).getCodeValueId();
        }
        return retVal;
    }



    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        int pos = -1;
        View retView = convertView;
        ChildViewHolder holder;

        String groupName = null;
        String codeName = null;
        String codeValueId = null;

        // Selected rows read appliedTaskCodeList instead, so no code lookup is done; without that
        // section group 1 has no children and never gets here.
        if (currentlyAppliedSize != 0 && groupPosition == 1) {
            //Do nothing here.
        } else {
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            } else {
                pos = groupPosition - 2;
            }

            groupName = projectCodesList.get(pos).getName();
            codeName = taskCodeDetailsMap.get(groupName).get(childPosition).getCodeVal();
            if (taskCodeDetailsMap.get(groupName).get(childPosition).getCodeValueId() != null) {
                codeValueId = taskCodeDetailsMap.get(groupName).get(childPosition).getCodeValueId()
                        .toString();
            }
        }


        // Inflates a row once and caches its three views in the tag, so recycled rows skip the
        // inflation.
        if (convertView == null) {
            holder = new ChildViewHolder();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                    (Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.relative_code_details, null);
            retView = convertView;
            holder.value = (TextView) retView.findViewById(R.id.detail_code_value);
            holder.description = (TextView) retView.findViewById(R.id.detail_code_desc);
            holder.checkBox = (CheckBox) retView.findViewById(R.id.detail_code_checkbox);
            retView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
            holder.value = (TextView) convertView.findViewById(R.id.detail_code_value);
            holder.description = (TextView) convertView.findViewById(R.id.detail_code_desc);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.detail_code_checkbox);
        }

        // Shows "value - description" with the code name below, e.g. value A1 and description
        // Design give "A1 - Design"; the checked state needs map entries for both that code name
        // and that id.
        if (groupPosition == 1) {
            holder.value.setText(MessageFormat.format("{0} - {1}", appliedTaskCodeList.get(childPosition).getCodeVal(),
                    appliedTaskCodeList.get(childPosition).getCodeDesc()));
            holder.description.setText(appliedTaskCodeList.get(childPosition).getCodeName());

            holder.checkBox.setChecked(taskCodeCheckedItems.get(appliedTaskCodeList.get(childPosition)
                    .getCodeName()).get(appliedTaskCodeList.get(childPosition).getCodeValueId().toString
                    ()));
            setCheckboxListener(holder.checkBox, groupPosition, childPosition);

        } else {


            TaskCode taskCode = taskCodeDetailsMap.get(projectCodesList.get(pos).getName())
                    .get(childPosition);

            holder.value.setText(taskCode.getCodeVal());
            holder.description.setText(taskCode.getCodeDesc());

            // This is a click listener, so the setChecked calls that follow only show state and do
            // not change the selection.
            setCheckboxListener(holder.checkBox, groupPosition, childPosition);

            // codeName comes from this same task code, so this mainly guards a null value and a
            // missing map entry. Ids that are null never get an entry, and such a row's checkbox
            // is shown unchecked.
            holder.checkBox.setChecked(false);
            if (taskCode.getCodeVal() != null && taskCode.getCodeVal()
                    .equals(codeName) && taskCodeCheckedItems.get(groupName) != null
                    && taskCodeCheckedItems.get(groupName).get(codeValueId) != null) {
                holder.checkBox.setChecked(taskCodeCheckedItems.get(groupName).get(codeValueId));
            }

        }
        return retView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int retVal = 0;

        // With the selected section, group 2 is the available header; group 1 has
        // currentlyAppliedSize children, which is zero when no section exists.
        if (groupPosition == 0 || (currentlyAppliedSize > 0 && groupPosition == 2)) {
            retVal = 0;
        } else if (groupPosition == 1) {
            retVal = currentlyAppliedSize;
        } else {

            int pos;
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            } else {
                pos = groupPosition - 2;
            }

            retVal = taskCodeDetailsMap.get(projectCodesList.get(pos).getName()).size();
        }
        return retVal;
    }

    @Override
    public Object getGroup(int groupPosition) {
        int pos;
        if (currentlyAppliedSize > 0) {
            pos = groupPosition - 3;
        } else {
            pos = groupPosition - 2;
        }
        return projectCodesList.get(pos);
    }

    @Override
    public int getGroupCount() {

        int count;
        if (currentlyAppliedSize > 0) {
            count = 3;
        } else {
            count = 2;

        }
        // Counts one group per map entry, matched to projectCodesList by position; e.g. 4 codes
        // with applied codes give 7 groups.
        return taskCodeDetailsMap.size() + count;
    }

    @Override
    public long getGroupId(int groupPosition) {

        long retVal;
        int pos;

        if (groupPosition == 0 || (currentlyAppliedSize > 0 && groupPosition == 2) ||
                groupPosition == 1) {
            retVal = -1;
        } else {
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            } else {
                pos = groupPosition - 2;
            }
            // Code groups use the project code's object id.
            retVal = projectCodesList.get(pos).getObjectId();
        }

        return retVal;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup
            parent) {

        GroupViewHolder holder;
        View retView;

        if (convertView == null) {

            holder = new GroupViewHolder();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                    (Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.relative_code_group, null);

            TextView title = (TextView) convertView.findViewById(R.id.group_code);
            ImageView expand = (ImageView) convertView.findViewById(R.id.code_expand);
            ImageView collapse =
                    (ImageView) convertView.findViewById(R.id.code_collapse);
            CheckBox checkBox =
                    (CheckBox) convertView.findViewById(R.id.check_group_code);

            View container = convertView.findViewById(R.id.codes_available_container);

            holder.title = title;
            holder.expandIcon = expand;
            holder.collapseIcon = collapse;
            holder.checkBox = checkBox;
            holder.countContainer = container;

            convertView.setTag(holder);

        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        retView = convertView;
        if (groupPosition == 0) {
            holder.title.setText(allCodes);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.expandIcon.setVisibility(View.GONE);
            holder.collapseIcon.setVisibility(View.GONE);
            holder.countContainer.setVisibility(View.GONE);

            // The old listener is removed first so restoring the state on a recycled row does not
            // run the reset.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (taskCodeCheckedItems.containsKey(allCodes)) {
                holder.checkBox.setChecked(taskCodeCheckedItems.get(allCodes).get("0"));
            } else {
                // With no stored flag the box is shown checked.
                holder.checkBox.setChecked(true);
            }
        } else if (groupPosition == 1) {
            if (currentlyAppliedSize != 0) {
                holder.title.setText(activity.getResources().getString(R.string.title_selected));
                holder.title.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.countContainer.setVisibility(View.GONE);

                if (isExpanded) {
                    holder.expandIcon.setVisibility(View.GONE);
                    holder.collapseIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.expandIcon.setVisibility(View.VISIBLE);
                    holder.collapseIcon.setVisibility(View.GONE);
                }
            } else {
                holder.title.setText(activity.getResources().getString(R.string.title_available));
                holder.checkBox.setVisibility(View.GONE);
                holder.expandIcon.setVisibility(View.GONE);
                holder.collapseIcon.setVisibility(View.GONE);
                // Kept for later count updates; in this branch the count text is written only when
                // a value is clicked.
                availableCountView = retView;

            }
        } else if (groupPosition == 2 && currentlyAppliedSize != 0) {
            holder.title.setText(activity.getResources().getString(R.string.title_available));
            holder.checkBox.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.GONE);
            holder.collapseIcon.setVisibility(View.GONE);
            availableCountView = retView;
            // With the selected section the count is rewritten each time this header is drawn.
            setAvailableCount();

        } else {

            int pos;
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            } else {
                pos = groupPosition - 2;
            }

            String group = projectCodesList.get(pos).getName();
            holder.title.setText(group);
            holder.countContainer.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);

            if (isExpanded) {
                holder.expandIcon.setVisibility(View.GONE);
                holder.collapseIcon.setVisibility(View.VISIBLE);

            } else {
                holder.expandIcon.setVisibility(View.VISIBLE);
                holder.collapseIcon.setVisibility(View.GONE);

            }

        }
        // Attached to the checkbox of every group, hidden ones too; only group 0 shows it.
        setAllCodesCheckboxListener(holder.checkBox);

        notifyDataSetChanged();
        return retView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are changed through their checkboxes, not by selecting the row.
        return false;
    }

    /**
     * Returns the live list, so later clicks change what the caller holds.
     */
    public List getAppliedTaskCodeIds() {
        return appliedTaskCodeIdList;
    }

    public List getAppliedTaskCodes() {
        return appliedTaskCodeList;
    }



    public void initCheckedItems() {
        Map<String, Boolean> tempAllMap = new HashMap<>();
        // The flag is true only when no id is applied; e.g. applied ids [5] and a code with value
        // ids 5 and 7 give "0": false for all codes and {"5": true, "7": false} for that code.
        tempAllMap.put("0", appliedTaskCodeIdList.size() == 0 ? true : false);
        taskCodeCheckedItems.put(allCodes, tempAllMap);

        for (String attrib : taskCodeDetailsMap.keySet()) {

            int size = taskCodeDetailsMap.get(attrib).size();
            Map<String, Boolean> tempMap = new HashMap<>(size);
            Boolean checked = false;

            for (TaskCode taskCode : taskCodeDetailsMap.get(attrib)) {
                // Also needs a non-empty appliedTaskCodeList, so ids without applied codes leave
                // every value unchecked.
                checked = (appliedTaskCodeIdList.contains(taskCode.getCodeValueId()) &&
                            appliedTaskCodeList.size() > 0) ? true : false;

                // Values with a null id get no entry.
                if (taskCode.getCodeValueId() != null) {
                    tempMap.put(taskCode.getCodeValueId().toString(),
                            checked);
                }
            }

            taskCodeCheckedItems.put(attrib, tempMap);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    private void setCheckboxListener(final CheckBox checkBox, final int groupPosition, final
    int childPosition) {
        final String codeName;
        final Long codeValueId;

        // Selected rows take the code name and id from appliedTaskCodeList; code rows take them
        // from the project code at the group offset and its child value.
        if (groupPosition == 1) {
            codeName = appliedTaskCodeList.get(childPosition).getCodeName();
            codeValueId = appliedTaskCodeList.get(childPosition).getCodeValueId();
        } else {
            int pos;
            if (currentlyAppliedSize > 0) {
                pos = groupPosition - 3;
            } else {
                pos = groupPosition - 2;
            }
            codeName = projectCodesList.get(pos).getName();
            codeValueId = taskCodeDetailsMap.get(codeName).get(childPosition).getCodeValueId();

        }

        // A click listener runs after the toggle, so isChecked() is already the new state. The map
        // entry for codeName must exist; a null codeValueId is refused below.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values without an id cannot be tracked, so their box stays unchecked.
                if (codeValueId == null) {
                    ((CheckBox) v).setChecked(false);
                    return;
                }
                if (((CheckBox) v).isChecked()) {
                    // Keeps each id at most once however often the box is ticked.
                    if (!appliedTaskCodeIdList.contains(codeValueId)) {
                        appliedTaskCodeIdList.add(codeValueId);
                    }
                    taskCodeCheckedItems.get(codeName).put(codeValueId.toString(), Boolean.TRUE);
                    // Any chosen value turns the all-codes flag off.
                    taskCodeCheckedItems.get(allCodes).put("0", Boolean.FALSE);
                } else {
                    // codeValueId is a Long, so this is remove(Object) and drops the matching
                    // value, not an index; id 2 removes the element 2, not the third item.
                    appliedTaskCodeIdList.remove(codeValueId);
                    // Removing the last choice turns the all-codes flag back on, shown on the next
                    // redraw.
                    if (appliedTaskCodeIdList.size() == 0) {
                        taskCodeCheckedItems.get(allCodes).put("0", Boolean.TRUE);
                    }
                    // A row in the selected section stays there unchecked, since
                    // appliedTaskCodeList and currentlyAppliedSize are not changed here.
                    taskCodeCheckedItems.get(codeName).put(codeValueId.toString(), Boolean.FALSE);
                }

                // Menu first, then the count label, then the redraw that re-reads the map.
                activity.updateMenu(true);
                setAvailableCount();
                notifyDataSetChanged();
            }
        });
    }

    private void setAllCodesCheckboxListener(final CheckBox checkBox) {

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check starts the reset: choices and states are wiped and the full lists
                // brought back.
                if (isChecked) {
                    appliedTaskCodeIdList.clear();
                    taskCodeCheckedItems.clear();
                    projectCodesList = allProjectCodesList;
                    taskCodeDetailsMap = allTaskCodeDetailsMap;
                    // The id list is empty by now, so the flag "0" comes back true and every value
                    // false.
                    initCheckedItems();
                    activity.updateMenu(true);
                }
                // Brings the box back to the stored flag; when the flag is true, unchecking by
                // hand is undone, and CompoundButton does not call this listener again while it is
                // already sending the change.
                checkBox.setChecked(taskCodeCheckedItems.get(allCodes).get("0"));
            }
        });
    }

    private void setAvailableCount() {
        String msg = activity.getResources().getString(R.string.count_codes_available);
        // Fills the resource's first placeholder with the applied id count, formatted for the
        // locale; e.g. 1234 ids become "1,234" in an English locale.
        msg = MessageFormat.format(msg, nf.format(appliedTaskCodeIdList.size()));

        // Shows the container again, since code group rows hide it and header rows may come from a
        // recycled view.
        availableCountView.findViewById(R.id.codes_available_container).setVisibility(View.VISIBLE);
        ((TextView) availableCountView.findViewById(R.id.codes_available_text)).setText(msg);
    }

    /**
     * Caches a value row's views so recycled rows are filled without new lookups.
     */
    static class ChildViewHolder {
        TextView value;
        TextView description;
        CheckBox checkBox;
    }

    /**
     * Caches a group row's views; which ones are visible depends on the kind of group drawn.
     */
    static class GroupViewHolder {
        TextView title;
        ImageView expandIcon;
        ImageView collapseIcon;
        CheckBox checkBox;
        View countContainer;
    }

}
