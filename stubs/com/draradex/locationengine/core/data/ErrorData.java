// A stand-in for the com.draradex location engine's ErrorData (not in the tree): one error report that
// ErrorDataService fans out to its listeners.
package com.draradex.locationengine.core.data;

@SuppressWarnings("all")
public final class ErrorData {
  public final String source;
  public final Throwable error;
  public final long time;
  
  
  public ErrorData(final String source, final Throwable error) {
    super();
    this.source = source;
    this.error = error;
    this.time = System.currentTimeMillis();
  }
  
  
  @Override
  public final String toString() {
    return "ErrorData [source=" + source + ", error=" + error + ", time=" + time + "]";
  }
}
