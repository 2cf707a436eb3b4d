/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.oracle.pgbu.teammember.activities;

public abstract class ActivityPlaceholderW0 {
}
