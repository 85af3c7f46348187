// Stand-in for an outside library's popup menu (not available from any registry): hands on to android.widget.PopupMenu.
package o;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

public class q0_2 {
    private final PopupMenu popup;

    public q0_2(Context context, View anchor) {
        popup = new PopupMenu(context, anchor);
    }

    public Menu ʻ() {
        return popup.getMenu();
    }

    public void ʼ(PopupMenu.OnMenuItemClickListener listener) {
        popup.setOnMenuItemClickListener(listener);
    }

    public void ʽ() {
        popup.show();
    }
}
