package com.dradalor.leaplib.leapenum;

/** Strategies available for importing zones into areas. */
public enum AssignmentStrategyEnum {
  /** User assigns zones to areas manually. */
  Manual,

  /** All devices will be added to a default Area. */
  AutoAddAll,
}
