/*
 * Runs one of three XML actions, chosen at construction, for a single processor system.
 * DOWNLOAD_AND_PARSE_XML downloads the system XML, clears stored project data, parses, and may
 * push the system name to the cloud. PARSE_XML only parses. XML_UP_TO_DATE lazily loads the
 * existing project. Progress strings go to an optional listener. Parse failures and download
 * timeouts or packet loss surface as XmlDownloadAndParseException carrying a
 * ConnectivityErrorEnum, and a normal run returns null.
 */
package com.dradalor.lutronconnect.communication.callable;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.enums.XMLActionToTake;
import com.dradalor.lutronconnect.common.lhcexceptions.PacketLostException;
import com.dradalor.lutronconnect.common.lhcexceptions.XMLRequestTimeoutException;
import com.dradalor.lutronconnect.common.lhcexceptions.XMLResponseTimeoutException;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.XMLManager;
import com.dradalor.lutronconnect.manager.XMLManager.XmlProgress;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

/**
 *  This class handles downloading and parsing the system XML file and loading the project data
 */
public class XmlDownloadAndParseCallable implements TimedCallable<Void> {
  private final String LOGGER_TAG = XmlDownloadAndParseCallable.class.getSimpleName();
  private final Context mContext;
  private final ProcessorSystem mSystem;
  private final XmlProgress mXMLProgressListener;
  private final XMLActionToTake mXMLActionToTake;

  /**
   * Given to downloadXMLFile; each update wraps the system name in the localized downloading
   * string and forwards it to the outer progress listener, if one was supplied.
   */
  public final XMLManager.XmlProgress mXMLDownloadProgressListener = new XmlProgress() {
    @Override
    public void update(String systemName) {
      publishProgress(mContext.getString(R.string.downloading, systemName));
    }
  };

  public XmlDownloadAndParseCallable(Context context, ProcessorSystem system,
                                     final XmlProgress xmlProgress, final XMLActionToTake xmlActionToTake) {
    this.mContext = context;
    this.mSystem = system;
    this.mXMLProgressListener = xmlProgress;
    this.mXMLActionToTake = xmlActionToTake;
  }

  @Override
  public Void call() throws Exception {
    AppLog.d(LOGGER_TAG, "#Performance XMLDownloadAndParseTaskStatus doInBackground - Start");
    // Only the PARSE_XML branch reassigns this; the other branches report failure by throwing
    // instead.
    boolean success = true;
    final XMLManager xmlManager = getXMLManager(mContext);
    switch (mXMLActionToTake) {
      case DOWNLOAD_AND_PARSE_XML:
        downloadAndParseXml(xmlManager);
        break;
      case XML_UP_TO_DATE:
        publishProgress(mContext.getString(R.string.loading));
        loadProjectData();
        break;
      case PARSE_XML:
        // Short-circuit: the default project is checked for being loaded only when parseXML
        // returns true, and both must hold or the branch throws with NO_XML.
        success = xmlManager.parseXML(mSystem) && ProjectManager.getInstance().getDefaultProject().isLoaded();
        if (!success) {
          throw new XmlDownloadAndParseException("Unable to parse XML or project isn't loaded.", ConnectivityErrorEnum.NO_XML);
        }
        break;
      default:
        // Any constant not handled above fails here, and a null action throws NullPointerException
        // at the switch itself.
        throw new UnsupportedOperationException("Unsupported XML action received");
    }

    AppLog.d(LOGGER_TAG + "#Performance XMLDownloadAndParseTaskStatus background - End");

    return null;
  }

  private void loadProjectData() {
    AppLog.d(LOGGER_TAG + " XMLDownloadAndParseTaskStatus doInBackground not downloading");
    AppLog.d(LOGGER_TAG + " XMLDownloadAndParseTaskStatus going to load");
    ProjectManager.getInstance().lazyLoadProject();
  }

  private void downloadAndParseXml(final XMLManager xmlManager) throws XmlDownloadAndParseException {
    AppLog.d(LOGGER_TAG + " XMLDownloadAndParseTaskStatus doInBackground going to download");
    publishProgress(mContext.getString(R.string.loading_system));
    try {
      boolean success;
      // Evaluated before anything is downloaded or parsed, so it reflects whether the name was
      // empty at the start; it is used only after a successful parse.
      final boolean shouldSetCloudName = (CommonUtils.isNullOrEmpty(mSystem.getName()) && mSystem.hasRemoteAccess());
      // If the download returns false, nothing is cleared or parsed and the method returns
      // normally without an exception.
      if (xmlManager.downloadXMLFile(mXMLDownloadProgressListener)) {
        AppLog.d(LOGGER_TAG + " XMLDownloadAndParseTaskStatus doInBackground downloaded");
        AppLog.d(LOGGER_TAG + " XMLDownloadAndParseTaskStatus going to parse");

        // Runs only after a successful download, so a failed download leaves the stored project
        // data untouched.
        ProjectDaoHelper.getInstance().clearProjectData();

        success = xmlManager.parseXML(mSystem) && ProjectManager.getInstance().getDefaultProject().isLoaded();

        if (!success) {
          throw new XmlDownloadAndParseException("Unable to parse XML or project isn't loaded.", ConnectivityErrorEnum.NO_XML);
        }

        // The name is sent to the cloud only outside demo mode and only when it started empty with
        // remote access; a failure here is logged and does not fail the task.
        if (!ApplicationModeHelper.isDemoMode() && shouldSetCloudName) {
          AppLog.d(LOGGER_TAG, "Setting the friendly name to cloud.");
          try {
            DeviceLoginCommunicatorManager.getCommunicator()
                .setSystemName(SystemManager.getInstance().getAccessToken(), mSystem.getMacAddress(), mSystem.getName());
          } catch (Exception e) {
            AppLog.e(LOGGER_TAG, "Error while setting the friendly name", e);
          }
        }
      }
    } catch (XMLResponseTimeoutException e) {
      throw new XmlDownloadAndParseException("Response Timeout", ConnectivityErrorEnum.XML_RESPONSE_TIMEOUT);
    } catch (PacketLostException e) {
      throw new XmlDownloadAndParseException("Packet Lost Exception", ConnectivityErrorEnum.PACKET_LOST);
    } catch (XMLRequestTimeoutException e) {
      throw new XmlDownloadAndParseException("XML Request Timeout", ConnectivityErrorEnum.XML_REQUEST_TIMEOUT);
    }
  }

  /**
   * With no listener, progress messages are dropped.
   */
  private void publishProgress(String updateStatus) {
    if (mXMLProgressListener != null) {
      mXMLProgressListener.update(updateStatus);
    }
  }

  /**
   * Builds a new XMLManager on every call; a subclass can override this to supply a different one.
   */
  protected XMLManager getXMLManager(final Context context) {
    return new XMLManager(context);
  }

  @Override
  public int getTimeout() {
    return 0;
  }

  /**
   * Parameters passed here are ignored; all inputs come through the constructor.
   */
  @Override
  public void setParams(List paramsList) {
  }
}
