/*
 * Kind of change; NOOP marks one that alters nothing, as NoOpChange does.
 */
package com.dradalor.model.changes

enum class ChangeTypeEnum {
    CREATE,
    UPDATE,
    DELETE,
    NOOP
}
