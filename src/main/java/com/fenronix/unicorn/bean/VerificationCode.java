/*
 * Holds an int status and a list of VerCode results; VerCode is a non-static inner class.
 */
package com.fenronix.unicorn.bean;

import java.util.ArrayList;

public class VerificationCode {
    public String msg;
    public int status;
    public ArrayList<VerCode> data;

    public class VerCode {
        public String result;
    }
}
