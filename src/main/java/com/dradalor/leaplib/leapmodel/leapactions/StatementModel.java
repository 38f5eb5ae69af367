/*
 * One entry in an action's statement list, holding a Conditional, which may nest further
 * statements, and a Do step. Nothing here stops both or neither from being set, so readers must
 * check each for null.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StatementModel {

    @JsonProperty("Conditional")
    private ConditionalStatementModel conditionalStatement;

    @JsonProperty("Do")
    private DoStatementModel doStatement;

    public ConditionalStatementModel getConditionalStatement() {
        return conditionalStatement;
    }

    public void setConditionalStatement(ConditionalStatementModel conditionalStatement) {
        this.conditionalStatement = conditionalStatement;
    }

    public DoStatementModel getDoStatement() {
        return doStatement;
    }

    public void setDoStatement(DoStatementModel doStatement) {
        this.doStatement = doStatement;
    }
}
