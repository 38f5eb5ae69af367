package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.common.lhcexceptions.PacketLostException;
import com.dradalor.lutronconnect.common.lhcexceptions.XMLRequestTimeoutException;
import com.dradalor.lutronconnect.common.lhcexceptions.XMLResponseTimeoutException;
import com.dradalor.lutronconnect.listener.XMLRequestReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.XMLManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Fetches the xml over telnet and saves the xml file to the mobile device.
 */
public class XMLDownload implements XMLRequestReceiver {
	/**
	 * getClass() here returns Class, so TAG is "Class" and not "XMLDownload".
	 */
	private static final String TAG = XMLDownload.class.getClass().getSimpleName();
	private long mEnd;
    /**
     * Polling window in milliseconds. Each xmlResponseReceived call restarts it.
     */
    private static final int GET_XML_TIMEOUT = 20000; //20 seconds
	
	//Telnet Written Vars
    private InputStream mXMLFile;
	
	public XMLDownload(){}
	
	/**
	 * Used by telnet manager to save the downloaded xml file for later saving on Android
	 * 
	 * @param contents the xml file in an InputStream object
	 */
	public void saveExternalXMLFile(InputStream contents){
		mXMLFile = contents;
	}
	
	/**
	 * Saves the xml taken from the processor over the bridge to the file system
	 * of the mobile device.
	 * 
	 */
	public boolean saveXMLToFileSystem(FileOutputStream file, XMLManager.XmlProgress progress){
		AppLog.d(TAG, "#Performance saveXMLToFileSystem - Start");
		// Returns false without touching the file when getXml has not produced a stream. The
		// caller keeps ownership of the output stream in that case.
		if(mXMLFile == null){
			AppLog.d(TAG, "#Performance saveXMLToFileSystem - End");
			return false;
		}

		boolean success;
		try{
			final byte[] buffer = new byte[2048];
			int bytesReadThisLoop;
            String temp="";
			while((bytesReadThisLoop = mXMLFile.read(buffer)) != -1){
				// Each chunk is decoded on its own. An area name split across two 2048-byte reads
				// is missed, and a multi-byte character at a chunk edge may decode badly. Only the
				// first area name in a chunk is reported.
				temp = new String(buffer, 0, bytesReadThisLoop);
                int index = temp.indexOf("Area Name=\"");

                // Report the area name found in this chunk as progress.
                if (index != -1) {
                    // 11 is the length of the prefix Area Name=" so index now points at the first
                    // character of the name.
                    index+= 11;
                    int endIndex=temp.indexOf('\"', index);
                    // If the closing quote falls in the next chunk, an empty name is reported.
                    if(endIndex==-1){
                        endIndex=index;
                    }
                    progress.update(StringEscapeUtils.unescapeXml(temp.substring(index, endIndex)));
                }

				file.write(buffer, 0, bytesReadThisLoop);
			}
			file.flush();

			file.close();
			mXMLFile.close();

			// Both the success path and the failure path tell the telnet manager that the download
			// is over.
			finishedDownload();

			success = true;
		}catch (IOException e){
			AppLog.e(TAG, "Finished downloading XML but not saved on file system", e);
			success = false;
			finishedDownload();
		}
		AppLog.d(TAG, "#Performance saveXMLToFileSystem - End");
		return success;
	}
	
	/**
	 * Fetches the xml file from the bridge and waits until the input stream
	 * has been received into mXMLFile
	 * 
	 * @throws PacketLostException 
	 */
    public void getXml() throws XMLResponseTimeoutException, PacketLostException, XMLRequestTimeoutException {
		AppLog.d(TAG, "#Performance getXml - Start");
		// Clears any earlier stream so the polling loop below waits for a new one.
		mXMLFile = null;

		TelnetManager.getInstance().addXMLRequestReceiver(this);
		TelnetManager.getInstance().getXmlOverBridge();

		//Wait for XML file to be returned
		AppLog.d(TAG, "Started polling for xml.");
		mEnd = System.currentTimeMillis() + GET_XML_TIMEOUT;
		// Busy-waits without sleeping until a stream appears or mEnd passes. mEnd can be pushed
		// back by xmlResponseReceived while this loop runs.
		while ((mXMLFile = TelnetManager.getInstance().getXmlInputStream()) == null && System.currentTimeMillis() < mEnd){
			//Do nothing
		}
		// On timeout this receiver stays registered with the telnet manager, because the removal
		// below is skipped.
		if (mXMLFile == null){
			throw new XMLResponseTimeoutException();
		}

		TelnetManager.getInstance().removeXMLRequestReceiver(this);
		AppLog.d(TAG, "Stopped poling for xml.");
		AppLog.d(TAG, "#Performance getXml - End");
	}

    private void finishedDownload(){
        TelnetManager.getInstance().finishedGettingXml();
    }
	
	/**
	 * XML response has been received, extend the polling timeout
	 */
	@Override
	public void xmlResponseReceived() {
		mEnd = System.currentTimeMillis() + GET_XML_TIMEOUT;
	}
}
