// A stand-in for the com.draradex location engine's CacheStore (not in the tree): the Android ground
// truth data service. The app feeds the engine no ground-truth positions, so starting and stopping it
// has nothing to open or close.
package com.draradex.locationengine.apklib.store;

import android.content.Context;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.dataservice.GroundTruthDataService;

import java.util.Map;

@SuppressWarnings("all")
public final class CacheStore extends GroundTruthDataService<EngineServices> {
  final Context context;
  
  
  public CacheStore(final Context context) {
    super();
    this.context = context;
  }
  
  
  @Override
  protected final void onStart(final Map<String, Object> args) {
  }
  
  
  @Override
  protected final void onStop(final Map<String, Object> args) {
  }
}
