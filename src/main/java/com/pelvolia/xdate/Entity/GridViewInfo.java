package com.pelvolia.xdate.Entity;

/**
 * A selectable tag (id, icon, name). Stored in preferences with Gson, so the field names are the
 * stored keys.
 */
public class GridViewInfo {

    private int id;
    private int icon;
    private String name;
    private boolean checked;

    public GridViewInfo(int id, int icon, String name, boolean checked) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * This is the only setter: id, icon and name stay as built, and the selection is changed in
     * place.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
