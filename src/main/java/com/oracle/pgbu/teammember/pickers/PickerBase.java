/*
 * Abstract base type for the pickers package; it declares no members.
 */
package com.oracle.pgbu.teammember.pickers;

public abstract class PickerBase {
}
