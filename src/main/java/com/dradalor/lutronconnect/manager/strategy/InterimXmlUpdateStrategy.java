/*
 * Contract for finding a system timestamp reply in telnet chatter, reporting done and status, and
 * supplying the query that asks for it.
 */
package com.dradalor.lutronconnect.manager.strategy;

public interface InterimXmlUpdateStrategy {

    void checkForStatus(String lastChatter);

    boolean updateDefaultSystemTimestamp(String lastChatter);

    void setTimestamp(String token);

    boolean done();

    boolean status();

    String formatForTimestamp(String lastChatter);

    String getDBTimestampQuery();
}
