// Stand-in for a popup-menu library: one menu item (title, checked state).
package me.kareluo.ui;

public class OptionMenu {
    private final CharSequence title;
    private boolean checked;

    public OptionMenu(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
