/*
 * Operations a navigation bar view exposes: visibility, background color and icon color.
 */
package core;

public interface NavBarView {
    void setVisible(boolean show);
    void setBackgroundColorValue(int color);
    void setIconColor(int iconColor);
}
