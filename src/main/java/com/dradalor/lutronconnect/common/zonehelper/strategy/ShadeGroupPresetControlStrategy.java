/*
 * Contract for shade group presets: moving a group to a scene by index, applying incoming update
 * messages, and querying the group's preset, all through a ShadeGroupPresetControlHelper.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.zonehelper.ShadeGroupPresetControlHelper;

public interface ShadeGroupPresetControlStrategy {

  void goToScene(ShadeGroupPresetControlHelper shadeGroupPresetControlHelper, int sceneIndex);

  void handleGroupUpdate(ShadeGroupPresetControlHelper shadeGroupPresetControlHelper, Message message);

  void groupPresetQuery(ShadeGroupPresetControlHelper shadeGroupPresetControlHelper);
}
