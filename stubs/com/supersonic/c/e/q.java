// Stand-in for the ad mediation SDK's factory, under the short name the app calls it by: a() gives
// the one agent.
package com.supersonic.c.e;

public class q {

    private static final p AGENT = new p();

    public static p a() {
        return AGENT;
    }
}
