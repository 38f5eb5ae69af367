/*
 * Three offsets, ranked by sortOrder: BEFORE 0, AT 1, AFTER 2.
 */
package com.dradalor.model.enums

enum class AstronomicOffsetEnum(val sortOrder: Int) {
    BEFORE(0),
    AT(1),
    AFTER(2)
}
