// Stand-in for the access-manager Java API message list that every administration call takes.
package com.tivoli.pd.jutil;

import java.util.ArrayList;

public class PDMessages extends ArrayList<PDMessage> {
}
