package com.dradalor.lutronconnect.communication.criteria;

/**
 * Filter on the lines read from the bridge: a line is kept when it holds anything other than
 * white space. Null and blank lines carry nothing for the parsers, so they are dropped.
 */
public class CriteriaClientResponse implements ICriteria<String> {

    @Override
    public boolean meetCriteria(final String response) {
        // Null is checked first, so trim() is never called on a null line; a line of only spaces
        // or tabs is dropped too.
        return response != null && !response.trim().isEmpty();
    }
}
