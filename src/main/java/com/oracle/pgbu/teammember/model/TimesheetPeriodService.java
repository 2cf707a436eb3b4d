/*
 * Defines the timesheet-period operations: three delete variants, list loading and retrieving that
 * report through a DataLoadHandler callback, and a save that reports through a DataUpdateHandler.
 */
package com.oracle.pgbu.teammember.model;

import java.util.List;

public interface TimesheetPeriodService  {

	public void delete();  
	public void deleteTS();
	public void deleteTSPeriods();
	public void load(DataLoadHandler<List<TimesheetPeriod>> handler);
	public void retrieve(DataLoadHandler<List<TimesheetPeriod>> handler);
	public void saveTSPeriod(TimesheetPeriod timesheetPeriod, DataUpdateHandler<TimesheetPeriod> handler); 

	
}
