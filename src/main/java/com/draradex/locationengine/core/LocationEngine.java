/*
 * Validates a builder of data services and factories, keeps them in final fields and wires the
 * services together. The private constructor checks each required builder field and folds the
 * three runner factories into one RunnerServiceDispatcher. It then gives timeout thread pools,
 * timeout runnables and the wake lock service to the location, network location and significant
 * motion services, and passes itself to several services through onData. LocationEngineListener
 * later attaches as listener, and components reach the shared services through the EngineServices
 * getters.
 */
package com.draradex.locationengine.core;

import com.draradex.locationengine.dataservice.BatteryDataService;
import com.draradex.locationengine.dataservice.ErrorDataService;
import com.draradex.locationengine.dataservice.GroundTruthDataService;
import com.draradex.locationengine.dataservice.LocationDataService;
import com.draradex.locationengine.dataservice.LocationDataService$1;
import com.draradex.locationengine.dataservice.NetworkLocationDataService;
import com.draradex.locationengine.dataservice.NetworkLocationDataService$1;
import com.draradex.locationengine.dataservice.PassiveLocationDataService;
import com.draradex.locationengine.dataservice.SensorDataService;
import com.draradex.locationengine.dataservice.SignificantMotionDataService;
import com.draradex.locationengine.dataservice.SignificantMotionRunnable;
import com.draradex.locationengine.dataservice.ValueDataService;
import com.draradex.locationengine.dataservice.WakeLockDataService;
import com.draradex.locationengine.dataservice.WifiScanDataService;
import com.draradex.locationengine.core.runner.DwellEvent;
import com.draradex.locationengine.core.runner.EgressEvent;
import com.draradex.locationengine.core.runner.IngressEvent;
import com.draradex.locationengine.core.runner.RunnerServiceDispatcher;
import com.draradex.locationengine.core.runner.RunnerServiceFactory;

@SuppressWarnings("all")
public final class LocationEngine implements EngineServices {
  /**
   * A mutable set of public fields filled in before construction. Every reference field is
   * required, and enabled defaults to false.
   */
  public static final class LocationEngineBuilder {
    public boolean enabled;
    public BatteryDataService batteryDataService;
    public ErrorDataService errorDataService;
    public LocationDataService locationDataService;
    public PropertyConfig locationEngineProperties;
    public PropertyStore locationEngineSimpleDataStore;
    public GroundTruthDataService locationGroundTruthDataService;
    public NetworkLocationDataService networkLocationDataService;
    public PassiveLocationDataService passiveLocationDataService;
    public ValueDataService proximityDataService;
    public RunnerServiceFactory<EgressEvent> networkLocationRunnerServiceFactory;
    public RunnerServiceFactory<IngressEvent> runnerServiceFactory;
    public RunnerServiceFactory<DwellEvent> scheduledRunnerServiceFactory;
    public SensorDataService sensorDataService;
    public SignificantMotionDataService significantMotionDataService;
    public WakeLockDataService wakeLockDataService;
    public WifiScanDataService wifiScanDataService;
  }
  
  public final boolean enabled;
  /**
   * Package-private; LocationEngineListener reads it when it is constructed.
   */
  final BatteryDataService batteryDataService;
  /**
   * Package-private so that DelegatingEngineServices and LocationEngineListener can read it
   * directly.
   */
  final ErrorDataService errorDataService;
  public final LocationDataService locationDataService;
  public final PropertyConfig locationEngineProperties;
  public final PropertyStore locationEngineSimpleDataStore;
  /**
   * Used only inside the constructor, where it receives the engine through onData.
   */
  final GroundTruthDataService groundTruthDataService;
  public final NetworkLocationDataService networkLocationDataService;
  public final PassiveLocationDataService passiveLocationDataService;
  public final ValueDataService proximityDataService;
  final SensorDataService sensorDataService;
  public final SignificantMotionDataService significantMotionDataService;
  /**
   * The only place the three runner factories survive after construction.
   */
  public final RunnerServiceDispatcher runnerDispatcher;
  public final WakeLockDataService wakeLockDataService;
  public final WifiScanDataService wifiScanDataService;
  /**
   * Set by LocationEngineListener's constructor and cleared by its onRelease.
   */
  public LocationEngineListener listener;
  /** Whether the geofence services also report passive events; off unless set. */
  public boolean passiveEventsEnabled;
  
  
  private LocationEngine(final LocationEngineBuilder b) {
    super();
    
    // The only builder field copied without a null check.
    enabled = b.enabled;
    
    // Each check throws NullPointerException naming the builder field and stops at the first
    // missing one, so a builder missing several fields reports only the earliest in this order.
    if (b.batteryDataService == null) {
      throw new NullPointerException("batteryDataService");
    }

    batteryDataService = b.batteryDataService;
    
    if (b.errorDataService == null) {
      throw new NullPointerException("errorDataService");
    }

    errorDataService = b.errorDataService;
    
    if (b.locationDataService == null) {
      throw new NullPointerException("locationDataService");
    }

    locationDataService = b.locationDataService;
    
    if (b.locationEngineProperties == null) {
      throw new NullPointerException("locationEngineProperties");
    }

    locationEngineProperties = b.locationEngineProperties;
    
    if (b.locationEngineSimpleDataStore == null) {
      throw new NullPointerException("locationEngineSimpleDataStore");
    }

    locationEngineSimpleDataStore = b.locationEngineSimpleDataStore;
    
    if (b.locationGroundTruthDataService == null) {
      throw new NullPointerException("locationGroundTruthDataService");
    }

    groundTruthDataService = b.locationGroundTruthDataService;

    if (b.networkLocationDataService == null) {
      throw new NullPointerException("networkLocationDataService");
    }

    networkLocationDataService = b.networkLocationDataService;

    if (b.passiveLocationDataService == null) {
      throw new NullPointerException("passiveLocationDataService");
    }

    passiveLocationDataService = b.passiveLocationDataService;
    
    if (b.proximityDataService == null) {
      throw new NullPointerException("proximityDataService");
    }
    
    proximityDataService = b.proximityDataService;
    
    if (b.sensorDataService == null) {
      throw new NullPointerException("sensorDataService");
    }
    
    sensorDataService = b.sensorDataService;
    
    if (b.significantMotionDataService == null) {
      throw new NullPointerException("significantMotionDataService");
    }
    
    significantMotionDataService = b.significantMotionDataService;
    
    if (b.runnerServiceFactory == null) {
      throw new NullPointerException("runnerServiceFactory");
    }

    // The factories are held only in locals; the engine keeps just the dispatcher built from them.
    RunnerServiceFactory<IngressEvent> runnerServiceFactory = b.runnerServiceFactory;
    
    if (b.scheduledRunnerServiceFactory == null) {
      throw new NullPointerException("scheduledRunnerServiceFactory");
    }

    RunnerServiceFactory<DwellEvent> scheduledRunnerServiceFactory = b.scheduledRunnerServiceFactory;
    
    if (b.networkLocationRunnerServiceFactory == null) {
      throw new NullPointerException("networkLocationRunnerServiceFactory");
    }

    RunnerServiceFactory<EgressEvent> networkLocationRunnerServiceFactory = b.networkLocationRunnerServiceFactory;

    // Built before the wake lock and wifi checks, so a missing one of those throws after the
    // dispatcher exists, and it is discarded with the unfinished engine.
    runnerDispatcher = new RunnerServiceDispatcher<>(runnerServiceFactory, scheduledRunnerServiceFactory, networkLocationRunnerServiceFactory);
    
    if (b.wakeLockDataService == null) {
      throw new NullPointerException("wakeLockDataService");
    }
    
    wakeLockDataService = b.wakeLockDataService;
    
    if (b.wifiScanDataService == null) {
      throw new NullPointerException("wifiScanDataService");
    }

    wifiScanDataService = b.wifiScanDataService;

    // The back-reference is set only after every final field has been assigned.
    runnerDispatcher.engine = this;
    
    // This wiring must follow all the assignments because the getters read those fields. Each
    // service gets its own named pool.
    locationDataService.scheduler = getRunnerDispatcher().getThreadPool("locationUpdateTimeoutThreadPool");
    // The timeout runnable is built around the service it will act on.
    locationDataService.timeoutRunnable = new LocationDataService$1(locationDataService);
    locationDataService.wakeLockService = getWakeLockDataService();
    // The engine is passed out before the constructor returns, so receivers can rely only on the
    // fields assigned above.
    locationDataService.onData(this);
    groundTruthDataService.onData(this);
    networkLocationDataService.scheduler = getRunnerDispatcher().getThreadPool("networkLocationUpdateTimeoutThreadPool");
    networkLocationDataService.timeoutRunnable = new NetworkLocationDataService$1(networkLocationDataService);
    networkLocationDataService.wakeLockService = getWakeLockDataService();
    networkLocationDataService.onData(this);
    passiveLocationDataService.onData(this);
    // Significant motion gets a scheduler, a timeout task and a wake lock, but no onData call.
    significantMotionDataService.scheduler = getRunnerDispatcher().getThreadPool("significantMotionTimeoutThreadPool");
    significantMotionDataService.timeoutTask = new SignificantMotionRunnable(significantMotionDataService);
    significantMotionDataService.wakeLock = getWakeLockDataService();
    wifiScanDataService.onData(this);
  }
  
  
  /**
   * The byte is ignored; this is the only public way to run the private constructor.
   */
  public LocationEngine(final LocationEngineBuilder b, final byte dummy) {
    this(b);
  }
  
  
  @Override
  public final ErrorDataService getErrorDataService() {
    return errorDataService;
  }
  
  
  @Override
  public final RunnerServiceDispatcher getRunnerDispatcher() {
    return runnerDispatcher;
  }
  
  
  @Override
  public final WakeLockDataService getWakeLockDataService() {
    return wakeLockDataService;
  }
}
