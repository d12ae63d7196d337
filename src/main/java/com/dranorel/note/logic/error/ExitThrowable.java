/*
 * An unchecked exception with no data, thrown as a quit signal.
 */
package com.dranorel.note.logic.error;

public class ExitThrowable extends RuntimeException {
}
