/*
 * Contract for timesheet operations: load and retrieve take a timesheet id and deliver a Timesheet
 * to a DataLoadHandler, while save, submit and withdraw report through a DataUpdateHandler.
 */
package com.oracle.pgbu.teammember.model;

public interface TimesheetService {
    public void delete();

    public void load(Long timesheetId, DataLoadHandler<Timesheet> handler);

    public void retrieve(Long timesheetId, DataLoadHandler<Timesheet> handler);

    public void saveTimesheet(Timesheet timesheet,
            DataUpdateHandler<Timesheet> handler);

    public void submitTimesheet(Timesheet timesheet,
            DataUpdateHandler<Timesheet> handler);

    public void withdrawTimesheet(Timesheet timesheet,
            DataUpdateHandler<Timesheet> handler);
}
