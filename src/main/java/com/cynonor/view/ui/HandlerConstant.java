/*
 * Holds two int result codes: 1 for success and -1 for error.
 */
package com.cynonor.view.ui;

import java.io.Serializable;

public class HandlerConstant implements Serializable {

    public final static int SUCCESS = 1;
    public final static int ERROR = -1;
}
