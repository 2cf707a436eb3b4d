package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.TaskFilterActivity;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.FilterWBSObject;
import com.oracle.pgbu.teammember.model.TaskLocation;
import com.oracle.pgbu.teammember.model.TaskSummary;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter used in the task filter screen to populate task filter data
 */

public class TaskFilterAdapter extends BaseAdapter
{
    /**
     * Tab indices used by selectedTab: 0 location, 1 project, 2 WBS, 3 activity type, 4 primary
     * resource. The activity-type tab is compared against the literal 3 throughout.
     */
    private static final int RESOURCE_FILTER = 4;
    /**
     * Resolved once from the system locale when the class loads. It formats both distances and
     * activity counts, so a locale change after that is not picked up.
     */
    private static NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);

    //TaskFilterActivity corresponding to this adapter
    private static TaskFilterActivity activity;

    //Currently Selected Tab
    private int selectedTab;
    //To store the selected checked items
    private static Set<Integer> locationCheckedItems = new HashSet<>();
    /**
     * All six checked-item sets are static, so every adapter instance shares them. Selections
     * survive when a new adapter is built for another tab or a search, and are emptied only
     * through the clear and setter methods below. locationCheckedItems holds indices into
     * locationList, or into locationDetailList once a search has started.
     */
    private static Set<Integer> projectCheckedItems = new HashSet<>();
    /**
     * wbsCheckedItems indexes wbsNameList, wbsObjectIdList and wbsProjectNameList together, which
     * must stay parallel. In search mode it indexes wbsNameDetailList instead.
     */
    private static Set<Integer> wbsCheckedItems = new HashSet<>();
    /**
     * The applied sets hold indices into the applied lists (appliedLocationDetails,
     * appliedProjectNameList, appliedWbsNameList), not row positions.
     */
    private static Set<Integer> appliedLocationCheckedItems = new HashSet<>();
    private static Set<Integer> appliedProjectCheckedItems = new HashSet<>();
    private static Set<Integer> appliedWbsCheckedItems = new HashSet<>();
    //To store the primary Resource list
    private List<String> primaryResourcesList = new ArrayList<>();
    //To store the list of Task Locations
    private List<TaskLocation> locationList;
    //To store the detailed list of Task Locations
    private List<TaskLocation> locationDetailList;
    //To store the list of Project Name
    private List<String> projectNameList;
    //To store the detailed list of Project Name
    private List<String> projectNameDetailList;
    //To store the list of Project Id
    private List<String> projectIdList;
    //To store the list of WBS name
    private List<String> wbsNameList;
    //To store the list of Project names of each WBS
    private List<String> wbsProjectNameList;
    //To store the detailed list of WBS name
    private List<String> wbsNameDetailList;
    //To store the list of WBS Object Id
    private List<Long> wbsObjectIdList;
    //To store the list of Applied Task Locations
    private List<TaskLocation> appliedLocationDetails = new ArrayList<>();
    //To store the list of Applied Project Name
    private List<String> appliedProjectNameList = new ArrayList<>();
    //To store the list of Applied Project Id
    private List<String> appliedProjectIdList = new ArrayList<>();
    //To store the list of Applied WBS name
    private List<String> appliedWbsNameList = new ArrayList<>();
    //To store the list of Project names of each Applied WBS
    private List<String> appliedWbsProjectNameList = new ArrayList<>();
    //To store the list of Applied WBS Object Id
    private List<Long> appliedWbsObjIdList = new ArrayList<>();
    //Instance Variable to hold activity type
    private String activityType;
    //To store the list of Task Summary
    private List<TaskSummary> taskSummarySet;
    //To store the Boolean array of Checked State
    private boolean[] mCheckedState;

    /**
     * Holds the chosen resource name; the literal "all", in any case, means the All Resources row.
     * It must be non-null before resource rows past position 0 are drawn, since getView calls
     * equalsIgnoreCase on it.
     */
    private String selectedPrimaryResource;
    //To check if search has started or not
    private boolean isSearchStarted = false;

    //To hold the pointer to FilterWBS custom object
    private FilterWBSObject filterWBS;
    //To hold the Newly applied WBS list values
    private List<String> newWbsApplied = new ArrayList<>();
    //To hold the Newly applied ObjectId list values
    private List<Long> newWbsObjectIdApplied = new ArrayList<>();
    //To hold the Newly applied Project list values
    private List<String> newProjectApplied = new ArrayList<>();
    //To hold the WBS list of newly added child WBSs
    private List<String> childWbsNameList = new ArrayList<>();
    //To hold the ObjectId list of newly added child WBSs
    private List<Long> childWbsObjectIdList = new ArrayList<>();
    //To hold the Project list of newly added child WBSs
    private List<String> childProjectNameList = new ArrayList<>();

    /**
     * Set true by any click on the project tab and never reset in this class. setCheckBox then
     * forces the resource choice back to "all".
     */
    private boolean isCheckedProject = false;
    //To track if WBS is selected
    private boolean isCheckedWbs = false;
    //To check if either project or wbs is selected
    private boolean isCheckedProjectOrWbs = false;

    //Constants to hold Tab Index
    private static final int LOCATION = 0;
    private static final int PROJECT = 1;
    private static final int WBS = 2;

    /**
     * Adapter Constructor for initialization
     *
     * @param activity           Corresponding TaskFilterActivity
     * @param selectedTabIndex   Index of Currently Selected Tab
     * @param wbsList            List of WBS Names
     * @param projectList        List of Project Names
     * @param wbsDetailList      detailed List of WBS Names
     * @param wbsObjectIdList    List of WBS Object Ids
     * @param filterWBSDetails   Custom Object holding WBS Information
     */
    public TaskFilterAdapter(Activity activity, int selectedTabIndex, ArrayList<String> wbsList, List<String> projectList,
                             ArrayList<String> wbsDetailList, List<Long> wbsObjectIdList, FilterWBSObject filterWBSDetails) {
        // The activity is stored statically, so the most recently constructed adapter decides
        // which activity every instance uses. The cast requires a TaskFilterActivity.
        TaskFilterAdapter.activity = (TaskFilterActivity) activity;
        this.selectedTab = selectedTabIndex;
        this.wbsNameList = wbsList;
        this.wbsProjectNameList = projectList;
        this.wbsNameDetailList = wbsDetailList;
        // Constructors that take a detail list are the search-result variants. With this flag set,
        // checked sets store indices into the detail list, and row clicks translate through it.
        isSearchStarted = true;
        this.wbsObjectIdList = wbsObjectIdList;
        this.filterWBS = filterWBSDetails;
        // One slot per row with no applied section: All WBS, All Child WBS, the Available header,
        // then each WBS. For 5 WBS entries that is 8 slots, matching getCount.
        this.mCheckedState = new boolean[wbsList.size() + 3];

    }

    /**
     * Overloaded Adapter Constructor for initialization
     *
     * @param activity            Corresponding TaskFilterActivity
     * @param selectedTabIndex    Index of Currently Selected Tab
     * @param wbsList             List of WBS Names
     * @param projectList         List of Project Names
     * @param appliedWbsList      Applied List of WBS Names
     * @param appliedProjectList  Applied List of Project Names
     * @param wbsObjectId         List of WBS Object Ids
     * @param appliedWbsObjectId  Applied List of WBS Object Ids
     * @param filterWBSDetails    Custom Object holding WBS Information
     */
    public TaskFilterAdapter(Activity activity, int selectedTabIndex, ArrayList<String> wbsList, List<String> projectList,
                             List<String> appliedWbsList, List<String> appliedProjectList, List<Long> wbsObjectId,
                             List<Long> appliedWbsObjectId, FilterWBSObject filterWBSDetails) {
        TaskFilterAdapter.activity = (TaskFilterActivity) activity;
        this.selectedTab = selectedTabIndex;
        this.wbsNameList = wbsList;
        this.wbsProjectNameList = projectList;
        this.appliedWbsNameList = appliedWbsList;
        this.appliedWbsProjectNameList = appliedProjectList;
        this.wbsObjectIdList = wbsObjectId;
        this.appliedWbsObjIdList = appliedWbsObjectId;
        this.filterWBS = filterWBSDetails;
        // Adds the Applied header, so 5 available and 2 applied WBS give 5 + 2 + 4 = 11 slots.
        this.mCheckedState = new boolean[wbsList.size() + appliedWbsList.size() + 4];
    }

    /**
     * Adapter Constructor for initialization
     *
     * @param activity            Corresponding TaskFilterActivity
     * @param selectedTabIndex    Index of Currently Selected Tab
     * @param taskSummarySet      List of Task Summary
     * @param activity_type       Activity Type
     */
    public TaskFilterAdapter(Activity activity, int selectedTabIndex, List<TaskSummary> taskSummarySet, String activity_type) {
        TaskFilterAdapter.activity = (TaskFilterActivity) activity;
        this.taskSummarySet = taskSummarySet;
        this.selectedTab = selectedTabIndex;
        this.activityType = activity_type;
        // One slot per activity-type row; getCount uses the same size outside demo mode.
        this.mCheckedState = new boolean[taskSummarySet.size()];
        
    }

    /**
     * Adapter Constructor for initialization
     *
     * @param activity            Corresponding TaskFilterActivity
     * @param selectedTabIndex    Index of Currently Selected Tab
     * @param locations           List of Task Locations
     * @param locationsDetail     List of Detail Task Locations
     */
    public TaskFilterAdapter(Activity activity, int selectedTabIndex, List<TaskLocation> locations, ArrayList<TaskLocation> locationsDetail) {
        TaskFilterAdapter.activity = (TaskFilterActivity) activity;
        this.selectedTab = selectedTabIndex;
        this.locationList = locations;
        this.locationDetailList = locationsDetail;
        isSearchStarted = true;
        // All Locations, Near Me and the Available header, then one slot per location, so 4
        // locations give 7 slots.
        this.mCheckedState = new boolean[locations.size() + 3];
        
    }

    /**
     * Overloaded Adapter Constructor for initialization
     *
     * @param activity             Corresponding TaskFilterActivity
     * @param selectedTabIndex     Index of Currently Selected Tab
     * @param locations            List of Task Locations
     * @param appliedLocationsList List of Applied Task Locations
     */
    public TaskFilterAdapter(Activity activity, int selectedTabIndex, List<TaskLocation> locations, List<TaskLocation> appliedLocationsList) {
        TaskFilterAdapter.activity = (TaskFilterActivity) activity;
        this.selectedTab = selectedTabIndex;
        this.locationList = locations;
        this.appliedLocationDetails = appliedLocationsList;
        // With an Applied header as well, 4 locations and 2 applied give 10 slots.
        this.mCheckedState = new boolean[locations.size() + appliedLocationDetails.size() + 4];
    }

    /**
     * Adapter Constructor for initialization
     *
     * @param activity             Corresponding TaskFilterActivity
     * @param selectedTabIndex     Index of Currently Selected Tab
     * @param projects             List of Project Name
     * @param projectsId           List of Project Id
     * @param projectDetail        List of detailed Project Name
     */
    public TaskFilterAdapter(Activity activity, int selectedTabIndex, List<String> projects, List<String> projectsId, ArrayList<String> projectDetail) {
        TaskFilterAdapter.activity = (TaskFilterActivity) activity;
        this.selectedTab = selectedTabIndex;
        this.projectNameList = projects;
        this.projectNameDetailList = projectDetail;
        this.projectIdList=projectsId;
        isSearchStarted = true;
        // Projects have no Near Me row, so only All Projects and the Available header precede
        // them: 6 projects give 8 slots.
        this.mCheckedState = new boolean[projects.size() + 2];
    }

    /**
     * Overloaded Adapter Constructor for initialization
     *
     * @param activity             Corresponding TaskFilterActivity
     * @param selectedTabIndex     Index of Currently Selected Tab
     * @param projects             List of Project Names
     * @param projectsId           List of Project Id
     * @param appliedProjects      List of Applied Projects
     * @param appliedProjectId     List of Applied Project Id
     */
    public TaskFilterAdapter(Activity activity, int selectedTabIndex, List<String> projects, List<String> projectsId, List<String> appliedProjects, List<String> appliedProjectId) {
        TaskFilterAdapter.activity = (TaskFilterActivity) activity;
        this.selectedTab = selectedTabIndex;
        this.projectNameList = projects;
        this.projectIdList=projectsId;
        this.appliedProjectNameList = appliedProjects;
        this.appliedProjectIdList = appliedProjectId;
        // 6 projects and 2 applied give 6 + 2 + 3 = 11 slots (All Projects, Applied header,
        // Available header).
        this.mCheckedState = new boolean[projects.size() + appliedProjects.size() + 3];
    }

    /**
     * Overloaded Adapter Constructor for initialization
     *
     * @param activity             Corresponding TaskFilterActivity
     * @param selectedTabIndex     Index of Currently Selected Tab
     * @param primaryResources     List of Primary Resources
     */
    public TaskFilterAdapter(String previousSelectedPrimaryResource, Activity activity, int selectedTabIndex, List<String> primaryResources,
                             List<String> appliedPrimaryResources, boolean isCheckedProjectOrWbs) {
        TaskFilterAdapter.activity = (TaskFilterActivity) activity;
        this.selectedTab = selectedTabIndex;
        this.selectedPrimaryResource = previousSelectedPrimaryResource;
        this.isCheckedProjectOrWbs = isCheckedProjectOrWbs;
        // The full list is shown only when it has as many entries as the applied list; otherwise
        // the applied list is what the rows display.
        if (primaryResources.size() == appliedPrimaryResources.size()) {
            this.primaryResourcesList = primaryResources;
        } else {
            this.primaryResourcesList = appliedPrimaryResources;
        }

        // Sized from primaryResources plus the All Resources row, whichever list is displayed.
        this.mCheckedState = new boolean[primaryResources.size() + 1];
    }

    public void setSelectedPrimaryResource(String resource) {
        this.selectedPrimaryResource = resource;
    }

    public void setCheckedProjectOrWbs(boolean isCheckedProjectOrWbs) {
        this.isCheckedProjectOrWbs = isCheckedProjectOrWbs;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Each case must agree with the matching mCheckedState size from the constructors. An
        // empty available list with nothing applied yields 0 rows, so no header or All row is
        // drawn.
        int count = 0;

        switch (selectedTab) {
            case LOCATION:
                if (appliedLocationDetails.size() == 0) {
                    if (locationList.size() == 0) {
                        count = 0;
                    } else {
                        count = locationList.size() + 3;
                    }
                } else {
                    // Example: 4 locations and 2 applied give 10 rows. Row 0 is All, 1 Near Me, 2
                    // the Applied header, 3-4 applied, 5 the Available header, 6-9 locations.
                    count = locationList.size() + appliedLocationDetails.size() + 4;
                }
                break;
            case PROJECT:
                if (appliedProjectNameList.size() == 0) {
                    if (projectNameList.size() == 0) {
                        count = 0;
                    } else {
                        // Row 0 is All Projects, row 1 the Available header, and projects start at
                        // row 2.
                        count = projectNameList.size() + 2;
                    }
                } else {
                    // Example: 2 applied and 6 projects give 11 rows. Row 0 is All, 1 the Applied
                    // header, 2-3 applied, 4 the Available header, 5-10 projects.
                    count = projectNameList.size() + appliedProjectNameList.size() + 3;
                }
                break;
            case WBS:
                if (appliedWbsNameList.size() == 0) {
                    if (wbsNameList.size() == 0) {
                        count = 0;
                    } else {
                        // WBS rows mirror locations, with row 1 holding All Child WBS instead of
                        // Near Me.
                        count = wbsNameList.size() + 3;
                    }
                } else {
                    count = wbsNameList.size() + appliedWbsNameList.size() + 4;
                }
                break;
            case 3:
                //Check for demo mode
                if (activity.isDemoModeLogin()) {
                    // In demo mode exactly five rows are shown, so taskSummarySet must then hold
                    // at least five entries for getView.
                    count = 5;
                } else {
                    count = taskSummarySet.size();
                }
                break;
            case 4:
                if (primaryResourcesList.size() == 0) {
                    count = 0;
                } else {
                    // Row 0 is All Resources; resource k is drawn at row k + 1.
                    count = primaryResourcesList.size() + 1;
                }
                break;
            default:
                break;
        }
        return count;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Rows are addressed only by position; no item object is exposed.
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //View to be populated as one row
        View v;

        //Inflate the view
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so all checkbox state comes from mCheckedState and
        // the static sets rather than from a recycled view.
        v = vi.inflate(R.layout.task_filtered_row, null);
        final TextView taskName = v.findViewById(R.id.taskName);
        final TextView taskType = v.findViewById(R.id.taskType);
        final CheckBox multiSelectCheckbox = v.findViewById(R.id.multiSelectCheckbox);
        final CheckBox customSelectCheckbox = v.findViewById(R.id.customSelectCheckbox);
        //Listener for checkbox clicks, add or remove items from a set, check or uncheck all cases
        setCheckboxListener(multiSelectCheckbox, position);
        //The custom checkbox uses the same listener as multiSelectCheckbox
        setCheckboxListener(customSelectCheckbox, position);

        // The same params object is changed in place for every row that needs vertical centring.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) taskName.getLayoutParams();

        if (selectedTab == LOCATION) {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Distances and the nearest-location subtitle are shown only when the GPS provider is
            // enabled.
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            int lengthOfList = appliedLocationDetails.size();
            if (position == 0) {
                taskName.setText(activity.getResources().getString(R.string.all_locations));
                taskType.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                taskName.setLayoutParams(params);
                multiSelectCheckbox.setChecked(mCheckedState[position]);
            } else if (position == 1) {
                multiSelectCheckbox.setVisibility(View.GONE);
                taskName.setText(activity.getResources().getString(R.string.near_me));
                // getNearestLocationName reads locationList.get(0), so it is called only when GPS
                // is on and the list has entries.
                if (!isGPSEnabled || locationList.size() <= 0) {
                    taskType.setVisibility(View.INVISIBLE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    taskName.setLayoutParams(params);
                } else {
                    String locationName = getNearestLocationName();
                    taskType.setText(locationName);
                }
            } else if ((position == 2 && lengthOfList == 0) || (lengthOfList != 0 && position == lengthOfList + 3)) {
                // The Available header moves down past the Applied block: it is row 2 with nothing
                // applied, otherwise row lengthOfList + 3 (row 5 for 2 applied).
                multiSelectCheckbox.setVisibility(View.GONE);
                taskName.setText(activity.getResources().getString(R.string.available_filter));
                taskName.setTypeface(null, Typeface.BOLD);
                if (locationCheckedItems.size() > 0) {
                    setAvailableCount(taskType);
                } else {
                    taskType.setVisibility(View.GONE);
                }

            } else if (lengthOfList != 0 && position == 2) {
                // The Applied header exists only when something is applied, and always sits at row
                // 2.
                multiSelectCheckbox.setVisibility(View.GONE);
                taskName.setText(activity.getResources().getString(R.string.applied_filter));
                taskName.setTypeface(null, Typeface.BOLD);
                taskType.setVisibility(View.GONE);
            } else {
                TaskLocation location;
                if (lengthOfList != 0) {
                    // Same as position <= lengthOfList + 2, so rows 3 to lengthOfList + 2 are
                    // applied entries. With 2 applied, row 4 maps to appliedLocationDetails index
                    // 1.
                    if ((position - 2) <= lengthOfList) {
                        location = appliedLocationDetails.get(position - 3);
                        multiSelectCheckbox.setChecked(mCheckedState[position]);

                    } else {
                        // Skips All, Near Me, both headers and the applied rows. With 2 applied,
                        // row 6 maps to locationList index 0.
                        location = locationList.get(position - lengthOfList - 4);
                        multiSelectCheckbox.setChecked(mCheckedState[position]);
                    }

                } else {
                    // lengthOfList is 0 here, so row 3 maps to locationList index 0.
                    location = locationList.get(position - lengthOfList - 3);
                    multiSelectCheckbox.setChecked(mCheckedState[position]);
                }

                // This "name,state" text, with the country used when the state is empty, is
                // rebuilt in the click listener and in setNearestLocationList to match rows by
                // their text. All copies must keep the same format.
                String locationName = location.getName() + ","
                        + (!location.getState().equals("") ? location.getState() : location.getCountry());
                taskName.setText(locationName);
                if (isGPSEnabled) {
                    Double distInMiles = CommonUtilities.calculateDistanceInMiles(activity.getCurrentLocation(), location.getLatitude(), location.getLongitude());
                    // The unit text is fixed to miles; only the number follows the locale.
                    String distAway = nf.format(distInMiles) + " miles";
                    taskType.setText(distAway);
                } else {
                    taskType.setVisibility(View.GONE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }


            }
        } else if (selectedTab == PROJECT) {
            int lengthOfList = appliedProjectNameList.size();
            if (position == 0) {
                taskName.setText(activity.getResources().getString(R.string.all_projects));
                taskType.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                taskName.setLayoutParams(params);
                multiSelectCheckbox.setChecked(mCheckedState[position]);
            } else if ((position == 1 && lengthOfList == 0) || (lengthOfList != 0 && position == lengthOfList + 2)) {
                // Projects have no Near Me row, so every offset is one less than for locations.
                // The Available header is row 1, or lengthOfList + 2 when something is applied.
                multiSelectCheckbox.setVisibility(View.GONE);
                taskName.setText(activity.getResources().getString(R.string.available_filter));
                taskName.setTypeface(null, Typeface.BOLD);
                if (projectCheckedItems.size() > 0) {
                    setAvailableCount(taskType);
                } else {
                    taskType.setVisibility(View.GONE);
                }

            } else if (lengthOfList != 0 && position == 1) {
                multiSelectCheckbox.setVisibility(View.GONE);
                taskName.setText(activity.getResources().getString(R.string.applied_filter));
                taskName.setTypeface(null, Typeface.BOLD);
                taskType.setVisibility(View.GONE);
            } else {
                String projectName;
                String idForProject;
                if (lengthOfList != 0) {
                    // Rows 2 to lengthOfList + 1 are applied projects. Name and id are read from
                    // parallel lists at the same index.
                    if ((position - 1) <= lengthOfList) {
                        projectName = appliedProjectNameList.get(position - 2);
                        idForProject=appliedProjectIdList.get(position - 2);
                        multiSelectCheckbox.setChecked(mCheckedState[position]);
                    } else {
                        // With 2 applied, row 5 maps to projectNameList index 0; projectIdList
                        // must be parallel to it.
                        projectName = projectNameList.get(position - lengthOfList - 3);
                        idForProject=projectIdList.get(position - lengthOfList - 3);
                        multiSelectCheckbox.setChecked(mCheckedState[position]);
                    }
                } else {
                    projectName = projectNameList.get(position - lengthOfList - 2);
                    idForProject=projectIdList.get(position - lengthOfList - 2);
                    multiSelectCheckbox.setChecked(mCheckedState[position]);
                }
                taskName.setText(projectName);

                //Check if Project Id needs to be displayed
                boolean showIdField = ((BaseApplicationSettingService)TeamMemberApplication.getApplicationFactory().getApplicationSettingsService()).displayProjectId();
                // The id subtitle follows an application setting; without it the name is centred.
                if( showIdField){
                    taskType.setText(idForProject);
                } else {
                    taskType.setVisibility(View.GONE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }

            }
        } else if (selectedTab == WBS) {
            int lengthOfList = appliedWbsNameList.size();
            if (position == 0) {
                taskName.setText(activity.getResources().getString(R.string.all_wbs));
                taskType.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                taskName.setLayoutParams(params);
                multiSelectCheckbox.setChecked(mCheckedState[position]);
            } else if (position == 1) {
                // Row 1 uses the separate customSelectCheckbox, which mirrors the filterWBS flag
                // rather than mCheckedState.
                multiSelectCheckbox.setVisibility(View.GONE);
                customSelectCheckbox.setVisibility(View.VISIBLE);
                taskName.setText(activity.getResources().getString(R.string.all_child_wbs));
                taskType.setVisibility(View.INVISIBLE);
                customSelectCheckbox.setChecked(filterWBS.getChecked());
                // Only editable while All WBS (slot 0) is unchecked.
                customSelectCheckbox.setEnabled(false);
                if (!mCheckedState[0]) {
                    customSelectCheckbox.setEnabled(true);
                }
            } else if ((position == 2 && lengthOfList == 0) || (lengthOfList != 0 && position == lengthOfList + 3)) {
                // Same header placement as locations, because row 1 is taken by All Child WBS.
                multiSelectCheckbox.setVisibility(View.GONE);
                taskName.setText(activity.getResources().getString(R.string.available_filter));
                taskName.setTypeface(null, Typeface.BOLD);
                if (wbsCheckedItems.size() > 0) {
                    setAvailableCount(taskType);
                } else {
                    taskType.setVisibility(View.GONE);
                }
            } else if (lengthOfList != 0 && position == 2) {
                multiSelectCheckbox.setVisibility(View.GONE);
                taskName.setText(activity.getResources().getString(R.string.applied_filter));
                taskName.setTypeface(null, Typeface.BOLD);
                taskType.setVisibility(View.GONE);
            } else {
                String wbsName;
                String wbsProjectName;
                if (lengthOfList != 0) {
                    // Rows 3 to lengthOfList + 2 are applied WBS. Name and project name come from
                    // parallel lists at the same index.
                    if ((position - 2) <= lengthOfList) {
                        wbsName = appliedWbsNameList.get(position - 3);
                        wbsProjectName = appliedWbsProjectNameList.get(position - 3);
                        multiSelectCheckbox.setChecked(mCheckedState[position]);
                    } else {
                        wbsName = wbsNameList.get(position - lengthOfList - 4);
                        wbsProjectName = wbsProjectNameList.get(position - lengthOfList - 4);
                        multiSelectCheckbox.setChecked(mCheckedState[position]);
                    }
                } else {
                    wbsName = wbsNameList.get(position - lengthOfList - 3);
                    wbsProjectName = wbsProjectNameList.get(position - lengthOfList - 3);
                    multiSelectCheckbox.setChecked(mCheckedState[position]);
                }
                taskName.setText(wbsName);
                taskType.setText(wbsProjectName);

                notifyDataSetChanged();
            }
        } else if (selectedTab == RESOURCE_FILTER) {
            // Resource rows never show a subtitle.
            taskType.setVisibility(View.INVISIBLE);
            if (position == 0) {
                taskName.setText(activity.getResources().getString(R.string.all_resources));
                taskType.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                taskName.setLayoutParams(params);
            } else {

                taskName.setText(primaryResourcesList.get(position - 1));
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            }

            // Row 0 is checked only for the "all" choice. Each other row is checked when its name
            // matches selectedPrimaryResource, ignoring case.
            if ("all".equalsIgnoreCase(selectedPrimaryResource) && position == 0) {
                multiSelectCheckbox.setChecked(true);
            } else {
                if (position == 0) {
                    multiSelectCheckbox.setChecked(false);
                } else {
                    if (selectedPrimaryResource.equalsIgnoreCase(primaryResourcesList.get(position - 1))) {
                        multiSelectCheckbox.setChecked(true);
                        // getChildAt takes a child index among the visible rows. When that child
                        // is present but unchecked, the first visible row's box is checked and the
                        // activity is told to select index 0.
                        ListView tempLayout = activity.getListView();
                        if (tempLayout != null) {
                            View tempView = tempLayout.getChildAt(position);
                            if (tempView != null) {
                                boolean tempBoolean = ((CheckBox) tempView.findViewById(R.id.multiSelectCheckbox)).isChecked();
                                if (!tempBoolean) {
                                    CheckBox tempCheckBox = tempLayout.getChildAt(0).findViewById(R.id.multiSelectCheckbox);
                                    tempCheckBox.setChecked(true);
                                    activity.setSelectedPrimaryResource(primaryResourcesList, 0);
                                }
                            }
                        }
                    } else {
                        multiSelectCheckbox.setChecked(false);
                    }

                }

            }
        } else {
            // The first five rows have fixed labels, and their order must match taskSummarySet.
            // The entry at the same position supplies the count and the type compared with
            // activityType.
            if (position == 0) {
                taskName.setText(activity.getText(R.string.all_activities));
            } else if (position == 1) {
                taskName.setText(activity.getText(R.string.completed_activity));
            } else if (position == 2) {
                taskName.setText(activity.getText(R.string.due_activity));
            } else if (position == 3) {
                taskName.setText(activity.getText(R.string.starred_activity));
            } else if (position == 4) {
                taskName.setText(activity.getText(R.string.overdue_activity));
            } else {
                taskName.setText(taskSummarySet.get(position).getType().toString());

            }
            // taskSummarySet needs an entry for every drawn position, including in demo mode.
            taskType.setText(nf.format(taskSummarySet.get(position).getCount()));
            // activityType must be non-null here. This line only ever sets the box to checked.
            if (activityType.equalsIgnoreCase(taskSummarySet.get(position).getType().toString())) {
                multiSelectCheckbox.setChecked(true);
            }
        }
        return v;

    }

    /**
     * Method to set nearest locations user can choose
     *
     * @return String location name with state & country name
     */
    private String getNearestLocationName() {
        // Precondition: locationList is non-empty. The strict comparison keeps the earliest entry
        // on ties.
        Double nearestDistance = CommonUtilities.calculateDistanceInMiles(activity.getCurrentLocation(), locationList.get(0).getLatitude(), locationList.get(0).getLongitude());
        TaskLocation nearestLocation = locationList.get(0);
        for (TaskLocation tempLocation : locationList) {
            Double distanceInMiles = CommonUtilities.calculateDistanceInMiles(activity.getCurrentLocation(), tempLocation.getLatitude(), tempLocation.getLongitude());
            if (nearestDistance > distanceInMiles) {
                nearestDistance = distanceInMiles;
                nearestLocation = tempLocation;
            }
        }
        // Uses the same "name,state or country" format as the rows, so the subtitle reads like a
        // location row.
        return nearestLocation.getName() + "," + (!nearestLocation.getState().equals("") ? nearestLocation.getState() : nearestLocation.getCountry());
    }

    /**
     * Method to attach a click listener to all the checkboxes based on position and perform operations accordingly
     *
     * @param checkbox      current check box
     * @param position      Position of the adapter
     */
    private void setCheckboxListener(final CheckBox checkbox, final int position) {
        // The listener captures the adapter position of the row it was built for, and rows react
        // to clicks only through it. Its listview field is initialised when the listener is
        // created, during getView.
        checkbox.setOnClickListener(new View.OnClickListener() {
            //Getting the reference to the list view
            ListView listview = activity.getListView();
            //Will be used for handling the index of applied area
            int appliedSize;

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // This is the first visible child, which is the All row only when the list is
                // scrolled to the top. That is why its text is compared before its checkbox is
                // touched.
                ViewGroup row = (ViewGroup) listview.getChildAt(0);
                // Adapter positions become child indices by subtracting this value. getChildAt
                // returns null for rows scrolled off-screen; then only mCheckedState is updated,
                // and getView restores the box later.
                int firstVisibleItemIndex = listview.getFirstVisiblePosition();
                //Getting the association between selected all checkbox
                CheckBox multiSelectCheckBox = row.findViewById(R.id.multiSelectCheckbox);
                CheckBox customSelectCheckBox = row.findViewById(R.id.customSelectCheckbox);
                TextView allAreaCheckboxTextView;
                //All the checkbox click logic is written here, common with varying conditions for the different Tabs
                if (cb.isChecked()) {
                    if (selectedTab == LOCATION) {
                        //Will be used for handling applied area
                        appliedSize = appliedLocationDetails.size();

                        //If checked item is select all then it separates code
                        if (position == 0) {
                            //If Select All is checked then all other checked items from the available/Applied section of the view is unchecked
                            markAllUnchecked(listview, appliedSize);
                            // markAllUnchecked never clears slot 0, so the All row is marked after
                            // it.
                            mCheckedState[position] = true;
                        } else {
                            //All locations item is unchecked
                            mCheckedState[0] = false;
                            // The All box is cleared only if the first visible row really is All
                            // Locations.
                            allAreaCheckboxTextView = row.findViewById(R.id.taskName);
                            if (multiSelectCheckBox.isChecked()) {
                                if (allAreaCheckboxTextView.getText().toString().equals(activity.getResources().getString(R.string.all_locations))) {
                                    multiSelectCheckBox.setChecked(false);
                                }
                            }

                            //The applied area check logic is written here
                            if (appliedSize != 0) {
                                // position - 3 < appliedSize picks the applied block, rows 3 to
                                // appliedSize + 2.
                                if ((position - 3) < appliedSize) {
                                    TaskLocation location = appliedLocationDetails.get(position - 3);
                                    //Locating the entry in the available list based on Object ID, and checking it there
                                    String locationName = location.getName() + ","
                                            + (!location.getState().equals("") ? location.getState() : location.getCountry());
                                    //Above name is matched with the locationList for getting the index
                                    for (int i = 0; i < locationList.size(); i++) {
                                        // Applied and available copies of a location are paired by
                                        // location object id, so checking one checks the other
                                        // too.
                                        if (locationList.get(i).getLocationObjectId().equals(location.getLocationObjectId())) {
                                            //Initializing TextViews for comparison
                                            TextView availableLocationname;
                                            // The paired available row is at adapter position
                                            // appliedSize + i + 4. With 2 applied, locationList
                                            // index 1 is row 7.
                                            ViewGroup availableRow = (ViewGroup) listview.getChildAt(appliedSize + i + 4 - firstVisibleItemIndex);
                                            if (availableRow != null) {
                                                availableLocationname = availableRow.findViewById(R.id.taskName);
                                                // The text check guards against the computed child
                                                // being some other row.
                                                if (availableLocationname.getText().toString().equals(locationName)) {
                                                    CheckBox availableCheckBox = availableRow.findViewById(R.id.multiSelectCheckbox);
                                                    availableCheckBox.setChecked(true);
                                                }
                                            }
                                            //Selecting the corresponding Location
                                            mCheckedState[appliedSize + i + 4] = true;
                                            locationCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                    //Selecting the Applied Location based on the position
                                    mCheckedState[position] = true;
                                    appliedLocationCheckedItems.add(position - 3);
                                } else {
                                    // Example: with 2 applied, row 6 maps to locationList index 0.
                                    TaskLocation location = locationList.get(position - appliedSize - 4);
                                    //Locating the entry in the applied list based on Object ID, and checking it there
                                    String locationName = location.getName() + ","
                                            + (!location.getState().equals("") ? location.getState() : location.getCountry());
                                    for (int i = 0; i < appliedSize; i++) {
                                        if (appliedLocationDetails.get(i).getLocationObjectId().equals(location.getLocationObjectId())) {
                                            // Applied index i is drawn at adapter row i + 3.
                                            ViewGroup appliedRow = (ViewGroup) listview.getChildAt(i + 3 - firstVisibleItemIndex);
                                            //Initializing TextViews for comparison
                                            TextView appliedLocationName;
                                            if (appliedRow != null) {
                                                appliedLocationName = appliedRow.findViewById(R.id.taskName);
                                                if (appliedLocationName.getText().toString().equals(locationName)) {
                                                    CheckBox appliedCheckBox = appliedRow.findViewById(R.id.multiSelectCheckbox);
                                                    appliedCheckBox.setChecked(true);
                                                }
                                            }
                                            //Selecting the corresponding Applied Location
                                            mCheckedState[i + 3] = true;
                                            appliedLocationCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                    //Selecting the Location based on the position
                                    mCheckedState[position] = true;
                                    locationCheckedItems.add(position - appliedSize - 4);
                                }
                            } else {
                                //Handling for the case where no area is applied
                                mCheckedState[position] = true;
                                // After a search, locationList holds only the matches. The set
                                // therefore stores the matching index in locationDetailList, which
                                // stays valid when the search is cleared.
                                if (isSearchStarted) {
                                    //This block is for the case where Search has been performed
                                    for (int i = 0; i < locationDetailList.size(); i++) {
                                        if (locationDetailList.get(i).getLocationObjectId().equals(locationList.get(position - 3).getLocationObjectId())) {
                                            locationCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                } else {
                                    //This block is for the case where Search has not been performed
                                    locationCheckedItems.add(position - 3);
                                }
                            }
                        }
                    } else if (selectedTab == PROJECT) {
                        //Marking that a project has been selected
                        isCheckedProject = true;
                        // A project selection is reported to the activity before the row is
                        // processed.
                        activity.setCheckedProjectOrWbs(false, isCheckedProject);
                        //If checked item is select all then it separates code
                        if (position == 0) {

                            appliedSize = appliedProjectNameList.size();
                            //If Select All is checked then all other checked items from the available/Applied section of the view is unchecked,
                            markAllUnchecked(listview, appliedSize);
                            mCheckedState[position] = true;
                            //Code written to handle the case of projects
                        } else {
                            //All projects item is unchecked
                            mCheckedState[0] = false;
                            appliedSize = appliedProjectNameList.size();
                            allAreaCheckboxTextView = row.findViewById(R.id.taskName);
                            if (multiSelectCheckBox.isChecked()) {
                                if (allAreaCheckboxTextView.getText().toString().equals(activity.getResources().getString(R.string.all_projects))) {
                                    multiSelectCheckBox.setChecked(false);
                                }
                            }
                            //Project name and Selected index
                            if (appliedSize != 0) {
                                if ((position - 2) < appliedSize) {

                                    // Projects are paired with their available copy by name, not
                                    // by id.
                                    String projectName = appliedProjectNameList.get(position - 2);
                                    //Locating the corresponding Project
                                    for (int i = 0; i < projectNameList.size(); i++) {
                                        if (projectNameList.get(i).equals(projectName)) {
                                            TextView availableProjectname;
                                            // The paired available project is drawn at row
                                            // appliedSize + i + 3. With 2 applied, projectNameList
                                            // index 0 is row 5.
                                            ViewGroup availableRow = (ViewGroup) listview.getChildAt(appliedSize + i + 3 - firstVisibleItemIndex);
                                            if (availableRow != null) {
                                                availableProjectname = availableRow.findViewById(R.id.taskName);
                                                if (availableProjectname.getText().toString().equals(projectName)) {
                                                    CheckBox availableCheckBox = availableRow.findViewById(R.id.multiSelectCheckbox);
                                                    availableCheckBox.setChecked(true);
                                                }
                                            }
                                            //Selecting the corresponding available Project
                                            mCheckedState[appliedSize + i + 3] = true;
                                            projectCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = true;
                                    appliedProjectCheckedItems.add(position - 2);
                                } else {
                                    String projectName = projectNameList.get(position - appliedSize - 3);
                                    for (int i = 0; i < appliedSize; i++) {
                                        if (appliedProjectNameList.get(i).equals(projectName)) {
                                            // Applied project index i is drawn at row i + 2.
                                            ViewGroup appliedRow = (ViewGroup) listview.getChildAt(i + 2 - firstVisibleItemIndex);
                                            //TextViews for comparison
                                            TextView appliedProjectName;
                                            if (appliedRow != null) {
                                                appliedProjectName = appliedRow.findViewById(R.id.taskName);
                                                if (appliedProjectName.getText().toString().equals(projectName)) {
                                                    CheckBox appliedCheckBox = appliedRow.findViewById(R.id.multiSelectCheckbox);
                                                    appliedCheckBox.setChecked(true);
                                                }
                                            }
                                            //Selecting the corresponding Applied Project
                                            mCheckedState[i + 2] = true;
                                            appliedProjectCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                    //Selecting the Project based on the position
                                    mCheckedState[position] = true;
                                    projectCheckedItems.add(position - appliedSize - 3);
                                }
                            } else {
                                //Selecting the Project based on the position when there is no Applied Project
                                mCheckedState[position] = true;
                                if (isSearchStarted) {
                                    //This block is for the case where Search has started
                                    for (int i = 0; i < projectNameDetailList.size(); i++) {
                                        // Search results are mapped back to the full detail list
                                        // by name, and the first equal name wins.
                                        if (projectNameDetailList.get(i).equals(projectNameList.get(position - 2))) {
                                            projectCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                } else {
                                    //This block is for the case where no searching has occurred
                                    projectCheckedItems.add(position - 2);
                                }
                            }
                        }
                    } else if (selectedTab == WBS) {
                        //Marking that a WBS has been selected
                        isCheckedWbs = true;
                        // A WBS selection is reported to the activity.
                        activity.setCheckedProjectOrWbs(isCheckedWbs, false);
                        appliedSize = appliedWbsNameList.size();
                        //SelectAll is handled
                        if (position == 0) {
                            //Unchecking all other items on both available and Applied section of view
                            markAllUnchecked(listview, appliedSize);
                            mCheckedState[position] = true;
                            //unselecting the filter of the child Item for WBS
                            filterWBS.setChecked(false);
                            // Clears every other slot, including the All Child WBS row, after
                            // markAllUnchecked has emptied the sets.
                            for (int i = 1; i < mCheckedState.length; i++) {
                                mCheckedState[i] = false;
                            }
                        } else {
                            //All WBS item is unchecked
                            mCheckedState[0] = false;
                            allAreaCheckboxTextView = row.findViewById(R.id.taskName);
                            if (multiSelectCheckBox.isChecked()) {
                                if (allAreaCheckboxTextView.getText().toString().equals(activity.getResources().getString(R.string.all_wbs))) {
                                    multiSelectCheckBox.setChecked(false);
                                }
                            }
                            //Method handle for all child wbs
                            if (position == 1) {
                                //Select All child process
                                mCheckedState[1] = true;
                                // Turning on the child filter marks every descendant of the WBS
                                // entries already checked. While the flag stays on, WBS checked
                                // later also pull in their children.
                                filterWBS.setChecked(true);
                                setChildWBS(appliedSize);
                            } else {
                                //The wbs is checked in both the applied and available sections
                                if (appliedSize != 0) {
                                    //wbs Name and Project Name and its Object id
                                    if ((position - 3) < appliedSize) {
                                        //Locating the matching available wbs
                                        for (int i = 0; i < wbsNameList.size(); i++) {
                                            // WBS entries are paired by name only here;
                                            // setCheckBox and setChildWBS also compare object id
                                            // and project name.
                                            if (wbsNameList.get(i).equals(appliedWbsNameList.get(position - 3))) {
                                                TextView availableWbsname;
                                                ViewGroup availableRow = (ViewGroup) listview.getChildAt(appliedSize + i + 4 - firstVisibleItemIndex);
                                                if (availableRow != null) {
                                                    availableWbsname = availableRow.findViewById(R.id.taskName);
                                                    if (availableWbsname.getText().toString().equals(appliedWbsNameList.get(position - 3))) {
                                                        CheckBox availableCheckBox = availableRow.findViewById(R.id.multiSelectCheckbox);
                                                        availableCheckBox.setChecked(true);
                                                    }
                                                }
                                                //Selecting the corresponding available wbs
                                                mCheckedState[appliedSize + i + 4] = true;
                                                wbsCheckedItems.add(i);
                                                //Logic to select the child wbs if the filter is true
                                                if (filterWBS.getChecked()) {
                                                    setChildWBS(appliedSize);
                                                }
                                                break;
                                            }
                                        }
                                        //Selecting the wbs based on the position
                                        mCheckedState[position] = true;
                                        appliedWbsCheckedItems.add(position - 3);
                                    } else {
                                        for (int i = 0; i < appliedSize; i++) {
                                            if (appliedWbsNameList.get(i).equals(wbsNameList.get(position - appliedSize - 4))) {
                                                ViewGroup appliedRow = (ViewGroup) listview.getChildAt(i + 3 - firstVisibleItemIndex);
                                                //Initializing TextViews for comparison
                                                TextView appliedWbsName;
                                                if (appliedRow != null) {
                                                    appliedWbsName = appliedRow.findViewById(R.id.taskName);
                                                    if (appliedWbsName.getText().toString().equals(wbsNameList.get(position - appliedSize - 4))) {
                                                        CheckBox appliedCheckBox = appliedRow.findViewById(R.id.multiSelectCheckbox);
                                                        appliedCheckBox.setChecked(true);
                                                    }
                                                }
                                                //Selecting the corresponding Applied wbs
                                                mCheckedState[i + 3] = true;
                                                appliedWbsCheckedItems.add(i);
                                                break;
                                            }
                                        }
                                        //Selecting the wbs based on the position
                                        mCheckedState[position] = true;
                                        wbsCheckedItems.add(position - appliedSize - 4);
                                        if (filterWBS.getChecked()) {
                                            setChildWBS(appliedSize);
                                        }
                                    }
                                } else {
                                    mCheckedState[position] = true;
                                    if (isSearchStarted) {
                                        for (int i = 0; i < wbsNameDetailList.size(); i++) {
                                            if (wbsNameDetailList.get(i).equals(wbsNameList.get(position - 3))) {
                                                wbsCheckedItems.add(i);
                                                break;
                                            }
                                        }
                                        if (filterWBS.getChecked()) {
                                            setChildWBS(appliedSize);
                                        }
                                    } else {
                                        wbsCheckedItems.add(position - 3);
                                        if (filterWBS.getChecked()) {
                                            setChildWBS(appliedSize);
                                        }
                                    }
                                }
                            }
                            // Redraws all rows so children marked by setChildWBS show as checked.
                            notifyDataSetChanged();
                        }
                    } else if (selectedTab == 3) {
                        //Marking all other checkbox as not checked and the selected checkbox as checked
                        for (int i = 0; i < 5; i++) {
                            // Single-choice list: only the first five visible children are
                            // updated, and the clicked one is checked.
                            ViewGroup row1 = (ViewGroup) activity.getListView().getChildAt(i);
                            if (row1 != null) {
                                if (i != position) {
                                    CheckBox check = row1.findViewById(R.id.multiSelectCheckbox);
                                    check.setChecked(false);
                                } else {
                                    CheckBox check = row1.findViewById(R.id.multiSelectCheckbox);
                                    check.setChecked(true);
                                }
                            }
                        }
                        activity.updateActivityType(position);
                    } else if (selectedTab == RESOURCE_FILTER) {
                        // Single choice among the visible rows, compared by adapter position
                        // against the clicked position.
                        for (int i = 0; i < activity.getListView().getChildCount(); i++) {
                            ViewGroup row1 = (ViewGroup) activity.getListView().getChildAt(i);
                            if (row1 != null) {
                                if (i + firstVisibleItemIndex != position) {
                                    CheckBox check = row1.findViewById(R.id.multiSelectCheckbox);
                                    check.setChecked(false);
                                } else {
                                    CheckBox check = row1.findViewById(R.id.multiSelectCheckbox);
                                    check.setChecked(true);
                                }

                            }

                        }
                        activity.setSelectedPrimaryResource(primaryResourcesList, position);
                    }
                    // Any check refreshes the menu.
                    activity.updateMenu(true);
                } else {
                    //For Tabs other than Activity Type
                    if (selectedTab != 3 && position != 0) {
                        // Unchecks are processed only for rows past 0 on the list tabs. The All
                        // row and activity-type rows are re-checked further down.
                        if (selectedTab == LOCATION) {
                            appliedSize = appliedLocationDetails.size();
                            //Managing the applied area
                            if (appliedSize != 0) {
                                if ((position - 3) < appliedSize) {
                                    TaskLocation location = appliedLocationDetails.get(position - 3);
                                    //Locating the entry in the available list based on Object ID, and unchecking it there
                                    String locationName = location.getName() + ","
                                            + (!location.getState().equals("") ? location.getState() : location.getCountry());

                                    //The above string will be used for comparison
                                    for (int i = 0; i < locationList.size(); i++) {
                                        if (locationList.get(i).getLocationObjectId().equals(location.getLocationObjectId())) {
                                            ViewGroup availableRow = (ViewGroup) listview.getChildAt(appliedSize + i + 4 - firstVisibleItemIndex);
                                            //Initializing TextViews for comparison
                                            TextView availableLocation;
                                            if (availableRow != null) {
                                                availableLocation = availableRow.findViewById(R.id.taskName);
                                                if (availableLocation.getText().toString().equals(locationName)) {
                                                    CheckBox availableCheckBox = availableRow.findViewById(R.id.multiSelectCheckbox);
                                                    availableCheckBox.setChecked(false);
                                                }
                                            }
                                            mCheckedState[appliedSize + i + 4] = false;
                                            // On a Set the int is boxed, so this removes the value
                                            // i, not an element at index i. The set holds list
                                            // indices as values.
                                            locationCheckedItems.remove(i);
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = false;
                                    appliedLocationCheckedItems.remove(position - 3);
                                } else {
                                    TaskLocation location = locationList.get(position - appliedSize - 4);
                                    //Locating the entry in the applied list based on Object ID, and unchecking it there
                                    String locationName = location.getName() + ","
                                            + (!location.getState().equals("") ? location.getState() : location.getCountry());
                                    for (int i = 0; i < appliedSize; i++) {
                                        if (appliedLocationDetails.get(i).getLocationObjectId().equals(location.getLocationObjectId())) {
                                            ViewGroup appliedRow = (ViewGroup) listview.getChildAt(i + 3 - firstVisibleItemIndex);
                                            //Initializing TextViews for comparison
                                            TextView availableLocationName;
                                            if (appliedRow != null) {
                                                availableLocationName = appliedRow.findViewById(R.id.taskName);
                                                if (availableLocationName.getText().toString().equals(locationName)) {
                                                    CheckBox appliedCheckBox = appliedRow.findViewById(R.id.multiSelectCheckbox);
                                                    appliedCheckBox.setChecked(false);
                                                }
                                            }
                                            mCheckedState[i + 3] = false;
                                            appliedLocationCheckedItems.remove(i);
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = false;
                                    locationCheckedItems.remove(position - appliedSize - 4);
                                }
                            } else {
                                //Basis the position when no area is applied
                                mCheckedState[position] = false;
                                if (isSearchStarted) {
                                    //Location object id is used for comparison
                                    for (int i = 0; i < locationDetailList.size(); i++) {
                                        // Mirrors the search mapping used when checking, so the
                                        // detail-list index is removed.
                                        if (locationDetailList.get(i).getLocationObjectId().equals(locationList.get(position - 3).getLocationObjectId())) {
                                            locationCheckedItems.remove(i);
                                            break;
                                        }
                                    }
                                } else {
                                    locationCheckedItems.remove(position - 3);
                                }
                            }

                            //If all are unchecked then selectAll should be checked
                            if ((isSearchStarted && locationCheckedItems.size() == 0)
                                    || (locationCheckedItems.size() == 0 && appliedLocationCheckedItems.size() == 0)) {
                                // In search mode only the available set counts; otherwise both
                                // sets must be empty before All is re-checked.
                                mCheckedState[0] = true;
                                // The box is touched only when the first visible child starts at
                                // or above the list top. Slot 0 is set either way, and getView
                                // restores the box.
                                if (firstVisibleItemIndex == 0 && row.getTop() <= 0) {
                                    multiSelectCheckBox.setChecked(true);
                                }
                            }

                        } else {
                            //Code written to handle the case of projects
                            if (selectedTab == PROJECT) {
                                isCheckedProject = true;
                                // Unchecking also reports the project tab to the activity.
                                activity.setCheckedProjectOrWbs(false, isCheckedProject);
                                appliedSize = appliedProjectNameList.size();
                                if (appliedSize != 0) {
                                    if ((position - 2) < appliedSize) {
                                        for (int i = 0; i < projectNameList.size(); i++) {
                                            if (projectNameList.get(i).equals(appliedProjectNameList.get(position - 2))) {
                                                ViewGroup availableRow = (ViewGroup) listview.getChildAt(appliedSize + i + 3 - firstVisibleItemIndex);
                                                //TextViews for comparison
                                                TextView availableProjectName;
                                                if (availableRow != null) {
                                                    availableProjectName = availableRow.findViewById(R.id.taskName);
                                                    if (availableProjectName.getText().toString().equals(appliedProjectNameList.get(position - 2))) {
                                                        CheckBox availableCheckBox = availableRow.findViewById(R.id.multiSelectCheckbox);
                                                        availableCheckBox.setChecked(false);
                                                    }
                                                }
                                                mCheckedState[appliedSize + i + 3] = false;
                                                projectCheckedItems.remove(i);

                                                break;
                                            }
                                        }
                                        mCheckedState[position] = false;
                                        appliedProjectCheckedItems.remove(position - 2);
                                    } else {
                                        for (int i = 0; i < appliedSize; i++) {
                                            if (appliedProjectNameList.get(i).equals(projectNameList.get(position - appliedSize - 3))) {
                                                ViewGroup appliedRow = (ViewGroup) listview.getChildAt(i + 2 - firstVisibleItemIndex);
                                                //Initializing TextViews for comparison
                                                TextView availableProjectNameTextView;
                                                if (appliedRow != null) {
                                                    availableProjectNameTextView = appliedRow.findViewById(R.id.taskName);
                                                    if (availableProjectNameTextView.getText().toString().equals(projectNameList.get(position - appliedSize - 3))) {
                                                        CheckBox appliedCheckBox = appliedRow.findViewById(R.id.multiSelectCheckbox);
                                                        appliedCheckBox.setChecked(false);
                                                    }
                                                }
                                                mCheckedState[i + 2] = false;
                                                appliedProjectCheckedItems.remove(i);
                                                break;
                                            }
                                        }
                                        mCheckedState[position] = false;
                                        projectCheckedItems.remove(position - appliedSize - 3);
                                    }
                                } else {
                                    mCheckedState[position] = false;
                                    if (isSearchStarted) {
                                        //For the case where Search has started
                                        for (int i = 0; i < projectNameDetailList.size(); i++) {
                                            if (projectNameDetailList.get(i).equals(projectNameList.get(position - 2))) {
                                                projectCheckedItems.remove(i);
                                                break;
                                            }
                                        }
                                    } else {
                                        //For the case where Search has not been executed
                                        projectCheckedItems.remove(position - 2);
                                    }
                                }
                                //If all are unchecked then selectAll should be checked
                                if ((isSearchStarted && projectCheckedItems.size() == 0)
                                        || (projectCheckedItems.size() == 0 && appliedProjectCheckedItems.size() == 0)) {
                                    mCheckedState[0] = true;
                                    if (firstVisibleItemIndex == 0 && row.getTop() <= 0) {
                                        multiSelectCheckBox.setChecked(true);
                                    }
                                }
                            } else if (selectedTab == WBS) {
                                isCheckedWbs = true;
                                activity.setCheckedProjectOrWbs(isCheckedWbs, false);
                                appliedSize = appliedWbsNameList.size();
                                //Case where no wbs is applied
                                if (appliedSize == 0 && position != 1) {
                                    // With nothing applied, rows from 3 map straight to
                                    // wbsNameList, or through wbsNameDetailList after a search.
                                    // Otherwise rows map through the applied and available blocks,
                                    // except that row 1 (All Child WBS) falls
                                    // to the last branch.
                                    mCheckedState[position] = false;
                                    if (isSearchStarted) {
                                        for (int i = 0; i < wbsNameDetailList.size(); i++) {
                                            if (wbsNameDetailList.get(i).equals(wbsNameList.get(position - 3))) {
                                                wbsCheckedItems.remove(i);
                                                break;
                                            }
                                        }
                                    } else {
                                        wbsCheckedItems.remove(position - 3);
                                    }
                                } else if (position != 1) {
                                    //Unselect the wbs if it is applied
                                    if ((position - 3) < appliedSize) {
                                        //Unselecting the list item and its corresponding available items
                                        for (int i = 0; i < wbsNameList.size(); i++) {
                                            if (wbsNameList.get(i).equals(appliedWbsNameList.get(position - 3))) {
                                                ViewGroup availableRow = (ViewGroup) listview.getChildAt(appliedSize + i + 4 - firstVisibleItemIndex);
                                                //TextViews for comparison
                                                TextView availableWbsName;
                                                if (availableRow != null) {
                                                    availableWbsName = availableRow.findViewById(R.id.taskName);
                                                    if (availableWbsName.getText().toString().equals(appliedWbsNameList.get(position - 3))) {
                                                        CheckBox availableCheckBox = availableRow.findViewById(R.id.multiSelectCheckbox);
                                                        availableCheckBox.setChecked(false);
                                                    }
                                                }
                                                mCheckedState[appliedSize + i + 4] = false;
                                                wbsCheckedItems.remove(i);
                                                break;
                                            }
                                        }
                                        mCheckedState[position] = false;
                                        appliedWbsCheckedItems.remove(position - 3);
                                    } else {
                                        for (int i = 0; i < appliedSize; i++) {
                                            if (appliedWbsNameList.get(i).equals(wbsNameList.get(position - appliedSize - 4))) {
                                                ViewGroup availableRow = (ViewGroup) listview.getChildAt(i + 3 - firstVisibleItemIndex);
                                                //TextViews for comparison
                                                TextView availableWbsName;
                                                if (availableRow != null) {
                                                    availableWbsName = availableRow.findViewById(R.id.taskName);
                                                    if (availableWbsName.getText().toString().equals(wbsNameList.get(position - appliedSize - 4))) {
                                                        CheckBox availableCheckBox = availableRow.findViewById(R.id.multiSelectCheckbox);
                                                        availableCheckBox.setChecked(false);
                                                    }
                                                }
                                                mCheckedState[i + 3] = false;
                                                appliedWbsCheckedItems.remove(i);
                                                break;
                                            }
                                        }
                                        mCheckedState[position] = false;
                                        wbsCheckedItems.remove(position - appliedSize - 4);
                                    }
                                } else {
                                    //Unchecking the child wbs plus the filter
                                    mCheckedState[1] = false;
                                    // Unchecking All Child WBS only clears the flag; WBS entries
                                    // already marked as children stay checked.
                                    filterWBS.setChecked(false);
                                }
                                //If all are unchecked then selectAll should be checked
                                if ((isSearchStarted && wbsCheckedItems.size() == 0)
                                        || (wbsCheckedItems.size() == 0 && appliedWbsCheckedItems.size() == 0)) {
                                    mCheckedState[0] = true;
                                    // Re-checking All WBS also switches off the child filter.
                                    filterWBS.setChecked(false);
                                    if (firstVisibleItemIndex == 0 && row.getTop() <= 0) {
                                        multiSelectCheckBox.setChecked(true);
                                    }
                                }
                            }
                        }
                        activity.updateMenu(true);
                    } else if (selectedTab != 3) {
                        //For SelectAll Item
                        mCheckedState[position] = true;
                        // The All row cannot be unchecked by tapping it; it stays checked until
                        // another row is chosen.
                        cb.setChecked(true);
                    } else {
                        // An activity-type row stays checked when tapped again.
                        cb.setChecked(true);
                    }
                }
                //Updating the selected count shown on the available header row
                ViewGroup availableRow;
                if (selectedTab == LOCATION) {
                    // The location Available header is row 2, or appliedSize + 3 with an Applied
                    // block; other tabs use row 1 or appliedSize + 2. The text check below keeps
                    // the count off any other row.
                    availableRow = (ViewGroup) listview.getChildAt(appliedSize == 0 ? (2 - firstVisibleItemIndex) : appliedSize + 3 - firstVisibleItemIndex);
                } else {
                    availableRow = (ViewGroup) listview.getChildAt(appliedSize == 0 ? 1 - firstVisibleItemIndex : appliedSize + 2 - firstVisibleItemIndex);
                }
                if (availableRow != null) {
                    TextView availableRowName = availableRow.findViewById(R.id.taskName);
                    if (availableRowName.getText().toString().equals(activity.getResources().getString(R.string.available_filter))) {
                        setAvailableCount(availableRow.findViewById(R.id.taskType));
                    }
                }
                //Selected project and wbs count to be checked
                if (selectedTab == PROJECT) {
                    //Updating the selected projects
                    activity.showSelectedProjectWbs(false, isCheckedProject);
                }
            }
        });
    }

    /**
     * This method is use to mark all the checked items as false
     * @param v           Instance of the list view
     * @param appliedSize Size of the list
     */
    private void markAllUnchecked(ListView v, int appliedSize) {
        // Called when an All row is checked. With an applied block, it first clears the available
        // set at its shifted rows, then markAvailableUnchecked clears the applied set. Without
        // one, only the available set is cleared.
        if (selectedTab == LOCATION) {
            //For the applied section of view
            if (appliedSize != 0) {
                Iterator<Integer> checkedIterator = locationCheckedItems.iterator();
                //Loop through the items to handle the case where Select All is applied
                while (checkedIterator.hasNext()) {
                    Integer checkedIndex = checkedIterator.next();
                    // For locations, available index k is drawn at row k + appliedSize + 4.
                    ViewGroup row = (ViewGroup) v.getChildAt(checkedIndex + appliedSize + 4);
                    if (row != null) {
                        CheckBox cb = row.findViewById(R.id.multiSelectCheckbox);
                        cb.setChecked(false);
                    }
                    mCheckedState[checkedIndex + appliedSize + 4] = false;
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the set is emptied.
                    checkedIterator.remove();
                }
                //Handling the case where Available section elements should be unchecked
                markAvailableUnchecked(v, appliedSize);
            } else {
                //Handling the case where Available section elements should be unchecked
                markAvailableUnchecked(v, appliedSize);
            }
        } else {
            //For the applied section of view
            if (appliedSize != 0) {
                Iterator<Integer> checkedIterator = null;
                //The Checked item iterator is initialized to the correct iterator
                if (selectedTab == PROJECT) {
                    checkedIterator = projectCheckedItems.iterator();
                } else {
                    checkedIterator = wbsCheckedItems.iterator();
                }
                //Loop through the items to handle the case where Select All is applied
                while (checkedIterator.hasNext()) {
                    Integer checkedIndex = checkedIterator.next();
                    // Projects use k + appliedSize + 3, WBS k + appliedSize + 4.
                    ViewGroup row = (ViewGroup) v.getChildAt(checkedIndex + appliedSize + (selectedTab == PROJECT ? 3 : 4));
                    if (row != null) {
                        CheckBox cb = row.findViewById(R.id.multiSelectCheckbox);
                        cb.setChecked(false);
                    }
                    mCheckedState[checkedIndex + appliedSize + (selectedTab == PROJECT ? 3 : 4)] = false;
                    checkedIterator.remove();
                }
                markAvailableUnchecked(v, appliedSize);
            } else {
                //Handling the case where Available section elements should be unchecked
                markAvailableUnchecked(v, appliedSize);
            }
        }

    }

    /**
     * This method is used to mark items of the Available section of view as not checked
     * @param v           Instance of the list view
     * @param appliedSize Size of the list
     */
    private void markAvailableUnchecked(ListView v, int appliedSize) {
        // Clears the applied set when appliedSize > 0, and the available set otherwise.
        if (selectedTab == LOCATION) {
            Iterator<Integer> checkedIterator;
            //The applied items are used when there is an Applied section
            if (appliedSize > 0) {
                checkedIterator = appliedLocationCheckedItems.iterator();
            } else {
                checkedIterator = locationCheckedItems.iterator();
            }
            while (checkedIterator.hasNext()) {
                int checkedIndex = checkedIterator.next();
                // For locations, both the applied block and the available block with nothing
                // applied start at row 3.
                ViewGroup row = (ViewGroup) v.getChildAt(checkedIndex + 3);
                if (row != null) {
                    CheckBox cb = row.findViewById(R.id.multiSelectCheckbox);
                    cb.setChecked(false);
                }
                mCheckedState[checkedIndex + 3] = false;
                checkedIterator.remove();
            }
        } else {
            Iterator<Integer> checkedIterator;
            //The applied items are used when there is an Applied section
            if (appliedSize > 0) {
                //For the case of Applied Section
                if (selectedTab == PROJECT) {
                    checkedIterator = appliedProjectCheckedItems.iterator();
                } else {
                    checkedIterator = appliedWbsCheckedItems.iterator();
                }
            } else {
                //For the case of the Available Section
                if (selectedTab == PROJECT) {
                    checkedIterator = projectCheckedItems.iterator();
                } else {
                    checkedIterator = wbsCheckedItems.iterator();
                }
            }
            while (checkedIterator.hasNext()) {
                int checkedIndex = checkedIterator.next();
                ViewGroup row = (ViewGroup) v.getChildAt(checkedIndex + (selectedTab == PROJECT ? 2 : 3));
                if (row != null) {
                    CheckBox cb = row.findViewById(R.id.multiSelectCheckbox);
                    cb.setChecked(false);
                }
                mCheckedState[checkedIndex + (selectedTab == PROJECT ? 2 : 3)] = false;
                checkedIterator.remove();
            }
        }

    }

    /**
     * This method checks for list items near current location users current location
     * @param nearestSelectedIndex String value of number of miles from current position
     * @return List<TaskLocation> list of task location details for nearest locations
     */
    public List<TaskLocation> setNearestLocationList(String nearestSelectedIndex) {
        // The value is the radius in miles; Double.valueOf throws NumberFormatException if the
        // text is not a number.
        Double nearByIndex = Double.valueOf(nearestSelectedIndex);
        Double distanceInMiles;
        List<TaskLocation> nearByLocationList = new ArrayList<>();
        for (TaskLocation task_location : locationList) {
            distanceInMiles = CommonUtilities.calculateDistanceInMiles(activity.getCurrentLocation(), task_location.getLatitude(), task_location.getLongitude());
            // Inclusive: a location exactly at the radius counts as near.
            if (distanceInMiles <= nearByIndex) {
                nearByLocationList.add(task_location);
            }
        }
        // Auto select the near by locations if any are found
        if (nearByLocationList.size() != 0) {
            String locationName;
            TextView checkedLocationName;
            int applied_size = 0;
            if (appliedLocationDetails.size() != 0) {
                applied_size = appliedLocationDetails.size();
            }
            ListView listview = activity.getListView();
            int firstVisible = listview.getFirstVisiblePosition();
            // First visible row, taken as All Locations; its box is cleared when anything is
            // auto-selected.
            ViewGroup row = (ViewGroup) activity.getListView().getChildAt(0);
            CheckBox multiSelectCheckBox = row.findViewById(R.id.multiSelectCheckbox);
            //Search through the list of near by locations for auto selection.
            for (TaskLocation current_location : nearByLocationList) {
                locationName = current_location.getName() + "," + (!current_location.getState().equals("") ? current_location.getState() : current_location.getCountry());
                // Scans visible children from child applied_size + 3, comparing their text with
                // the same "name,state or country" label that getView draws.
                for (int i = Math.max(applied_size + 3 - firstVisible, 0); i < listview.getChildCount(); i++) {
                    checkedLocationName = listview.getChildAt(i).findViewById(R.id.taskName);
                    if (checkedLocationName.getText().equals(locationName)) {
                        ViewGroup list_item = (ViewGroup) listview.getChildAt(i);
                        if (list_item != null) {
                            CheckBox cb = list_item.findViewById(R.id.multiSelectCheckbox);
                            cb.setChecked(true);
                        }
                        mCheckedState[0] = false;
                        multiSelectCheckBox.setChecked(mCheckedState[0]);
                        mCheckedState[i + firstVisible] = true;
                        // Converts the row back to a locationList index. With 2 applied, row 7 is
                        // index 1; with none, row 5 is index 2.
                        locationCheckedItems.add(applied_size == 0 ? (i + firstVisible - 3) : (i + firstVisible - applied_size - 4));
                        activity.updateMenu(true);
                    }
                }
            }
        } else {
            //Build dialog for Empty results for distance search
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            // When no location is inside the radius, the user is offered another distance choice;
            // the message is formatted with the raw input text.
            alertDialog.setTitle(R.string.locations_near_me)
                    .setMessage(MessageFormat.format(activity.getResources().getString(R.string.near_by_message), nearestSelectedIndex));
            alertDialog.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.showDistanceSelectionDialog();
                }
            });
            alertDialog.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
        return nearByLocationList;
    }

    /**
     * This method returns the current checked items
     *
     * @param requestType Type of the currently checked item
     * @return Set<Integer>   List of checked items till date
     */
    public Set<Integer> getCheckedList(int requestType) {
        Set<Integer> checkedItems;
        // requestType codes differ from tab indices: 0 location, 1 applied location, 2 project, 3
        // applied project, 4 WBS, anything else applied WBS. The shared static set itself is
        // returned, so changes by callers affect every adapter.
        switch (requestType) {
            case LOCATION:
                checkedItems = locationCheckedItems;
                break;
            case 1:
                checkedItems = appliedLocationCheckedItems;
                break;
            case 2:
                checkedItems = projectCheckedItems;
                break;
            case 3:
                checkedItems = appliedProjectCheckedItems;
                break;
            case RESOURCE_FILTER:
                checkedItems = wbsCheckedItems;
                break;
            default:
                checkedItems = appliedWbsCheckedItems;
                break;
        }
        return checkedItems;
    }

    /**
     * Sets the boolean array to checked for search list items whose entry in the detailed list is checked
     */
    public void setupCheckBoxForSearch() {
        // Maps the detail-list indices kept in the sets onto rows of the search list, which has no
        // applied block. Locations start at row 3, projects at row 2.
        if (selectedTab == LOCATION) {
            for (Integer locationIndex : locationCheckedItems) {
                for (int i = 0; i < locationList.size(); i++) {
                    if (locationList.get(i).getLocationObjectId().equals(locationDetailList.get(locationIndex).getLocationObjectId())) {
                        mCheckedState[i + 3] = true;
                        break;
                    }
                }
            }
            //When nothing is checked, select -- SELECT ALL 
            if (locationCheckedItems.size() == 0) {
                mCheckedState[0] = true;
            }
        } else if (selectedTab == PROJECT) {
            for (Integer projectIndex : projectCheckedItems) {
                for (int i = 0; i < projectNameList.size(); i++) {
                    // The first project with an equal name gets the check.
                    if (projectNameList.get(i).equals(projectNameDetailList.get(projectIndex))) {
                        mCheckedState[i + 2] = true;
                        break;
                    }
                }
            }
            if (projectCheckedItems.size() == 0) {
                mCheckedState[0] = true;
            }
        } else if (selectedTab == WBS) {
            for (Integer wbsIndex : wbsCheckedItems) {
                for (int i = 0; i < wbsNameList.size(); i++) {
                    if (wbsNameList.get(i).equals(wbsNameDetailList.get(wbsIndex))) {
                        mCheckedState[i + 3] = true;
                        break;
                    }
                }
            }
            // With nothing checked, All WBS is selected and the child filter is switched off.
            if (wbsCheckedItems.size() == 0) {
                mCheckedState[0] = true;
                filterWBS.setChecked(false);
            }
        }
    }

    /**
     * This method is used to link the checked items to the applied list, and mark items as true and false in mChecked Array
     */
    public void setCheckBox() {
        // Rebuilds the applied set from the available one, then marks both blocks in mCheckedState
        // using the same row layout as getView.
        if (selectedTab == 0) {
            //Clearing Applied Items from the list
            appliedLocationCheckedItems.clear();
            // An available location is linked to an applied one by location object id.
            for (Integer locationIndex : locationCheckedItems) {
                for (int i = 0; i < appliedLocationDetails.size(); i++) {
                    if (appliedLocationDetails.get(i).getLocationObjectId().equals(locationList.get(locationIndex).getLocationObjectId())) {
                        appliedLocationCheckedItems.add(i);
                        break;
                    }
                }
            }
            for (Integer locationIndex : appliedLocationCheckedItems) {
                // Applied location index k is row k + 3.
                mCheckedState[locationIndex + 3] = true;
            }
            for (Integer locationIndex : locationCheckedItems) {
                if (appliedLocationDetails.size() > 0) {
                    // Example: 2 applied and locationList index 1 give row 1 + 2 + 4 = 7.
                    mCheckedState[locationIndex + appliedLocationDetails.size() + 4] = true;
                } else {
                    mCheckedState[locationIndex + 3] = true;
                }
            }
            if (locationCheckedItems.size() == 0 && appliedLocationCheckedItems.size() == 0) {
                mCheckedState[0] = true;
            }
        } else if (selectedTab == 1) {
            appliedProjectCheckedItems.clear();
            for (Integer projectIndex : projectCheckedItems) {
                for (int i = 0; i < appliedProjectNameList.size(); i++) {
                    // Projects are linked to their applied copy by name.
                    if (appliedProjectNameList.get(i).equals(projectNameList.get(projectIndex))) {
                        appliedProjectCheckedItems.add(i);
                        break;
                    }
                }
            }
            for (Integer projectIndex : appliedProjectCheckedItems) {
                // Applied project index k is row k + 2.
                mCheckedState[projectIndex + 2] = true;
            }
            for (Integer projectIndex : projectCheckedItems) {
                if (appliedProjectNameList.size() > 0) {
                    // Example: 2 applied and project index 0 give row 0 + 2 + 3 = 5.
                    mCheckedState[projectIndex + appliedProjectNameList.size() + 3] = true;
                } else {
                    mCheckedState[projectIndex + 2] = true;
                }
            }
            if (projectCheckedItems.size() == 0 && appliedProjectCheckedItems.size() == 0) {
                mCheckedState[0] = true;
            }
        } else if (selectedTab == 2) {
            appliedWbsCheckedItems.clear();
            for (Integer wbsIndex : wbsCheckedItems) {
                for (int i = 0; i < appliedWbsNameList.size(); i++) {
                    // A WBS counts as applied only when name, object id and project name all match
                    // at the same index.
                    if (appliedWbsNameList.get(i).equals(wbsNameList.get(wbsIndex)) && appliedWbsObjIdList.get(i).equals(wbsObjectIdList.get(wbsIndex)) && appliedWbsProjectNameList.get(i).equals(wbsProjectNameList.get(wbsIndex))) {
                        appliedWbsCheckedItems.add(i);
                        break;
                    }
                }
            }
            //Marking the checked items, dropping indexes outside the checked state array
            Iterator<Integer> checkedItemsIter = appliedWbsCheckedItems.iterator();
            while (checkedItemsIter.hasNext()) {
                int wbsIndex = checkedItemsIter.next();
                if (wbsIndex + 3 < mCheckedState.length) {
                    mCheckedState[wbsIndex + 3] = true;
                } else {
                    //Removes items from checked item lst, when out of bound index is found
                    checkedItemsIter.remove();
                }
            }
            checkedItemsIter = wbsCheckedItems.iterator();
            while (checkedItemsIter.hasNext()) {
                int wbsIndex = checkedItemsIter.next();
                if (appliedWbsNameList.size() > 0) {
                    if (appliedWbsNameList.size() + wbsIndex + 3 < mCheckedState.length) {
                        mCheckedState[appliedWbsNameList.size() + wbsIndex + 4] = true;
                    } else {
                        //Removes items from checked item lst, when out of bound index is found
                        checkedItemsIter.remove();
                    }
                } else {
                    if (wbsIndex + 3 < mCheckedState.length) {
                        mCheckedState[wbsIndex + 3] = true;
                    } else {
                        //Removes items from checked item lst, when out of bound index is found
                        checkedItemsIter.remove();
                    }
                }
            }
            if (wbsCheckedItems.size() == 0 && appliedWbsCheckedItems.size() == 0) {
                mCheckedState[0] = true;
                filterWBS.setChecked(false);
            }
        } else if (selectedTab == RESOURCE_FILTER) {
            // Any project or WBS click on this instance resets the resource choice to all
            // resources.
            if (isCheckedProject || isCheckedWbs) {
                selectedPrimaryResource = "all";
            }
        }
    }

    /**
     * This method used to mark applied location, project and wbs items as checked
     * @param locationDetails  List of applied location task detail
     * @param projectName      List of applied project names
     * @param wbsName          List of applied wbs names
     */
    public void setAppliedItemChecked(List<TaskLocation> locationDetails, List<String> projectName, List<String> wbsName) {
        // Every applied entry starts checked, indices 0 to size - 1. The sets are added to, not
        // cleared first.
        for (int i = 0; i < locationDetails.size(); i++) {
            appliedLocationCheckedItems.add(i);
        }
        for (int i = 0; i < projectName.size(); i++) {
            appliedProjectCheckedItems.add(i);
        }
        for (int i = 0; i < wbsName.size(); i++) {
            appliedWbsCheckedItems.add(i);
        }
    }

    /**
     * This method will be used to clear applied area, projects and wbs checked items
     */
    public void clearAppliedCheckedList() {
        appliedLocationCheckedItems.clear();
        appliedProjectCheckedItems.clear();
        appliedWbsCheckedItems.clear();
    }

    /**
     * This method will be used as setter for wbsCheckedItems list
     * @param checkedItems   Set of selected wbs
     */
    public void setNewWbsCheckedItemList(Set<Integer> checkedItems) {
        // Contents are replaced in place, so the shared static set keeps its identity for anyone
        // holding it.
        wbsCheckedItems.clear();
        wbsCheckedItems.addAll(checkedItems);
    }

    /**
     * This method will be used as setter for appliedWbsCheckedItems list
     * @param checkedItems   Set of selected applied wbs
     */
    public void setNewAppliedWbsCheckedItemList(Set<Integer> checkedItems) {
        appliedWbsCheckedItems.clear();
        appliedWbsCheckedItems.addAll(checkedItems);
    }

    /**
     * This method will be used to set available count field visible and add item
     * @param taskType  Instance of text view required to display count
     */
    private void setAvailableCount(TextView taskType){
        // The selected string is a MessageFormat pattern that takes the count as argument 0.
        String availableFormat = activity.getResources().getString(R.string.selected);
        String[] tempString = new String[1];
        //Setting the value for the available Tab for location
        if (selectedTab == LOCATION && locationCheckedItems.size() > 0) {
            // The count is passed as a string, so MessageFormat inserts it without number
            // grouping.
            tempString[0] = "" + locationCheckedItems.size();
            taskType.setText(MessageFormat.format(availableFormat, (Object[]) tempString));
            taskType.setVisibility(View.VISIBLE);
        } else if (selectedTab == PROJECT && projectCheckedItems.size() > 0) {
            tempString[0] = "" + projectCheckedItems.size();
            taskType.setText(MessageFormat.format(availableFormat, (Object[]) tempString));
            taskType.setVisibility(View.VISIBLE);
        } else if (selectedTab == WBS && wbsCheckedItems.size() > 0) {
            tempString[0] = "" + wbsCheckedItems.size();
            taskType.setText(MessageFormat.format(availableFormat, (Object[]) tempString));
            taskType.setVisibility(View.VISIBLE);
        }else{
            taskType.setVisibility(View.GONE);
        }
    }

    /**
     * This method will be used to clear all checked items
     */
    public void clearAllCheckedItem() {
        appliedLocationCheckedItems.clear();
        appliedProjectCheckedItems.clear();
        appliedWbsCheckedItems.clear();
        locationCheckedItems.clear();
        projectCheckedItems.clear();
        wbsCheckedItems.clear();
    }

    /**
     * This method is used to restore the checked location, project and wbs items
     *
     * @param checkedData Map of the Checked items
     */
    public void setMapForDataLost(Map<Integer, Set<Integer>> checkedData) {
        // Map keys follow the getCheckedList codes: 0 locations, 2 projects, 4 WBS. A missing key
        // gives null, and addAll then throws a NullPointerException.
        locationCheckedItems.clear();
        locationCheckedItems.addAll(checkedData.get(0));
        projectCheckedItems.clear();
        projectCheckedItems.addAll(checkedData.get(2));
        wbsCheckedItems.clear();
        wbsCheckedItems.addAll(checkedData.get(4));
        activity.showSelectedProjectWbs(true, false);
    }

    /**
     * This method is used to restore the checked location items
     *
     * @param selectedLocation Map of applied and non applied location
     */
    public void setLocationIndexForMap(Map<Integer, Set<Integer>> selectedLocation) {
        locationCheckedItems.clear();
        // Only the available location set is restored, from key 0 as in getCheckedList.
        locationCheckedItems.addAll(selectedLocation.get(0));
    }

    /**
     * Setter for Activity Type
     *
     * @param activityTypeString
     */
    public void setActivityType(String activityTypeString) {
        this.activityType = activityTypeString;
    }

    /**
     * Method to traverse through the WBS Structure and select all Child Wbs
     *
     * @param appliedSize Size of the Applied List for deciding UI positions
     */
    public void setChildWBS(int appliedSize) {
        // The scratch lists are rebuilt on every call.
        newWbsApplied.clear();
        newWbsObjectIdApplied.clear();
        newProjectApplied.clear();
        childWbsNameList.clear();
        childWbsObjectIdList.clear();
        childProjectNameList.clear();
        //UI Visibility order dependents on applied Size
        int elementOrder = 3;
        if (appliedSize > 0) {
            elementOrder = 4;
        }
        //Getting the Selected Item Data
        for (Integer wbsIndex : wbsCheckedItems) {
            newWbsApplied.add(wbsNameList.get(wbsIndex));
            newWbsObjectIdApplied.add(wbsObjectIdList.get(wbsIndex));
            newProjectApplied.add(wbsProjectNameList.get(wbsIndex));
        }
        //Compare Selected Wbs data with all the WBS Data
        for (int i = 0; i < newWbsApplied.size(); i++) {
            // The filterWBS lists are parallel: name, object id, parent project and object-id path
            // at index j describe one WBS. A WBS whose object-id path contains a selected WBS
            // object id within the same project is collected as its child.
            for (int j = 0; j < filterWBS.getWbsName().size(); j++) {
                if (filterWBS.getParentProjectId().get(j).equals(newWbsApplied.get(i))) {
                    childWbsNameList.add(filterWBS.getWbsName().get(j));
                    childWbsObjectIdList.add(filterWBS.getWbsObjectIdList().get(j));
                    childProjectNameList.add(filterWBS.getParentProjectId().get(j));
                } else if (filterWBS.getWbsObjIdPath().get(j).contains(newWbsObjectIdApplied.get(i)) && filterWBS.getParentProjectId().get(j).equals(newProjectApplied.get(i))) {
                    childWbsNameList.add(filterWBS.getWbsName().get(j));
                    childWbsObjectIdList.add(filterWBS.getWbsObjectIdList().get(j));
                    childProjectNameList.add(filterWBS.getParentProjectId().get(j));
                }
            }
        }
        //Mark the child WBS structure as Checked
        for (int i = 0; i < wbsNameList.size(); i++) {
            for (int j = 0; j < childWbsNameList.size(); j++) {
                // A child is matched back to the list on name, object id and project name
                // together. Adding to the set ignores entries that are already checked.
                if (wbsNameList.get(i).equals(childWbsNameList.get(j)) && wbsObjectIdList.get(i).equals(childWbsObjectIdList.get(j)) && wbsProjectNameList.get(i).equals(childProjectNameList.get(j))) {
                    wbsCheckedItems.add(i);
                    // Example: with 2 applied, wbsNameList index 0 is row 0 + 2 + 4 = 6; with none
                    // applied, it is row 3.
                    mCheckedState[i + appliedSize + elementOrder] = true;
                }
                notifyDataSetChanged();
            }
        }
    }
 }
