/*
 * Bundles a session's application mode with its system store and auth store.
 */
package com.dradalor.lutronconnect.interfaces;

import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum;

public interface ISession {
    ApplicationModeEnum getSessionType();
    ISystemStore getSystemStore();
    IAuthStore getAuthStore();
}
