/*
 * States a change moves through, published by its status subject.
 */
package com.dradalor.model.changes

enum class ChangeStatusEnum {
    PENDING,
    COMPLETE,
    ERROR;
}
