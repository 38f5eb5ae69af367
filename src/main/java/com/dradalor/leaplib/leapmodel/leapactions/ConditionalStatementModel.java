/*
 * Pairs an If condition with the statements under Then. Each of those is a StatementModel that may
 * hold another Conditional, so conditions can nest to any depth.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ConditionalStatementModel {

    @JsonProperty("If")
    private IfStatementModel ifStatement;

    @JsonProperty("Then")
    private List<StatementModel> thenStatements;

    public IfStatementModel getIfStatement() {
        return ifStatement;
    }

    public void setIfStatement(IfStatementModel ifStatement) {
        this.ifStatement = ifStatement;
    }

    /**
     * The accessor names are singular, but they read and write the whole Then list.
     */
    public List<StatementModel> getThenStatement() {
        return thenStatements;
    }

    public void setThenStatement(List<StatementModel> thenStatement) {
        this.thenStatements = thenStatement;
    }

}
