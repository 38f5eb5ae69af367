/*
 * A placeholder change that carries no item and uses a NoOpIdentifier.
 */
package com.dradalor.model.changes

import com.dradalor.model.control.IIdentifier
import com.dradalor.model.control.NoOpIdentifier

import io.reactivex.subjects.BehaviorSubject

class NoOpChange: IChange<Any?> {
    override val type = ChangeTypeEnum.NOOP
    override val changedItem = null
    override val identifier: IIdentifier<*> = NoOpIdentifier()
    /**
     * Unlike TraitChange, this subject starts empty, so subscribers get nothing until a status is
     * pushed.
     */
    override var status: BehaviorSubject<ChangeStatusEnum> = BehaviorSubject.create<ChangeStatusEnum>()
}
