/*
 * Abstract checked exception that carries an int error message code alongside the usual message
 * and cause. Every constructor sets the code, and getAndroidErrorMessageCode returns it;
 * subclasses choose which mix of message and cause reaches Exception.
 */
package com.oracle.pgbu.teammember.model;

public abstract class TeamMemberAndroidException extends Exception
{
    private static final long serialVersionUID = -1489214707597273013L;
    /**
     * Set once by whichever constructor runs; no setter changes it later.
     */
    private int androidErrorMessageCode;

    public TeamMemberAndroidException(int androidErrorMessageCode)
    {
      super();
      this.androidErrorMessageCode = androidErrorMessageCode;
    }

    /**
     * @return the androidErrorMessageCode
     */
    public int getAndroidErrorMessageCode()
    {
        return androidErrorMessageCode;
    }

    public TeamMemberAndroidException(int androidErrorMessageCode, String message, Throwable cause)
    {
      super(message, cause);
      this.androidErrorMessageCode = androidErrorMessageCode;
    }

    public TeamMemberAndroidException(int androidErrorMessageCode, String message)
    {
      super(message);
      this.androidErrorMessageCode = androidErrorMessageCode;
    }

    public TeamMemberAndroidException(int androidErrorMessageCode, Throwable cause)
    {
      super(cause);
      this.androidErrorMessageCode = androidErrorMessageCode;
    }
}
