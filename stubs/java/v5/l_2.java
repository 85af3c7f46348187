// Stand-in for an outside image-loading library's entry point (not available from any registry).
package v5;

import android.content.Context;

import y5.c_2;

public class l_2 {
    public static l_2 ᐧ(Context context) {
        return new l_2();
    }

    public c_2 ʼ(String url) {
        return new c_2(url);
    }
}
