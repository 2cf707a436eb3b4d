/*
 * Part of the stand-in for the project-management REST server (see StubServer): login handshake, settings, the task
 * list and task updates, steps, notes, codes, UDFs, related tasks, documents, comments, other resources'
 * assignments, assigning tasks and staffing roles.
 */
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TaskApi {

    private TaskApi() {
    }

    /** Fields of an activity a team member may send, and of an assignment. */
    static final String[] ACTIVITY_FIELDS = {"actualStartDate", "actualFinishDate", "expectedFinishDate", "suspendDate",
            "resumeDate", "percentComplete", "remainingDuration", "actualUnits", "remainingUnits", "actualNonLaborUnits",
            "remainingNonLaborUnits", "constraintType", "constraintDate", "remainingEarlyStartDate", "remainingEarlyFinishDate"};
    static final String[] ASSIGNMENT_FIELDS = {"actualStartDate", "actualFinishDate", "actualUnits", "remainingUnits",
            "remainingDuration", "remainingFinishDate", "remainingEarlyStartDate", "remainingEarlyFinishDate"};

    static void register(StubServer s) {
        s.route("GET", "/metadata/version", TaskApi::version);
        s.route("PUT", "/usersettings/consent", c -> {
            // "0" accepts (asked no more), "1" declines
            c.user.addProperty("requireConsent", !"0".equals(str(c.body(), "consentAcceptanceStatus")));
            return "";
        });
        s.route("GET", "/globalpreferences/applicationsettings", c -> {
            JsonArray a = new JsonArray();
            a.add(c.db.getAsJsonObject("applicationSettings"));
            return a;
        });
        // Every URL passes: this route reads nothing from the request and always answers true,
        // unlike the real server, which answers by checking the URL it is given.
        s.route("GET", "/globalpreferences/validateUrl", c -> "true");
        s.route("GET", "/locations/all", c -> arr(c.db, "locations"));
        s.route("GET", "/wsrest/locations/{id}", c -> find(arr(c.db, "locations"), "locationObjectId", c.g(1)));
        s.route("GET", "/tasks/projectsettings", c -> map(list(arr(c.db, "projects")), TaskApi::projectSettings));
        s.route("GET", "/usersettings/mysettings", c -> {
            JsonArray a = new JsonArray();
            a.add(mySettings(c));
            return a;
        });
        s.route("PUT", "/usersettings/mysettings", c -> {
            JsonObject body = c.body(), mine = objOf(c.user, "settings");
            for (String k : body.keySet()) {
                if (!k.equals("modifiedFields") && !k.equals("userId")) {
                    mine.add(k, body.get(k));
                }
            }
            return "";
        });

        s.route("GET", "/tasks/activeAndCompleted", c -> compact(tasksOf(c, false)));
        s.route("GET", "/tasks/rejected", c -> compact(tasksOf(c, true)));
        s.route("GET", "/tasks/checkForRejectedTask", c -> String.valueOf(!tasksOf(c, true).isEmpty()));
        s.route("GET", "/tasks/summary", TaskApi::summary);
        s.route("GET", "/tasks/flagged", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : tasksOf(c, false)) {
                if (bool(t, "flagged")) {
                    out.add(t);
                }
            }
            return compact(out);
        });
        s.route("GET", "/tasks/rejectedActivity/{a}/{b}", c -> {
            JsonObject target = target(c, c.gl(1), c.gl(2)), a = activity(c, c.gl(1));
            JsonObject r = (target.has("rejection") ? target : a).getAsJsonObject("rejection");
            if (r == null) {
                return obj("overallComments", "", "rejectedFields", new JsonArray(), "rejectedSteps", new JsonArray());
            }
            // one answer for the task: an assignment's rejection also carries its activity's rejected fields and
            // steps (codes, UDFs, steps), as RejectedUpdateActivity reads them all from this answer
            r = r.deepCopy();
            if (target != a && target.has("rejection") && a.has("rejection")) {
                JsonObject more = a.getAsJsonObject("rejection").deepCopy();
                for (String k : new String[] {"rejectedFields", "rejectedSteps"}) {
                    for (JsonElement e : arr(more, k)) {
                        if (!arr(r, k).contains(e)) {
                            arr(r, k).add(e);
                        }
                    }
                }
            }
            return r;
        });
        s.route("PUT", "/tasks", c -> updateTasks(c, false));
        s.route("PUT", "/tasks/rejectedTasks", c -> updateTasks(c, true));
        s.route("PUT", "/tasks/task/{a}", TaskApi::completeOrFlag);
        s.route("GET", "/tasks/activity/{a}", c -> taskView(c, activity(c, c.gl(1)), null));
        s.route("GET", "/tasks/assignment/{a}", c -> {
            JsonObject[] aa = assignment(c.db, c.gl(1));
            return taskView(c, aa[0], aa[1]);
        });
        s.route("GET", "/tasks/relateditems/{ids}", c -> {
            JsonArray out = new JsonArray();
            for (String id : c.g(1).split(",")) {
                if (!id.isBlank()) {
                    out.add(relatedItems(c, Long.parseLong(id.trim())));
                }
            }
            return out;
        });
        s.route("GET", "/tasks/relatedtasks/{a}", c -> c.demo ? demo(c) : relatedTasks(c, activity(c, c.gl(1))));
        s.route("GET", "/tasks/dates/activity/{p}/{a}", c -> baseline(activity(c, c.gl(2))));
        s.route("GET", "/tasks/dates/assignment/{p}/{a}", c -> baseline(activity(c, c.gl(2))));
        s.route("GET", "/tasks/checkForOutofSequence/activity/{a}/{action}", TaskApi::outOfSequence);
        s.route("GET", "/tasks/assignments/{a}", c -> map(list(arr(activity(c, c.gl(1)), "assignments")),
                x -> otherAssignment(c, activity(c, c.gl(1)), x)));
        s.route("PUT", "/tasks/assignments/{a}", TaskApi::saveAssignments);

        s.route("GET", "/tasks/notes/{a}", c -> c.demo ? demo(c) : notes(activity(c, c.gl(1))));
        s.route("PUT", "/tasks/notes", TaskApi::saveNotes);
        s.route("GET", "/tasks/steps/{a}", c -> c.demo ? demo(c) : steps(activity(c, c.gl(1))));
        s.route("PUT", "/tasks/steps", c -> saveSteps(c, false));
        s.route("PUT", "/tasks/rejectedSteps", c -> saveSteps(c, true));
        s.route("PUT", "/tasks/codes", c -> saveCodes(c, false));
        s.route("PUT", "/tasks/rejectedCodes", c -> saveCodes(c, true));
        s.route("PUT", "/tasks/udfs", c -> saveUdfs(c, false));
        s.route("PUT", "/tasks/rejectedUdfs", c -> saveUdfs(c, true));
        s.route("GET", "/tasks/projectCodesUdfs/{p}", TaskApi::projectCodesUdfs);

        s.route("GET", "/tasks/comments/{a}", c -> comments(c, activity(c, c.gl(1))));
        s.route("GET", "/timesheetApprovals/comments/{a}", c -> comments(c, activity(c, c.gl(1))));
        s.route("GET", "/wsrest/statusupdates/comments/{a}", c -> comments(c, activity(c, c.gl(1))));
        s.route("GET", "/wsrest/wsusers/currentuser/timesheets/comments/{a}", c -> comments(c, activity(c, c.gl(1))));
        s.route("PUT", "/tasks/addcomment", TaskApi::addComment);
        s.route("POST", "/tasks/comments", c -> {
            for (JsonObject m : list(c.bodyArray())) {
                JsonObject cm = find(arr(activity(c, lng(m, "activityObjectId")), "comments"), "objectId", lng(m, "objectId"));
                if (cm != null && !arr(cm, "readBy").contains(new JsonPrimitive(c.userName()))) {
                    arr(cm, "readBy").add(c.userName());
                }
            }
            return "";
        });
        s.route("POST", "/tasks/deleteComment", c -> {
            for (JsonObject m : list(c.bodyArray())) {
                JsonArray cs = arr(activity(c, lng(m, "activityObjectId")), "comments");
                JsonObject cm = find(cs, "objectId", lng(m, "objectId"));
                if (cm != null && !str(cm, "userName").equals(c.userName())) {
                    throw new Fail(403, "Forbidden\nOnly the author can delete a comment");
                }
                cs.remove(cm);
            }
            return "";
        });

        s.route("GET", "/taskdocs/all/{a}", c -> c.demo ? demo(c) : documents(c, activity(c, c.gl(1))));
        s.route("GET", "/taskdocs/isServerAvailable", c -> String.valueOf(bool(c.db.getAsJsonObject("applicationSettings"), "contentRepositoryConfigured")));
        s.route("POST", "/taskdocs/docs/{a}", TaskApi::upload);
        s.route("GET", "/taskdocs/docs/{uuid}/{v}", TaskApi::download);

        s.route("GET", "/tasks/loadallprojects", c -> map(list(arr(c.db, "projects")), p -> projectData(p, null)));
        s.route("GET", "/tasks/assignabletasks/{p}", TaskApi::assignableTasks);
        s.route("POST", "/tasks/assigntasks", TaskApi::assignTasks);
        s.route("GET", "/tasks/loadrolematchprojects", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : list(arr(c.db, "projects"))) {
                if (!roleSlots(c, lng(p, "projectObjectId")).isEmpty()) {
                    out.add(projectData(p, null));
                }
            }
            return out;
        });
        s.route("GET", "/tasks/assignabletasks/staffRoleAssignments/{p}", c -> map(roleSlots(c, c.gl(1)),
                x -> staffRoleSlot(c, x[0], x[1])));
    }

    // ------------------------------------------------------------------ login handshake and settings

    /** The version and user profile; "login" is a 2xx here (Basic or the SSO cookie). */
    static Object version(Call c) {
        JsonObject u = c.user;
        JsonObject o = obj("serverApiVersion", str(c.server.state, "serverApiVersion"),
                "userId", str(u, "userId"), "userEmailId", str(u, "email"), "resourceName", str(u, "personalName"),
                "serverTime", now(), "requireConsent", bool(u, "requireConsent"));
        for (String flag : new String[] {"hasTeamMemberAccess", "hasTimeSheetAccess", "hasApprovalsAccess",
                "hasTimeSheetApprovalAccess", "hasResourceAccess", "superUser", "projectSuperUser", "canAssignSecureCode",
                "canViewSecureCode", "canEditSecureCodes"}) {
            o.addProperty(flag, bool(u, flag));
        }
        if (bool(u, "requireConsent")) {
            o.addProperty("teamMemberConsentMessage", str(c.server.state, "consentMessage"));
        }
        if (c.demo) {
            // the demo data's version file also lists the API versions, which demo mode reads
            JsonArray versions = new JsonArray();
            versions.add(str(c.server.state, "serverApiVersion"));
            o.add("apiVersions", versions);
        }
        return o;
    }

    static JsonObject mySettings(Call c) {
        JsonObject o = c.db.getAsJsonObject("userSettings").deepCopy();
        JsonObject mine = objOf(c.user, "settings");
        for (String k : mine.keySet()) {
            o.add(k, mine.get(k));
        }
        o.addProperty("userId", str(c.user, "userId"));
        o.addProperty("resourceId", lng(c.user, "resourceObjectId"));
        o.addProperty("resourceShortName", str(c.user, "resourceId"));
        o.addProperty("hasResourceAccess", bool(c.user, "hasResourceAccess"));
        return o;
    }

    static JsonObject project(JsonObject db, long projectObjectId) {
        return find(arr(db, "projects"), "projectObjectId", projectObjectId);
    }

    static JsonObject projectSettings(JsonObject p) {
        JsonObject o = p.getAsJsonObject("settings").deepCopy();
        o.addProperty("projectId", str(p, "projectId"));
        o.addProperty("locationObjectId", str(p, "locationObjectId"));
        JsonArray custom = new JsonArray(), stepCustom = new JsonArray();
        for (JsonObject t : list(arr(p, "codeTypes"))) {
            custom.add(obj("code", true, "codeTypeObjectId", lng(t, "objectId"), "readOnly", bool(t, "readOnly")));
        }
        for (JsonObject t : list(arr(p, "udfTypes"))) {
            custom.add(obj("udf", true, "udfTypeObjectId", lng(t, "objectId"), "readOnly", bool(t, "readOnly")));
        }
        for (JsonObject t : list(arr(p, "stepUdfTypes"))) {
            stepCustom.add(obj("udf", true, "udfTypeObjectId", lng(t, "objectId"), "readOnly", bool(t, "readOnly")));
        }
        o.add("customFields", custom);
        o.add("customStepUdfFields", stepCustom);
        o.add("taskCodeTypes", map(list(arr(p, "codeTypes")), t -> {
            JsonObject ct = t.deepCopy();
            ct.add("rootCodes", map(list(arr(t, "values")), v -> obj("objectId", lng(v, "objectId"),
                    "codeValue", str(v, "codeValue"), "codeDescription", str(v, "codeDescription"),
                    "sequenceNumber", lng(v, "sequenceNumber"), "markedForDeletion", false)));
            ct.remove("values");
            return ct;
        }));
        o.add("taskUdfTypes", arr(p, "udfTypes").deepCopy());
        o.add("stepUdfTypes", arr(p, "stepUdfTypes").deepCopy());
        return o;
    }

    // ------------------------------------------------------------------ tasks

    static JsonObject activity(Call c, long activityObjectId) {
        JsonObject a = find(arr(c.db, "activities"), "activityObjectId", activityObjectId);
        if (a == null) {
            throw new Fail(404, "No activity " + activityObjectId);
        }
        return a;
    }

    /** {activity, assignment} for an assignment object id. */
    static JsonObject[] assignment(JsonObject db, long assignmentObjectId) {
        for (JsonObject a : list(arr(db, "activities"))) {
            JsonObject s = find(arr(a, "assignments"), "assignmentObjectId", assignmentObjectId);
            if (s != null) {
                return new JsonObject[] {a, s};
            }
        }
        throw new Fail(404, "No assignment " + assignmentObjectId);
    }

    /** The assignment (assignment id not 0) or else the activity itself. */
    static JsonObject target(Call c, long activityObjectId, long assignmentObjectId) {
        return assignmentObjectId > 0 ? assignment(c.db, assignmentObjectId)[1] : activity(c, activityObjectId);
    }

    static String status(JsonObject o) {
        return bool(o, "completed") ? "Completed" : bool(o, "started") ? "In Progress" : "Not Started";
    }

    /**
     * The user's tasks: assignments of the user's resource and activities the user owns, as the project's
     * TMAssignmentOption allows; completed ones only within the user's teamMemberAllTimeframeForCompleted. With
     * rejectedOnly, those the approver sent back to this user.
     */
    static List<JsonObject> tasksOf(Call c, boolean rejectedOnly) {
        int days = Integer.parseInt(str(mySettings(c), "teamMemberAllTimeframeForCompleted").replaceAll("\\D", "").isEmpty()
                ? "30" : str(mySettings(c), "teamMemberAllTimeframeForCompleted").replaceAll("\\D", ""));
        LocalDateTime since = LocalDateTime.now().minusDays(days);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list(arr(c.db, "activities"))) {
            JsonObject p = project(c.db, lng(a, "projectObjectId"));
            String option = str(p.getAsJsonObject("settings"), "TMAssignmentOption");
            List<JsonObject[]> rows = new ArrayList<>();
            if (!option.equals("RESOURCE") && str(a, "owner").equals(c.userName())) {
                rows.add(new JsonObject[] {a, null});
            }
            if (!option.equals("OWNER")) {
                for (JsonObject s : all(arr(a, "assignments"), "resource", c.userName())) {
                    rows.add(new JsonObject[] {a, s});
                }
            }
            for (JsonObject[] r : rows) {
                JsonObject t = r[1] != null ? r[1] : r[0];
                boolean rejected = rejected(c, r[0], r[1]);
                LocalDateTime finish = date(str(t, "actualFinishDate"));
                if (rejectedOnly ? rejected
                        : !bool(t, "completed") || finish == null || finish.isAfter(since)) {
                    out.add(taskView(c, r[0], r[1]));
                }
            }
        }
        return out;
    }

    /** Sent back to this user by an approver (the task itself, or a part of its activity such as a step). */
    static boolean rejected(Call c, JsonObject a, JsonObject s) {
        for (JsonObject t : new JsonObject[] {s, a}) {
            if (t != null && t.has("rejection") && str(t, "rejectedFor").equals(c.userName())) {
                return true;
            }
        }
        return false;
    }

    /** The task list answer: compact (the client scans braces by hand), no trailing new line. */
    static Reply compact(List<JsonObject> tasks) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(array(tasks)).getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject resource(Call c, String userName, boolean owner) {
        JsonObject u = findUser(c.db, "userName", userName);
        return u == null ? null : obj("name", str(u, "personalName"), "username", userName,
                "resourceObjectId", lng(u, "resourceObjectId"), "emailAddress", str(u, "email"),
                "markedForDeletion", false, "owner", owner);
    }

    /** A task as the client reads it: the activity (s null) or one of its assignments, seen by the calling user. */
    static JsonObject taskView(Call c, JsonObject a, JsonObject s) {
        JsonObject p = project(c.db, lng(a, "projectObjectId"));
        JsonObject settings = p.getAsJsonObject("settings");
        JsonObject wbs = find(arr(p, "wbs"), "wbsObjectId", lng(a, "wbsObjectId"));
        JsonObject t = s != null ? s : a;
        JsonObject primary = null;
        for (JsonObject x : list(arr(a, "assignments"))) {
            if (has(x, "resource")) {
                primary = x;
                break;
            }
        }
        JsonObject primaryUser = primary == null ? null : findUser(c.db, "userName", str(primary, "resource"));
        JsonObject v = obj("activityObjectId", lng(a, "activityObjectId"), "activityId", str(a, "activityId"),
                "activityName", str(a, "activityName"),
                "objectId", s != null ? lng(s, "assignmentObjectId") : lng(a, "activityObjectId"),
                "primaryKey", String.valueOf(s != null ? lng(s, "assignmentObjectId") : lng(a, "activityObjectId")),
                "originalChecksum", Integer.toHexString(t.toString().hashCode()),
                "projectId", str(p, "projectId"), "projectObjectId", lng(p, "projectObjectId"), "projectName", str(p, "projectName"),
                "wbsObjectId", lng(a, "wbsObjectId"), "wbsName", str(wbs, "wbsName"),
                "wbsCodeSeparator", str(settings, "wbsCodeSeparator"), "locationObjectId", str(p, "locationObjectId"),
                "resourceId", str(c.user, "resourceId"), "resourceObjectId", lng(c.user, "resourceObjectId"),
                "primaryResourceName", str(primaryUser, "personalName"), "primaryResourceId", str(primaryUser, "resourceId"),
                "primaryResource", s != null && s == primary,
                "createdFrom", s != null ? "RESOURCE_ASSIGNMENT" : "ACTIVITY",
                "started", bool(t, "started"), "completed", bool(t, "completed"),
                "flagged", arr(t, "flaggedBy").contains(new JsonPrimitive(c.userName())),
                "isStarringAllowed", true, "critical", bool(a, "critical"), "drivingPathFlag", bool(a, "drivingPathFlag"),
                "locked", bool(settings, "isLocked"), "isAddDeleteStepAllowed", bool(settings, "isAddDeleteStepAllowed"),
                "reviewRequired", bool(p, "reviewRequired"),
                "hasActualStartDate", has(t, "actualStartDate"), "startedCheckBox", bool(t, "started"),
                "canUncheckStartedCheckBox", !has(t, "actualStartDate") || !bool(t, "completed"),
                "hoursToDaysFactor", 8.0, "totalFloat", dbl(a, "totalFloat"),
                "constraintType", str(a, "constraintType"),
                "unreadCommentCount", unread(c, a),
                "activityStatus", s == null ? status(a) : null);
        for (String k : new String[] {"plannedStartDate", "plannedFinishDate", "blStartDate", "blFinishDate", "constraintDate"}) {
            put(v, k, has(a, k) ? str(a, k) : null);
        }
        for (String k : new String[] {"actualStartDate", "actualFinishDate", "remainingEarlyStartDate", "remainingEarlyFinishDate",
                "suspendDate", "resumeDate"}) {
            put(v, k, has(t, k) ? str(t, k) : has(a, k) && !k.startsWith("actual") ? str(a, k) : null);
        }
        if (!bool(t, "completed")) {
            // a server schedules every open task: until progress moves them, its remaining early dates are the planned ones
            put(v, "remainingEarlyStartDate", has(v, "remainingEarlyStartDate") ? str(v, "remainingEarlyStartDate")
                    : str(a, "plannedStartDate"));
            put(v, "remainingEarlyFinishDate", has(v, "remainingEarlyFinishDate") ? str(v, "remainingEarlyFinishDate")
                    : str(a, "plannedFinishDate"));
        }
        put(v, "startDate", has(t, "actualStartDate") ? str(t, "actualStartDate") : str(a, "plannedStartDate"));
        put(v, "finishDate", has(t, "actualFinishDate") ? str(t, "actualFinishDate")
                : has(t, "remainingEarlyFinishDate") ? str(t, "remainingEarlyFinishDate") : str(a, "plannedFinishDate"));
        put(v, "activityActualFinishDate", has(a, "actualFinishDate") ? str(a, "actualFinishDate") : null);
        for (String k : new String[] {"plannedUnits", "actualUnits", "remainingUnits", "remainingDuration", "percentComplete"}) {
            v.addProperty(k, dbl(t, k));
        }
        if (s != null && !has(s, "percentComplete")) {
            double sum = dbl(s, "actualUnits") + dbl(s, "remainingUnits");
            v.addProperty("percentComplete", sum == 0 ? 0 : dbl(s, "actualUnits") / sum);
        }
        v.addProperty("actualRegularUnits", dbl(t, "actualUnits"));
        v.addProperty("staffedRemainingUnits", dbl(t, "remainingUnits"));
        if (s == null) {
            put(v, "activityType", str(a, "activityType"));
            put(v, "percentCompleteType", str(a, "percentCompleteType"));
            put(v, "expectedFinishDate", has(a, "expectedFinishDate") ? str(a, "expectedFinishDate") : null);
            v.addProperty("actualNonLaborUnits", dbl(a, "actualNonLaborUnits"));
            v.addProperty("remainingNonLaborUnits", dbl(a, "remainingNonLaborUnits"));
            if (primaryUser != null) {
                v.addProperty("primaryResourceObjectId", lng(primaryUser, "resourceObjectId"));
            }
        } else {
            v.addProperty("assignmentObjectId", lng(s, "assignmentObjectId"));
            put(v, "remainingFinishDate", has(s, "remainingFinishDate") ? str(s, "remainingFinishDate") : str(a, "plannedFinishDate"));
        }
        if (rejected(c, a, s)) {
            JsonObject r = t.has("rejection") && str(t, "rejectedFor").equals(c.userName()) ? t : a;
            v.addProperty("taskReviewStatus", "rejected");
            v.addProperty("taskTransactionId", str(r, "rejectedTransactionId"));
        }
        JsonArray path = new JsonArray(), ids = new JsonArray(), seq = new JsonArray();
        path.add(str(p, "projectName"));
        path.add(str(wbs, "wbsName"));
        ids.add(lng(p, "projectObjectId"));
        ids.add(lng(a, "wbsObjectId"));
        seq.add("0");
        seq.add(str(wbs, "sequenceNumber").isEmpty() ? "1" : str(wbs, "sequenceNumber"));
        v.add("wbsNamePath", path);
        v.add("wbsObjIdPath", ids);
        v.add("wbsSeqNumbers", seq);
        if (has(a, "owner")) {
            v.add("owner", resource(c, str(a, "owner"), true));
        }
        JsonArray team = new JsonArray();
        for (JsonObject x : list(arr(a, "assignments"))) {
            JsonObject r = has(x, "resource") ? resource(c, str(x, "resource"), false) : null;
            if (r != null) {
                team.add(r);
            }
        }
        v.add("assignedTeamMembers", team);
        v.add("activityCodes", codes(c, a));
        v.add("userDefinedFields", udfs(a, null));
        v.add("taskNotes", notes(a));
        JsonObject hours = new JsonObject();
        // Every task gets the same fixed week here, with days 1 to 5 running from 8.0 to 17.0 and
        // days 0 and 6 off, and an empty holiday list. The real server takes these from the
        // calendar that applies to the task.
        for (int d = 0; d < 7; d++) {
            hours.addProperty(String.valueOf(d), d == 0 || d == 6 ? "0.0-0.0" : "8.0-17.0");
        }
        v.add("workHoursMap", hours);
        v.add("holidayExceptionsList", new JsonArray());
        return v;
    }

    static int unread(Call c, JsonObject a) {
        int n = 0;
        for (JsonObject cm : list(arr(a, "comments"))) {
            if (!str(cm, "userName").equals(c.userName())
                    && !arr(cm, "readBy").contains(new JsonPrimitive(c.userName()))) {
                n++;
            }
        }
        return n;
    }

    /** The user may status the activity they own, their own assignments, or others' where the project lets them. */
    static void checkMayUpdate(Call c, JsonObject a, JsonObject s) {
        JsonObject p = project(c.db, lng(a, "projectObjectId"));
        if (bool(p.getAsJsonObject("settings"), "isLocked")) {
            throw new Fail(409, "The project " + str(p, "projectName") + " is locked");
        }
        boolean own = s == null ? str(a, "owner").equals(c.userName()) : str(s, "resource").equals(c.userName());
        boolean others = bool(p.getAsJsonObject("settings"), "teamMemberCanStatusOtherResources");
        if (!own && !others && !bool(c.user, "superUser")) {
            throw new Fail(403, "Forbidden\nYou are not assigned to " + str(a, "activityName"));
        }
    }

    /** PUT /tasks (and /tasks/rejectedTasks for a resubmitted one): one task in write form. */
    static Object updateTasks(Call c, boolean resubmit) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject body : list(c.bodyArray())) {
            JsonObject a = activity(c, lng(body, "activityObjectId"));
            JsonObject s = has(body, "assignmentObjectId") ? assignment(c.db, lng(body, "assignmentObjectId"))[1] : null;
            try {
                checkMayUpdate(c, a, s);
            } catch (Fail f) {
                return error(f.getMessage().replace("Forbidden\n", ""));
            }
            applyTask(c, a, s, body, true, resubmit);
            out.add(taskView(c, a, s));
        }
        return envelope(out);
    }

    /**
     * Writes the sent fields on the activity or assignment. A full write form (all) clears dates it leaves out.
     * In a project that needs review the change also becomes a status update for the approvers.
     */
    static void applyTask(Call c, JsonObject a, JsonObject s, JsonObject body, boolean all, boolean resubmit) {
        JsonObject t = s != null ? s : a;
        JsonObject before = t.deepCopy();
        for (String k : s != null ? ASSIGNMENT_FIELDS : ACTIVITY_FIELDS) {
            if (body.has(k) && !str(body, k).equals("null")) {
                t.add(k, body.get(k));
            } else if (all && k.endsWith("Date") && !k.startsWith("remainingEarly")) {
                t.remove(k);
            }
        }
        if (body.has("flagged")) {
            flag(c, t, bool(body, "flagged"));
        }
        if (body.has("started")) {
            if (!bool(body, "started") && !has(body, "actualStartDate")) {
                t.remove("actualStartDate");
            }
            t.addProperty("started", bool(body, "started") || has(t, "actualStartDate"));
        }
        if (body.has("completed")) {
            if (!bool(body, "completed") && !has(body, "actualFinishDate")) {
                t.remove("actualFinishDate");
            }
            t.addProperty("completed", bool(body, "completed"));
        }
        if (bool(t, "completed")) {
            t.addProperty("started", true);
            put(t, "actualFinishDate", has(t, "actualFinishDate") ? str(t, "actualFinishDate") : now());
            t.addProperty("remainingUnits", 0);
            t.addProperty("remainingDuration", 0);
            if (s == null) {
                t.addProperty("percentComplete", 1.0);
            }
        }
        if (bool(t, "started") && !has(t, "actualStartDate")) {
            t.addProperty("actualStartDate", now());
        }
        if (!bool(t, "started")) {
            t.remove("actualStartDate");
        }
        if (s != null) {
            syncActivity(a);
        }
        for (JsonObject r : new JsonObject[] {t, a}) {
            if ((resubmit || r == t) && str(r, "rejectedFor").equals(c.userName())) {
                r.remove("rejection");
                r.remove("rejectedFor");
                r.remove("rejectedTransactionId");
            }
        }
        StatusApi.recordTaskChange(c, a, s, before, t, resubmit, str(body, "resubmitComment"));
    }

    /** An activity's progress follows its assignments. */
    static void syncActivity(JsonObject a) {
        boolean anyStarted = false, allDone = true;
        double act = 0, rem = 0;
        String start = null, finish = null;
        for (JsonObject s : list(arr(a, "assignments"))) {
            anyStarted |= bool(s, "started");
            allDone &= bool(s, "completed");
            act += dbl(s, "actualUnits");
            rem += dbl(s, "remainingUnits");
            if (has(s, "actualStartDate") && (start == null || str(s, "actualStartDate").compareTo(start) < 0)) {
                start = str(s, "actualStartDate");
            }
            if (has(s, "actualFinishDate") && (finish == null || str(s, "actualFinishDate").compareTo(finish) > 0)) {
                finish = str(s, "actualFinishDate");
            }
        }
        if (arr(a, "assignments").size() == 0) {
            return;
        }
        a.addProperty("started", anyStarted);
        a.addProperty("completed", anyStarted && allDone);
        a.addProperty("actualUnits", act);
        a.addProperty("remainingUnits", rem);
        put(a, "actualStartDate", start);
        put(a, "actualFinishDate", anyStarted && allDone ? finish : null);
        if (str(a, "percentCompleteType").equals("Units") || str(a, "percentCompleteType").equals("Duration")) {
            a.addProperty("percentComplete", act + rem == 0 ? 0 : act / (act + rem));
        }
    }

    static void flag(Call c, JsonObject t, boolean on) {
        JsonArray by = arr(t, "flaggedBy");
        JsonPrimitive me = new JsonPrimitive(c.userName());
        by.remove(me);
        if (on) {
            by.add(me);
        }
    }

    /** PUT /tasks/task/{id}: a star body (flag only) or a whole task sent to complete it (answered with the task). */
    static Object completeOrFlag(Call c) {
        JsonObject body = c.body();
        JsonObject a = activity(c, c.gl(1));
        JsonObject s = has(body, "assignmentObjectId") ? assignment(c.db, lng(body, "assignmentObjectId"))[1] : null;
        if (!body.has("activityName")) {
            flag(c, s != null ? s : a, bool(body, "flagged"));
            return "";
        }
        checkMayUpdate(c, a, s);
        applyTask(c, a, s, body, true, false);
        return taskView(c, a, s);
    }

    static Object summary(Call c) {
        // the names of the client's BaseTaskSummaries.DefaultSummaryType (read with valueOf)
        int all = 0, due = 0, completed = 0, flagged = 0, overdue = 0;
        LocalDateTime now = LocalDateTime.now();
        // due: open and finishing from the start of this month to the end of the next one
        LocalDateTime dueFrom = now.toLocalDate().withDayOfMonth(1).atStartOfDay();
        LocalDateTime dueTo = dueFrom.plusMonths(2);
        for (JsonObject t : tasksOf(c, false)) {
            all++;
            completed += bool(t, "completed") ? 1 : 0;
            flagged += bool(t, "flagged") ? 1 : 0;
            LocalDateTime f = date(str(t, "finishDate"));
            overdue += !bool(t, "completed") && f != null && f.isBefore(now) ? 1 : 0;
            due += !bool(t, "completed") && f != null && !f.isBefore(dueFrom) && f.isBefore(dueTo) ? 1 : 0;
        }
        JsonArray out = new JsonArray();
        out.add(obj("summaryType", "All", "count", all));
        out.add(obj("summaryType", "Due", "count", due));
        out.add(obj("summaryType", "Overdue", "count", overdue));
        out.add(obj("summaryType", "Flagged", "count", flagged));
        out.add(obj("summaryType", "Completed", "count", completed));
        return out;
    }

    // ------------------------------------------------------------------ details of a task

    /** The eight-key child data of one activity (also the shape demo files have for steps, notes, documents). */
    static JsonObject relatedItems(Call c, long activityObjectId) {
        JsonObject a = find(arr(c.db, "activities"), "activityObjectId", activityObjectId);
        if (a == null) {
            return obj("activityObjectId", activityObjectId, "taskNotes", new JsonArray(), "steps", new JsonArray(),
                    "namedTaskList", new JsonArray(), "documents", new JsonArray(), "codeAssignments", new JsonArray(),
                    "udfAssignments", new JsonArray(), "comments", new JsonArray());
        }
        JsonObject docs = documents(c, a).get(0).getAsJsonObject();
        JsonArray documents = new JsonArray();
        documents.add(obj("projectDocuments", docs.get("projectDocuments")));
        documents.add(obj("workProductDocuments", docs.get("workProductDocuments")));
        return obj("activityObjectId", activityObjectId, "taskNotes", notes(a), "steps", steps(a),
                "namedTaskList", relatedTasks(c, a), "documents", documents, "codeAssignments", codes(c, a),
                "udfAssignments", udfs(a, null), "comments", comments(c, a));
    }

    /** Demo files for steps, notes, documents and related tasks hold per-activity entries. */
    static JsonArray demo(Call c) {
        JsonArray a = new JsonArray();
        a.add(relatedItems(c, c.gl(1)));
        return a;
    }

    static JsonArray relatedTasks(Call c, JsonObject a) {
        JsonArray preds = new JsonArray(), succs = new JsonArray();
        for (JsonObject r : list(arr(a, "predecessors"))) {
            preds.add(relatedTask(c, activity(c, lng(r, "activityObjectId")), str(r, "relationshipType")));
        }
        for (JsonObject other : list(arr(c.db, "activities"))) {
            JsonObject r = find(arr(other, "predecessors"), "activityObjectId", lng(a, "activityObjectId"));
            if (r != null) {
                succs.add(relatedTask(c, other, str(r, "relationshipType")));
            }
        }
        JsonArray out = new JsonArray();
        out.add(obj("name", "Predecessors", "relatedTasks", preds));
        out.add(obj("name", "Successors", "relatedTasks", succs));
        return out;
    }

    static JsonObject relatedTask(Call c, JsonObject a, String relationship) {
        JsonObject v = taskView(c, a, null);
        v.addProperty("relationshipType", relationship);
        v.addProperty("isRejected", false);
        v.remove("workHoursMap");
        return v;
    }

    static JsonObject baseline(JsonObject a) {
        return obj("BaselineStartDate", has(a, "blStartDate") ? str(a, "blStartDate") : str(a, "plannedStartDate"),
                "BaselineFinishDate", has(a, "blFinishDate") ? str(a, "blFinishDate") : str(a, "plannedFinishDate"));
    }

    /** Predecessors that are not yet where the relationship wants them for the action the user is about to take. */
    static Object outOfSequence(Call c) {
        JsonObject a = activity(c, c.gl(1));
        boolean finishing = c.g(2).equals("taskComplete");
        // the client sorts the late predecessors into these groups by name (CheckOutOfSequenceActivity.getList)
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject r : list(arr(a, "predecessors"))) {
            JsonObject pred = activity(c, lng(r, "activityObjectId"));
            String rel = str(r, "relationshipType");
            boolean needsFinish = rel.startsWith("Finish") && (rel.endsWith("Start") || finishing);
            boolean needsStart = rel.startsWith("Start") && (rel.endsWith("Start") || finishing);
            if (needsFinish && !bool(pred, "completed") || needsStart && !bool(pred, "started")) {
                JsonObject p = project(c.db, lng(pred, "projectObjectId"));
                JsonObject wbs = find(arr(p, "wbs"), "wbsObjectId", lng(pred, "wbsObjectId"));
                JsonObject v = taskView(c, pred, null);
                JsonObject row = obj("projectName", str(p, "projectName"), "activityId", str(pred, "activityId"),
                        "activityObjectId", lng(pred, "activityObjectId"), "activityName", str(pred, "activityName"),
                        "startDate", str(v, "startDate"), "finishDate", str(v, "finishDate"), "relationshipType", rel,
                        "activityStatus", status(pred), "primaryResourceId", str(v, "primaryResourceId"),
                        "primaryResourceName", str(v, "primaryResourceName"),
                        "primaryResourceObjectId", str(v, "primaryResourceObjectId"), "wbsName", str(wbs, "wbsName"),
                        "wbsId", str(wbs, "wbsId"), "wbsNamePath", v.get("wbsNamePath"), "wbsSeqNumbers", v.get("wbsSeqNumbers"),
                        "wbsObjIdPath", v.get("wbsObjIdPath"), "wbsCodeSeparator", str(v, "wbsCodeSeparator"),
                        "wbsObjectId", lng(pred, "wbsObjectId"), "activityType", str(pred, "activityType"),
                        "targetStartDate", str(pred, "plannedStartDate"), "targetFinishDate", str(pred, "plannedFinishDate"));
                JsonArray team = new JsonArray();
                for (JsonElement m : v.getAsJsonArray("assignedTeamMembers")) {
                    JsonObject r2 = m.getAsJsonObject();
                    team.add(obj("username", str(r2, "username"), "name", str(r2, "name"),
                            "resourceObjectId", lng(r2, "resourceObjectId"), "primaryKey", str(r2, "resourceObjectId"),
                            "timeDisplayed", false, "dirty", false, "new", false, "markedForDeletion", false));
                }
                row.add("assignedTeamMembers", team);
                if (v.has("owner")) {
                    JsonObject o = v.getAsJsonObject("owner");
                    row.add("owner", obj("username", str(o, "username"), "name", str(o, "name"),
                            "primaryKey", str(o, "resourceObjectId"), "timeDisplayed", false, "dirty", false, "new", false,
                            "markedForDeletion", false));
                }
                boolean pendingApproval = false;
                for (JsonObject u : list(arr(c.db, "statusUpdates"))) {
                    pendingApproval |= lng(u, "activityObjectId") == lng(pred, "activityObjectId")
                            && str(u, "approvalStatus").equals("Pending");
                }
                String group = (bool(pred, "started") ? "In_Progress" : "Non_Started")
                        + (pendingApproval ? "_With_Pending_Approval" : "_Without_Pending_Approvals");
                groups.computeIfAbsent(group, k -> new JsonArray()).add(row);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            out.add(obj("name", g.getKey(), "activityObjectId", lng(a, "activityObjectId"),
                    "relatedPredecessorTasks", g.getValue()));
        }
        return out;
    }

    /** Another resource's assignment on the activity, for the "other assignments" screens. */
    static JsonObject otherAssignment(Call c, JsonObject a, JsonObject s) {
        JsonObject v = taskView(c, a, s);
        JsonObject u = findUser(c.db, "userName", str(s, "resource"));
        v.addProperty("resourceId", u == null ? "" : str(u, "resourceId"));
        v.addProperty("resourceName", u == null ? "" : str(u, "personalName"));
        v.addProperty("resourceType", u == null ? "" : "Labor");
        v.addProperty("roleId", str(s, "roleName").toUpperCase());
        v.addProperty("roleName", str(s, "roleName"));
        v.addProperty("currentUserResourceAssignment", str(s, "resource").equals(c.userName()));
        v.addProperty("owner", str(a, "owner").equals(c.userName()));
        v.addProperty("hasTimeSheetAccess", u != null && bool(u, "hasTimeSheetAccess"));
        v.addProperty("status", status(s));
        v.addProperty("unitOfMeasureAbbreviation", "h");
        v.addProperty("formattedActualUnits", dbl(s, "actualUnits") + "h");
        v.addProperty("formattedRemamainingUnits", dbl(s, "remainingUnits") + "h");
        v.addProperty("timeDisplayed", false);
        v.addProperty("unreadCommentCount", unread(c, a));
        v.remove("workHoursMap");
        return v;
    }

    /** PUT /tasks/assignments/{activity}: [{assignment..., "_status":"MODIFIED"}]. */
    static Object saveAssignments(Call c) {
        JsonObject a = activity(c, c.gl(1));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject body : list(c.bodyArray())) {
            JsonObject s = find(arr(a, "assignments"), "assignmentObjectId", lng(body, "assignmentObjectId"));
            if (s == null) {
                return error("The assignment no longer exists");
            }
            try {
                checkMayUpdate(c, a, s);
            } catch (Fail f) {
                return error(f.getMessage().replace("Forbidden\n", ""));
            }
            applyTask(c, a, s, body, false, false);
            out.add(otherAssignment(c, a, s));
        }
        return envelope(out);
    }

    static JsonArray notes(JsonObject a) {
        return map(list(arr(a, "notes")), n -> obj("objectId", lng(n, "objectId"), "topicId", lng(n, "topicId"),
                "topicName", str(n, "topicName"), "activityObjectId", lng(a, "activityObjectId"),
                "rawText", b64(str(n, "rawText")), "text", b64(str(n, "text"))));
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String unb64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** PUT /tasks/notes: notes with Base64 texts; answered with all notes of each activity touched. */
    static Object saveNotes(Call c) {
        List<JsonObject> touched = new ArrayList<>();
        for (JsonObject n : list(c.bodyArray())) {
            JsonObject a = activity(c, lng(n, "activityObjectId"));
            JsonObject p = project(c.db, lng(a, "projectObjectId"));
            if (!bool(p.getAsJsonObject("settings"), "teamMemberCanUpdateNotebooks")) {
                return error("Notebooks of " + str(p, "projectName") + " cannot be updated");
            }
            JsonObject note = find(arr(a, "notes"), "objectId", lng(n, "objectId"));
            if (note == null) {
                note = find(arr(a, "notes"), "topicId", lng(n, "topicId"));
            }
            if (note == null) {
                note = obj("objectId", nextId(c.db));
                arr(a, "notes").add(note);
            }
            note.addProperty("topicId", lng(n, "topicId"));
            note.addProperty("topicName", has(n, "topicName") ? str(n, "topicName") : topicName(c, lng(n, "topicId")));
            note.addProperty("rawText", unb64(str(n, "rawText")));
            note.addProperty("text", has(n, "text") ? unb64(str(n, "text")) : unb64(str(n, "rawText")));
            if (touched.stream().noneMatch(x -> x == a)) {
                touched.add(a);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : touched) {
            out.addAll(list(notes(a)));
        }
        return envelope(out);
    }

    static String topicName(Call c, long topicId) {
        JsonObject t = find(arr(c.db, "notebookTopics"), "topicId", topicId);
        return t == null ? "General" : str(t, "topicName");
    }

    static JsonArray steps(JsonObject a) {
        return map(list(arr(a, "steps")), st -> {
            JsonObject v = obj("activityObjectId", lng(a, "activityObjectId"), "objectId", lng(st, "objectId"),
                    "name", str(st, "name"), "description", str(st, "description"), "complete", bool(st, "complete"),
                    "markedForDeletion", false, "percentComplete", dbl(st, "percentComplete"), "weight", dbl(st, "weight"));
            v.add("userDefinedFields", udfs(a, lng(st, "objectId")));
            if (st.has("rejection")) {
                v.addProperty("stepReviewStatus", "rejected");
                v.addProperty("stepTransactionId", str(st, "rejectedTransactionId"));
            }
            return v;
        });
    }

    /** PUT /tasks/steps: changed, new (unknown objectId) and deleted steps; answered with all steps of the activity. */
    static Object saveSteps(Call c, boolean resubmit) {
        List<JsonObject> touched = new ArrayList<>();
        for (JsonObject in : list(c.bodyArray())) {
            JsonObject a = activity(c, lng(in, "activityObjectId"));
            JsonObject p = project(c.db, lng(a, "projectObjectId"));
            JsonArray steps = arr(a, "steps");
            JsonObject st = has(in, "objectId") ? find(steps, "objectId", lng(in, "objectId")) : null;
            boolean addDelete = bool(p.getAsJsonObject("settings"), "isAddDeleteStepAllowed");
            if (bool(in, "markedForDeletion")) {
                if (st != null) {
                    if (!addDelete) {
                        return error("Steps of " + str(p, "projectName") + " cannot be deleted");
                    }
                    steps.remove(st);
                }
            } else {
                if (st == null) {
                    if (!addDelete) {
                        return error("Steps cannot be added in " + str(p, "projectName"));
                    }
                    st = obj("objectId", nextId(c.db));
                    steps.add(st);
                }
                JsonObject before = st.deepCopy();
                st.addProperty("name", str(in, "name"));
                st.addProperty("description", str(in, "description"));
                st.addProperty("complete", bool(in, "complete"));
                st.addProperty("percentComplete", bool(in, "complete") ? 1.0 : dbl(in, "percentComplete"));
                st.addProperty("weight", in.has("weight") ? dbl(in, "weight") : 1.0);
                if (in.has("userDefinedFields")) {
                    for (JsonObject u : list(in.getAsJsonArray("userDefinedFields"))) {
                        u.addProperty("stepId", lng(st, "objectId"));
                        setUdf(a, u);
                    }
                }
                st.remove("rejection");
                StatusApi.recordStepChange(c, a, before, st, resubmit);
            }
            if (touched.stream().noneMatch(x -> x == a)) {
                touched.add(a);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : touched) {
            if (bool(project(c.db, lng(a, "projectObjectId")).getAsJsonObject("settings"),
                    "isActivityPercentCompleteBasedOnActivitySteps")) {
                double w = 0, done = 0;
                for (JsonObject st : list(arr(a, "steps"))) {
                    w += dbl(st, "weight");
                    done += dbl(st, "weight") * dbl(st, "percentComplete");
                }
                a.addProperty("percentComplete", w == 0 ? 0 : done / w);
            }
            out.addAll(list(steps(a)));
        }
        return envelope(out);
    }

    static JsonArray codes(Call c, JsonObject a) {
        JsonObject p = project(c.db, lng(a, "projectObjectId"));
        return map(list(arr(a, "codes")), x -> {
            JsonObject type = find(arr(p, "codeTypes"), "objectId", lng(x, "activityCodeTypeObjectId"));
            JsonObject value = find(arr(type, "values"), "objectId", lng(x, "activityCodeObjectId"));
            JsonObject v = obj("activityObjectId", lng(a, "activityObjectId"),
                    "activityCodeTypeObjectId", lng(x, "activityCodeTypeObjectId"),
                    "activityCodeObjectId", lng(x, "activityCodeObjectId"), "name", str(type, "name"),
                    "value", str(value, "codeValue"), "codeDescription", str(value, "codeDescription"));
            if (x.has("rejection")) {
                v.addProperty("codeReviewStatus", "rejected");
                v.addProperty("codeTransactionId", str(x, "rejectedTransactionId"));
            }
            return v;
        });
    }

    /** PUT /tasks/codes: the code value per code type (no value id clears it). */
    static Object saveCodes(Call c, boolean resubmit) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject in : list(c.bodyArray())) {
            JsonObject a = activity(c, lng(in, "activityObjectId"));
            JsonObject p = project(c.db, lng(a, "projectObjectId"));
            JsonObject type = find(arr(p, "codeTypes"), "objectId", lng(in, "activityCodeTypeObjectId"));
            if (type == null) {
                return error("No code type " + str(in, "activityCodeTypeObjectId") + " in " + str(p, "projectName"));
            }
            if (bool(type, "readOnly")) {
                return error("The code " + str(type, "name") + " is read only");
            }
            JsonArray codes = arr(a, "codes");
            JsonObject x = find(codes, "activityCodeTypeObjectId", lng(type, "objectId"));
            String oldValue = x == null ? "" : str(x, "activityCodeObjectId");
            long valueId = lng(in, "activityCodeObjectId");
            if (valueId == 0 && has(in, "value")) {
                JsonObject byName = find(arr(type, "values"), "codeValue", str(in, "value"));
                valueId = byName == null ? 0 : lng(byName, "objectId");
            }
            if (valueId == 0) {
                codes.remove(x);
            } else {
                if (find(arr(type, "values"), "objectId", valueId) == null) {
                    return error("No code value " + valueId + " for " + str(type, "name"));
                }
                if (x == null) {
                    x = obj("activityCodeTypeObjectId", lng(type, "objectId"));
                    codes.add(x);
                }
                x.addProperty("activityCodeObjectId", valueId);
                x.remove("rejection");
            }
            StatusApi.recordCodeChange(c, a, type, oldValue, valueId == 0 ? "" : String.valueOf(valueId), resubmit);
            for (JsonObject v : list(codes(c, a))) {
                if (lng(v, "activityCodeTypeObjectId") == lng(type, "objectId")) {
                    out.add(v);
                }
            }
            if (valueId == 0) {
                out.add(obj("activityObjectId", lng(a, "activityObjectId"), "activityCodeTypeObjectId", lng(type, "objectId"),
                        "name", str(type, "name"), "value", ""));
            }
        }
        return envelope(out);
    }

    static final String[] UDF_VALUE_KEYS = {"textValue", "integerValue", "doubleValue", "startDateValue", "finishDateValue",
            "indicatorValue"};

    /** The activity's UDF values (stepId null) or one step's. */
    static JsonArray udfs(JsonObject a, Long stepId) {
        JsonArray out = new JsonArray();
        for (JsonObject u : list(arr(a, "udfs"))) {
            if (stepId == null ? !has(u, "stepId") : lng(u, "stepId") == stepId) {
                JsonObject v = u.deepCopy();
                v.addProperty("activityObjectId", lng(a, "activityObjectId"));
                if (v.has("rejection")) {
                    v.remove("rejection");
                    v.addProperty("udfReviewStatus", "rejected");
                    v.addProperty("udfTransactionId", str(u, "rejectedTransactionId"));
                }
                v.remove("rejectedTransactionId");
                v.remove("rejectedFor");
                out.add(v);
            }
        }
        return out;
    }

    /** Stores one UDF value (by type, and step for step UDFs); returns the old value object. */
    static JsonObject setUdf(JsonObject a, JsonObject in) {
        JsonObject old = null;
        for (JsonObject u : list(arr(a, "udfs"))) {
            if (lng(u, "udfTypeObjectId") == lng(in, "udfTypeObjectId") && lng(u, "stepId") == lng(in, "stepId")) {
                old = u;
            }
        }
        JsonObject u = obj("udfTypeObjectId", lng(in, "udfTypeObjectId"), "type", str(in, "type"));
        if (has(in, "stepId")) {
            u.addProperty("stepId", lng(in, "stepId"));
        }
        for (String k : UDF_VALUE_KEYS) {
            if (has(in, k)) {
                u.add(k, in.get(k));
            }
        }
        JsonArray list = arr(a, "udfs");
        if (old != null) {
            list.remove(old);
        }
        list.add(u);
        return old;
    }

    /** PUT /tasks/udfs: UDF values of activities and of their steps (stepId). */
    static Object saveUdfs(Call c, boolean resubmit) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject in : list(c.bodyArray())) {
            JsonObject a = activity(c, lng(in, "activityObjectId"));
            JsonObject p = project(c.db, lng(a, "projectObjectId"));
            JsonObject type = find(arr(p, has(in, "stepId") ? "stepUdfTypes" : "udfTypes"), "objectId", lng(in, "udfTypeObjectId"));
            if (type == null) {
                return error("No UDF " + str(in, "udfTypeObjectId") + " in " + str(p, "projectName"));
            }
            if (bool(type, "readOnly")) {
                return error("The UDF " + str(type, "title") + " is read only");
            }
            in.addProperty("type", str(type, "udfDataType"));
            JsonObject old = setUdf(a, in);
            StatusApi.recordUdfChange(c, a, type, old, in, resubmit);
            for (JsonObject v : list(udfs(a, has(in, "stepId") ? lng(in, "stepId") : null))) {
                if (lng(v, "udfTypeObjectId") == lng(type, "objectId")) {
                    out.add(v);
                }
            }
        }
        return envelope(out);
    }

    static Object projectCodesUdfs(Call c) {
        JsonObject p = project(c.db, c.gl(1));
        if (p == null) {
            throw new Fail(404, "No project " + c.g(1));
        }
        JsonArray types = new JsonArray(), codes = new JsonArray(), udfTypes = new JsonArray(), udfs = new JsonArray();
        for (JsonObject pc : list(arr(p, "projectCodes"))) {
            types.add(obj("objectId", lng(pc, "typeObjectId"), "name", str(pc, "name")));
            codes.add(obj("projectCodeTypeObjectId", lng(pc, "typeObjectId"), "projectCodeObjectId", lng(pc, "valueObjectId"),
                    "name", str(pc, "name"), "value", str(pc, "value"), "codeDescription", str(pc, "codeDescription")));
        }
        for (JsonObject pu : list(arr(p, "projectUdfs"))) {
            udfTypes.add(obj("objectId", lng(pu, "udfTypeObjectId"), "title", str(pu, "title"), "udfDataType", str(pu, "type")));
            JsonObject v = pu.deepCopy();
            v.addProperty("label", str(pu, "title"));
            v.remove("title");
            udfs.add(v);
        }
        JsonArray out = new JsonArray();
        out.add(obj("projectObjectId", lng(p, "projectObjectId"), "projectCodeTypes", types, "projectCodes", codes,
                "projectUdfTypes", udfTypes, "projectUdfs", udfs));
        return out;
    }

    // ------------------------------------------------------------------ comments and documents

    static JsonArray comments(Call c, JsonObject a) {
        return map(list(arr(a, "comments")), cm -> {
            JsonObject u = findUser(c.db, "userName", str(cm, "userName"));
            boolean read = str(cm, "userName").equals(c.userName())
                    || arr(cm, "readBy").contains(new JsonPrimitive(c.userName()));
            return obj("activityObjectId", lng(a, "activityObjectId"), "objectId", lng(cm, "objectId"),
                    "userName", str(cm, "userName"), "personalName", str(u, "personalName"), "read", read,
                    "commentText", str(cm, "commentText"), "commentDate", str(cm, "commentDate"),
                    "createDate", str(cm, "commentDate"), "currentServerTime", now(), "deleteFlag", str(cm, "userName").equals(c.userName()),
                    "rejectedCommentText", has(cm, "rejectedCommentText") ? str(cm, "rejectedCommentText") : null);
        });
    }

    /** PUT /tasks/addcomment: answered with the comment made (the offline replay reads it). */
    static Object addComment(Call c) {
        JsonObject in = c.body();
        JsonObject a = activity(c, lng(in, "activityObjectId"));
        if (str(in, "commentText").isBlank()) {
            throw new Fail(400, "A comment needs text");
        }
        JsonObject cm = obj("objectId", nextId(c.db), "userName", c.userName(), "commentText", str(in, "commentText"),
                "commentDate", now(), "readBy", new JsonArray());
        arr(a, "comments").add(cm);
        return find(comments(c, a), "objectId", lng(cm, "objectId"));
    }

    static JsonArray documents(Call c, JsonObject a) {
        JsonArray project = new JsonArray(), work = new JsonArray();
        for (JsonObject d : list(arr(a, "documents"))) {
            JsonObject u = findUser(c.db, "userName", str(d, "createdBy"));
            JsonObject v = obj("name", str(d, "name"), "mimeType", str(d, "mimeType"),
                    "documentType", str(d, "kind").equals("project") ? "ContentRepository" : "WorkProduct",
                    "lastUuid", "workspace://SpacesStore/" + str(d, "uuid"), "lastVersion", "1",
                    "location", "/" + str(project(c.db, lng(a, "projectObjectId")), "projectId") + "/" + str(d, "name"),
                    "primaryKey", str(d, "uuid"), "status", "Active", "markedForDeletion", false,
                    "createdBy", str(u, "personalName"), "createdByEmailAddress", str(u, "email"),
                    "lastModifiedBy", str(u, "personalName"), "lastModifiedByEmailAddress", str(u, "email"),
                    "lastModifiedDate", str(d, "date"));
            (str(d, "kind").equals("project") ? project : work).add(v);
        }
        JsonArray out = new JsonArray();
        out.add(obj("activityObjectId", lng(a, "activityObjectId"), "projectDocuments", project, "workProductDocuments", work));
        return out;
    }

    /** POST /taskdocs/docs/{activity}: one multipart part (boundary *****), the file name also in header uploaded_file. */
    static Object upload(Call c) {
        JsonObject a = activity(c, c.gl(1));
        if (!bool(c.db.getAsJsonObject("applicationSettings"), "contentRepositoryConfigured")) {
            throw new Fail(503, "No content repository");
        }
        String type = c.headers.getFirst("Content-Type");
        String boundary = type != null && type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9).trim() : "*****";
        String raw = new String(c.raw, StandardCharsets.ISO_8859_1);
        String name = c.headers.getFirst("uploaded_file");
        int head = raw.indexOf("\r\n\r\n");
        int end = raw.lastIndexOf("\r\n--" + boundary);
        if (head < 0 || end < head) {
            throw new Fail(400, "Not a multipart upload");
        }
        String disposition = raw.substring(0, head);
        int fn = disposition.indexOf("filename=\"");
        if ((name == null || name.isEmpty() || name.equals("null")) && fn >= 0) {
            name = disposition.substring(fn + 10, disposition.indexOf('"', fn + 10));
        }
        byte[] content = raw.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        String lower = name == null ? "" : name.toLowerCase();
        String mime = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".3gp") || lower.endsWith(".m4a") ? "audio/3gpp"
                : lower.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        // The upload is kept in this server's in-memory data as Base64 under a random UUID, always
        // as a work-product document at version 1. The real server hands the file to its
        // configured content repository instead.
        String uuid = java.util.UUID.randomUUID().toString();
        arr(a, "documents").add(obj("name", name, "uuid", uuid, "mimeType", mime, "kind", "work", "createdBy", c.userName(),
                "date", now(), "content", Base64.getEncoder().encodeToString(content)));
        return "";
    }

    /** GET /taskdocs/docs/{uuid}/1 - the DownloadManager's call; the uuid may carry the client's "alfresco" prefix. */
    static Object download(Call c) {
        String uuid = c.g(1).replaceFirst("^alfresco", "");
        for (JsonObject a : list(arr(c.db, "activities"))) {
            JsonObject d = find(arr(a, "documents"), "uuid", uuid);
            if (d != null) {
                byte[] body = has(d, "content") ? Base64.getDecoder().decode(str(d, "content"))
                        : ("Document " + str(d, "name")).getBytes(StandardCharsets.UTF_8);
                Reply r = new Reply(200, str(d, "mimeType"), body);
                r.headers.put("Content-Disposition", "attachment; filename=\"" + str(d, "name") + "\"");
                return r;
            }
        }
        throw new Fail(404, "No document " + uuid);
    }

    // ------------------------------------------------------------------ assigning tasks, staffing roles

    static JsonObject projectData(JsonObject p, JsonArray activities) {
        JsonObject o = obj("projectId", lng(p, "projectObjectId"), "projectIdString", str(p, "projectId"),
                "projectCode", str(p, "projectId"), "projectName", str(p, "projectName"),
                "multiAssignFlag", bool(p, "multiAssign"), "selfAssignOutsideOBSFlag", "false",
                "pricePerUnit", "0", "unitPerTimeOvertimeFactor", "1");
        put(o, "activities", activities);
        return o;
    }

    /** Activities of the project, not completed, that the user is not yet assigned to. */
    static Object assignableTasks(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject a : all(arr(c.db, "activities"), "projectObjectId", c.g(1))) {
            if (!bool(a, "completed") && all(arr(a, "assignments"), "resource", c.userName()).isEmpty()) {
                out.add(assignTask(c, a));
            }
        }
        return out;
    }

    static JsonObject assignTask(Call c, JsonObject a) {
        JsonObject p = project(c.db, lng(a, "projectObjectId"));
        JsonObject v = taskView(c, a, null);
        JsonObject primary = findUser(c.db, "resourceId", str(v, "primaryResourceId"));
        return obj("activityId", lng(a, "activityObjectId"), "activityIdString", str(a, "activityId"),
                "activityCode", str(a, "activityId"), "activityName", str(a, "activityName"),
                "activityType", str(a, "activityType"), "activityStatus", status(a),
                "wbsName", str(v, "wbsName"), "projectName", str(p, "projectName"),
                "startDate", str(v, "startDate"), "finishDate", str(v, "finishDate"),
                "primaryResourceId", primary == null ? 0 : lng(primary, "resourceObjectId"),
                "primaryResourceObjectId", primary == null ? 0 : lng(primary, "resourceObjectId"),
                "primaryRsrcName", str(v, "primaryResourceName"), "primaryResource", false,
                "currentUserResourceAssignment", false, "owner", str(a, "owner").equals(c.userName()),
                "phone", "", "email", primary == null ? "" : str(primary, "email"), "relationshipType", "");
    }

    /**
     * POST /tasks/assigntasks: tasks the user takes (activityId = activity object id; answered with the new
     * assignments as tasks) or role slots the user staffs (assignmentId + roleName).
     */
    static Object assignTasks(Call c) {
        List<JsonObject> made = new ArrayList<>();
        for (JsonObject in : list(c.bodyArray())) {
            if (has(in, "roleName") && has(in, "assignmentId")) {
                JsonObject[] aa = assignment(c.db, lng(in, "assignmentId"));
                if (has(aa[1], "resource")) {
                    throw new Fail(409, "The role assignment is already staffed");
                }
                aa[1].addProperty("resource", c.userName());
                made.add(taskView(c, aa[0], aa[1]));
                continue;
            }
            JsonObject a = activity(c, lng(in, "activityId"));
            JsonObject p = project(c.db, lng(a, "projectObjectId"));
            if (!all(arr(a, "assignments"), "resource", c.userName()).isEmpty() && !bool(p, "multiAssign")) {
                throw new Fail(409, "Already assigned to " + str(a, "activityName"));
            }
            double remaining = Math.max(8, dbl(a, "remainingDuration"));
            JsonObject s = obj("assignmentObjectId", nextId(c.db), "resource", c.userName(),
                    "roleName", str(c.user, "role"), "plannedUnits", remaining, "actualUnits", 0, "remainingUnits", remaining,
                    "remainingDuration", remaining, "started", false, "completed", false);
            arr(a, "assignments").add(s);
            StatusApi.recordAssignmentCreate(c, a, s);
            made.add(taskView(c, a, s));
        }
        return array(made);
    }

    /** Unstaffed assignments (a role, no resource) whose role the user has: {activity, assignment}. */
    static List<JsonObject[]> roleSlots(Call c, long projectObjectId) {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonObject a : all(arr(c.db, "activities"), "projectObjectId", projectObjectId)) {
            for (JsonObject s : list(arr(a, "assignments"))) {
                if (!has(s, "resource") && !bool(a, "completed") && str(s, "roleName").equals(str(c.user, "role"))) {
                    out.add(new JsonObject[] {a, s});
                }
            }
        }
        return out;
    }

    static JsonObject staffRoleSlot(Call c, JsonObject a, JsonObject s) {
        JsonObject v = taskView(c, a, null);
        return obj("projectObjectId", String.valueOf(lng(a, "projectObjectId")), "projectId", lng(a, "projectObjectId"),
                "resourceCanBeAssignedToSameActivityMoreThanOnce", false, "roleName", str(s, "roleName"),
                "proficiency", "3 - Skilled", "startDate", str(v, "startDate"), "finishDate", str(v, "finishDate"),
                "assignmentId", lng(s, "assignmentObjectId"), "activityId", lng(a, "activityObjectId"),
                "activityCode", str(a, "activityId"), "activityName", str(a, "activityName"), "wbsName", str(v, "wbsName"),
                "wbsId", lng(a, "wbsObjectId"), "activityStatus", status(a), "activityIdString", str(a, "activityId"),
                "pricePerUnit", 0, "unitsPerTime", 1, "hoursToDaysFactor", 8, "_status", "UNMODIFIED");
    }
}
