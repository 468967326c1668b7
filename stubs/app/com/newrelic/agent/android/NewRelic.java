// Stand-in for the New Relic Android agent: there is no agent to report to, so starting it does nothing.
package com.newrelic.agent.android;

import android.content.Context;

public class NewRelic {

    public static NewRelic withApplicationToken(String applicationToken) {
        return new NewRelic();
    }

    public void start(Context context) {
    }
}
