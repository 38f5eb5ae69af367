/*
 * Callback contract for an HVAC schedule screen: it supplies a Context and a hook invoked after an
 * edit.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

public interface HvacScheduleUi {

    void updatePostEdit();

    Context getContext();
}
