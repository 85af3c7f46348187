// Stand-in for an outside library's view helper (not available from any registry): the platform sets the elevation.
package r0;

import android.view.View;

public class x0_2 {
    public static void ʻﹶ(View view, float elevation) {
        view.setElevation(elevation);
    }
}
