/*
 * Declares an empty class with no fields or methods.
 */
package com.cynonor.view.ui;

public class ListFooter {
}
