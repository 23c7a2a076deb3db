/*
 * Mutable holder for one alarm's label, hour, minute and repeatFlags; the label and repeat flags
 * can be read and written, while hour and minute are write-only.
 */
package app.model;

public class AlarmItem {
    private String label;
    private int hour;
    private int minute;
    private int repeatFlags;

    public int getRepeatFlags() {
        return repeatFlags;
    }

    public String getLabel() {
        return label;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setRepeatFlags(int repeatFlags) {
        this.repeatFlags = repeatFlags;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
