// Stand-in for the ad mediation SDK's factory, under the short name the app calls it by: a() gives
// the one agent.
package com.supersonic.c.e;

public class q {

    private static p agent;

    public static synchronized p a() {
        if (agent == null) {
            agent = new p();
        }
        return agent;
    }
}
