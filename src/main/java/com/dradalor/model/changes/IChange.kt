/*
 * A typed change to an item, with its identifier and an observable status.
 */
package com.dradalor.model.changes

import com.dradalor.model.control.IIdentifier

import io.reactivex.subjects.BehaviorSubject

interface IChange<T> {
    val type: ChangeTypeEnum
    val changedItem: T
    val identifier: IIdentifier<*>
    var status: BehaviorSubject<ChangeStatusEnum>
}
