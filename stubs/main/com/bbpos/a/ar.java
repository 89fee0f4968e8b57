// Stand-in for a class of the reader vendor's library (not served): SessionHolder only creates it.
package com.bbpos.a;

public class ar {
    public ar() {
    }
}
