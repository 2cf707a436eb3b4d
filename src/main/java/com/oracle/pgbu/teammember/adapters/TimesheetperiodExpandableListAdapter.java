/*
 * Builds the rows of an Android ExpandableListView of timesheet periods, grouped by the calendar
 * month in which each period starts. The constructor formats each period's dates, buckets the
 * date-range labels under six-digit year-month keys and sorts those keys. Status is looked up
 * again in the original period list by flattening a group and child position into one index. Child
 * rows show the range and a localized status. When the color-codes feature is on, rows are styled
 * by whether the server date falls before, within or after the period, by the auto-submission
 * approval setting and by the selected position set from outside; group headers stay expanded and
 * turn bold when one of their periods contains the server date.
 */
package com.oracle.pgbu.teammember.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Group positions index listDataHeader, and child positions index the label list stored under that
 * group's key in listDataChild. The flattened order of groups and children must match periods for
 * getPosition to find the right status.
 */
public class TimesheetperiodExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Formats dates as fixed-width yyyy-MM-dd, so the constructor can slice year, month and day at
     * fixed character offsets.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Reads child labels back into dates. Because it uses Locale.US, it matches the English
     * three-letter names stored in month.
     */
    DateFormat parser = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);
    /**
     * True when the approval-level setting equals AUTO_SUBMISSION. It selects the second styling
     * branch in getChildView.
     */
    public boolean isAutoSubmission=false;
    /**
     * Maps a two-digit month number to the English abbreviation used in child labels and group
     * headers.
     */
    public  HashMap<String,String> month = new HashMap<String,String>();
    /**
     * Maps a raw status name from TimesheetPeriod to its localized display text. Several names
     * share one text.
     */
    public HashMap<String,String> statusMap = new HashMap<String,String>();
    private Context context;
    private List<TimesheetPeriod> periods;
    private ArrayList<String> listDataHeader;
    private HashMap<String,ArrayList<String>> listDataChild;
    private Date serverDate;
    /**
     * Both selected positions start at -1, which matches no row, so nothing is highlighted until
     * the setters are called.
     */
    private int selectedChildPosition = -1;
    private int selectedGroupPosition = -1;
    /**
     * Read once in the constructor. It decides whether child rows show the color bar and whether
     * headers can turn bold.
     */
    private Boolean colorCodesSupported;

    public TimesheetperiodExpandableListAdapter(Context context, List<TimesheetPeriod> timesheetPeriods,
                                                Date serverTime)
    {
        // Read once, so a later change of the approval level has no effect until a new adapter is
        // built.
        isAutoSubmission= getTSGlobalApplicationSettingService().getTsApprovalLevels().equals("AUTO_SUBMISSION");
        month.put("01","Jan");
        month.put("02","Feb");
        month.put("03","Mar");
        month.put("04","Apr");
        month.put("05","May");
        month.put("06","Jun");
        month.put("07","Jul");
        month.put("08","Aug");
        month.put("09","Sep");
        month.put("10","Oct");
        month.put("11","Nov");
        month.put("12","Dec");
        // RE_ACTIVE shares the ACTIVE text and every submitted variant shares the submitted text.
        // Rows therefore show one label per family, while getChildView still branches on the raw
        // name.
        statusMap.put("NOT_STARTED", context.getText(R.string.status_notStarted).toString());
        statusMap.put("ACTIVE", context.getText(R.string.status_active).toString());
        statusMap.put("RE_ACTIVE", context.getText(R.string.status_active).toString());
        statusMap.put("IN_PROGRESS", context.getText(R.string.status_in_progress).toString());
        statusMap.put("SUBMITTED", context.getText(R.string.status_submitted).toString());
        statusMap.put("RE_SUBMITTED", context.getText(R.string.status_submitted).toString());
        statusMap.put("REVIEW_RESOURCE_MANAGER", context.getText(R.string.status_submitted).toString());
        statusMap.put("RE_SUBMIT_RESOURCE_MANAGER", context.getText(R.string.status_submitted).toString());
        statusMap.put("APPROVED", context.getText(R.string.status_approved).toString());
        statusMap.put("RESOURCE_MANAGER_APPROVED", context.getText(R.string.status_resource_manager_approved).toString());
        statusMap.put("PROJECT_MANAGER_APPROVED", context.getText(R.string.status_project_manager_approved).toString());
        statusMap.put("REJECTED", context.getText(R.string.status_rejected).toString());

        int len = timesheetPeriods.size();
        ArrayList<String> startDates = new ArrayList<String>(len);
        ArrayList<String> endDates = new ArrayList<String>(len);
        ArrayList<String> statuses = new ArrayList<String>(len);
        // Each period's dates are formatted once and its status captured as a string. The three
        // lists stay index-aligned with timesheetPeriods.
        for (int i=0;i<len;i++)
        {
            startDates.add(df.format(timesheetPeriods.get(i).getStartDate()).toString());
            endDates.add(df.format(timesheetPeriods.get(i).getEndDate()).toString());
            statuses.add(timesheetPeriods.get(i).getStatus().toString());
        }


        // Holds the child labels per year-month key. Labels within a group keep the input order of
        // timesheetPeriods.
        final HashMap<String,ArrayList<String>> filteredList=new HashMap<String,ArrayList<String>>();

        for(int i=0;i<len;i++){
            // The key is characters 0-3 and 5-6 of the yyyy-MM-dd text, so the dash is dropped and
            // a six-digit yyyyMM string remains.
            String key=startDates.get(i).substring(0,4)+startDates.get(i).substring(5,7);
            if(filteredList.containsKey(key)){
                ArrayList<String> dates=filteredList.get(key);
                // A label is start and end, each rendered as MMM-dd-yyyy, joined by two spaces, a
                // dash and two spaces. getChildView and getGroupView depend on this exact
                // separator when they split the label back.
                dates.add(month.get(startDates.get(i).substring(5,7))+"-"+startDates.get(i).substring(8)+"-"+startDates.get(i).substring(0,4)+"  -  "+
                        month.get(endDates.get(i).substring(5,7))+"-"+endDates.get(i).substring(8)+"-"+endDates.get(i).substring(0,4));
            }
            else{
                ArrayList<String> key_value_pair=new ArrayList<String>();
                key_value_pair.add(month.get(startDates.get(i).substring(5,7))+"-"+startDates.get(i).substring(8)+"-"+startDates.get(i).substring(0,4)+"  -  "+
                        month.get(endDates.get(i).substring(5,7))+"-"+endDates.get(i).substring(8)+"-"+endDates.get(i).substring(0,4));
                filteredList.put(key,key_value_pair);
            }
        }
        // The entries are copied into a list so they can be sorted, because HashMap iteration
        // order is unspecified.
        ArrayList<Map.Entry<String, ArrayList<String>>> entries = new ArrayList<Map.Entry<String, ArrayList<String>>>(filteredList.entrySet());

        // Keys are fixed-width digit strings, so string order is the same as chronological order
        // by year, then month.
        Collections.sort(entries, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                Map.Entry<String, ArrayList<String>> e1 = (Map.Entry<String, ArrayList<String>>) o1;
                Map.Entry<String, ArrayList<String>> e2 = (Map.Entry<String, ArrayList<String>>) o2;

                String s1 = e1.getKey();
                String s2 = e2.getKey();
                return s1.compareTo(s2);
            }
        });
        colorCodesSupported = getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.COLOR_CODES);
        final int groupLength=entries.size();
        final ArrayList<String> groupList=new ArrayList<String>(groupLength);
        for(int i=0;i<groupLength;i++) {
            // A HashMap entry's toString is key=value, so its first six characters are the yyyyMM
            // key. groupList therefore holds the keys in sorted order.
            String key = entries.get(i).toString().substring(0,6);
            groupList.add(key);
        }

        // listDataChild is the same map built above, so its keys are exactly the strings in
        // listDataHeader.
        this.context = context;
        this.periods = timesheetPeriods;
        this.serverDate=serverTime;
        this.listDataHeader = groupList;
        this.listDataChild=filteredList;
    }

    /**
     * Get the position for a given group and child pair within the entire list
     */
    public int getPosition(int groupPosition,int childPosition){
        // Adds up the child counts of every earlier group, then adds childPosition. Example: with
        // groups of 3 and 2 children, groupPosition 2 and childPosition 1 give 3 + 2 + 1 = 6. The
        // result points at the right period only when periods are ordered by start date, since
        // groups are sorted by month and children keep input order.
        int position = 0;
        for(int i=0; i<groupPosition;i++){
            ArrayList<String> childList =  listDataChild.get(listDataHeader.get(i).toString());
            position += childList.size();
        }
        position += childPosition;
        return position;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the label string, not the TimesheetPeriod. Callers that need the status go
        // through getPosition.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        final TimesheetperiodExpandableChildViewholder viewholder;
        // On first use, the row is inflated and its three views are cached in a holder. Recycled
        // rows reuse the holder from the tag, so every style below must be set again on each bind
        // or the previous row's look would remain.
        if (convertView == null) {
            viewholder = new TimesheetperiodExpandableChildViewholder();
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.timesheet_period_list, null);
            TextView status = (TextView) convertView
                    .findViewById(R.id.timeSheetstatus);

            TextView period = (TextView) convertView
                    .findViewById(R.id.periodTime);
            TextView bar = (TextView) convertView.findViewById(R.id.colorbar);

            viewholder.bar = bar;
            viewholder.period = period;
            viewholder.status = status;
            convertView.setTag(viewholder);

        }
        else{
            viewholder=(TimesheetperiodExpandableChildViewholder) convertView.getTag();
        }

        HeapInternal.suppress_android_widget_TextView_setText(viewholder.period, childText);
        // The status comes from the original periods list through the flattened position, not from
        // the label.
        String statusUpdated=periods.get(getPosition(groupPosition, childPosition)).getStatus().toString();
        HeapInternal.suppress_android_widget_TextView_setText(viewholder.status, statusMap.get(statusUpdated));

        // The row layout is looked up on each bind; it is not cached in the holder.
        LinearLayout timesheetPeriodRowLayout = (LinearLayout)convertView.findViewById(R.id.timesheetPeriodRow);

        if(colorCodesSupported) {
            Boolean isCurrentTS = false;
            Boolean isPastTS = false;
            Boolean isFutureTS = false;
            String childTitle = getChild(groupPosition, childPosition).toString();
            // The first space-dash-space match is at the second space after the 11-character start
            // text. The start substring therefore keeps one trailing space, which DateFormat.parse
            // ignores, and index + 4 skips the dash and two spaces to reach the end text.
            int index = childTitle.indexOf(" - ");
            String startDate = childTitle.substring(0, index);
            String endDate = childTitle.substring(index + 4, childTitle.length());
            Date tsStartDate = null;
            Date tsEndDate = null;
            try {
                tsStartDate = parser.parse(startDate);
                tsEndDate = parser.parse(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Current means the server date equals the parsed start or end or lies strictly
            // between them. Past means it is after the end, and future means it is before the
            // start. Parsed dates fall at midnight, and the full server timestamp is compared
            // against them.
            if ((serverDate.compareTo(tsStartDate) == 0 || serverDate.compareTo(tsEndDate) == 0 || (serverDate.compareTo(tsStartDate) > 0 && serverDate.compareTo(tsEndDate) < 0))) {
                isCurrentTS = true;
            } else if (serverDate.compareTo(tsEndDate) > 0) {
                isPastTS = true;
            } else if (serverDate.compareTo(tsStartDate) < 0) {
                isFutureTS = true;
            }
            Context  currentContext = context;

            // Without auto-submission, the row is first reset to a white gradient, black text and
            // a white bar. The bar color then marks status according to the period's timing.
            if (!isAutoSubmission) {
                timesheetPeriodRowLayout.setBackgroundResource(R.drawable.gradientwhitebg);
                viewholder.period.setTextColor(Color.BLACK);
                viewholder.status.setTextColor(Color.BLACK);
                viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.white));


                // A current period is drawn bold. Its bar is red for RE_ACTIVE or REJECTED and
                // uses the selection color otherwise.
                if (isCurrentTS) {
                    viewholder.period.setTypeface(Typeface.DEFAULT_BOLD);
                    viewholder.status.setTypeface(Typeface.DEFAULT_BOLD);

                    if (statusUpdated.equals("RE_ACTIVE") || statusUpdated.equals("REJECTED"))
                    {
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.red));
                    }  else if (statusUpdated.equals("RE_ACTIVE") || statusUpdated.equals("REJECTED")) {
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.white));
                    } else {
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.selectedItemColor));
                    }
                } else if (isPastTS) {
                    viewholder.period.setTypeface(Typeface.DEFAULT);
                    viewholder.status.setTypeface(Typeface.DEFAULT);

                    // For past periods, ACTIVE also turns the bar red, along with RE_ACTIVE and
                    // REJECTED. Any other status leaves it white.
                    if(statusUpdated.equals("RE_ACTIVE") || statusUpdated.equals("REJECTED") || statusUpdated.equals("ACTIVE"))
                    {
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.red));
                    }else{
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.white));
                    }
                } else if (isFutureTS) {
                    viewholder.period.setTypeface(Typeface.DEFAULT);
                    viewholder.status.setTypeface(Typeface.DEFAULT);
                    // Future periods mark only RE_ACTIVE and REJECTED in red.
                    if(statusUpdated.equals("RE_ACTIVE") || statusUpdated.equals("REJECTED"))
                    {
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.red));
                    }else{
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.white));
                    }
                }
                // The selected row gets the selection background and white text. A white bar is
                // recolored to the selection color so it blends in, while a red bar stays red.
                if (groupPosition==selectedGroupPosition && childPosition == selectedChildPosition){
                    timesheetPeriodRowLayout.setBackgroundResource(R.color.selectedItemColor);
                    int colorWhite = currentContext.getResources().getColor(R.color.white);
                    // getBackgroundColor reads back the color set above, because the bar keeps no
                    // other record of it.
                    if(getBackgroundColor(viewholder.bar) == colorWhite){
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.selectedItemColor));
                    }
                    viewholder.period.setTextColor(Color.WHITE);
                    viewholder.status.setTextColor(Color.WHITE);
                    // A selected current period is redrawn exactly like an unselected current one,
                    // so its emphasis wins over the selection highlight.
                    if(isCurrentTS){
                        timesheetPeriodRowLayout.setBackgroundResource(R.drawable.gradientwhitebg);
                        viewholder.period.setTextColor(Color.BLACK);
                        viewholder.status.setTextColor(Color.BLACK);
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.white));
                        viewholder.period.setTypeface(Typeface.DEFAULT_BOLD);
                        viewholder.status.setTypeface(Typeface.DEFAULT_BOLD);

                        if(statusUpdated.equals("RE_ACTIVE") || statusUpdated.equals("REJECTED"))
                        {
                            viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.red));
                        }  else if(statusUpdated.equals("RE_ACTIVE") || statusUpdated.equals("REJECTED")) {
                            viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.white));
                        } else {
                            viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.selectedItemColor));
                        }
                    }
                }
            } else if(isAutoSubmission) {
                // With auto-submission, status plays no part in styling. Only the current period
                // gets bold text and a selection-colored bar.
                timesheetPeriodRowLayout.setBackgroundResource(R.drawable.gradientwhitebg);
                if (isCurrentTS) {
                    viewholder.period.setTypeface(Typeface.DEFAULT_BOLD);
                    viewholder.status.setTypeface(Typeface.DEFAULT_BOLD);
                    viewholder.period.setTextColor(Color.BLACK);
                    viewholder.status.setTextColor(Color.BLACK);
                    viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.selectedItemColor));
                } else {
                    viewholder.period.setTypeface(Typeface.DEFAULT);
                    viewholder.status.setTypeface(Typeface.DEFAULT);
                    viewholder.period.setTextColor(Color.BLACK);
                    viewholder.status.setTextColor(Color.BLACK);
                    viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.white));
                }
                // Selection turns the row and bar to the selection color with white text. The
                // current period is the exception and keeps its normal look.
                if (groupPosition==selectedGroupPosition && childPosition == selectedChildPosition){
                    timesheetPeriodRowLayout.setBackgroundResource(R.color.selectedItemColor);
                    viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.selectedItemColor));
                    viewholder.period.setTextColor(Color.WHITE);
                    viewholder.status.setTextColor(Color.WHITE);
                    if(isCurrentTS){
                        timesheetPeriodRowLayout.setBackgroundResource(R.drawable.gradientwhitebg);
                        viewholder.period.setTextColor(Color.BLACK);
                        viewholder.status.setTextColor(Color.BLACK);
                        viewholder.bar.setBackgroundColor(currentContext.getResources().getColor(R.color.selectedItemColor));
                        viewholder.period.setTypeface(Typeface.DEFAULT_BOLD);
                        viewholder.status.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            }
        } else {
            // Without color codes the bar is hidden, and only selection changes the background and
            // text color.
            viewholder.bar.setVisibility(View.GONE);
            if (groupPosition==selectedGroupPosition && childPosition == selectedChildPosition){
                timesheetPeriodRowLayout.setBackgroundResource(R.color.selectedItemColor);
                viewholder.period.setTextColor(Color.WHITE);
                viewholder.status.setTextColor(Color.WHITE);
            } else {
                timesheetPeriodRowLayout.setBackgroundResource(R.drawable.gradientwhitebg);
                viewholder.period.setTextColor(Color.BLACK);
                viewholder.status.setTextColor(Color.BLACK);
            }
        }

        // The accessibility text fills the accessibility_is_tag pattern with the timesheet_period
        // label and the date range.
        viewholder.period.setContentDescription(MessageFormat.format(
                (String) context.getText(R.string.accessibility_is_tag),
                (String) context.getText(R.string.timesheet_period),
                childText));
        // The pattern is the timesheets and status strings joined together. statusMap.get gives
        // null for a name outside its twelve keys, so this line expects statusUpdated to be one of
        // them.
        viewholder.status.setContentDescription(MessageFormat.format(
                (String) context.getText(R.string.timesheets)
                        + (String) context.getText(R.string.status),
                statusMap.get(statusUpdated).toString()));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        try {
            // Any exception, such as a group position past the end of listDataHeader, is swallowed
            // and reported as zero children.
            size = this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
        } catch (Exception ex) {

        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the yyyyMM key string, which getGroupView splits into month and
        // year.
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Like child ids, group ids are positions, matching hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        TimesheetPeriodExpandableGroupViewHolder viewHolder;
        String headerTitle = (String) getGroup(groupPosition);
        // expandGroup is called on every header bind, so each group is expanded again whenever its
        // header is drawn. The cast requires parent to be an ExpandableListView.
        boolean isCurrentMonth = false;
        ((ExpandableListView) parent).expandGroup(groupPosition);
        if (convertView == null) {
            viewHolder = new TimesheetPeriodExpandableGroupViewHolder();
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.timesheet_period_list_parent_groupview,
                    null);
            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.monthwithYear);
            viewHolder.lblListHeader = lblListHeader;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TimesheetPeriodExpandableGroupViewHolder) convertView.getTag();
        }
        // Characters 4-5 of the key select the month abbreviation and characters 0-3 give the
        // year, producing a header of the form Mmm, yyyy.
        HeapInternal.suppress_android_widget_TextView_setText(viewHolder.lblListHeader, month.get(headerTitle.substring(4,6)) + ", " + headerTitle.substring(0,4));
        if(colorCodesSupported){
            // Checks every child label with the same splitting and date test as getChildView,
            // marking the month current when any period contains the server date. The null check
            // skips a label that failed to parse.
            int currentCount = listDataChild.get(listDataHeader.get(groupPosition).toString()).size();
            for(int i = 0; i<currentCount;i++){
                String childTitle=getChild(groupPosition,i).toString();
                int index=childTitle.indexOf(" - ");
                String startDate=childTitle.substring(0,index);
                String endDate=childTitle.substring(index+4, childTitle.length());
                Date tsStartDate=null;
                Date tsEndDate=null;
                try
                {
                    tsStartDate=parser.parse(startDate);
                    tsEndDate = parser.parse(endDate);
                }
                catch(ParseException e)
                {
                    e.printStackTrace();
                }
                if((tsStartDate!=null && tsEndDate!=null)&&(serverDate.compareTo(tsStartDate)==0 || serverDate.compareTo(tsEndDate)==0 || (serverDate.compareTo(tsStartDate)>0 && serverDate.compareTo(tsEndDate)<0))){
                    isCurrentMonth=true;
                }
            }
            // The typeface is set in both cases because the header view may be recycled from
            // another month.
            if(isCurrentMonth){
                viewHolder.lblListHeader.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                viewHolder.lblListHeader.setTypeface(Typeface.DEFAULT);
            }
        }
        return convertView;
    }

    private TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
        return (TSBaseGlobalApplicationSetting) getApplicationFactory().getTSGlobalApplicationSettingService();
    }

    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getApplicationFactory();
    }

    @Override
    public boolean hasStableIds() {
        // False lets the list treat ids as positions rather than as stable identities.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The stored positions are read only when a child view is bound, so a new selection shows
     * after the list rebinds its rows. Both setters should name the same row.
     */
    public void setSelectedGroupPosition(int position){
        this.selectedGroupPosition = position;
    }
    public void setSelectedChildPosition(int position){
        this.selectedChildPosition = position;
    }
    private FeatureManager getFeatureManager()
    {
        return getApplicationFactory().getFeatureManager();
    }
    /**
     * Returns the color of a view whose background is a ColorDrawable, as produced by
     * setBackgroundColor on the bar. Any other background type makes the cast throw.
     */
    public int getBackgroundColor ( final TextView textView )
    {
        final ColorDrawable drawable = (ColorDrawable) textView.getBackground();
        int mColor = 0x00000000;

        // On Honeycomb and later, the drawable reports its color directly.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            mColor = drawable.getColor();
        }

        else
        {
            // Older platforms lack ColorDrawable.getColor(), so read the color state by reflection
            try
            {
                Field mStateField = drawable.getClass().getDeclaredField ("mState");
                mStateField.setAccessible (true);

                Object mState = mStateField.get (drawable);

                Field mUseColorField = mState.getClass().getDeclaredField ("mUseColor");
                mUseColorField.setAccessible (true);

                // mUseColor is read from the drawable's inner state object. Any failure along the
                // way leaves the result at 0, transparent black.
                mColor = mUseColorField.getInt (mState);
            }
            catch ( Exception e ) {}
        }

        return mColor;
    }

    /**
     * Caches the header TextView on the tag of the recycled group view.
     */
    static class TimesheetPeriodExpandableGroupViewHolder
    {
        TextView lblListHeader;
    }

    /**
     * Caches a child row's status text, date-range text and color bar. The bar is a TextView used
     * only for its background color and visibility.
     */
    static class TimesheetperiodExpandableChildViewholder
    {
        TextView status;
        TextView period;
        TextView bar;
    }
}
