package com.oracle.pgbu.teammember.utils;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.io.File;

/**
 * Constants shared by the task and timesheet screens.
 */
public class TaskConstants {

    /**
     * Where task documents are kept, encrypted, inside the app's private storage.
     */
    public static final String DOCINTLOCATION = TeamMemberApplication.getAppContext().getFilesDir().getAbsolutePath()
            + File.separatorChar + "myDocs";

    /**
     * Where DownloadManager puts downloaded documents before they are copied to DOCINTLOCATION;
     * it ends with a separator.
     */
    public static final String DOCEXTLOCATION = TeamMemberApplication.getAppContext().getExternalFilesDir(null)
            + File.separator + "docs" + File.separator;

    /**
     * Labels of the two-digit fraction picker: the index is the value, "00" to "99".
     */
    public static final String[] doubleArray = new String[100];

    /**
     * Labels of the one-digit fraction picker: "0" to "9".
     */
    public static final String[] doubleArrayDecimal = new String[10];

    static {
        for (int i = 0; i < doubleArray.length; i++) {
            doubleArray[i] = (i < 10 ? "0" : "") + i;
        }
        for (int i = 0; i < doubleArrayDecimal.length; i++) {
            doubleArrayDecimal[i] = String.valueOf(i);
        }
    }
}
