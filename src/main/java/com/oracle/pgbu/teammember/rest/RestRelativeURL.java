package com.oracle.pgbu.teammember.rest;

/**
 * Server paths relative to the configured base URL. Each starts with "/", so the base URL is
 * joined without a trailing slash of its own.
 */
public enum RestRelativeURL {

    /**
     * Both version entries share one path; the constant, not the path, tells the pre-832 and
     * post-832 server cases apart.
     */
    PREV832_COMPONENT_VERSION("/metadata/version"),// Version API for pre832 Server
    SERVER_APP_VERSION("/metadata/version"), // Version API for post832 Server
    CONSENT_DECISION("/usersettings/consent"),
    TASK_SUMMARIES("/tasks/summary"),
    FLAGGED_TASKS("/tasks/flagged"),
    PROJECT_SETTINGS("/tasks/projectsettings"),
    GLOBAL_APP_SETTINGS("/globalpreferences/applicationsettings"),
    /**
     * A trailing "/" leaves the path open, so anything joined after it becomes a further segment
     * with no slash of its own.
     */
    GET_ACTIVITY_DETAILS("/tasks/activity/"),
    GET_ASSIGNMENT_DETAILS("/tasks/assignment/"),
    TASK_APPROVALS_COMMENTS("/timesheetApprovals/comments/"),
    TASK_STATUS_UPDATES_COMMENTS("/wsrest/statusupdates/comments/"),
    TASK_TIMESHEET_COMMENTS("/wsrest/wsusers/currentuser/timesheets/comments/"),
    UPDATE_TASK("/tasks/task/"),
    UPDATE_ASSIGNMENT("/tasks/assignments/"),

    // Update Task Pending
    UPDATE_TASK_PENDING("/tasks"),

    // Update TASK Step
    UPDATE_TASK_STEP("/tasks/steps"),

    // Update TASK Code
    UPDATE_TASK_CODE("/tasks/codes"),

    // Update TASK UDF
    UPDATE_TASK_UDF("/tasks/udfs"),

    TASK_NOTES("/tasks/notes"),
    RELATED_TASKS("/tasks/relatedtasks"),
    GET_DOCUMENTS("/taskdocs/all"),
    /**
     * Differs from TASK_COMMENTS_MARK_IS_READ only by the trailing slash, so the two are not
     * interchangeable.
     */
    TASK_COMMENTS("/tasks/comments/"),
    TASK_COMMENTS_MARK_IS_READ("/tasks/comments"),
    UPLOAD_DOCUMENTS("/taskdocs/docs"),
    ASSIGN_TASKS("/tasks/assignabletasks/"),
    PROJECT_DATA("/tasks/loadallprojects"),
    ASSIGN_TASKS_SAVE("/tasks/assigntasks"),
    USER_SETTINGS("/usersettings/mysettings"),
    CHECK_CONTENT_REPO("/taskdocs/isServerAvailable"),
    DELETE_COMMENT("/tasks/deleteComment"),
    //Timesheet
    TIMESHEET_PERIODS("/wsrest/wsusers/currentuser/timesheets/alltsperiods"),
    /**
     * Ends in "/" while the sibling timesheet entries end in a fixed segment.
     */
    TIMESHEET("/wsrest/wsusers/currentuser/timesheets/"),
    OVERHEAD_TASKS("/wsrest/wsusers/currentuser/timesheets/allnonworks"),
    EXISTING_TASKS("/wsrest/wsusers/currentuser/assignments"),
    TS_GLOBAL_APP_SETTINGS("/wsrest/wsusers/currentuser/timesheets/settings"),
    TS_PROJECT_SETTINGS("/wsrest/wsusers/currentuser/timesheets/projects/settings"),

    // Locations
    GET_LOCATIONS("/locations/all"),
    GET_LOCATION("/wsrest/locations/"),

    //Tasks
    ACTIVE_AND_COMPLETED_TASKS("/tasks/activeAndCompleted"),

    //Demo Task
    DEMO_TASK("/tasks/relateditems"),

    //Demo Status Updates
    APPROVALS_STATUS_UPDATES_DEMO("/wsrest/statusupdates/details"),


    // Rejection Comments
    REJECTION_COMMENTS("/tasks/rejectedActivity"),

    UPDATE_REJECTED_TASK_PENDING("/tasks/rejectedTasks"),

    UPDATE_REJECTED_TASK_STEP("/tasks/rejectedSteps"),

    UPDATE_REJECTED_TASK_CODE("/tasks/rejectedCodes"),

    UPDATE_REJECTED_TASK_UDF("/tasks/rejectedUdfs"),
    REJECTED_TASKS("/tasks/rejected"),

    // Check for Rejected Task
    CHECK_FOR_REJECTED_TASK("/tasks/checkForRejectedTask"),

    //Stafffing Roles
    PROJECT_ROLES_DATA("/tasks/loadrolematchprojects"),
    STAFF_ROLES_TASKS("/tasks/assignabletasks/staffRoleAssignments/"),
    TIMESHEET_STAFF_ROLES_PROJECT_DATA("/wsrest/wsusers/currentuser/timesheets/rolematchprojects"),
    TIMESHEET_STAFF_ROLES_TASKS("/wsrest/wsusers/currentuser/timesheets/activities"),

    //db List
    DB_LIST("/dbList"),

    // gets Valid url
    GET_VALID_URL("/globalpreferences/validateUrl"),

    //Gets Activity BL dates
    GET_ACTIVITY_BL_DATES("/tasks/dates/activity"),

    //Gets Assignment BL dates
    GET_ASSIGNMENT_BL_DATES("/tasks/dates/assignment"),

    //Approvals fetch Summary Data
    APPROVALS_SUMMARY("/wsrest/statusupdates/summary"),


    //Approvals fetch Status Updates Data
    APPROVALS_STATUS_UPDATES("/wsrest/statusupdates/"),

    //Approvals Reviewers List
    APPROVALS_REVIEWERS_LIST("/wsrest/statusupdates/reviewersData/"),

    //Approvals Status Updates Save
    APPROVALS_STATUS_UPDATES_SAVE("/wsrest/statusupdates/save"),

    //Approval Codes
    APPROVALS_CODES("/wsrest/statusupdates/loadActivityCode/"),

    //Approval View more Information
    APPROVALS_VIEW_MORE_INFORMATION("/wsrest/statusupdates/loadCodesAndUDF/"),

    //Approval Email
    APPROVALS_EMAIL("/wsrest/statusupdates/email"),

    //Approval Code save
    APPROVALS_ADD_CODE_SAVE("/wsrest/statusupdates/save/activityCodes"),

    // Fetch Project Managers That Can Be Delegated to
    ASSIGN_PROJECT_MANAGER_DEMO_USERS("/timesheetApprovals/pmDelegateUsers/demouser"),

    // Check if activity is out of sequence
    OUT_OF_SEQUENCE_ACTIVITY("/tasks/checkForOutofSequence/activity/"),

    // Project Codes and UDFS
    PROJECT_CODES_AND_UDF("/tasks/projectCodesUdfs/") ,

    // Assign Resource Manager
    ASSIGN_RESOURCE_MANAGER("/timesheetApprovals/rmDelegateUsers"),

    // Assign Project Manager
    ASSIGN_PROJECT_MANAGER("/timesheetApprovals/pmDelegate"),

    // Fetch Project Managers That Can Be Delegated to
    ASSIGN_PROJECT_MANAGER_USERS("/timesheetApprovals/pmDelegateUsers"),

    // Assign Resource Manager Save
    ASSIGN_RESOURCE_MANAGER_SAVE("/timesheetApprovals/rmDelegate/save"),

    // Assign Project Manager Save
    ASSIGN_PROJECT_MANAGER_SAVE("/timesheetApprovals/pmDelegate/save"),

    // Approving As
    APPROVALS_APPROVING_AS("/timesheetApprovals/approvingAs"),

    // List of Approvals Header List , Action Required State
    ACTION_REQUIRED_HEADER_LIST("/timesheetApprovals/summary/true"),

    // List of Approvals Header List , All Timeshet State
    ALL_TIMESHEET_HEADER_LIST("/timesheetApprovals/summary/false"),

    // List of Approvals Groupby Children List , Action Required State
    ACTION_REQUIRED_GROUP_BY_CHILD_LIST("/timesheetApprovals/timesheetData/true/"),

    // List of Approvals Groupby Children List , All Timeshet Sate
    ALL_TIMESHEET_GROUP_BY_CHILD_LIST("/timesheetApprovals/timesheetData/false/"),

    //List of Approvals Filter Data for Action Required State
    ACTION_REQUIRED_FILTER("/timesheetApprovals/filterData"),

    // List of Approvals Filter Action Required None State
    TIMESHEET_APPROVALS_ACTION_REQUIRED_NONE("/timesheetApprovals/timesheetData/true/none"),

    // List of Approvals Filter All Timesheet None State
    TIMESHEET_APPROVALS_ALL_TIMESHEET_NONE("/timesheetApprovals/timesheetData/false/none"),

    // List of Approvals Timesheet Activity Data
    TIMESHEET_APPROVALS_TIMESHEET_ACTIVITY_DETAILS("/timesheetApprovals/activityData/"),

    // List of Approvals Timesheet Demo Activity Data
    TIMESHEET_APPROVALS_TIMESHEET_DEMO_ACTIVITY_DETAILS("/timesheetApprovals/activityData/demoActivityData"),

    //Timesheet Approvals Approve / Reject / Sent Back
    TIMESHEET_APPROVALS_SAVE("/timesheetApprovals/save"),

    // Timesheet Subordinate Resource Approval
    TIMESHEET_SUBORDINATE_RESOURCE_LIST("/wsrest/wsusers/currentuser/timesheets/subordinates/currentuser"),

    //Timesheet Approvals Subordinate Resource Approval
    TIMESHEET_SUBORDINATE_RESOURCE("/wsrest/wsusers/currentuser/timesheets/subordinates/");




    private String relativeURL;

    /**
     * Set once per constant; getRelativeURL returns it unchanged.
     */
    RestRelativeURL(String relativeURL) {
        this.relativeURL = relativeURL;
    }

    public String getRelativeURL() {
        return relativeURL;
    }
}
