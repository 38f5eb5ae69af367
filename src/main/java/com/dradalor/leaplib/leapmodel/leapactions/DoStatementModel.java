/*
 * Describes one action step: a type of Command or Update, the target resource's href, an away
 * status and a command. Jackson binds each field by its key. The class does not check which fields
 * go with which type, so any combination may be set or left null.
 */
package com.dradalor.leaplib.leapmodel.leapactions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapCommandModel;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

public class DoStatementModel {

    /**
     * By default, Jackson matches the Type text to the enum constant names, Command or Update.
     */
    @JsonProperty("Type")
    private DoTypeEnum typeStatement;

    @JsonProperty("Resource")
    private LeapHrefModel resource;

    @JsonProperty("AwayStatus")
    private AwayStatusModel awayStatus;

    @JsonProperty("Command")
    private LeapCommandModel command;

    public DoTypeEnum getTypeStatement() {
        return typeStatement;
    }

    public void setTypeStatement(DoTypeEnum typeStatement) {
        this.typeStatement = typeStatement;
    }

    public LeapHrefModel getResource() {
        return resource;
    }

    public void setResource(LeapHrefModel resource) {
        this.resource = resource;
    }

    public AwayStatusModel getAwayStatus() {
        return awayStatus;
    }

    public void setAwayStatus(AwayStatusModel awayStatus) {
        this.awayStatus = awayStatus;
    }

    public LeapCommandModel getCommand() {
        return command;
    }

    public void setCommand(LeapCommandModel command) {
        this.command = command;
    }
}
