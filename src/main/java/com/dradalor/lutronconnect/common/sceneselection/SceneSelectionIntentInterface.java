/*
 * Contract for building the scene-selection intent and for handling the result that comes back
 * from it.
 */
package com.dradalor.lutronconnect.common.sceneselection;

import android.content.Intent;

public interface SceneSelectionIntentInterface {
    Intent getSceneSelectionIntent();

    void activityResultHelper(int requestCode, int resultCode, Intent data);
}
