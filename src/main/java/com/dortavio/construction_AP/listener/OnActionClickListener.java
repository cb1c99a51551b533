/*
 * Callback that reports a clicked view together with an action string.
 */
package com.dortavio.construction_AP.listener;

import android.view.View;

public interface OnActionClickListener {
    void onActionClick(View v, String action);

}
