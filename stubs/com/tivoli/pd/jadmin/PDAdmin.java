// Stand-in for the access-manager Java API initialisation: the in-memory registry needs no set-up or tear-down.
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessages;

public class PDAdmin {

    public static void initialize(String programName, PDMessages msgs) throws PDException {
    }

    public static void shutdown(PDMessages msgs) throws PDException {
    }
}
