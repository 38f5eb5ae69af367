/*
 * Parses a QS project XML file into a ProcessorSystem through XMLParser. It also joins the default
 * project's export date and time into one string. Because one instance is shared, parseXML is
 * synchronized, so only one parse runs at a time.
 */
package com.dradalor.lutronconnect.manager.strategy;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.handler.XMLParser;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Singleton that parses a QS project XML export with XMLParser and formats its export date and
 * time.
 */
public class QSXmlManagerStrategy  implements XMLManagerStrategy {

    private final static String EXPORT_DATE_TIME_DELIMITER = ",";

    private QSXmlManagerStrategy() {
    }

    public static QSXmlManagerStrategy getInstance() {
        return QSXmlManagerStrategy.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final QSXmlManagerStrategy INSTANCE = new QSXmlManagerStrategy();
    }

    @Override
    public synchronized boolean parseXML(Context context, FileInputStream fileInputStream, ProcessorSystem processorSystem) {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        // XMLParser matches elements by localName, which a parser without namespaces leaves empty.
        spf.setNamespaceAware(true);

        try {
            // Turns off loading of the external entities that the XML declares. A factory that
            // does not recognise a feature throws a SAXException subclass here, which also ends in
            // false.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = spf.newSAXParser();
            saxParser.parse(fileInputStream, new XMLParser(context, processorSystem));
            return true;
        } catch (SAXException | IOException | ParserConfigurationException e) {
            AppLog.e(e);
            return false;
        }
    }

    @Override
    public String getFormattedExportDateAndTime() {
        // E.g. date "03/04/2020" and time "12:00:00" give "03/04/2020,12:00:00".
        return  ProjectManager.getInstance().getDefaultProject().getExportDate() +
                EXPORT_DATE_TIME_DELIMITER +
                ProjectManager.getInstance().getDefaultProject().getExportTime();
    }
}
