/*
 * Contract for reading an XML FileInputStream into a ProcessorSystem, with a boolean result, and
 * for formatting an export date and time.
 */
package com.dradalor.lutronconnect.manager.strategy;

import android.content.Context;

import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.io.FileInputStream;

public interface XMLManagerStrategy {

	String getFormattedExportDateAndTime();
	boolean parseXML(Context context, FileInputStream fin, ProcessorSystem system);
}
