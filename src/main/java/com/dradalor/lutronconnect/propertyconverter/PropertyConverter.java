/*
 * Two-way mapping between a model value M and a stored value D.
 */
package com.dradalor.lutronconnect.propertyconverter;

public interface PropertyConverter<M, D> {
    M convertToPropertyValue(D type);

    D convertToDatabaseValue(M type);
}
