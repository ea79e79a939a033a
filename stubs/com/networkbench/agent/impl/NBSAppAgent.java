/* Stand-in for the Tingyun (networkbench) APM agent, which is not served: every call passes straight through to what it wraps. */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {
    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String key) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void startInApplication(Context context) {
    }

    public static void setUserIdentifier(String id) {
    }
}
