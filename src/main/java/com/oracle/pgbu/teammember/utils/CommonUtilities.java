package com.oracle.pgbu.teammember.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.beans.ChildCodesMetaData;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.services.NetworkStatusService;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides for common utilities used for throughout the TeamMember app.
 * All methods should be re-usable.
 */
public class CommonUtilities {

	/**
	 * The locale is read once, when the class loads, so a later change of system locale does not
	 * reach this formatter.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance(
		      Resources.getSystem().getConfiguration().locale);

    /**
     * Records the document as a pending "Task"/"Document" item for the given task and project.
     */
    public static boolean addDocToPendingItem(String docPath, String taskId, Long projectId, String refId){
        return TeamMemberApplication.getAppFactory().getPendingItemDAO().
                createPendingItem(
                        taskId,
                        projectId,
                        docPath,
                        "Task", "Document",
                                refId,null,null

                        );
    }


    /**********
     * This method calculates distance from current location to the location of the task
     * 
     * @param currentLocation- Location object of current location
     * @param taskLatitude- Latitude of the location understudy
     * @param taskLongitude- Longitude of the location understudy
     * @return- distance in miles
     */
    
    public static double calculateDistanceInMiles( Location currentLocation,double taskLatitude, double taskLongitude) {
		// distanceTo returns metres, and 0.000621371 converts metres to miles. Example: 2414 m is
		// about 1.5 miles, which rounds to 2.
		Location taskLocation = new Location("point A");
        taskLocation.setLatitude(taskLatitude);
        taskLocation.setLongitude(taskLongitude);
        
		double distance =0;
				
		// With no current location the distance is reported as 0.
		if (currentLocation !=null)
			distance = taskLocation.distanceTo(currentLocation)* 0.000621371;
		// The distance is rounded to whole miles.
		return (Math.round(distance));
		
	}
	
	/**
	 * 
	 * @param children- List of children codes to search
	 * @param activityCodeId- id of the code to find
	 * @return- return leaf value
	 */
	public static String getActivityCodeCode(List<ChildCodesMetaData> children, String activityCodeId) {
		// The search goes depth first through child codes. If nothing matches, the id itself is
		// returned.
		if (activityCodeId == null)
			return null;
		String activityCodeValue = activityCodeId;
		for (ChildCodesMetaData code : children) {
			if (code.getObjectId().equals(activityCodeValue)) {
				// A match is shown as "value - description".
				activityCodeValue = code.getCodeValue()+" - "+code.getCodeDescription();
				return activityCodeValue;
			} else if (code.getChildCodes().size() != 0) {
				activityCodeValue = getActivityCodeCode(
						code.getChildCodes(), activityCodeValue);
			}
		}
		return activityCodeValue;
	}
	
	
	/**********
	 * TM specific code. 
	 * Combines the date and time preferences and returns date pattern in the requested format 
	 * @return date time format i.e. MMM-dd-yyyy hh:mm a
	 */
	
	public static String getDateTimeFormatString(){
		String dateFormat = "";
		String timeFormat = "hh";
		if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
			timeFormat = TeamMemberApplication.getAppContext().getSharedPreferences(
					"version.info", Context.MODE_PRIVATE).getString(
					"timeFormatModified", "hh");
			dateFormat = TeamMemberApplication.getAppContext()
					.getSharedPreferences("version.info", Context.MODE_PRIVATE)
					.getString("dateFormatModified",
							"MMM-dd-yyyy");

		} else {
			dateFormat = TeamMemberApplication
					.getAppContext()
					.getSharedPreferences("version.info", Context.MODE_PRIVATE)
					.getString("dateFormat", "MMM-dd-yyyy");
			timeFormat = TeamMemberApplication.getAppContext()
					.getSharedPreferences("version.info", Context.MODE_PRIVATE)
					.getString("timeFormat", "hh");
		}
			
		String timeFormatstr = "hh:mm a";
		// "hh" selects a 12-hour clock with AM/PM; any other stored value selects a 24-hour clock.
		if (!timeFormat.equals("hh")) {
			timeFormatstr = "HH:mm";
		}
		// In date patterns "D" means day of year and "d" means day of month, "Y" week year and "y"
		// year. Example: "MMM-DD-YYYY" becomes "MMM-dd-yyyy hh:mm a".
		dateFormat= dateFormat.replace("DD", "dd").replace("YYYY", "yyyy");
		return dateFormat + " " + timeFormatstr; 
	}
	
	/**********
	 * TM specific code. 
	 * Returns date pattern in the requested format
	 * @return date format i.e. MMM-dd-yyyy
	 */
	
	public static String getDateFormatString(){
		String dateFormat="";
		if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
			dateFormat = TeamMemberApplication
					.getAppContext()
					.getSharedPreferences("version.info", Context.MODE_PRIVATE)
					.getString("dateFormatModified", "MMM-dd-yyyy");
		} else {
			dateFormat = TeamMemberApplication
					.getAppContext()
					.getSharedPreferences("version.info", Context.MODE_PRIVATE)
					.getString("dateFormat", "MMM-dd-yyyy");
		}
		// Uppercase "DD" and "YYYY" are mapped to day of month and year, as in getDateTimeFormatString.
		dateFormat= dateFormat.replace("DD", "dd").replace("YYYY", "yyyy");
		return dateFormat; 
	}
	
	/**********
	 * To show some date in date time text field. Allows showing data with out time part.
	 * @param someDate- date for which time part has to be ommited 
	 * @return date without time
	 */
	
	public static Date getDateWithoutTime(Date someDate){
		 // The calendar uses the default time zone, so the result is local midnight of that day.
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(someDate);
		 cal.set(Calendar.HOUR_OF_DAY, 0);
		 cal.set(Calendar.MINUTE, 0);
		 cal.set(Calendar.SECOND, 0);
		 cal.set(Calendar.MILLISECOND, 0);
		 someDate = cal.getTime();
		 return someDate;
	}
	
	/**********
	 * Appends task id's for demo related tasks
	 * @param projectId id of the demo project
	 * @return relative URL of the demo tasks
	 */
	public static String getDemoModeTaskIdUrl(Long projectId) {
		String demoModeIdUrl ="";
		// projectId must not be null, because each comparison unboxes it. Any id outside the two
		// groups gets the last list.
		if (projectId == 91766 || projectId == 91770
				|| projectId == 91772 || projectId == 91773
				|| projectId == 91775) {
			demoModeIdUrl = RestRelativeURL.DEMO_TASK
					.getRelativeURL() + "/91766,91770,91772,91773,91775";
		}else if (projectId == 99058 || projectId == 99164
				|| projectId == 99120 || projectId == 99098
				|| projectId == 99094) {
			demoModeIdUrl = RestRelativeURL.DEMO_TASK
					.getRelativeURL()
					+ "/99058,99164,99120,99098,99094";
		} else {
			demoModeIdUrl = RestRelativeURL.DEMO_TASK
					.getRelativeURL() + "/99104,99123";
		}
		return demoModeIdUrl;
	}
	
	
	/**
	 * Null, empty and whitespace-only strings all count as empty.
	 */
	public static boolean isEmpty(String str){
		if(str == null)
			return true;
		else if(str.trim().length() ==0)
			return true;
		else
			return false;
	}
	
	public static String stringEscape(String input) {
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < input.length(); ++i) {
			char c = input.charAt(i);
			switch (c) {
			case '\"':
				builder.append("\"");
				break;
			// A backslash is doubled and a newline becomes the two characters \n; other characters
			// pass through as they are.
			case '\\':
				builder.append("\\\\");
				break;
			case '\n':
				builder.append("\\n");
				break;
			default:
				builder.append(c);
			}
		}

		return builder.toString();
	}
	
	/**
	 * This method gets the JSON String for passing it to server.
	 * @param list The list from which to create the string.
	 * @return The JSON String.
	 */
	@Deprecated
	public static String getJsonString(List<?> list) {
		StringBuffer jsonString = new StringBuffer();
		int count =0;
		jsonString.append("[");
		// Each element is written with toString and no quoting. Commas go only between elements,
		// and an empty list gives "[]".
		for(Object str: list) {
			jsonString.append(str.toString());
			count++;
			if(count != list.size())
			jsonString.append(",");
		}
		jsonString.append("]");
		return jsonString.toString();
	}

	/**
	 * This method gets the string of the units passed in the format which is configured from the applications settings.
	 * @param units Units in hours that are to be converted to String.
	 * @param hoursPerDay Number of hours in a day.
	 * @return String of the format which is configured from the settings.
	 */
	public static String getUnitsString(double units, double hoursPerDay) {
		String unitsFormat="";
		String decimalValue = "";
		// Newer servers keep the units format and decimal count in the "version.info" preferences.
		// Older servers take both from the application settings service.
		if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
			unitsFormat = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
					.getString("unitsAndDurationFormat", "Day");
			decimalValue = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
					.getString("decimalValue", "0");						
		} else {
			unitsFormat = ((BaseApplicationSettingService)TeamMemberApplication.getAppFactory().getApplicationSettingsService())
				.getTimeUnit();
			decimalValue = ((BaseApplicationSettingService)TeamMemberApplication.getAppFactory().getApplicationSettingsService())
					.getDecimal();
		}
		StringBuffer sb = new StringBuffer();

		int hrs = 0;
		int min = 0;
		int days = 0;
		Context appContext = TeamMemberApplication.getAppContext();
		int iUnits = 0;
		
		// An unrecognised unitsFormat matches no branch and returns an empty string.
		if(unitsFormat.equals("HoursMinutes")) {
			iUnits = (int) units;
			double temp_units = units;
			double some_hr = temp_units - iUnits;
			// Example: 1.995 hours leaves 0.995 * 60 = 59.7, which rounds to 60. The branch below
			// carries that into a whole extra hour, giving 2 hours and 0 minutes.
			int some_min = (int) Math.round(some_hr * 60);
			if(some_min == 60) {
				hrs = iUnits + 1;
				min = 0;
			} else {
				hrs = iUnits;
				min = some_min;
			}
			if(hrs != 0)
				sb.append(numberFormat.format(hrs) + appContext.getText(R.string.modifiedUnits));
			if(min != 0)
				sb.append(" " + numberFormat.format(min) + appContext.getText(R.string.unitsMin));
			if(hrs == 0 && min == 0)
				sb.append(numberFormat.format(0) + appContext.getText(R.string.unitsMin));
		} else if(unitsFormat.equals("DaysHours")) {
			if(hoursPerDay == 0)
				days = 0;
			else
				days = (int) (units/hoursPerDay);
			// Example: units 15.6 with hoursPerDay 8 gives days 1 and hrs round(7.6) = 8, which
			// the rollover below turns into 2 days and 0 hours. With hoursPerDay 0, days stays 0
			// and all units show as whole hours.
			hrs = (int) Math.round(units - days*hoursPerDay);
			
			// a full day of hours rolls over into the day count
			if(hrs == hoursPerDay) {
				days = days + 1;
				hrs = 0;
			}
			if(days != 0)
				sb.append(numberFormat.format(days) + appContext.getText(R.string.modifiedUnitsDays));
			if(hrs != 0)
				sb.append(" " + numberFormat.format(hrs) + appContext.getText(R.string.modifiedUnits));
			if(days == 0 && hrs == 0)
				sb.append(numberFormat.format(0) + appContext.getText(R.string.modifiedUnits));
		} else if(unitsFormat.equals("Day")) {
			double dayUnits;
			// A zero hoursPerDay avoids the division, and the value is shown as zero days.
			if(hoursPerDay == 0)
				dayUnits = 0;
			else
				dayUnits = units/hoursPerDay;
			if(dayUnits != 0) {
			// With decimalValue "0" the day count is truncated, not rounded: 1.9 days shows as 1.
			// A decimalValue other than "0", "1" or "2" appends nothing for a nonzero value.
			if(decimalValue.equals("0"))
			sb.append(" " + (int) dayUnits + appContext.getText(R.string.modifiedUnitsDays));
			else if(decimalValue.equals("1")) {
				if(dayUnits != 0)
				sb.append(" " + String.format("%.1f", dayUnits) + appContext.getText(R.string.modifiedUnitsDays));
				
			} else if(decimalValue.equals("2")) {
				if(dayUnits != 0)
				sb.append(" " + String.format("%.2f", dayUnits) + appContext.getText(R.string.modifiedUnitsDays));
				
			}
			}
			if(dayUnits == 0)
				sb.append(numberFormat.format(0) + appContext.getText(R.string.modifiedUnitsDays));
		} else if(unitsFormat.equals("Hour")) {
			if(decimalValue.equals("0") && units != 0)
			sb.append(" " + (int) units + appContext.getText(R.string.modifiedUnits));
			else if(decimalValue.equals("1")) {
				if(units != 0)
				sb.append(" " + String.format("%.1f", units) + appContext.getText(R.string.modifiedUnits));
				
			} else if(decimalValue.equals("2")) {
				if(units != 0)
				sb.append(" " + String.format("%.2f", units) + appContext.getText(R.string.modifiedUnits));
				
			}
			if(units == 0)
				sb.append(numberFormat.format(0) + appContext.getText(R.string.modifiedUnits));
			
		}
		return sb.toString();
	}
	
	/**
	 * Joins the task id with the second key part, if there is one.
	 * @param id The original task id field which is retrieved from the server.
	 * @param statusId The second part of the key, may be null.
	 * @return The compound task key.
	 */
	public static String getTaskCompoundKey(String id, String statusId) {
		if(statusId == null)
			return id;
		// Example: id "123" with statusId "4" gives "123_4".
		return id+"_"+statusId;
	}
	
	public static Double roundHours(Double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();
	
	    // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds HALF_UP to 2.68 rather
	    // than to the 2.67 its binary value would give. A null value throws on unboxing.
	    BigDecimal bd = BigDecimal.valueOf(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	/**
	 * Returns a copy of the first object with all entries of the second object put into it.
	 * @param first The object to copy.
	 * @param second The object whose entries are added.
	 * @return The merged object.
	 */
	public static JSONObject mergeJSONObjects(JSONObject first, JSONObject second) {
		JSONObject merged;
		try {
			// The first object is copied through a string round trip, so it is left unchanged. For
			// a key present in both objects, the value from the second wins.
			merged = new JSONObject(first.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			merged = null;
		}
		Iterator<String> keys = second.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				merged.put(key, second.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return merged;
	}
	
	/**
	 * Returns whether the server response requires the user's consent.
	 * @param response The REST response from the server.
	 * @return Returns true if consent is required.
	 */
	public static boolean parsePreV832ServerAppConsentNoticeResponse(RestResponse response) {
		// A missing key or a body that does not parse leaves the default, false.
		boolean requireConsent = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("requireConsent")) {
				requireConsent = obj.getBoolean("requireConsent");
			}
		} catch (JSONException e) {
			// the error text is built but not logged
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return requireConsent;
	}
	public static String parsePreV832ServerAppConsentNoticeMsg(RestResponse response) {
		String consentMessaage = "";
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("requireConsent")) {
				// The message is read only when consent is required. A missing message key throws,
				// is caught, and leaves the result empty.
				boolean requireConsent = obj.optBoolean("requireConsent");
				if(requireConsent) {
					// pull message from the server response
					consentMessaage = obj.getString("teamMemberConsentMessage");
				}
			}
		}
		catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return consentMessaage;
	}
	public static boolean parseServerAppCanEditSecureCode(RestResponse response) {
		JSONObject obj = null;
		boolean canEditSecureCode = false;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("canEditSecureCodes")) {
				canEditSecureCode = obj.getBoolean("canEditSecureCodes");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}
		return canEditSecureCode;
	}
	public static boolean parseServerAppCanViewSecureCode(RestResponse response) {
		JSONObject obj = null;
		boolean canViewSecureCode = false;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("canViewSecureCode")) {
				canViewSecureCode = obj.getBoolean("canViewSecureCode");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}
		return canViewSecureCode;
	}
	public static boolean parseServerAppCanAssignSecureCode(RestResponse response) {
		boolean canAssignSecureCode = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("canAssignSecureCode")) {
				canAssignSecureCode = obj.getBoolean("canAssignSecureCode");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return canAssignSecureCode;
	}
	public static boolean parsePreV832ServerAppResourceAccessResponse(RestResponse response) {
		boolean hasResourceAccess = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("hasResourceAccess")) {
				hasResourceAccess = obj.getBoolean("hasResourceAccess");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return hasResourceAccess;
	}
	public static boolean parsePreV832ServerAppTeamMemberAccessResponse(RestResponse response) {
		boolean hasTeamMemberAccess = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("hasTeamMemberAccess")) {
				hasTeamMemberAccess = obj.getBoolean("hasTeamMemberAccess");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return hasTeamMemberAccess;
	}
	public static boolean parsePreV832ServerAppTimeSheetAccessResponse(RestResponse response) {
		boolean hasTimeSheetAccess = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("hasTimeSheetAccess")) {
				hasTimeSheetAccess = obj.getBoolean("hasTimeSheetAccess");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return hasTimeSheetAccess;
	}
	
	/**
	 * Returns whether the user has approvals access.
	 * @param response The REST response from the server.
	 * @return true if the user has approvals access.
	 */
	public static boolean parseServerAppApprovalsAccessResponse(RestResponse response) {
		boolean hasApprovalsAccess = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("hasApprovalsAccess")) {
				hasApprovalsAccess = obj.getBoolean("hasApprovalsAccess");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return hasApprovalsAccess;
	}
	/**
	 * Returns whether the user has time sheet approval access.
	 * @param response The REST response from the server.
	 * @return true if the user has time sheet approval access.
	 */
	public static boolean parseServerAppTimeSheetApprovalAccessResponse(RestResponse response) {
		boolean hasTimeSheetApprovalAccess = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("hasTimeSheetApprovalAccess")) {
				hasTimeSheetApprovalAccess = obj.getBoolean("hasTimeSheetApprovalAccess");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return hasTimeSheetApprovalAccess;
	}
	/**
	 * Returns the emailId of the team member.
	 * @param response The REST response from the server.
	 * @return The email id, or an empty string.
	 */
	public static String parseServerAppUserEmailIdResponse(RestResponse response) {
		String userEmailId = "";
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("userEmailId")) {
				userEmailId = obj.getString("userEmailId");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return userEmailId;
	}
	/**
	 * Returns whether the resource has super user access or not.
	 * @param response The REST response from the server.
	 * @return true if the resource is a super user.
	 */
	public static boolean parseServerAppIsSuperUserResponse(RestResponse response) {
		boolean isSuperUser = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("superUser")) {
				isSuperUser = obj.getBoolean("superUser");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return isSuperUser;
	}
	/**
	 * Returns whether the resource has project super user access or not.
	 * @param response The REST response from the server.
	 * @return true if the resource is a project super user.
	 */
	public static boolean parseServerAppIsProjectSuperUserResponse(RestResponse response) {
		boolean isProjectSuperUser = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("projectSuperUser")) {
				isProjectSuperUser = obj.getBoolean("projectSuperUser");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return isProjectSuperUser;
	}
	/**
	 * Returns the resource name of the logged in user fetched from the server.
	 * @param response The REST response from the server.
	 * @return The resource name, or an empty string.
	 */
	public static String parseServerAppResourceNameResponse(RestResponse response) {
		String name = "";
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("resourceName")) {
				name = obj.getString("resourceName");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}

		return name;
	}
	
	/**
	 * Returns the user id of the logged in user fetched from the server.
	 * @param response The REST response from the server.
	 * @return Api user id.
	 */
	public static String parseServerAppUserIdResponse(RestResponse response) {
		String userId = "";
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.getBody().toString());
			if (obj.has("userId")) {
				userId = obj.getString("userId");
			}
		} catch (JSONException e) {
			new StringBuilder().append("Encountered error : ").append(e.getMessage())
					.append(" : while parsing response ").append(response.getBody());
		}
		return userId;
	}
	
	/**
	 * This method will delete the folder and recursively any sub folders and files
	 * @param dir is the directory that is to be removed.
	 * @return true if successful; if file doesn't exists
	 */
	public static boolean removeDirectory(File dir) {
    	// A null dir counts as failure; a path that does not exist counts as already removed.
    	if (dir == null) {
    		return false;
    	}
    	if (!dir.exists()) {
    		return true;
    	}

		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					File temp = new File(dir, children[i]);
					if (temp.isDirectory()) {				
						if (!removeDirectory(temp)) {
							// Removal stops at the first failure, and entries already deleted stay
							// deleted.
							return false;
						}
					} else {
						if (!temp.delete()) {
							return false;
						}
					}				
				}
			}
			return dir.delete();
		}
		// A path that exists but is not a directory is not deleted and reports false.
		return false;	
    }

    public static void schedulejob(){
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(TeamMemberApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is written with commit, which is synchronous, so it is stored before any job is
        // scheduled. Below API 24 only the flag is set.
        editor.putBoolean("isPendingItemPresent", true);
        editor.commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = TeamMemberApplication.getAppContext();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // A fixed job id means scheduling again replaces the pending job instead of adding
            // another.
            final int JOB_ID = 1;

            ComponentName componentName = new ComponentName(context,
                    NetworkStatusService.class);
            // The job waits for an unmetered network and persists across reboots. Retries back off
            // linearly from 2 * 60 * 1000 = 120000 ms, which is two minutes.
            JobInfo info = new JobInfo.Builder(JOB_ID, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPersisted(true)
                    .setBackoffCriteria(2*60*1000, JobInfo.BACKOFF_POLICY_LINEAR)
                    .build();

            jobScheduler.schedule(info);
        }
    }

}
