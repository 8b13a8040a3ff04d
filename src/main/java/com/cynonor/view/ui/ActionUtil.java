/*
 * Declares a utility class with no members.
 */
package com.cynonor.view.ui;

public class ActionUtil {
}
