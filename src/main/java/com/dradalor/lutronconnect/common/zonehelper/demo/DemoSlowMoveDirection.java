package com.dradalor.lutronconnect.common.zonehelper.demo;

/**
 * Defines the direction of the demo slow movement. Either UP or Down, depending on the slow mover.
 */
enum DemoSlowMoveDirection {
    /**
     * Picks the sign of the step the slow mover publishes.
     */
    UP,       // Up movement
    DOWN      // Down movement
}
