package com.dradalor.leaplib.leapenum;

/** Possible shade actions while in shade limit setting mode. */
public enum ShadeActionTypeEnum {
  /** Shade targeted action is "Start". */
  Start,

  /** Shade targeted action is "Continue". */
  Continue,

  /** Shade targeted action is "Stop". */
  Stop,
}
