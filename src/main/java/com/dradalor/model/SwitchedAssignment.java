/*
 * A preset assignment that holds an on or off state for a switched zone. The state defaults to off
 * because the primitive starts false. accept routes it to the visitor's switched method, and the
 * base gets a null name with the href.
 */
package com.dradalor.model;

import com.dradalor.model.interfaces.IPresetAssignment;
import com.dradalor.model.interfaces.IPresetAssignmentVisitor;

public class SwitchedAssignment extends ZoneAssignmentBase implements IPresetAssignment {

    private boolean mSwitchState; // true = ON, false = OFF

    public SwitchedAssignment(String areaHref) {
        super(null,areaHref);
    }

    public boolean getSwitchedState() {
        return mSwitchState;
    }

    public void setSwitchedState( boolean switchState) {
        this.mSwitchState = switchState;
    }

    @Override
    public void accept(IPresetAssignmentVisitor pav) {
        pav.visitSwitchedAssignment(this);
    }
}
