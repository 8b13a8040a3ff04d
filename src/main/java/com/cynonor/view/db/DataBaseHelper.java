/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.cynonor.view.db;

public abstract class DataBaseHelper {

}
