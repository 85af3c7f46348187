/*
 * WebActivity subclass whose only change is to report standalone mode as true.
 */
package com.lt.app;

public class MainActivity extends WebActivity {
    @Override
    public boolean isStandaloneMode() {
        return true;
    }
}
