/*
 * One side of a binary comparison: a resource link under Resource and a value under Value, both
 * kept as given.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

public class OperandStatementModel {
    @JsonProperty("Resource")
    private LeapHrefModel resource;

    @JsonProperty("Value")
    private ValueStatementModel valueStatement;

    public LeapHrefModel getResource() {
        return resource;
    }

    /**
     * Jackson reaches the Resource field through its annotation, so this setter's name does not
     * affect binding.
     */
    public void setResourceStatement(LeapHrefModel resource) {
        this.resource = resource;
    }

    public ValueStatementModel getValueStatement() {
        return valueStatement;
    }

    public void setValueStatement(ValueStatementModel valueStatement) {
        this.valueStatement = valueStatement;
    }

}
