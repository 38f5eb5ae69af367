package com.dradalor.lutronconnect.helper.sync;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.callable.ServiceReadCallable;
import com.dradalor.lutronconnect.common.enums.XMLActionToTake;
import com.dradalor.lutronconnect.communication.callable.DetermineXMLActionToTakeCallable;
import com.dradalor.lutronconnect.communication.callable.XmlDownloadAndParseCallable;
import com.dradalor.lutronconnect.helper.LeapZoneHelper;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.XMLManager;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.ContinuationInjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds the task chain that decides what to do with the system XML, acts on it, fetches Ketra
 * zones when needed, reads services and refreshes the widget.
 */
public class XMLDownloadAndParseHelper {

    private static final String LOGGER_TAG = XMLDownloadAndParseHelper.class.getSimpleName();

    // Helper class to abstract out factories for tasks to download / parse XML
    protected static interface IHelperDependencies {
        DetermineXMLActionToTakeCallable getDetermineXMLActionToTakeCallable(Context context);
        RefreshSystemCallable getRefreshSystemCallable(Context context);
        VerificationTimedCallable getVerificationTimedCallable(Context context);
        ServiceReadCallable getServiceReadCallable();
        XmlDownloadAndParseCallable getXmlDownloadAndParseCallable(
                XMLActionToTake xmlActionToTake, Context context, ProcessorSystem currentSystem,
                XMLManager.XmlProgress xmlProgressListener);
        TaskComposer getTaskToFetchAndInsertKetraZones();
        List<LightZone> getLightZonesByOutputType(DradalorConstant.LoadTypes outputType);
        boolean doesSystemHaveKetraZones();
    }

    private static class RealDependencies implements IHelperDependencies {

        @Override
        public DetermineXMLActionToTakeCallable getDetermineXMLActionToTakeCallable(Context context) {
            return new DetermineXMLActionToTakeCallable(context);}

        @Override
        public RefreshSystemCallable getRefreshSystemCallable(Context context) {
            return new RefreshSystemCallable(context);
        }

        @Override
        public VerificationTimedCallable getVerificationTimedCallable(Context context) {
            return new VerificationTimedCallable(context);
        }

        @Override
        public ServiceReadCallable getServiceReadCallable() {
            return new ServiceReadCallable();
        }

        @Override
        public XmlDownloadAndParseCallable getXmlDownloadAndParseCallable(
                XMLActionToTake xmlActionToTake, Context context, ProcessorSystem currentSystem,
                XMLManager.XmlProgress xmlProgressListener) {
            return new XmlDownloadAndParseCallable(
                    context, currentSystem, xmlProgressListener, xmlActionToTake);
        }

        @Override
        public TaskComposer getTaskToFetchAndInsertKetraZones() {
            return LeapZoneHelper.getTaskToFetchAndInsertKetraZones();
        }

        @Override
        public List<LightZone> getLightZonesByOutputType(DradalorConstant.LoadTypes outputType) {
            return LightZone.loadByOutputType(outputType);
        }

        @Override
        public boolean doesSystemHaveKetraZones() {
            return ProjectManager.getInstance().getDefaultProject().getHasKetraProject();
        }
    }

    /**
     * Replaced only through injectDependencies. Every chain built afterwards uses the new
     * factories.
     */
    private IHelperDependencies mHelperDependencies = new RealDependencies();

    public TaskComposer getTaskToDownloadAndParseXML(final Context context,
            final ProcessorSystem currentSystem, final XMLManager.XmlProgress xmlProgressListener) {

        // keep track of what action to take
        final AtomicReference<XMLActionToTake> xmlActionToTake = new AtomicReference<>();

        // build the initial xml download and parse composer
        final TaskComposer xmlDownloadAndParseComposer = new TaskComposer(
                mHelperDependencies.getDetermineXMLActionToTakeCallable(context));

        // need to handle the kick off call separately to track the XMLActionToTake
        // for use in the following continuation
        xmlDownloadAndParseComposer.followWith(false, new ContinuationInjection() {
            @Override
            public List<Object> inject(List previousResults) {
                // The first result must be an XMLActionToTake. Otherwise no download task is
                // injected, xmlActionToTake stays null, and shouldFetchKetraDevices would hit a
                // NullPointerException in its switch if the system has Ketra zones.
                if (!CommonUtils.isNullOrEmpty(previousResults) && previousResults.get(0) instanceof XMLActionToTake) {
                    XMLActionToTake xmlActionEnumForThisCall = (XMLActionToTake) previousResults.get(0);
                    xmlActionToTake.set(xmlActionEnumForThisCall);

                    XmlDownloadAndParseCallable xmlDownloadAndParseCallable =
                            mHelperDependencies.getXmlDownloadAndParseCallable(
                                    xmlActionEnumForThisCall, context, currentSystem, xmlProgressListener);

                    // The action chosen for this run is passed into the download callable.
                    return Collections.<Object>singletonList(xmlDownloadAndParseCallable);
                } else {
                    AppLog.e(LOGGER_TAG, "Unable to download and parse XML due to missing " +
                            "XMLActionToTake.  This is likely a developer error.");
                    return Collections.emptyList();
                }
            }
        });

        // add in Ketra zone fetching when the current system has them and either we've
        // downloaded new Leap details (indicating we have to provision them) or when no
        // spectrum tune light zones are present
        xmlDownloadAndParseComposer.followWith(true, new ContinuationInjection() {
            @Override
            public List<Object> inject(List previousResults) {
                // Holds at most two tasks: the Ketra fetch and the service read.
                List<Object> futureTasks = new ArrayList<>(2);

                if (shouldFetchKetraDevices(xmlActionToTake.get())) {
                    AppLog.i(LOGGER_TAG, "Project has Ketra devices, adding task to fetch Ketra devices via Leap");
                    futureTasks.add(mHelperDependencies.getTaskToFetchAndInsertKetraZones());
                }
                // The service read is added on every run, whatever the XML action.
                futureTasks.add(mHelperDependencies.getServiceReadCallable());
                return futureTasks;
            }
        });

        // verify favorites and geofence after a fresh XML download, then always refresh the system and widget
        xmlDownloadAndParseComposer.followWith(true, new ContinuationInjection() {
            @Override
            public List<Object> inject(List previousResults) {
                List<Object> listOfTasksToInject = new ArrayList<>(2);

                // Favorites and geofence are checked only after a full download, not after a
                // re-parse or when the XML is up to date.
                if (xmlActionToTake.get() == XMLActionToTake.DOWNLOAD_AND_PARSE_XML) {
                    // We need to do this only on XML Download
                    listOfTasksToInject.add(mHelperDependencies.getVerificationTimedCallable(context));
                }
                // The refresh goes last in the list on every run.
                listOfTasksToInject.add(mHelperDependencies.getRefreshSystemCallable(context));
                return listOfTasksToInject;
            }
        });

        return xmlDownloadAndParseComposer;
    }

    /**
     * Evaluates the current system to determine if Ketra devices need to be fetched.
     * If the processor has ketra zones and ...
     *   we downloaded or re-parsed leap data: add tasks to require Ketra device provisioning
     *   XML is up to date but no spectrum tune light zones are present
     * @return true if tasks to fetch / provision Ketra devices should be run, false otherwise
     */
    private boolean shouldFetchKetraDevices(XMLActionToTake xmlActionToTake) {
        boolean fetchKetraDevices = false;

        // If the project has no Ketra zones, this stays false whatever the action.
        if (mHelperDependencies.doesSystemHaveKetraZones()) {
            // A null action throws a NullPointerException here, because a switch on an enum
            // dereferences it.
            switch (xmlActionToTake) {
                case DOWNLOAD_AND_PARSE_XML:
                case PARSE_XML:
                    fetchKetraDevices = true;
                    break;
                case XML_UP_TO_DATE:
                    // When the XML is up to date, Ketra zones are fetched only if no SpectrumTune
                    // zones are stored yet.
                    fetchKetraDevices = mHelperDependencies.getLightZonesByOutputType(
                            DradalorConstant.LoadTypes.SpectrumTune).isEmpty();
                    break;
                default:
                    // Ketra devices are only fetched when XML was parsed or is up to date
                    break;
            }
        }

        AppLog.i(LOGGER_TAG, "shouldFetchKetraDevices : " + fetchKetraDevices);

        return fetchKetraDevices;
    }

    // replaces the factories used to create the tasks
    void injectDependencies(IHelperDependencies helperDependencies) {
        mHelperDependencies = helperDependencies;
    }

}
