/*
 * A domain object that exposes the list of assignments it holds.
 */
package com.dradalor.model.interfaces;

import java.util.List;

public interface IPreset extends IDradalorDomainObject {

	List<IPresetAssignment> getPresetAssignments();
}
