// Stand-in for an outside image-loading library's request (not available from any registry): fetches the image off
// the main thread, decodes it with BitmapFactory and calls back on the main thread.
package y5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class c_2 {
    public interface Listener {
        void onResult(Exception error, Bitmap resource);
    }

    private final String url;

    public c_2(String url) {
        this.url = url;
    }

    public c_2 ᐧ() {
        return this;
    }

    public void ˈ(Listener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                error = e;
            }
            final Bitmap result = bitmap;
            final Exception failure = error;
            main.post(() -> listener.onResult(failure, result));
        }).start();
    }
}
