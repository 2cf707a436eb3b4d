/*
 * Part of the stand-in for the project-management REST server (see StubServer): timesheet periods and timesheets
 * (save, submit, withdraw), timesheet settings, overhead and existing tasks, staffing roles from a timesheet,
 * subordinate resources, timesheet approvals and approval delegates.
 */
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TimesheetApi {

    private TimesheetApi() {
    }

    static final String WS = "/wsrest/wsusers/{user}";

    static void register(StubServer s) {
        s.route("GET", WS + "/timesheets/alltsperiods", TimesheetApi::periods);
        s.route("PUT", WS + "/timesheets/alltsperiods/{period}", c -> {
            JsonObject u = tsUser(c);
            JsonObject p = period(c, c.gl(2));
            if (timesheet(c, u, lng(p, "timesheetPeriodId")) == null) {
                newTimesheet(c, u, lng(p, "timesheetPeriodId"));
            }
            return "true";
        });
        s.route("GET", WS + "/timesheets/settings", c -> {
            tsUser(c);
            return c.db.getAsJsonObject("timesheetSettings");
        });
        s.route("GET", WS + "/timesheets/allnonworks", c -> {
            tsUser(c);
            return map(list(arr(c.db, "nonworkTypes")), n -> nonwork(n, new JsonArray(), "NEW"));
        });
        s.route("GET", WS + "/assignments", TimesheetApi::existingAssignments);
        s.route("POST", WS + "/timesheets/projects/settings", c -> {
            JsonObject settings = new JsonObject();
            for (JsonObject in : list(c.bodyArray())) {
                JsonObject p = TaskApi.project(c.db, lng(in, "projectId"));
                if (p != null) {
                    settings.add(str(p, "projectObjectId"), projectTsSettings(p));
                }
            }
            return obj("projectSettings", settings);
        });
        s.route("GET", WS + "/timesheets/rolematchprojects", TimesheetApi::roleMatchProjects);
        s.route("GET", WS + "/timesheets/activities/{project}", c -> {
            tsUser(c);
            return map(TaskApi.roleSlots(c, c.gl(2)), x -> TaskApi.staffRoleSlot(c, x[0], x[1]));
        });
        s.route("POST", WS + "/timesheets/activities/{project}", TimesheetApi::staffRoles);
        s.route("GET", "/wsrest/wsusers/currentuser/timesheets/subordinates/{id}", TimesheetApi::subordinates);
        s.route("PUT", WS + "/timesheets/{period}/withdraw", TimesheetApi::withdraw);
        s.route("GET", WS + "/timesheets/{period}", TimesheetApi::timesheetView);
        s.route("PUT", WS + "/timesheets/{period}", c -> save(c, false));
        s.route("POST", WS + "/timesheets/{period}", c -> save(c, true));

        String role = "hasTimeSheetApprovalAccess";
        s.route("GET", "/timesheetApprovals/approvingAs", role, TimesheetApi::approvingAs);
        s.route("GET", "/timesheetApprovals/filterData", role, TimesheetApi::filterData);
        s.route("PUT", "/timesheetApprovals/filterData", role, c -> {
            JsonObject f = objOf(c.user, "approvalFilter"), in = c.body();
            for (String k : in.keySet()) {
                f.add(k, in.get(k));
            }
            return "";
        });
        s.route("GET", "/timesheetApprovals/summary/{actionRequired}", role, TimesheetApi::approvalSummary);
        s.route("GET", "/timesheetApprovals/timesheetData/{actionRequired}/{group}", role, TimesheetApi::approvalRows);
        s.route("GET", "/timesheetApprovals/activityData/demoActivityData", role, c -> {
            List<JsonObject> all = approvable(c, "RM");
            if (all.isEmpty()) {
                throw new Fail(404, "No timesheet to show");
            }
            return activityData(c, all.get(0));
        });
        s.route("GET", "/timesheetApprovals/activityData/{ts}/{resource}/{as}", role, c -> activityData(c, approvableTimesheet(c, c.g(1))));
        s.route("POST", "/timesheetApprovals/save", role, TimesheetApi::approvalSave);
        s.route("GET", "/timesheetApprovals/rmDelegateUsers", role, TimesheetApi::rmDelegates);
        s.route("POST", "/timesheetApprovals/rmDelegate/save", role, TimesheetApi::rmDelegateSave);
        s.route("GET", "/timesheetApprovals/pmDelegate", role, TimesheetApi::pmDelegates);
        s.route("GET", "/timesheetApprovals/pmDelegateUsers/{project}", role, c -> obj("PMDelegateUsers", candidates(c)));
        s.route("POST", "/timesheetApprovals/pmDelegate/save", role, TimesheetApi::pmDelegateSave);
    }

    // ------------------------------------------------------------------ the user's timesheets

    /** {user}: "currentuser" or the userIdString of one of the caller's subordinates. */
    static JsonObject tsUser(Call c) {
        String who = c.g(1);
        if (!bool(c.user, "hasTimeSheetAccess") && !bool(c.user, "hasTimeSheetApprovalAccess")) {
            throw new Fail(403, "Forbidden\nThe user has no timesheet access");
        }
        if (who.equals("currentuser") || who.equals(str(c.user, "userId"))) {
            return c.user;
        }
        JsonObject u = findUser(c.db, "userId", who);
        if (u == null || !str(u, "resourceManager").equals(c.userName())
                || !bool(c.db.getAsJsonObject("timesheetSettings"), "EDIT_SUBORDINATE_TS_FLAG")) {
            throw new Fail(403, "Forbidden\nNot a subordinate resource: " + who);
        }
        return u;
    }

    static JsonObject period(Call c, long id) {
        JsonObject p = find(arr(c.db, "timesheetPeriods"), "timesheetPeriodId", id);
        if (p == null) {
            throw new Fail(404, "No timesheet period " + id);
        }
        return p;
    }

    static JsonObject timesheet(Call c, JsonObject u, long periodId) {
        for (JsonObject t : all(arr(c.db, "timesheets"), "user", str(u, "userName"))) {
            if (lng(t, "timesheetPeriodId") == periodId) {
                return t;
            }
        }
        return null;
    }

    static JsonObject newTimesheet(Call c, JsonObject u, long periodId) {
        JsonObject t = obj("timesheetId", nextId(c.db), "user", str(u, "userName"), "timesheetPeriodId", periodId,
                "status", "ACTIVE", "statusDate", now(), "lastUpdateDate", now(), "assignments", new JsonArray(),
                "nonworks", new JsonArray());
        arr(c.db, "timesheets").add(t);
        return t;
    }

    static String statusOf(JsonObject t) {
        return t == null ? "NOT_STARTED" : str(t, "status");
    }

    static Object periods(Call c) {
        JsonObject u = tsUser(c);
        return map(list(arr(c.db, "timesheetPeriods")), p -> {
            JsonObject t = timesheet(c, u, lng(p, "timesheetPeriodId"));
            return obj("timesheetPeriodId", lng(p, "timesheetPeriodId"), "startDate", str(p, "startDate"),
                    "endDate", str(p, "endDate"), "status", statusOf(t),
                    "prevTSStatus", has(t, "prevStatus") ? str(t, "prevStatus") : "null", "serverTime", now());
        });
    }

    static JsonObject projectTsSettings(JsonObject p) {
        return obj("WORK_LEFT_PERCENTAGE_COMPLETE_FLAG", bool(p.getAsJsonObject("settings"), "resourcesCanEditAsgnmtPctCmp"));
    }

    static JsonObject hours(JsonObject h, long assignmentId, long nonworkTypeId) {
        return obj("hourId", lng(h, "hourId"), "assignmentId", assignmentId, "nonworkTypeId", nonworkTypeId,
                "workDate", str(h, "workDate").substring(0, 10), "actualHourCount", dbl(h, "actualHourCount"),
                "actualOverTimeHourCount", dbl(h, "actualOverTimeHourCount"), "pendingHourCount", dbl(h, "pendingHourCount"),
                "pendingOvertimeHourCount", dbl(h, "pendingOvertimeHourCount"), "dummyFlag", false);
    }

    static String enumStatus(JsonObject t) {
        return bool(t, "completed") ? "COMPLETED" : bool(t, "started") ? "IN_PROGRESS" : "NOT_STARTED";
    }

    /** A timesheet row for one of the user's assignments, filled from the project data. */
    static JsonObject tsAssignment(Call c, JsonObject row, String rowStatus) {
        JsonObject[] aa = TaskApi.assignment(c.db, lng(row, "assignmentId"));
        JsonObject a = aa[0], s = aa[1];
        JsonObject p = TaskApi.project(c.db, lng(a, "projectObjectId"));
        JsonObject wbs = find(arr(p, "wbs"), "wbsObjectId", lng(a, "wbsObjectId"));
        JsonObject u = findUser(c.db, "userName", str(s, "resource"));
        String start = has(a, "actualStartDate") ? str(a, "actualStartDate") : str(a, "plannedStartDate");
        String finish = has(a, "actualFinishDate") ? str(a, "actualFinishDate") : str(a, "plannedFinishDate");
        JsonObject v = obj("assignmentId", lng(s, "assignmentObjectId"), "activityId", lng(a, "activityObjectId"),
                "activityCode", str(a, "activityId"), "activityName", str(a, "activityName"),
                "projectId", str(p, "projectObjectId"), "projectCode", str(p, "projectId"), "projectName", str(p, "projectName"),
                "wbsId", lng(a, "wbsObjectId"), "wbsName", str(wbs, "wbsName"), "resourceId", lng(u, "resourceObjectId"),
                "roleName", str(s, "roleName"), "hoursPerDay", 8.0, "unreadCommentsCount", 0, "costAccount", "",
                "assignmentStatus", enumStatus(s), "activityStatus", enumStatus(a), "activityReviewStatus", "RV_OK",
                "_status", has(row, "_status") ? str(row, "_status") : rowStatus,
                "pendingFinished", bool(row, "pendingFinished"),
                "remainingUnits", dbl(s, "remainingUnits"), "plannedUnits", dbl(s, "plannedUnits"),
                "pendingRemainingUnits", row.has("pendingRemainingUnits") ? dbl(row, "pendingRemainingUnits") : dbl(s, "remainingUnits"),
                "pendingCompletePct", dbl(row, "pendingCompletePct"), "isPrimaryResource", true,
                "totalFloat", dbl(a, "totalFloat"), "activityPlannedDuration", dbl(a, "plannedDuration"),
                "activityStartStatus", bool(a, "started"), "activityFinishStatus", bool(a, "completed"),
                "m_startDate", start, "m_finishDate", finish, "startDate", start, "finishDate", finish,
                "activityStartDate", start, "activityFinishDate", finish,
                "m_targetStartDate", str(a, "plannedStartDate"), "m_targetEndDate", str(a, "plannedFinishDate"),
                "targetStartDate", str(a, "plannedStartDate"), "targetEndDate", str(a, "plannedFinishDate"),
                "baselineStartDate", has(a, "blStartDate") ? str(a, "blStartDate") : str(a, "plannedStartDate"),
                "baselineFinishDate", has(a, "blFinishDate") ? str(a, "blFinishDate") : str(a, "plannedFinishDate"));
        for (String[] k : new String[][] {{"actualStartDate", "actualStartDate"}, {"actualFinishDate", "actualFinishDate"},
                {"m_actualStartDate", "actualStartDate"}, {"m_actualFinishDate", "actualFinishDate"},
                {"remainingEarlyStartDate", "remainingEarlyStartDate"}, {"remainingEarlyFinishDate", "remainingEarlyFinishDate"},
                {"m_remainingEarlyStartDate", "remainingEarlyStartDate"}, {"m_remainingEarlyFinishDate", "remainingEarlyFinishDate"}}) {
            put(v, k[0], has(s, k[1]) ? str(s, k[1]) : null);
        }
        for (String[] k : new String[][] {{"activityActualStartDate", "actualStartDate"},
                {"activityActualFinishDate", "actualFinishDate"}, {"activityExpectedFinishDate", "expectedFinishDate"},
                {"activitySuspendDate", "suspendDate"}, {"activityResumeDate", "resumeDate"}}) {
            put(v, k[0], has(a, k[1]) ? str(a, k[1]) : null);
        }
        v.add("resourceHours", map(list(arr(row, "resourceHours")), h -> hours(h, lng(s, "assignmentObjectId"), 0)));
        return v;
    }

    static JsonObject nonwork(JsonObject type, JsonArray resourceHours, String rowStatus) {
        return obj("nonworkTypeId", lng(type, "nonworkTypeId"), "sequenceNumber", lng(type, "sequenceNumber"),
                "nonworkCode", str(type, "nonworkCode"), "nonworkType", str(type, "nonworkType"), "_status", rowStatus,
                "resourceHours", map(list(resourceHours), h -> hours(h, 0, lng(type, "nonworkTypeId"))));
    }

    static JsonObject tsAppSettings(Call c) {
        JsonObject all = c.db.getAsJsonObject("timesheetSettings"), o = new JsonObject();
        for (String k : new String[] {"DAILY_FLAG", "EDIT_SUBORDINATE_TS_FLAG", "FUTURE_ACTIVITIES_FLAG", "NEGATIVE_HOURS_FLAG",
                "ALLOW_NEGATIVE_HOURS_FLAG_PER_BUCKET", "TIME_PERIOD_MINUTE_ABBREVATION", "TIME_PERIOD_HOUR_ABBREVATION",
                "TIME_PERIOD_DAY_ABBREVATION", "COMPLETED_ACTIVITIES_FLAG", "DECIMAL_DIGITS_HRS", "COMPLETED_ASSIGNMENTS_FLAG",
                "NON_STARTED_ACTIVITIES_FLAG", "FUTURE_TS_PERIODS_COUNT", "TS_APPROVAL_LEVELS", "AFTER_ACTIVITY_FINISH_DATE_FLAG",
                "PAST_TS_PERIODS_COUNT", "BEFORE_ACTIVITY_START_DATE_FLAG"}) {
            o.add(k, all.get(k));
        }
        return o;
    }

    static Object timesheetView(Call c) {
        JsonObject u = tsUser(c);
        JsonObject p = period(c, c.gl(2));
        JsonObject t = timesheet(c, u, lng(p, "timesheetPeriodId"));
        JsonArray rows = new JsonArray(), nonworks = new JsonArray();
        JsonObject projects = new JsonObject();
        if (t != null) {
            for (JsonObject row : list(arr(t, "assignments"))) {
                JsonObject v = tsAssignment(c, row, "UNMODIFIED");
                rows.add(v);
                projects.add(str(v, "projectId"), projectTsSettings(TaskApi.project(c.db, lng(v, "projectId"))));
            }
            for (JsonObject row : list(arr(t, "nonworks"))) {
                nonworks.add(nonwork(find(arr(c.db, "nonworkTypes"), "nonworkTypeId", lng(row, "nonworkTypeId")),
                        arr(row, "resourceHours"), "UNMODIFIED"));
            }
        }
        JsonObject response = obj("timesheetPeriodId", lng(p, "timesheetPeriodId"), "startDate", str(p, "startDate"),
                "endDate", str(p, "endDate"), "status", t == null ? "null" : statusOf(t), "assignments", rows, "nonworks", nonworks);
        JsonObject resource = obj("OVERTIME_ENABLED", bool(u, "overtimeAllowed"), "EDIT_RESOURCE_TIMESHEET_PRIV", true,
                "NON_WORK_DAYS_INDICES", "[0,6]");
        return obj("response", response, "metadata", obj("timesheetSettings", obj("applicationSettings", tsAppSettings(c),
                "resourceSettings", resource, "projectSettings", projects)));
    }

    /** Stores the hours rows sent (new ones get ids; the day kept as yyyy-MM-dd). */
    static JsonArray keepHours(Call c, JsonArray sent) {
        JsonArray out = new JsonArray();
        for (JsonObject h : list(sent)) {
            if (!has(h, "workDate")) {
                continue;
            }
            out.add(obj("hourId", lng(h, "hourId") > 0 ? lng(h, "hourId") : nextId(c.db),
                    "workDate", str(h, "workDate").substring(0, 10), "actualHourCount", dbl(h, "actualHourCount"),
                    "actualOverTimeHourCount", dbl(h, "actualOverTimeHourCount"), "pendingHourCount", dbl(h, "pendingHourCount"),
                    "pendingOvertimeHourCount", dbl(h, "pendingOvertimeHourCount")));
        }
        return out;
    }

    /** PUT (save) / POST (submit) {user}/timesheets/{period}: answered "true", or the reason it was refused. */
    static Object save(Call c, boolean submit) {
        JsonObject u = tsUser(c);
        JsonObject p = period(c, c.gl(2));
        JsonObject t = timesheet(c, u, lng(p, "timesheetPeriodId"));
        if (t == null) {
            t = newTimesheet(c, u, lng(p, "timesheetPeriodId"));
        }
        String status = statusOf(t);
        if (status.contains("SUBMIT") || status.contains("APPROVED")) {
            return "The timesheet is " + status.toLowerCase().replace('_', ' ') + " and cannot be changed";
        }
        JsonObject body = c.body();
        for (JsonObject in : list(arr(body, "assignments"))) {
            JsonArray rows = arr(t, "assignments");
            JsonObject row = find(rows, "assignmentId", lng(in, "assignmentId"));
            if (str(in, "_status").equals("DELETED")) {
                rows.remove(row);
                continue;
            }
            JsonObject[] aa = TaskApi.assignment(c.db, lng(in, "assignmentId"));
            if (!str(aa[1], "resource").equals(str(u, "userName"))) {
                return "The assignment " + str(aa[0], "activityName") + " is not " + str(u, "personalName") + "'s";
            }
            if (row == null) {
                row = obj("assignmentId", lng(in, "assignmentId"));
                rows.add(row);
            }
            if (in.has("resourceHours")) {
                row.add("resourceHours", keepHours(c, in.getAsJsonArray("resourceHours")));
            }
            for (String k : new String[] {"pendingFinished", "pendingRemainingUnits", "pendingCompletePct"}) {
                if (in.has(k) && !str(in, k).equals("null")) {
                    row.add(k, in.get(k));
                }
            }
        }
        for (JsonObject in : list(arr(body, "nonworks"))) {
            JsonArray rows = arr(t, "nonworks");
            JsonObject row = find(rows, "nonworkTypeId", lng(in, "nonworkTypeId"));
            if (str(in, "_status").equals("DELETED")) {
                rows.remove(row);
                continue;
            }
            if (row == null) {
                row = obj("nonworkTypeId", lng(in, "nonworkTypeId"));
                rows.add(row);
            }
            if (in.has("resourceHours")) {
                row.add("resourceHours", keepHours(c, in.getAsJsonArray("resourceHours")));
            }
        }
        t.addProperty("lastUpdateDate", now());
        if (submit) {
            t.addProperty("prevStatus", status);
            boolean auto = str(c.db.getAsJsonObject("timesheetSettings"), "TS_APPROVAL_LEVELS").equals("AUTO_SUBMISSION");
            setStatus(t, auto ? "APPROVED" : status.equals("REJECTED") || status.equals("RE_ACTIVE") ? "RE_SUBMITTED" : "SUBMITTED");
            t.addProperty("lastRecvDate", now());
            if (auto) {
                postHours(c, t);
            }
        }
        return "true";
    }

    static void setStatus(JsonObject t, String status) {
        t.addProperty("status", status);
        t.addProperty("statusDate", now());
    }

    static Object withdraw(Call c) {
        JsonObject u = tsUser(c);
        JsonObject t = timesheet(c, u, period(c, c.gl(2)).get("timesheetPeriodId").getAsLong());
        String status = statusOf(t);
        if (!status.equals("SUBMITTED") && !status.equals("RE_SUBMITTED")) {
            return "Only a submitted timesheet can be withdrawn";
        }
        t.addProperty("prevStatus", status);
        setStatus(t, status.equals("RE_SUBMITTED") ? "RE_ACTIVE" : "ACTIVE");
        return "true";
    }

    /** The user's assignments that a timesheet can take (GET {user}/assignments). */
    static Object existingAssignments(Call c) {
        JsonObject u = tsUser(c);
        JsonArray out = new JsonArray();
        boolean completedToo = bool(c.db.getAsJsonObject("timesheetSettings"), "COMPLETED_ASSIGNMENTS_FLAG");
        for (JsonObject a : list(arr(c.db, "activities"))) {
            for (JsonObject s : all(arr(a, "assignments"), "resource", str(u, "userName"))) {
                if (completedToo || !bool(s, "completed")) {
                    out.add(tsAssignment(c, obj("assignmentId", lng(s, "assignmentObjectId")), "NEW"));
                }
            }
        }
        return out;
    }

    static Object roleMatchProjects(Call c) {
        tsUser(c);
        JsonArray out = new JsonArray();
        for (JsonObject p : list(arr(c.db, "projects"))) {
            JsonArray slots = map(TaskApi.roleSlots(c, lng(p, "projectObjectId")), x -> TaskApi.staffRoleSlot(c, x[0], x[1]));
            if (slots.size() > 0) {
                JsonObject d = TaskApi.projectData(p, null);
                d.addProperty("multiAssignFlag", String.valueOf(bool(p, "multiAssign")));
                d.add("roleAssignments", slots);
                out.add(d);
            }
        }
        return out;
    }

    /** POST currentuser/timesheets/activities/{project}: staffs the role assignments for the caller. */
    static Object staffRoles(Call c) {
        JsonObject u = tsUser(c);
        JsonArray made = new JsonArray();
        for (JsonObject in : list(c.bodyArray())) {
            JsonObject[] aa = TaskApi.assignment(c.db, lng(in, "assignmentId"));
            if (has(aa[1], "resource")) {
                throw new Fail(409, "The role assignment is already staffed");
            }
            aa[1].addProperty("resource", str(u, "userName"));
            JsonObject a = aa[0];
            JsonObject p = TaskApi.project(c.db, lng(a, "projectObjectId"));
            made.add(obj("activityStartDate", str(a, "plannedStartDate"), "activityFinishDate", str(a, "plannedFinishDate"),
                    "pendingFinished", false, "wbsId", lng(a, "wbsObjectId"), "projectId", str(p, "projectObjectId"),
                    "projectObjectId", lng(p, "projectObjectId"), "resourceId", lng(u, "resourceObjectId"),
                    "activityId", lng(a, "activityObjectId"), "assignmentId", lng(aa[1], "assignmentObjectId"),
                    "projectCode", str(p, "projectId"), "activityCode", str(a, "activityId")));
        }
        return obj("response", made);
    }

    static JsonObject subordinateRow(JsonObject u, boolean current) {
        return obj("userId", lng(u, "userId"), "userIdString", str(u, "userId"), "resourceName", str(u, "personalName"),
                "resourceId", lng(u, "resourceObjectId"), "resourceIdString", str(u, "resourceObjectId"),
                "rsrcShortName", str(u, "resourceId"), "currentUser", current);
    }

    static Object subordinates(Call c) {
        JsonArray out = new JsonArray();
        out.add(subordinateRow(c.user, true));
        for (JsonObject u : all(arr(c.db, "users"), "resourceManager", c.userName())) {
            if (bool(u, "hasTimeSheetAccess")) {
                out.add(subordinateRow(u, false));
            }
        }
        if (!c.g(1).equals("currentuser") && find(out, "userIdString", c.g(1)) == null
                && find(out, "resourceIdString", c.g(1)) == null) {
            throw new Fail(403, "Forbidden\nNot a subordinate resource: " + c.g(1));
        }
        return out;
    }

    // ------------------------------------------------------------------ approvals

    /** The timesheet statuses as the approval screens name them. */
    static final Map<String, String[]> CODES = new LinkedHashMap<>();

    static {
        String[][] codes = {{"NOT_STARTED", "TS_NotStarted", "Not Started"}, {"ACTIVE", "TS_Active", "Active"},
                {"SUBMITTED", "TS_Review", "Submitted"}, {"APPROVED", "TS_Approv", "Approved"},
                {"REJECTED", "TS_Reject", "Rejected"}, {"RESOURCE_MANAGER_APPROVED", "TS_RMApprov", "Resource Manager Approved"},
                {"PROJECT_MANAGER_APPROVED", "TS_PMApprov", "Project Manager Approved"},
                {"RE_SUBMITTED", "TS_ReSubmit", "Resubmitted"}, {"RE_ACTIVE", "TS_ReActive", "Reactivated"},
                {"REVIEW_RESOURCE_MANAGER", "TS_ReviewRM", "Submitted to Resource Manager"},
                {"RE_SUBMIT_RESOURCE_MANAGER", "TS_ReSubmitRM", "Resubmitted to Resource Manager"}};
        for (String[] s : codes) {
            CODES.put(s[0], new String[] {s[1], s[2]});
        }
    }

    /** The filter screen folds these codes into the one its box saves, so a saved code covers them too. */
    static final Map<String, String> FOLDED = Map.of("TS_Active", "TS_ReActive", "TS_ReviewRM", "TS_Review",
            "TS_ReSubmitRM", "TS_ReSubmit");

    static String code(JsonObject t) {
        return CODES.get(statusOf(t))[0];
    }

    /** Resource managers the caller approves for: the caller and any RM who made the caller an active delegate. */
    static List<String> managers(Call c) {
        List<String> out = new ArrayList<>();
        out.add(c.userName());
        for (JsonObject u : list(arr(c.db, "users"))) {
            JsonObject d = u.getAsJsonObject("rmDelegate");
            if (d != null && bool(d, "active") && str(d, "userName").equals(c.userName())) {
                out.add(str(u, "userName"));
            }
        }
        return out;
    }

    /** Timesheets the caller may decide, approving as RM (resource manager) or PM (project manager). */
    static List<JsonObject> approvable(Call c, String as) {
        List<String> rms = managers(c);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list(arr(c.db, "timesheets"))) {
            JsonObject owner = findUser(c.db, "userName", str(t, "user"));
            boolean mine = false;
            if (as.startsWith("RM")) {
                mine = rms.contains(str(owner, "resourceManager"));
            } else {
                for (JsonObject row : list(arr(t, "assignments"))) {
                    JsonObject p = TaskApi.project(c.db, lng(TaskApi.assignment(c.db, lng(row, "assignmentId"))[0], "projectObjectId"));
                    JsonObject d = p.getAsJsonObject("pmDelegate");
                    mine |= str(p, "projectManager").equals(c.userName())
                            || d != null && bool(d, "active") && str(d, "userName").equals(c.userName());
                }
            }
            if (mine) {
                out.add(t);
            }
        }
        return out;
    }

    static String approvingAsKey(Call c) {
        String key = str(filter(c), "timesheetApprovalApprovingAs");
        return key.isEmpty() ? "RM_isRm" : key;
    }

    static JsonObject approvableTimesheet(Call c, String id) {
        for (String as : new String[] {"RM", "PM"}) {
            JsonObject t = find(array(approvable(c, as)), "timesheetId", id);
            if (t != null) {
                return t;
            }
        }
        throw new Fail(403, "Forbidden\nNot a timesheet you approve: " + id);
    }

    static Object approvingAs(Call c) {
        JsonArray values = new JsonArray();
        boolean rm = !all(arr(c.db, "users"), "resourceManager", c.userName()).isEmpty() || managers(c).size() > 1;
        boolean pm = false;
        for (JsonObject p : list(arr(c.db, "projects"))) {
            JsonObject d = p.getAsJsonObject("pmDelegate");
            pm |= str(p, "projectManager").equals(c.userName()) || d != null && str(d, "userName").equals(c.userName());
        }
        if (rm) {
            values.add(obj("key", "RM_isRm", "value", "Resource Manager", "sequenceNumber", 1));
        }
        if (pm) {
            values.add(obj("key", "PM_isPm", "value", "Project Manager", "sequenceNumber", 2));
        }
        return obj("timesheetApprovalApprovingAs", approvingAsKey(c),
                "TimesheetApprovalApprovingAs", obj("listValues", values));
    }

    static JsonObject filter(Call c) {
        JsonObject f = c.db.getAsJsonObject("approvalFilterDefaults").deepCopy();
        JsonObject mine = objOf(c.user, "approvalFilter");
        for (String k : mine.keySet()) {
            f.add(k, mine.get(k));
        }
        return f;
    }

    static Object filterData(Call c) {
        JsonObject f = filter(c);
        f.addProperty("timesheetApprovalApprovingAs", approvingAsKey(c));
        return f;
    }

    /** The timesheets of one tab: awaiting the caller (action required) or all, by the stored status and period filter. */
    static List<JsonObject> tab(Call c, boolean actionRequired) {
        JsonObject f = filter(c);
        String statusFilter = str(f, "timesheetApprovalLWFStatusFilter");
        String range = str(f, actionRequired ? "timesheetApprovalLWFActionRequiredPeriod" : "timesheetApprovalLWFPeriod");
        LocalDateTime from = null, to = null;
        if (range.equals("Custom")) {
            from = date(str(f, "timesheetApprovalLWFPeriodStartDate"));
            to = date(str(f, "timesheetApprovalLWFPeriodEndDate"));
        } else if (range.matches("Last_\\d+Days")) {
            from = LocalDateTime.now().minusDays(Long.parseLong(range.replaceAll("\\D", "")));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : approvable(c, approvingAsKey(c))) {
            String code = code(t);
            JsonObject p = find(arr(c.db, "timesheetPeriods"), "timesheetPeriodId", lng(t, "timesheetPeriodId"));
            LocalDateTime end = date(str(p, "endDate"));
            boolean inRange = (from == null || !end.isBefore(from)) && (to == null || !date(str(p, "startDate")).isAfter(to));
            boolean keep = actionRequired ? awaiting(c, code)
                    : statusFilter.isEmpty() || statusFilter.contains("TS_All") || statusFilter.contains(code)
                    || statusFilter.contains(FOLDED.getOrDefault(code, code));
            if (keep && inRange) {
                out.add(t);
            }
        }
        return out;
    }

    /** Whether a timesheet in this status waits for the caller, approving as they do now. */
    static boolean awaiting(Call c, String code) {
        JsonObject app = c.db.getAsJsonObject("applicationSettings");
        boolean two = str(app, "timesheetApprovalOrderLevel").equals("2"), pmFirst = bool(app, "checkboxTwoLevelApproval");
        boolean submitted = code.equals("TS_Review") || code.equals("TS_ReSubmit") || code.equals("TS_ReviewRM")
                || code.equals("TS_ReSubmitRM");
        if (approvingAsKey(c).startsWith("PM")) {
            return two && (submitted || !pmFirst && code.equals("TS_RMApprov"));
        }
        return two && pmFirst ? code.equals("TS_PMApprov") : submitted || two && code.equals("TS_PMApprov");
    }

    /** {group id, heading} of a timesheet for the grouping in the filter. */
    static String[] group(Call c, JsonObject t) {
        JsonObject owner = findUser(c.db, "userName", str(t, "user"));
        JsonObject p = find(arr(c.db, "timesheetPeriods"), "timesheetPeriodId", lng(t, "timesheetPeriodId"));
        switch (str(filter(c), "timesheetApprovalLWFGroup")) {
            case "TimesheetStatus":
                return new String[] {code(t), CODES.get(statusOf(t))[1]};
            case "StartDate":
                return new String[] {str(p, "startDate").substring(0, 10), str(p, "startDate").substring(0, 10)};
            case "ResourceName":
                return new String[] {str(owner, "resourceObjectId"), str(owner, "personalName")};
            case "PreviousApproverName": {
                JsonObject a = findUser(c.db, "userName", str(t, "previousApprover"));
                return a == null ? new String[] {"0", "None"} : new String[] {str(a, "userId"), str(a, "personalName")};
            }
            case "StatusDate":
                return new String[] {str(t, "statusDate").substring(0, 10), str(t, "statusDate").substring(0, 10)};
            default:
                return new String[] {"none", "none"};
        }
    }

    static Object approvalSummary(Call c) {
        Map<String, String> groups = new LinkedHashMap<>();
        for (JsonObject t : tab(c, Boolean.parseBoolean(c.g(1)))) {
            String[] g = group(c, t);
            groups.put(g[0], g[1]);
        }
        JsonArray data = new JsonArray();
        groups.forEach((id, heading) -> data.add(obj("groupHeading", heading, "id", id)));
        return obj("groupBy", str(filter(c), "timesheetApprovalLWFGroup"), "groupByData", data);
    }

    static double sum(JsonArray rows, boolean overtime) {
        double n = 0;
        for (JsonObject row : list(rows)) {
            for (JsonObject h : list(arr(row, "resourceHours"))) {
                n += overtime ? dbl(h, "pendingOvertimeHourCount") + dbl(h, "actualOverTimeHourCount")
                        : dbl(h, "pendingHourCount") + dbl(h, "actualHourCount");
            }
        }
        return n;
    }

    static Object approvalRows(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        String earliest = null, latest = null;
        for (JsonObject t : tab(c, Boolean.parseBoolean(c.g(1)))) {
            if (!c.g(2).equals("none") && !group(c, t)[0].equals(c.g(2))) {
                continue;
            }
            JsonObject owner = findUser(c.db, "userName", str(t, "user"));
            JsonObject p = find(arr(c.db, "timesheetPeriods"), "timesheetPeriodId", lng(t, "timesheetPeriodId"));
            JsonObject prev = findUser(c.db, "userName", str(t, "previousApprover"));
            double project = sum(arr(t, "assignments"), false), overtime = sum(arr(t, "assignments"), true);
            double overhead = sum(arr(t, "nonworks"), false), overheadOvertime = sum(arr(t, "nonworks"), true);
            rows.add(obj("timeSheetId", str(t, "timesheetId"), "resourceId", str(owner, "resourceObjectId"),
                    "resourceName", str(owner, "personalName"), "resourceShortName", str(owner, "resourceId"),
                    "emailAddress", str(owner, "email"), "startDate", str(p, "startDate"), "endDate", str(p, "endDate"),
                    "timesheetStatus", code(t), "statusDate", str(t, "statusDate"), "lastRecvDate", str(t, "lastRecvDate"),
                    "lastUpdateDate", str(t, "lastUpdateDate"), "notes", str(t, "notes"),
                    "previousApproverName", str(prev, "personalName"), "dailyFlag",
                    bool(c.db.getAsJsonObject("timesheetSettings"), "DAILY_FLAG"),
                    "projectHours", String.valueOf(project), "overtimeHours", String.valueOf(overtime),
                    "overheadHours", String.valueOf(overhead), "overheadOvertimeHours", String.valueOf(overheadOvertime),
                    "totalHours", String.valueOf(project + overtime + overhead + overheadOvertime),
                    "hasOverheadCodes", arr(t, "nonworks").size() > 0));
            earliest = earliest == null || str(p, "startDate").compareTo(earliest) < 0 ? str(p, "startDate") : earliest;
            latest = latest == null || str(p, "endDate").compareTo(latest) > 0 ? str(p, "endDate") : latest;
        }
        return obj("timesheetRO", array(rows), "groupBy", str(filter(c), "timesheetApprovalLWFGroup"),
                "earliestStartDate", earliest == null ? "" : earliest, "latestEndDate", latest == null ? "" : latest);
    }

    /** Days of a period, one bucket each: bucketId is the day as the client formats it, id the row (masterId). */
    static JsonArray periods(JsonObject p, JsonArray hours, String masterId) {
        JsonArray out = new JsonArray();
        LocalDateTime day = date(str(p, "startDate")), end = date(str(p, "endDate"));
        for (int i = 0; !day.isAfter(end); i++, day = day.plusDays(1)) {
            String d = day.toLocalDate().toString();
            double pending = 0, pendingOt = 0, actual = 0;
            for (JsonObject h : list(hours)) {
                if (str(h, "workDate").startsWith(d)) {
                    pending += dbl(h, "pendingHourCount");
                    pendingOt += dbl(h, "pendingOvertimeHourCount");
                    actual += dbl(h, "actualHourCount");
                }
            }
            out.add(obj("bucketId", d + "T00:00:00", "id", masterId, "pendingHourCount", String.valueOf(pending),
                    "pendingOverTimeHourCount", String.valueOf(pendingOt), "hourCount", String.valueOf(actual),
                    "startDate", d + "T00:00:00", "endDate", d + "T23:59:59"));
        }
        return out;
    }

    static Object activityData(Call c, JsonObject t) {
        JsonObject owner = findUser(c.db, "userName", str(t, "user"));
        JsonObject p = find(arr(c.db, "timesheetPeriods"), "timesheetPeriodId", lng(t, "timesheetPeriodId"));
        JsonArray assignments = new JsonArray(), nonworks = new JsonArray(), hours = new JsonArray();
        for (JsonObject row : list(arr(t, "assignments"))) {
            JsonObject v = tsAssignment(c, row, "UNMODIFIED");
            JsonObject[] aa = TaskApi.assignment(c.db, lng(row, "assignmentId"));
            String id = str(row, "assignmentId");
            assignments.add(obj("id", id, "assignmentId", id, "activityId", str(v, "activityId"),
                    "activityCode", str(v, "activityCode"), "activityName", str(v, "activityName"), "name", str(v, "activityName"),
                    "activityStatus", TaskApi.status(aa[0]), "projectId", str(v, "projectId"), "projectIdName", str(v, "projectCode"),
                    "projectName", str(v, "projectName"), "projectShortNamePath", str(v, "projectCode"), "wbsId", str(v, "wbsId"),
                    "resourceId", str(owner, "resourceObjectId"), "resourceName", str(owner, "personalName"),
                    "resourceShortName", str(owner, "resourceId"), "resourceIDName", str(owner, "resourceId"),
                    "roleId", str(aa[1], "roleName"), "roleName", str(aa[1], "roleName"), "roleIDName", str(aa[1], "roleName"),
                    "primaryRoleShortName", str(aa[1], "roleName"), "shortName", str(v, "activityCode"),
                    "plannedUnits", str(v, "plannedUnits"), "remainingUnits", str(v, "remainingUnits"),
                    "actualRegularUnits", str(aa[1], "actualUnits"), "actualOvertimeUnits", "0",
                    "approvedUnits", String.valueOf(actual(row)), "varianceUnits", "0",
                    "autoComputeActualFlag", "false", "calendarId", "1", "commentCount", String.valueOf(arr(aa[0], "comments").size()),
                    "overtimeFactor", "1.5", "pricePerTime", "0", "pricePerUnit", "0", "rateSource", "Resource", "rateType", "Price / Unit",
                    "resourceHourStatus", code(t), "hoursToDayFactor", "8"));
            hours.add(obj("masterId", id, "periods", periods(p, arr(row, "resourceHours"), id)));
        }
        for (JsonObject row : list(arr(t, "nonworks"))) {
            JsonObject type = find(arr(c.db, "nonworkTypes"), "nonworkTypeId", lng(row, "nonworkTypeId"));
            String id = "NW" + str(row, "nonworkTypeId");
            nonworks.add(obj("id", id, "nonWorkTypeId", str(row, "nonworkTypeId"), "nonWorkCode", str(type, "nonworkCode"),
                    "nonWorkType", str(type, "nonworkType"), "resourceHourStatus", code(t)));
            hours.add(obj("masterId", id, "periods", periods(p, arr(row, "resourceHours"), id)));
        }
        return obj("assignments", assignments, "nonWorkType", nonworks, "resourceHours", hours);
    }

    static double actual(JsonObject row) {
        double n = 0;
        for (JsonObject h : list(arr(row, "resourceHours"))) {
            n += dbl(h, "actualHourCount");
        }
        return n;
    }

    /** Approved hours become actual hours of the timesheet and of the assignments they were booked on. */
    static void postHours(Call c, JsonObject t) {
        for (JsonObject row : list(arr(t, "assignments"))) {
            JsonObject[] aa = TaskApi.assignment(c.db, lng(row, "assignmentId"));
            JsonObject s = aa[1];
            double booked = 0;
            String first = null;
            for (JsonObject h : list(arr(row, "resourceHours"))) {
                double n = dbl(h, "pendingHourCount") + dbl(h, "pendingOvertimeHourCount");
                if (n != 0) {
                    first = first == null || str(h, "workDate").compareTo(first) < 0 ? str(h, "workDate") : first;
                }
                booked += n;
                h.addProperty("actualHourCount", dbl(h, "actualHourCount") + dbl(h, "pendingHourCount"));
                h.addProperty("actualOverTimeHourCount", dbl(h, "actualOverTimeHourCount") + dbl(h, "pendingOvertimeHourCount"));
                h.addProperty("pendingHourCount", 0);
                h.addProperty("pendingOvertimeHourCount", 0);
            }
            if (booked != 0) {
                s.addProperty("actualUnits", dbl(s, "actualUnits") + booked);
                s.addProperty("remainingUnits", row.has("pendingRemainingUnits") ? dbl(row, "pendingRemainingUnits")
                        : Math.max(0, dbl(s, "remainingUnits") - booked));
                s.addProperty("started", true);
                if (!has(s, "actualStartDate")) {
                    s.addProperty("actualStartDate", first.substring(0, 10) + "T08:00:00");
                }
            }
            if (bool(row, "pendingFinished")) {
                s.addProperty("completed", true);
                s.addProperty("remainingUnits", 0);
                s.addProperty("actualFinishDate", now());
            }
            TaskApi.syncActivity(aa[0]);
        }
        for (JsonObject row : list(arr(t, "nonworks"))) {
            for (JsonObject h : list(arr(row, "resourceHours"))) {
                h.addProperty("actualHourCount", dbl(h, "actualHourCount") + dbl(h, "pendingHourCount"));
                h.addProperty("pendingHourCount", 0);
            }
        }
    }

    /**
     * The status an approval leads to. Approval order level "1": the resource manager approves alone; "2": both
     * approve, the project manager first when checkboxTwoLevelApproval is set; "0" / "-1": no approval.
     */
    static String approved(Call c, String status, String as) {
        JsonObject app = c.db.getAsJsonObject("applicationSettings");
        String level = str(app, "timesheetApprovalOrderLevel");
        boolean pm = as.startsWith("PM"), pmFirst = bool(app, "checkboxTwoLevelApproval");
        if (status.equals("APPROVED") || status.equals("REJECTED") || !status.contains("SUBMIT") && !status.contains("REVIEW")
                && !status.endsWith("MANAGER_APPROVED")) {
            throw new Fail(409, "A timesheet that is " + CODES.get(status)[1].toLowerCase() + " cannot be approved");
        }
        if (level.equals("1")) {
            if (pm) {
                throw new Fail(409, "Only the resource manager approves timesheets");
            }
            return "APPROVED";
        }
        if (!level.equals("2")) {
            throw new Fail(409, "Timesheets need no approval");
        }
        if (pmFirst && !pm && !status.equals("PROJECT_MANAGER_APPROVED")) {
            throw new Fail(409, "The project manager approves first");
        }
        String other = pm ? "RESOURCE_MANAGER_APPROVED" : "PROJECT_MANAGER_APPROVED";
        return status.equals(other) ? "APPROVED" : pm ? "PROJECT_MANAGER_APPROVED" : "RESOURCE_MANAGER_APPROVED";
    }

    /** POST /timesheetApprovals/save: approveTimesheets, rejectTimesheets or updateNotes. */
    static Object approvalSave(Call c) {
        JsonObject body = c.body();
        String action = str(body, "timesheetApproveRejectNotesAction");
        String answer = "";
        for (JsonObject ro : list(arr(body, "timesheetRO"))) {
            JsonObject t = approvableTimesheet(c, str(ro, "timeSheetId"));
            String status = statusOf(t);
            switch (action) {
                case "approveTimesheets": {
                    String next = approved(c, status, has(body, "timesheetApprovalApprovingAs")
                            ? str(body, "timesheetApprovalApprovingAs") : approvingAsKey(c));
                    t.addProperty("prevStatus", status);
                    setStatus(t, next);
                    if (next.equals("APPROVED")) {
                        postHours(c, t);
                    }
                    t.addProperty("previousApprover", c.userName());
                    break;
                }
                case "rejectTimesheets":
                    if (status.equals("REJECTED")) {
                        throw new Fail(409, "The timesheet is already rejected");
                    }
                    t.addProperty("prevStatus", status);
                    setStatus(t, "REJECTED");
                    t.addProperty("previousApprover", c.userName());
                    break;
                case "updateNotes":
                    // a note is added to the timesheet's notes; the client shows the answer as the whole notes text
                    String notes = str(t, "notes");
                    t.addProperty("notes", (notes.isEmpty() ? "" : notes + "\n\n") + str(body, "timesheetNote"));
                    answer = str(t, "notes");
                    break;
                default:
                    throw new Fail(400, "Unknown action " + action);
            }
        }
        return answer;
    }

    // ------------------------------------------------------------------ delegates

    static JsonArray candidates(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject u : list(arr(c.db, "users"))) {
            if (bool(u, "hasTimeSheetApprovalAccess") && !str(u, "userName").equals(c.userName())) {
                out.add(obj("actualName", str(u, "personalName"), "userId", str(u, "userId"), "userName", str(u, "userName"),
                        "id", str(u, "userId"), "emailAddress", str(u, "email")));
            }
        }
        return out;
    }

    static Object rmDelegates(Call c) {
        JsonArray current = new JsonArray();
        JsonObject d = c.user.getAsJsonObject("rmDelegate");
        if (d != null) {
            JsonObject u = findUser(c.db, "userName", str(d, "userName"));
            current.add(obj("activeFlag", bool(d, "active"), "delegateActualName", str(u, "personalName"),
                    "delegateId", str(u, "userId"), "delegateName", str(u, "userName"), "delegateUserId", str(u, "userId"),
                    "timesheetDelegateId", str(d, "id"), "id", str(d, "id"), "userEmailAddress", str(u, "email")));
        }
        return obj("TimesheetDelegateRO", current, "RMDelegateUsers", candidates(c));
    }

    static Object rmDelegateSave(Call c) {
        for (JsonObject in : list(c.bodyArray())) {
            if (!has(in, "delegateUserId")) {
                c.user.remove("rmDelegate");
                continue;
            }
            JsonObject u = findUser(c.db, "userId", str(in, "delegateUserId"));
            if (u == null || !bool(u, "hasTimeSheetApprovalAccess")) {
                throw new Fail(409, "The user cannot approve timesheets");
            }
            JsonObject d = c.user.getAsJsonObject("rmDelegate");
            c.user.add("rmDelegate", obj("id", d != null ? lng(d, "id") : nextId(c.db), "userName", str(u, "userName"),
                    "active", bool(in, "activeFlag")));
        }
        return "Success";
    }

    static Object pmDelegates(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject p : all(arr(c.db, "projects"), "projectManager", c.userName())) {
            JsonObject d = p.getAsJsonObject("pmDelegate");
            JsonObject u = d == null ? null : findUser(c.db, "userName", str(d, "userName"));
            out.add(obj("active", d != null && bool(d, "active"), "delegateActualName", str(u, "personalName"),
                    "delegateId", str(u, "userId"), "delegateName", str(u, "userName"), "delegateUserId", str(u, "userId"),
                    "emailAddress", str(u, "email"), "projectId", str(p, "projectObjectId"), "projectName", str(p, "projectName"),
                    "projectShortName", str(p, "projectId")));
        }
        return obj("PMDelegate", out);
    }

    static Object pmDelegateSave(Call c) {
        for (JsonObject in : list(c.bodyArray())) {
            JsonObject p = TaskApi.project(c.db, lng(in, "projectId"));
            if (p == null || !str(p, "projectManager").equals(c.userName())) {
                throw new Fail(403, "Forbidden\nNot a project you manage: " + str(in, "projectId"));
            }
            if (!has(in, "delegateUserId")) {
                p.remove("pmDelegate");
                continue;
            }
            JsonObject u = findUser(c.db, "userId", str(in, "delegateUserId"));
            if (u == null) {
                throw new Fail(409, "No user " + str(in, "delegateUserId"));
            }
            p.add("pmDelegate", obj("userName", str(u, "userName"), "active", bool(in, "active")));
        }
        return "Success";
    }
}
