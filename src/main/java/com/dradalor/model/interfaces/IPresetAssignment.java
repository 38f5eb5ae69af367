/*
 * A domain object that dispatches itself to the matching method of a visitor.
 */
package com.dradalor.model.interfaces;

public interface IPresetAssignment extends IDradalorDomainObject {

	void accept(IPresetAssignmentVisitor pav);
}
