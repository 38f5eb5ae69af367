package com.dradalor.leaplib.leapenum;

import com.fasterxml.jackson.annotation.JsonCreator;

/** Status for generic LEAP sessions. */
public enum SessionStatusEnum {
  /** Session is in progress. */
  InProgress,

  /** Session is complete. */
  Complete,

  /** Session was cancelled prematurely. */
  Canceled,

  /** Session cannot be started according to the state machine. */
  Unsupported,

  /** Session cannot be started due to controller limits of sessions. */
  SystemMaximumExceeded,

  /** Session status is unknown, (e.g. parsing failure). */
  Unknown;

  /** Safely parse a string to an enum. */
  @JsonCreator
  public static SessionStatusEnum safeValueOf(String value) {
    // Jackson calls this through @JsonCreator, so an unrecognized or null status decodes as
    // Unknown rather than failing the whole message.
    try {
      return valueOf(value);
    } catch (Exception e) {
      return Unknown;
    }
  }
}
