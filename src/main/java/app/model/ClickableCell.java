/*
 * Holds a row and column position with a click listener.
 */
package app.model;

import android.view.View;

public class ClickableCell {
    public int row;
    public int column;
    public View.OnClickListener clickListener;
}
