/*
 * Contract for an action that reports change status through a BehaviorSubject and accepts
 * visitors.
 */
package com.dradalor.model.actions

import com.dradalor.model.changes.ChangeStatusEnum
import io.reactivex.subjects.BehaviorSubject

interface IAction {
    val status: BehaviorSubject<ChangeStatusEnum>
    fun accept(visitor: IActionVisitor)
    override fun equals(other: Any?): Boolean
}
