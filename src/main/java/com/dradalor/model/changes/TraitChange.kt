/*
 * A change to one trait; as a data class it compares by type, trait and identifier.
 */
package com.dradalor.model.changes

import com.dradalor.model.control.IIdentifier
import com.dradalor.model.traits.ITrait

import io.reactivex.subjects.BehaviorSubject

data class TraitChange(override val type: ChangeTypeEnum,
                       override val changedItem: ITrait<*>,
                       override val identifier: IIdentifier<*>): IChange<ITrait<*>>{
    /**
     * Starts at PENDING, so new subscribers see that state at once; equals leaves status out
     * because it is not a constructor property.
     */
    override var status: BehaviorSubject<ChangeStatusEnum> = BehaviorSubject.createDefault(ChangeStatusEnum.PENDING)
}
