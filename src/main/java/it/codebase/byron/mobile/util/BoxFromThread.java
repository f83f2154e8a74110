/*
 * Lets worker threads reach an activity and hand it text through apriBox.
 */
package it.codebase.byron.mobile.util;

import android.app.Activity;

public interface BoxFromThread {

    Activity getActivity();

    void apriBox(String js);
}
