/*
 * Carries an int status and an ArrayList of the inner class JoinUsResult, each entry an int result
 * with its own msg.
 */
package com.fenronix.unicorn.bean;

import java.util.ArrayList;

public class JoinUs {

    public int status;
    public String msg;
    public ArrayList<JoinUsResult> data;

    public class JoinUsResult {

        public int result;
        public String msg;
    }
}
