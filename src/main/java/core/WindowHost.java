/*
 * Window-level controls a host exposes: the drawer layout, the nav bar, and toggles for share,
 * more and refresh.
 */
package core;

import android.view.View;

public interface WindowHost {
    View getDrawerLayout();
    NavBarView getNavBar();
    void setNavBarVisible(boolean visible);
    void setShareVisible(boolean visible);
    void setMoreVisible(boolean visible);
    void setRefreshEnabled(boolean enable);
}
