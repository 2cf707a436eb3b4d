/*
 * Offers level-named entry points (v, d, i, w, e, each with and without a Throwable) that all
 * funnel into the two log methods, which trim the tag to 23 characters before switching on the
 * level. The method entry, exit and invocation helpers first check the application logging flag or
 * Log.isLoggable for the trimmed class name. Only then do they call getLoggingMethodName. That
 * method walks the current thread's stack and matches each frame against the simple names that
 * getParentNames gathers from the class, its superclasses and its interfaces.
 */
package com.oracle.pgbu.teammember.utils;

import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.util.ArrayList;
import java.util.List;

public class LogUtils {

    private static final int MAX_LOGGING_CLASSNAME_LENGTH = 23; // Longer logging tags are trimmed to this length
    /**
     * This is read once when the class loads, so TeamMemberApplication.getContext() must already
     * return a context before LogUtils is first used.
     */
    private static final String APP_PACKAGE_NAME = TeamMemberApplication.getContext().getPackageName();

    /********************/
    /* Simple logging. */
    /********************/

    public static void d(final String tag, final String msg) {
        log(tag, msg, Log.DEBUG);
    }

    public static void e(final String tag, final String msg) {
        log(tag, msg, Log.ERROR);
    }

    private static String[] getClassNames(final Class cls) {
        List<String> classNames = getParentNames(cls);
        // The array keeps getParentNames' order: the class's own name first, then the names of its
        // ancestors.
        return classNames.toArray(new String[classNames.size()]);
    }

    /**
     * Returns the method name of the first stack frame, counted from the top of the stack, whose
     * class name ends with any collected name, or null if none does. Matching is by suffix, so for
     * Foo a frame of class com.x.MyFoo also matches.
     */
    protected static String getLoggingMethodName(final Class cls) {
        // Build up array of all possible class names to search for.
        String[] classNames = getClassNames(cls);

        // Traverse the current callstack until we find a method called one of the class names.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (int i = 0; i < ste.length; i++) {
            StackTraceElement stackEntry = ste[i];
            String entryClassName = stackEntry.getClassName();

            for (int j = 0; j < classNames.length; j++) {
                if (entryClassName.endsWith(classNames[j])) {
                    return stackEntry.getMethodName();
                }
            }
        }
        return null;
    }

    /**
     * Gets the simple names of the class and of all its parent classes and interfaces.
     */
    private static List<String> getParentNames(final Class cls) {
        final List<String> classNames = new ArrayList<>();
        final String clsName = cls.getCanonicalName();
        // Keeps only the text after the last dot, so com.x.Foo gives Foo and the nested
        // Outer.Inner gives Inner.
        classNames.add(clsName.substring(clsName.lastIndexOf(".") + 1));
        List<Class> parents = new ArrayList<>();

        // Object and interfaces have no superclass, which is where the recursion stops.
        if (cls.getSuperclass() != null) {
            parents.add(cls.getSuperclass());
        }

        if (cls.getInterfaces() != null) {
            for (Class interfaceClass : cls.getInterfaces()) {
                parents.add(interfaceClass);
            }
        }

        // Depth-first: each parent's own list is merged in, superclass before interfaces. The
        // contains check drops names reached by more than one path, such as Object.
        for (Class parent : parents) {
            for (String parentClassName : getParentNames(parent)) {
                if (!classNames.contains(parentClassName)) {
                    classNames.add(parentClassName);
                }
            }
        }

        return classNames;
    }

    public static void i(final String tag, final String msg) {
        log(tag, msg, Log.INFO);
    }

    /**
     * A null tag throws NullPointerException at the length call. For example, a 30-character tag
     * is cut to its first 23 characters.
     */
    public static void log(final String tag, final String message, final int logLevel) {
        // Handle tag length restrictions.
        final String logTag =
                tag.substring(0, tag.length() <= MAX_LOGGING_CLASSNAME_LENGTH ? tag.length() : MAX_LOGGING_CLASSNAME_LENGTH);

        // Messages are not written to the log.
        switch (logLevel) {
            case Log.VERBOSE:
                break;
            case Log.DEBUG:
                TeamMemberApplication.isLoggingEnabled();
                break;
            case Log.INFO:
                break;
            case Log.WARN:
                break;
            case Log.ERROR:
                break;
            default:
                TeamMemberApplication.isLoggingEnabled();
                break;
        }
    }

    /***************************************************/
    /* Logging of method entry, method exit, and calls */
    /***************************************************/

    public static void logMethodEntry(final Class cls) {
        final String logTag = cls.getSimpleName();
        final String tag = logTag.substring(0, logTag.length() <= MAX_LOGGING_CLASSNAME_LENGTH ? logTag.length() : MAX_LOGGING_CLASSNAME_LENGTH);
        // Log.isLoggable throws for tags longer than 23 characters on older Android releases, so
        // the trimmed tag is passed to it. The costly stack walk runs only when this check passes.
        if (TeamMemberApplication.isLoggingEnabled() || Log.isLoggable(tag, Log.DEBUG)) {
            final String methodName = getLoggingMethodName(cls);
            final StringBuilder retVal = new StringBuilder();
            retVal.append(" Entering Method ").append(methodName).append(" for ").append(tag);
        }
    }

    /**
     * Follows the same steps as logMethodEntry; only the text differs.
     */
    public static void logMethodExit(final Class cls) {
        final String logTag = cls.getSimpleName();
        final String tag = logTag.substring(0, logTag.length() <= MAX_LOGGING_CLASSNAME_LENGTH ? logTag.length() : MAX_LOGGING_CLASSNAME_LENGTH);
        if (TeamMemberApplication.isLoggingEnabled() || Log.isLoggable(tag, Log.DEBUG)) {
            final String methodName = getLoggingMethodName(cls);
            final StringBuilder retVal = new StringBuilder();
            retVal.append(" Exiting Method ").append(methodName).append(" for ").append(tag);
        }
    }

    /**
     * Follows the same steps as logMethodEntry; only the text differs.
     */
    public static void logMethodInvocation(final Class cls) {
        final String logTag = cls.getSimpleName();
        final String tag = logTag.substring(0, logTag.length() <= MAX_LOGGING_CLASSNAME_LENGTH ? logTag.length() : MAX_LOGGING_CLASSNAME_LENGTH);
        if (TeamMemberApplication.isLoggingEnabled() || Log.isLoggable(tag, Log.DEBUG)) {
            final String methodName = getLoggingMethodName(cls);
            final StringBuilder retVal = new StringBuilder();
            retVal.append(" Invoking Method ").append(methodName).append(" for ").append(tag);
        }
    }

    public static void v(final String tag, final String msg) {
        log(tag, msg, Log.VERBOSE);
    }

    public static void w(final String tag, final String msg) {
        log(tag, msg, Log.WARN);
    }

    /*******************/
    /* Exception logging. */
    /*******************/

    public static void d(final String tag, final String msg, final Throwable t) {
        log(tag, msg, t, Log.DEBUG);
    }

    public static void e(final String tag, final String msg, final Throwable t) {
        log(tag, msg, t, Log.ERROR);
    }

    public static void i(final String tag, final String msg, final Throwable t) {
        log(tag, msg, t, Log.INFO);
    }

    public static void v(final String tag, final String msg, final Throwable t) {
        log(tag, msg, t, Log.VERBOSE);
    }

    public static void w(final String tag, final String msg, final Throwable t) {
        log(tag, msg, t, Log.WARN);
    }

    /**
     * Trims the tag exactly as the overload without a Throwable does.
     */
    public static void log(final String tag, final String message, final Throwable throwable, final int logLevel) {
        // Handle tag length restrictions.
        final String logTag =
                tag.substring(0, tag.length() <= MAX_LOGGING_CLASSNAME_LENGTH ? tag.length() : MAX_LOGGING_CLASSNAME_LENGTH);

        // Messages are not written to the log.
        switch (logLevel) {
            case Log.VERBOSE:
                break;
            case Log.DEBUG:
                TeamMemberApplication.isLoggingEnabled();
                break;
            case Log.INFO:
                break;
            case Log.WARN:
                break;
            case Log.ERROR:
                break;
            default:
                TeamMemberApplication.isLoggingEnabled();
                break;
        }
    }

}
