/*
 * Represents a two-sided comparison in an action's If clause: a left and a right operand, each a
 * resource link or a value, joined by an operator string.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BinaryStatementModel {

    @JsonProperty("Left")
    private OperandStatementModel leftOperand;

    @JsonProperty("Right")
    private OperandStatementModel rightOperand;

    /**
     * Plain string, not an enum; OperatorConstant offers "=" and "HasValue", but any text is
     * accepted here.
     */
    @JsonProperty("Operator")
    private String operator;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public OperandStatementModel getLeftOperand() {
        return leftOperand;
    }

    public void setLeftOperand(OperandStatementModel leftOperand) {
        this.leftOperand = leftOperand;
    }

    public OperandStatementModel getRightOperand() {
        return rightOperand;
    }

    public void setRightOperand(OperandStatementModel rightOperand) {
        this.rightOperand = rightOperand;
    }
}
