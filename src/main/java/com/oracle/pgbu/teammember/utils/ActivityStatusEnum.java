package com.oracle.pgbu.teammember.utils;

/**
 * Status of a timesheet activity. The timesheet JSON and the timesheet tables carry the constant
 * names ("IN_PROGRESS"), unlike BaseTask.ActivityStatus, whose text is "In Progress".
 */
public enum ActivityStatusEnum {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED
}
