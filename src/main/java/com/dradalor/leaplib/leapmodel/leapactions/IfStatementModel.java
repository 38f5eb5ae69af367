/*
 * Wraps the condition of an If clause, which here holds only one Binary comparison bound from the
 * Binary key.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IfStatementModel {

    @JsonProperty("Binary")
    private BinaryStatementModel binaryStatement;

    public BinaryStatementModel getBinaryStatement() {
        return binaryStatement;
    }

    public void setBinaryStatement(BinaryStatementModel binaryStatement) {
        this.binaryStatement = binaryStatement;
    }
}
