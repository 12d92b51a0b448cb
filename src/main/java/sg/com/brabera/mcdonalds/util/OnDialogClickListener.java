/*
 * Two dialog callbacks, one for a click and one for a cancel, each given the View.
 */
package sg.com.brabera.mcdonalds.util;

import android.view.View;

public interface OnDialogClickListener {

    void onClick(View v);

    void onCancelClick(View v);
}
