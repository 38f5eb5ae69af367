/*
 * Keeps one process-wide connection to a processor system and runs two command channels over it: a
 * LIP channel of text commands and a LEAP channel of request models. Callers put commands on
 * blocking queues, and sender threads drain those queues to the client. Receiver threads read
 * replies, unwrap the JSON envelope, rebuild multi-packet project XML and pass text lines to a
 * parsing strategy that notifies typed listener sets. The blocking request methods (tweak, build,
 * HVAC query, timestamp) switch the shared mBuffer into save mode, queue a command and poll the
 * buffer every 100 ms until a reply marker or a timeout. App state picks the connection lifetime:
 * in the foreground a repeating ping timer runs, and in the background a one-shot timer
 * disconnects after a clamped delay.
 */
package com.dradalor.lutronconnect.manager;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.ConnectivityErrorHelper;
import com.dradalor.lutronconnect.common.EditObjectType;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorWeakSet;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.enums.AppStateEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.NoConnectionClientInitializedException;
import com.dradalor.lutronconnect.common.lhcexceptions.PacketLostException;
import com.dradalor.lutronconnect.common.lhcexceptions.XMLRequestTimeoutException;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.common.parsermodels.RequestModel;
import com.dradalor.lutronconnect.common.parsermodels.ResponseModel;
import com.dradalor.lutronconnect.common.parserrequestcreator.IntegrationRequestCreator;
import com.dradalor.lutronconnect.common.parserrequestcreator.ProjectXmlRequestCreator;
import com.dradalor.lutronconnect.communication.client.AbstractBaseClient;
import com.dradalor.lutronconnect.communication.client.BaseDualConnectionClient;
import com.dradalor.lutronconnect.communication.client.BestConnection;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.communication.criteria.CriteriaClientResponse;
import com.dradalor.lutronconnect.communication.leap.LeapResponseProcessor;
import com.dradalor.lutronconnect.listener.DeviceActionUpdateReceiver;
import com.dradalor.lutronconnect.listener.GreenModeReceiver;
import com.dradalor.lutronconnect.listener.HVACUpdateReceiver;
import com.dradalor.lutronconnect.listener.IBridgeIPResponseReceiver;
import com.dradalor.lutronconnect.listener.LEDUpdateReceiver;
import com.dradalor.lutronconnect.listener.SecurityUpdateReceiver;
import com.dradalor.lutronconnect.listener.SystemInfoUpdateReceiver;
import com.dradalor.lutronconnect.listener.SystemNaturalTimerReceiver;
import com.dradalor.lutronconnect.listener.TelnetConnectReceiver;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;
import com.dradalor.lutronconnect.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronconnect.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronconnect.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronconnect.listener.XMLRequestReceiver;
import com.dradalor.lutronconnect.listener.ZoneUpdateReceiver;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.manager.strategy.InterimXmlUpdateStrategy;
import com.dradalor.lutronconnect.manager.strategy.TelnetParsingStrategy;
import com.dradalor.lutronconnect.model.BridgeIPResponseModel;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SupportFilePackageModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registers itself with the client as a TelnetDataReceiver, so the client can call
 * telnetDataReceived, onTelnetConnected and onTelnetDisconnected on it as well as the receiver
 * threads.
 */
public class TelnetManager implements TelnetDataReceiver {
	private static final String LOGGER_TAG = TelnetManager.class.getSimpleName();

	/**
	 * The keep-alive task counts pings sent since mPingCount was last reset in handleResponse;
	 * once three are outstanding, the next tick disconnects instead of pinging again.
	 */
	private static final int MAX_PING_RETRY = 3;
	private static final String PING_COMMAND = "";
	/**
	 * Used in seconds as both the first delay and the period of the fixed-rate keep-alive
	 * schedule, so the task first runs 24000 ms after it is scheduled.
	 */
	private static final int RATE_OF_PING_IN_SEC = 24;
	private static final String LOGOUT_COMMAND = "logout";
	/**
	 * The two bounds clamp the background disconnect delay, in seconds, in onAppStateNotRunning;
	 * the minimum is also the default delay and the value sendCommand compares against.
	 */
	private static final int SHORT_LIVE_MINIMUM_DISCONNECT_TIME = 10;
	private static final int SHORT_LIVE_MAXIMUM_DISCONNECT_TIME = 600;
	/**
	 * Null whenever no keep-alive schedule is active; onAppStateUpdated checks this to avoid
	 * starting a second one.
	 */
	private Timer mKeepAliveTimer = null;
	/**
	 * Written by the keep-alive timer thread and reset by the thread that handles replies.
	 */
	private int mPingCount = 0;

	/**
	 * Replaced with a new client on each attemptConnection and set to null by
	 * disconnectFromSocket; every worker loop keeps running only while this is non-null.
	 */
	private BestConnection mBaseClient;

	/**
	 * Strategy To Parse header values and Xml Packets
	 */
	private TelnetParsingStrategy mTelnetParsingStrategy;
	/**
	 * Like mTelnetParsingStrategy, this is assigned only in attemptConnection, so it stays null
	 * until the first connection attempt gets that far.
	 */
	private InterimXmlUpdateStrategy mXmlUpdateStrategy;

	/**
	 * Complete XML over Bridge Settings
	 */
	private static final String PACKET_NUMBER = "PacketNumber";
	/**
	 * Header flag that marks the final packet of a project XML transfer; a transfer starts only at
	 * packet number 1.
	 */
	private static final String LAST_PACKET = "LastPacket";
	private static final int FIRST_PACKET_NUMBER = 1;

	/**
	 * SHORT_LIVE means a background disconnect timer governs the connection; LONG_LIVE means
	 * keep-alive pings hold it open.
	 */
	public enum ConnectionLifeTime {
		SHORT_LIVE, LONG_LIVE,
	}

	/**
	 * Project XML reassembly state: the text gathered so far, the header state, the number
	 * expected next and the number of the packet just read. Errors are kept in
	 * mProjectXMLException for getXmlInputStream to rethrow.
	 */
	private String mCurrentResponse;
	private PacketState mPacketState = PacketState.NOT_APPENDING;
	private int mNextPacketNumber = 0;
	private int mCurrentPacketNumber = 0;
	private Exception mProjectXMLException = null;

	/**
	 * Queues For LIP and LEAP
	 */
	private LinkedBlockingQueue<LeapRequestResponseModel> mLeapRequestQueue = new LinkedBlockingQueue<LeapRequestResponseModel>();
	/**
	 * Both queues are unbounded FIFOs, so put does not wait for space and commands leave in the
	 * order they were queued.
	 */
	private LinkedBlockingQueue<String> mLipRequestQueue = new LinkedBlockingQueue<String>();

	/**
	 * State of Connection: Either Short Live or Long Live
	 */
	private ConnectionLifeTime mConnectionLifeTime = ConnectionLifeTime.SHORT_LIVE;
	/**
	 * Starts as AppNotRunning, so the first onAppStateRunning call counts as a change and switches
	 * to LONG_LIVE.
	 */
	private AppStateEnum mCurrentAppState = AppStateEnum.AppNotRunning;

	/**
	 * Longest wait, in milliseconds, for a reply to the HVAC emergency-mode query.
	 */
	private static final int MILLI_SECONDS_TO_WAIT_FOR_EMERGENCY_MODE_QUERY = 5000;

	/**
	 * Longest time disconnectFromLeap waits for the LEAP disconnect helper thread before
	 * returning.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;

	/**
	 * Sleep between buffer checks in the polling methods; each loop adds this to its elapsed
	 * count, so the timeouts measure sleep time, not wall time.
	 */
	private static final int POLL_DELAY = 100;

	/**
	 * The receiver loops test these flags; endReceiverThread and endLeapReceiverThread clear them
	 * so the loops exit on their next check.
	 */
	private boolean mLipReceiverFlag = false;
	private boolean mLeapReceiverFlag = false;

	/**
	 * Holder-class singleton: the JVM creates the instance once, on first call to getInstance,
	 * under class-initialisation locking.
	 */
	private static class TelnetManagerSingletonHolder {
		private static final TelnetManager instance = new TelnetManager();
	}

	public static TelnetManager getInstance() {
		return TelnetManagerSingletonHolder.instance;
	}

	private TelnetManager() {

	}

	/**
	 * Read by onTelnetConnected and sendCommand to choose between the keep-alive path and the
	 * disconnect-timer path.
	 */
	private ConnectionLifeTime getConnectionLifeTime() {
		AppLog.d(LOGGER_TAG, "Get ConnectionLifeTime: " + mConnectionLifeTime);
		return mConnectionLifeTime;
	}

	private void setConnectionLifeTime(final ConnectionLifeTime newLifeTime) {
		mConnectionLifeTime = newLifeTime;
		AppLog.d(LOGGER_TAG, "Set ConnectionLifeTime: " + mConnectionLifeTime);
	}

	/**
	 * Cancels any existing schedule first, so at most one keep-alive timer runs; a cancelled Timer
	 * cannot be rescheduled, so starting again builds a new one.
	 */
	private void keepConnectionAliveProcess(final boolean aliveFlag) {
		if (mKeepAliveTimer != null) {
			mKeepAliveTimer.cancel();
			mKeepAliveTimer.purge();
			mKeepAliveTimer = null;
		}
		if (aliveFlag) {
			// Keep Connection Alive Thread
			mKeepAliveTimer = new Timer();
			mKeepAliveTimer.scheduleAtFixedRate(getKeepAliveTask(),
					RATE_OF_PING_IN_SEC * 1000, RATE_OF_PING_IN_SEC * 1000);
			AppLog.d("Keep alive timer running ...");
		} else {
			AppLog.d("Keep alive timer stopped.");
		}
	}

	/**
	 * Example with no replies: the ticks at 24, 48 and 72 seconds send pings and raise the count
	 * to 3, and the tick at 96 seconds disconnects with NO_CONNECTION_PING_FAILED.
	 */
	private TimerTask getKeepAliveTask() {
		return new TimerTask() {
			@Override
			public void run() {
				try {
					if (mPingCount > 0) {
						AppLog.d(LOGGER_TAG, "Failed Pings so far: "
								+ mPingCount + " of " + MAX_PING_RETRY);
					}
					if (mPingCount < MAX_PING_RETRY) {
						AppLog.d(LOGGER_TAG, "Sending ping. Will ping again in "
								+ RATE_OF_PING_IN_SEC + "s");
						// The ping is queued, not written directly, so it goes out through the LIP
						// sender thread in order with other commands.
						putInLipRequestQueue(PING_COMMAND);
						mPingCount++;
					} else {
						AppLog.d(LOGGER_TAG,
								"Maximum ping retries reached. Disconnecting ...");
						disconnectAndNotify(ConnectivityErrorEnum.NO_CONNECTION_PING_FAILED);
					}
				} catch (final Exception e) {
					// Any failure in one tick is logged and swallowed so the Timer thread, and
					// later ticks, keep running.
					AppLog.e(LOGGER_TAG, "Error running keep alive", e);
				}

			}
		};
	}

	private void resetPingCount() {
		// Called from handleResponse for every reply with a body and a non-empty URL, so any such
		// reply counts as proof the link is alive.
		mPingCount = 0;
	}


	public synchronized InputStream getXmlInputStream() throws PacketLostException, XMLRequestTimeoutException {
		// A stored timeout or packet-loss error is thrown instead of returning data; otherwise
		// mStream is returned, which is null until a full transfer has been assembled after
		// getXmlOverBridge.
		if (mProjectXMLException != null) {
			if (mProjectXMLException instanceof XMLRequestTimeoutException) {
				throw (XMLRequestTimeoutException) mProjectXMLException;
			} else if (mProjectXMLException instanceof PacketLostException) {
				throw (PacketLostException) mProjectXMLException;
			}
		}
		return mStream;
	}

	public ConnectivityErrorEnum getDisconnectReason() {
		// Asks the helper to classify why the current client, which may be null after a
		// disconnect, has no connection.
		return ConnectivityErrorHelper.getDetailedReasonOfNoConnectionError(mBaseClient);
	}

	/**
	 * LIP Connection
	 * Queue to accept LIP commands and process them one at a time.
	 */

	private void putInLipRequestQueue(final String aLipCommand) {
		try {
			// On interrupt the command is dropped and the interrupt flag is restored for the
			// caller.
			mLipRequestQueue.put(aLipCommand);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private String getFromLipRequestQueue() {
		try {
			// Blocks until a command arrives; returns null when interrupted, which the sender loop
			// treats as a cue to recheck its run flag.
			return mLipRequestQueue.take();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/**
	 * LEAP Connection
	 * Queue to accept LEAP commands and process them one at a time.
	 */
	private void putInLeapRequestQueue(final LeapRequestResponseModel aLeapCommand) {
		try {
			mLeapRequestQueue.put(aLeapCommand);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private LeapRequestResponseModel getFromLeapRequestQueue() {
		try {
			// Same contract as the LIP take: null on interrupt, with the interrupt flag restored.
			return mLeapRequestQueue.take();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}


	/**
	 * Remove all listeners
	 */
	public void clearAllListeners() {
		// Empties every listener set, including the connect and disconnect sets, so nothing is
		// notified until receivers are registered again.
		mLEDListeners.clear();
		mZoneListeners.clear();
		mHVACListeners.clear();

		mTelnetDisconnectListeners.clear();
		mTelnetConnectListeners.clear();

		mTimeClockModeListeners.clear();
		mSystemTimeListeners.clear();
		mGreenModeListeners.clear();
		mSecurityModeListeners.clear();
		mSystemInfoListeners.clear();
		mXMLMonitoringListeners.clear();
		mSystemEventLogListeners.clear();
		mBridgeLogFilePathListeners.clear();
		mXmlRequestListeners.clear();
		mBridgeIPResponseListeners.clear();
		mDeviceActionUpdateListeners.clear();
	}


	public boolean reconnectTelnet() {
		// Holds this object's monitor so two reconnects cannot interleave; the old connection is
		// torn down quietly before the new attempt.
		synchronized (this) {
			boolean isConnected = false;
			debugLog("#Performance reconnectTelnet - Start");
			disconnectWithoutNotify();
			ProcessorSystem connectSystem =  null;
			try {
				connectSystem = SystemManager.getInstance().getDefaultSystem();
			} catch (SystemNotLoadedException e) {
				AppLog.e(LOGGER_TAG, "Could not reconnect Telnet: System not loaded", e);
				// Without a loaded system there is nothing to connect to, so the reconnect fails
				// and no listener is told here.
				return false;
			}
			// A demo system counts as connected without opening any socket; otherwise the result
			// is whatever attemptConnection reports.
			if (SystemManager.getInstance().isDemoSystem(connectSystem) || attemptConnection(connectSystem)) {
				isConnected = true;
			}
			debugLog("#Performance reconnectTelnet - End");
			return isConnected;
		}
	}


	/**
	 * Disconnects from the socket while the disconnect listeners are
	 * temporarily removed, so they are not notified. To disconnect with
	 * notification, use disconnectFromSocket.
	 */
	private void disconnectWithoutNotify() {
		// Remove all of the disconnect listeners and add them back in
		// after disconnecting.
		final Set<TelnetDisconnectReceiver> tempTelnetDisconnectListeners = new DradalorWeakSet<TelnetDisconnectReceiver>();
		// The listeners are copied out, removed for the disconnect, then added back, so only the
		// current set is hidden while disconnectFromSocket runs.
		tempTelnetDisconnectListeners.addAll(mTelnetDisconnectListeners);
		mTelnetDisconnectListeners.clear();

		disconnectFromSocket();

		mTelnetDisconnectListeners.addAll(tempTelnetDisconnectListeners);
	}

	/**
	 * No-argument form used by isInterimXmlUpdateReq to connect on demand; returns false if the
	 * default system is not loaded.
	 */
	private boolean attemptConnection() {
		ProcessorSystem connectSystem =  null;
		try {
			connectSystem = SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {
			AppLog.e(LOGGER_TAG, "Could not attempt connection: System not loaded", e);
			return false;
		}
		return attemptConnection(connectSystem);
	}

	private boolean attemptConnection(final ProcessorSystem connectSystem) {
		// Returns true only when the LIP link is up; a LEAP failure does not change the result.
		boolean connectionStatus = false;
		if (connectSystem == null) {
			return connectionStatus;
		}
		// Every attempt builds a fresh client, so state from a previous client never carries over.
		mBaseClient = new BestConnection(connectSystem);

		try {
			// The response filter and this manager as data receiver are attached right after
			// initConnection, and the strategies are fetched before threads start, since the
			// receiver path uses mTelnetParsingStrategy.
			mConnectionState = ConnectionStates.CONNECTING;
			mBaseClient.initConnection(connectSystem.getUrl());
			mBaseClient.setResponseFilter(new CriteriaClientResponse());
			mBaseClient.addTelnetDataReceiver(this);
			mXmlUpdateStrategy = (InterimXmlUpdateStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.XML_UPDATE);
			mTelnetParsingStrategy = (TelnetParsingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TELNET_PARSING);

			connectionStatus = mBaseClient.isConnected();
			if (connectionStatus) {
				connectSystem.setIsWiped(false);
				// Run flags are set before the threads start so each loop condition holds on its
				// first check.
				mLipSenderFlag = true;
				// Thread fields are nulled by endReceiverThread, so a fresh thread starts after a
				// teardown; a live thread from an earlier attempt is reused.
				if (mLipSenderThread == null) {
					mLipSenderThread = new Thread(mLipSenderRunnable);
					mLipSenderThread.start();
				}

				mLipReceiverFlag = true;
				if (mReceiverThread == null) {
					mReceiverThread = new Thread(mLipReceiverRunnable);
					mReceiverThread.start();
				}

				// LEAP is tried only after onTelnetConnected, because connectLeap requires the LIP
				// client to report connected.
				onTelnetConnected();
				connectLeapAndIgnoreFailure(connectSystem);
			} else {
				// A wiped system is flagged on the model and reported with its own error, separate
				// from ordinary connection failures.
				if (mBaseClient.isWiped()) {
					connectSystem.setIsWiped(true);
					 alertListenersThatTelnetDisconnected(ConnectivityErrorHelper
							 .getErrorForHomeWiped());
				} else {
					// No connection could be made.
					 alertListenersThatTelnetDisconnected(ConnectivityErrorHelper
							 .getDetailedReasonOfNoConnectionError(mBaseClient));
				}
			}
		} catch (final Exception e) {
			AppLog.e(LOGGER_TAG, "Error connecting to system", e);
			// On any exception the partly opened client is closed and listeners get the classified
			// reason; connectionStatus stays false.
			if (mBaseClient != null) {
				mBaseClient.disconnect();
			}
			alertListenersThatTelnetDisconnected(ConnectivityErrorHelper.
					getDetailedReasonOfNoConnectionError(mBaseClient));
		}
		return connectionStatus;
	}

	private void connectLeapAndIgnoreFailure(final ProcessorSystem connectSystem) {
		// Wraps connectLeap so a LEAP failure is only logged and never undoes the already-working
		// LIP connection.
		try {
			connectLeap(connectSystem);
		} catch (final Exception e) {
			AppLog.e(LOGGER_TAG, "Could not connect LEAP connection", e);
		}
	}

	@Override
	public void telnetDataReceived(final String telnetData) {
		// Each raw reply is parsed into a ResponseModel envelope; an IOException from parsing logs
		// the reply and drops it without touching any state.
		AppLog.d(LOGGER_TAG, AppLog.logMessageType.received, telnetData);

		try {
			ResponseModel response = ParserObjectFactory.getJsonParser()
					.parseJsonToText(telnetData, ResponseModel.class);
			ConnectivityErrorEnum protocolError = ConnectivityErrorHelper.getProtocolErrorIfAny(response);
			// An unsupported-bridge protocol error ends the connection before the connectivity
			// checks run.
			if (ConnectivityErrorHelper.isBridgeUnsupported(protocolError)) {
				disconnectAndNotify(protocolError);
				return;
			}

			ConnectivityErrorEnum connectivityError = ConnectivityErrorHelper.getConnectivityError(response);
			switch (connectivityError) {
			case MALFORMED_REQUEST:
				AppLog.i(LOGGER_TAG, "Received malformed request.");
				break;

			// Bridge IP failures go only to bridge IP listeners; the connection stays up.
			case BRIDGE_IP_UNAVAILABLE:
			case BRIDGE_IP_UNIMPLEMENTED:
			case BRIDGE_IP_MALFORMED_REQUEST:
				notifyBridgeIPException(connectivityError);
				break;

			// A timeout drops any partial reassembly and stores the error, so the next
			// getXmlInputStream throws XMLRequestTimeoutException.
			case XML_REQUEST_TIMEOUT:
				mPacketState = PacketState.NOT_APPENDING;
				mCurrentResponse = "";
				mProjectXMLException = new XMLRequestTimeoutException();
				break;

			// The packet header must be read before handleResponse, because parseProjectXml uses
			// the state and packet number it sets.
			case NONE:
				setPacketStateFromJsonHeader(telnetData);
				handleResponse(response);
				break;

			default:
				// Any other connectivity error closes the socket and notifies disconnect
				// listeners.
				disconnectAndNotify(connectivityError);
				break;
			}
		} catch (IOException e) {
			AppLog.e(LOGGER_TAG, "Received invalid response", e);
		}
	}

	private void disconnectAndNotify(
			final ConnectivityErrorEnum disconnectException) {
		// The socket is closed first, so listeners notified next already see the client gone.
		disconnectFromSocket();
		alertListenersThatTelnetDisconnected(disconnectException);
	}

	private void notifyBridgeIPException(final ConnectivityErrorEnum exception) {
		AppLog.i(LOGGER_TAG, "Notify exception in fetching bridge IP address.");
		// Every registered bridge IP receiver gets the same error value.
		if (!mBridgeIPResponseListeners.isEmpty()) {
			for (final IBridgeIPResponseReceiver bridgeIPReceiver : mBridgeIPResponseListeners) {
				bridgeIPReceiver.onBridgeIPException(exception);
			}
		}
	}

	private void setPacketStateFromJsonHeader(final String response) {
		// The raw text is parsed a second time with org.json just to read Header; a JSON error is
		// logged and packet state is left unchanged.
		try {
			JSONObject responseJson = new JSONObject(response);
			JSONObject jsonHeader = responseJson.getJSONObject("Header");
			// NOT_APPENDING and 0 are the fallback values stored if reading the header fields
			// fails part way.
			parsePacketInfo(jsonHeader, PacketState.NOT_APPENDING, 0);
		} catch (JSONException e) {
			AppLog.e(LOGGER_TAG, "Error reading XML data", e);
		}
	}

	private void parsePacketInfo(final JSONObject jsonHeader, PacketState packetState, int currentPacketNumber) {
		// Replies without PacketNumber return here and leave all packet state unchanged.
		if (!jsonHeader.has(PACKET_NUMBER)) {
			return;
		}
		try {
			final int jsonPacketNumber = jsonHeader.getInt(PACKET_NUMBER);
			currentPacketNumber = jsonPacketNumber;
			AppLog.d("Starting PacketState: " + mPacketState.toString());
			// Example of a three-packet transfer: packet 1 moves NOT_APPENDING to START, packet 2
			// moves START to APPENDING, and packet 3 with LastPacket true moves APPENDING to END.
			switch (mPacketState) {
			case START:
			case APPENDING:
				packetState = PacketState.APPENDING;
				// LastPacket is optional; when it is absent or false, the transfer continues.
				if (jsonHeader.has(LAST_PACKET) &&
						jsonHeader.getBoolean(LAST_PACKET)) {
					packetState = PacketState.END;
				}
				break;
			case END:
				// END resets to NOT_APPENDING and then runs the NOT_APPENDING check, so a packet 1
				// straight after a finished transfer starts a new one.
				packetState = PacketState.NOT_APPENDING;
			case NOT_APPENDING:
				// A packet numbered other than 1 while idle keeps the NOT_APPENDING fallback; a
				// lone packet 1 with LastPacket true goes straight to END.
				if (jsonPacketNumber == FIRST_PACKET_NUMBER) {
					packetState = PacketState.START;
					if (jsonHeader.has(LAST_PACKET) &&
							jsonHeader.getBoolean(LAST_PACKET)) {
						packetState = PacketState.END;
					}
					// Starting a transfer clears gathered text and expects packet 1 first.
					mCurrentResponse = "";
					mNextPacketNumber = jsonPacketNumber;
				}
				break;
			default:
				break;

			}
		} catch (JSONException e) {
			AppLog.e(LOGGER_TAG, "Error reading XML data", e);
		}
		// Reached whenever the header had PacketNumber, including after a JSON error, in which
		// case the fallbacks passed in are stored.
		mPacketState = packetState;
		mCurrentPacketNumber = currentPacketNumber;
	}

	private void handleResponse(final ResponseModel response) throws IOException {
		// Routes the body by header URL: "/" carries text lines under Message, and the others
		// carry project XML, bridge IP or support-file data; unknown URLs are ignored.
		final JsonNode jsonNode = response.getBody();
		if (jsonNode != null) {
			String rspUrl = response.getHeader().getUrl();
			if (!StringUtils.isEmpty(rspUrl)) {
				switch (rspUrl) {
				case "/":
					if (jsonNode.has("Message")) {
						parseResponseData(jsonNode.get("Message").asText());
					}
					break;
				case "/projectXML":
					parseProjectXml(jsonNode);
					break;
				case "/ipAddress":
					parseBridgeIPResponse(jsonNode);
					break;
				case  "/supportFile":
					parseBridgeSupportFilePathResponse(jsonNode);
					break;
				default:
					break;
				}
				// Any reply with a non-empty URL, even an unknown one, resets the failed-ping
				// count.
				resetPingCount();
			}
		} else {
			AppLog.i(LOGGER_TAG, "JSON Body is null for URL: ");
		}
	}

	private void parseBridgeSupportFilePathResponse(final JsonNode bridgeLogBody) throws IOException {
		AppLog.i(LOGGER_TAG, "Bridge Support Files");
		if (bridgeLogBody != null) {
			// The body node is written back to a string and parsed into the model before being
			// passed to every support-file receiver.
			SupportFilePackageModel supportFilePackageModel =
					ParserObjectFactory.getJsonParser().parseJsonToText(bridgeLogBody.toString(),
							SupportFilePackageModel.class);
			if (!mBridgeLogFilePathListeners.isEmpty()) {
				for (final BridgeSupportFilePathReceiver filePathReceiver : mBridgeLogFilePathListeners) {
					filePathReceiver.onSupportFilePathReceived(supportFilePackageModel);
				}
			}
		}
	}

	private void parseBridgeIPResponse(final JsonNode responseBody) throws IOException {
		AppLog.i(LOGGER_TAG, "Parsing Response of Bridge IP Address");
		// Same round trip as the support-file path: node to string to BridgeIPResponseModel, then
		// passed to each bridge IP receiver.
		BridgeIPResponseModel bridgeIPResponseModel = ParserObjectFactory.getJsonParser()
				.parseJsonToText(responseBody.toString(), BridgeIPResponseModel.class);
		if (!mBridgeIPResponseListeners.isEmpty()) {
			AppLog.d(LOGGER_TAG, "Going to inform bridge IP to receivers");
			for (final IBridgeIPResponseReceiver bridgeIPResponseReceiver : mBridgeIPResponseListeners) {
				bridgeIPResponseReceiver.onGetBridgeIPResponse(bridgeIPResponseModel);
			}
		}
	}

	private void parseProjectXml(final JsonNode jsonNode) {
		if (jsonNode != null && jsonNode.has("ProjectXML")) {
			String xmlResponse = jsonNode.get("ProjectXML").asText();
			// Request listeners hear about every packet before any sequence check, including
			// packets that are then rejected.
			for (final XMLRequestReceiver listener : mXmlRequestListeners) {
				listener.xmlResponseReceived();
			}

			if (shouldBeAppendingPackets()) {
				AppLog.d("Current Packet: " + mCurrentPacketNumber
						+ " Next Packet: " + mNextPacketNumber);
				// Example: after packet 2 the expected number is 3; if the header says 4, the
				// transfer is dropped and getXmlInputStream will throw PacketLostException.
				if (mCurrentPacketNumber != mNextPacketNumber) {
					mPacketState = PacketState.NOT_APPENDING;
					mCurrentResponse = "";
					mProjectXMLException = new PacketLostException();
					return;
				}
				mCurrentResponse = mCurrentResponse + xmlResponse;
				// Intermediate packets only raise the expected number; the stream is built once
				// the END packet has been appended.
				if (mPacketState != PacketState.END) {
					mNextPacketNumber++;
					return;
				} else {
					xmlResponse = mCurrentResponse;
					mPacketState = PacketState.NOT_APPENDING;
				}
			}
			// String.getBytes() here uses the platform default charset, which is UTF-8 on Android;
			// a packet that arrives while idle becomes the stream by itself.
			mStream = new ByteArrayInputStream(xmlResponse.getBytes());
		}
	}

	private boolean shouldBeAppendingPackets() {
		AppLog.d("PacketState: " + mPacketState.toString());
		// START, APPENDING and END all count as inside a transfer.
		return mPacketState != PacketState.NOT_APPENDING;
	}

	private void parseResponseData(String telnetData) {
		// Fragments are joined before anything else, so listeners and mBuffer see whole lines
		// wherever the strategy reports truncation.
		telnetData = preProcessMessage(telnetData);
		// The polling request methods read replies only from this buffer, so in SAVE_INPUT every
		// incoming line is appended to it.
		if (mBufferState == BufferStates.SAVE_INPUT) {
			mBuffer = mBuffer + telnetData;
		}

		if (!mSystemEventLogListeners.isEmpty()) {
			for (final LogReceiver logListener : mSystemEventLogListeners) {
				logListener.systemEventLogReceived(telnetData);
			}
		}

		// Each parse call scans the same text for its own message type and notifies the matching
		// listener set; battery updates take no listener set here.
		if (mTelnetParsingStrategy != null) {

			mTelnetParsingStrategy.parseForLEDUpdates(telnetData, mLEDListeners);
			mTelnetParsingStrategy.parseForZoneUpdates(telnetData, mZoneListeners);
			mTelnetParsingStrategy.parseForHVACUpdates(telnetData, mHVACListeners);
			mTelnetParsingStrategy.parseForSystemNaturalTimeUpdated(telnetData, mSystemTimeListeners);
			mTelnetParsingStrategy.parseForTimeclockUpdates(telnetData, mTimeClockModeListeners);

			mTelnetParsingStrategy.parseForGreenModesUpdate(telnetData, mGreenModeListeners);
			mTelnetParsingStrategy.parseForSecurityModeUpdates(telnetData, mSecurityModeListeners);
			mTelnetParsingStrategy.parseForSystemInfo(telnetData, mSystemInfoListeners);
			mTelnetParsingStrategy.parseForBatteryStatusHeaderUpdates(telnetData);
			mTelnetParsingStrategy.parseForBatteryStatusUpdates(telnetData);

			mTelnetParsingStrategy.parseForDeviceButtonActionUpdates(telnetData, mDeviceActionUpdateListeners);
			// XML monitoring notices are held back while a timestamp query is waiting, so that
			// query's reply is not reported as a change.
			if (mNotifyMonitoringListeners) {
				mTelnetParsingStrategy.parseForXMLMonitoring(telnetData, mXMLMonitoringListeners);
			}
		}
	}

	/**
	 * Prepares a received message for parsing.
	 * <p>
	 * If the message is truncated and contains a new line, the data after the
	 * last new line is kept for the next message and the part before it is
	 * returned after any earlier kept data. Otherwise any kept incomplete data is prepended to the message
	 * and cleared.
	 */
	private String preProcessMessage(final String telnetData) {
		// Example with newline string NL: if "A" NL "B" is truncated, it returns the kept text
		// plus "A" and keeps "B"; a later untruncated "C" yields "BC". If NL is the last thing in
		// the data, the data is returned as is and the kept text is left unchanged.
		String finalData = telnetData;
		if (mTelnetParsingStrategy != null) {
			if (mTelnetParsingStrategy.isBufferTruncated(telnetData)) {
				int indexOfNewLine = telnetData
						.lastIndexOf(mTelnetParsingStrategy.getNewLineString());
				if (indexOfNewLine == -1) {
					finalData = mIncompleteDataFromTelnet + telnetData;
					mIncompleteDataFromTelnet = "";
				} else {
					indexOfNewLine = indexOfNewLine
							+ mTelnetParsingStrategy.getNewLineString()
							.length();
					if (indexOfNewLine >= 0 && indexOfNewLine < telnetData.length()) {
						finalData = mIncompleteDataFromTelnet + telnetData.substring(0, indexOfNewLine
								- mTelnetParsingStrategy.getNewLineString()
								.length());
						mIncompleteDataFromTelnet = telnetData
								.substring(indexOfNewLine);
					}
				}
			} else {
				finalData = mIncompleteDataFromTelnet + telnetData;
				mIncompleteDataFromTelnet = "";
			}
		}
		return finalData;
	}

	private void sendProjectXmlCommand() {
		// The client id goes into the request; the JSON string is queued so it leaves through the
		// LIP sender thread.
		final ProjectXmlRequestCreator projectXmlReq = new ProjectXmlRequestCreator();
		RequestModel requestModel = null;
		try {
			requestModel = projectXmlReq.getRequest(ConnectApplication.getClientId());
		} catch (Exception e) {
			AppLog.e(LOGGER_TAG, "Exception while creating get XML request", e);
		}
		putInLipRequestQueue(getJsonCommandString(requestModel));
	}

	/**
	 * DISCONNECTED at start, CONNECTING in attemptConnection, CONNECTED in onTelnetConnected,
	 * DISCONNECTING in disconnectFromSocket, and back to DISCONNECTED when listeners are alerted
	 * or no listener remains.
	 */
	private ConnectionStates mConnectionState = ConnectionStates.DISCONNECTED;

	@Override
	public void onTelnetConnected() {
		debugLog("onTelnetConnected");
		// CONNECTED is set before listeners run, so their checks see the link as up.
		mConnectionState = ConnectionStates.CONNECTED;

		alertListenersTelnetConnected();

		SystemTimeManager.getInstance().startTimer();
		// Only a LONG_LIVE connection pings; in SHORT_LIVE any old keep-alive schedule is stopped.
		if (getConnectionLifeTime() == ConnectionLifeTime.LONG_LIVE) {
			keepConnectionAliveProcess(true);
		} else {
			keepConnectionAliveProcess(false);
		}

		// If the widget is added to the homescreen, update it programmatically
		// on new connection to bridge.
		if (GeneralHelper.isWidgetAdded(ConnectApplication.getContext())) {
			AppLog.d(LOGGER_TAG, "onConnected - widget already added, so refreshing it");
			AppNotificationManager.quickUpdateWidget(ConnectApplication.getContext(), true);
		}
	}

	private void alertListenersTelnetConnected() {
		for (final TelnetConnectReceiver connectListener : mTelnetConnectListeners) {
			connectListener.telnetConnected();
		}
	}

	@Override
	public void onTelnetDisconnected(
			final ConnectivityErrorEnum disconnectException) {
		// With no disconnect listeners the manager detaches from the client, queues a logout if
		// still connected, stops the worker threads and marks itself DISCONNECTED without
		// reconnecting.
		debugLog("onTelnetDisconnected. Disconnect reason : " + disconnectException.name());

		if (mTelnetDisconnectListeners.size() == 0) {
			debugLog("onTelnetDisconnected no listeners");

			if (mBaseClient != null) {
				mBaseClient.removeTelnetDataReceiver(this);
				sendLogoutCommand();
			}

			endReceiverThread();

			mConnectionState = ConnectionStates.DISCONNECTED;
			return;
		}
		// Edit permissions are turned off before any reconnect, so edits stay disabled after this
		// disconnect.
		SystemManager.getInstance().setEditPermissionsEnabled(false);
		// Attempt an automatic reconnect if the connection was established.
		if (mConnectionState == ConnectionStates.CONNECTED) {
			// An established connection gets one silent reconnect attempt; listeners hear the
			// original reason only if that attempt fails.
			AppLog.d(LOGGER_TAG, AppLog.logMessageType.debug, "Telnet reconnecting");
			if (!reconnectTelnet()) {
				// Reconnect Attempt Unsuccessful
				alertListenersThatTelnetDisconnected(disconnectException);
			}
		} else {
			// A drop while CONNECTING, DISCONNECTING or already DISCONNECTED is reported at once,
			// with no retry.
			alertListenersThatTelnetDisconnected(disconnectException);
		}
	}

	private void alertListenersThatTelnetDisconnected(
			final ConnectivityErrorEnum disconnectException) {
		debugLog("alertListenersThatTelnetDisconnected. Disconnect reason : "
				+ disconnectException.name());
		// State is set before the loop so listeners see DISCONNECTED, and isConnected returns
		// false from inside their callbacks.
		mConnectionState = ConnectionStates.DISCONNECTED;

		for (final TelnetDisconnectReceiver disconnectListener : mTelnetDisconnectListeners) {
			disconnectListener.telnetDisconnected(disconnectException);
		}
	}

	public void sendCommands(final String... cmds) {
		// Commands are queued in argument order and the single sender thread sends them first in,
		// first out.
		for (final String cmd : cmds) {
			putInLipRequestQueue(cmd);
		}
	}

	private void sendCommand(String aCommand) throws IOException {
		boolean sent = false;

		// Runs on the LIP sender thread; demo mode or a missing client makes it return without
		// sending or logging.
		if (mBaseClient == null || ApplicationModeHelper.isDemoMode()) {
			return;
		}

		// Text that Jackson cannot read as JSON is wrapped in an integration request envelope; for
		// example, logout is not JSON and gets wrapped.
		if (!checkIfJson(aCommand)) {
			aCommand = getIntegrationCommand(aCommand);
		} else {
			AppLog.i(LOGGER_TAG, "Valid command.");
		}
		if (mBaseClient != null && mBaseClient.isConnected()) {
			sent = mBaseClient.sendCommand(aCommand);
		} else if (mConnectionState == ConnectionStates.CONNECTED) {
			disconnectAndNotify(
					ConnectivityErrorHelper.getDetailedReasonOfNoConnectionError(mBaseClient));
		}

		if (sent) {
			AppLog.d(LOGGER_TAG, AppLog.logMessageType.sent, aCommand);
		} else {
			debugLog("Failed sending: " + aCommand);
		}

		// In the background with the default 10-second delay, each sent command other than
		// PING_COMMAND restarts the timer; for example, a send at 8 seconds moves the disconnect
		// to 18 seconds.
		if (getConnectionLifeTime() == ConnectionLifeTime.SHORT_LIVE) {
			if (mSecondsToWaitBeforeDisconnect == getDefaultShortLiveTime()
					&& !aCommand.contentEquals(PING_COMMAND)) {
				resetDisconnectionTimer();
			}
		}
	}

	private boolean checkIfJson(String command) {
		boolean result = false;

		try {
			// Null or empty text counts as not JSON; anything readTree parses without an
			// IOException counts as JSON.
			if (!StringUtils.isEmpty(command)) {
				final ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.readTree(command);
				result = true;
			}
		} catch (final IOException e) {
			// Ignored
		}
		return result;
	}

	private String getIntegrationCommand(String aCommand) {
		final IntegrationRequestCreator ipCommReqFactory = new IntegrationRequestCreator();
		RequestModel requestModel = null;
		try {
			// On failure requestModel stays null and is still passed on for serialising.
			requestModel = ipCommReqFactory.getRequest(ConnectApplication.getClientId(), aCommand);
		} catch (Exception e) {
			AppLog.e(LOGGER_TAG, "Exception while creating Login request", e);
		}

		return getJsonCommandString(requestModel);
	}

	private String getJsonCommandString(final RequestModel requestModel) {
		// Returns null when Jackson cannot serialise the request model.
		String requestString = null;
		try {
			// Converting Text to JSON String to send to server.
			requestString = ParserObjectFactory.getJsonParser().convertTextToJsonString(requestModel);
		} catch (final JsonProcessingException e) {
			AppLog.e(LOGGER_TAG, "Exception while converting Text to Json String", e);
		}
		return requestString;
	}

	/**
	 * Tells the bridge ip command interface to release our session.
	 */
	public void sendLogoutCommand() {
		// The logout goes through the LIP queue, so it is sent after commands already waiting.
		if(isConnected()){
			sendCommands(LOGOUT_COMMAND);
		}else{
			AppLog.i(LOGGER_TAG, "User is not logged in.");
		}
	}

	public boolean isConnected() {
		boolean result;
		debugLog(" verifying if connection isConnected");
		// All three must hold; CONNECTING and DISCONNECTING count as connected while the client
		// reports connected, and after disconnectFromSocket the null client makes this false at
		// once.
		result = mBaseClient != null && mConnectionState != ConnectionStates.DISCONNECTED
				&& mBaseClient.isConnected();
		debugLog(" is connection connected : " + result);
		return result;
	}


	/**
	 * Cleared by the timestamp methods while they wait, and set back to true when they finish.
	 */
	private boolean mNotifyMonitoringListeners = true;

	/**
	 * Returns the strategy's status for the given timestamp, blocking the calling thread for up to
	 * 5000 ms (50 polls) while the reply gathers in mBuffer.
	 */
	public boolean isInterimXmlUpdateReq(final String timestamp) {
		boolean isInterimXmlUpdateReq;
		debugLog("isInterimXmlUpdateReq called with " + timestamp);

		// The strategy exists only after attemptConnection, so one connection is tried here; if it
		// still is not set, the answer is false.
		if (mXmlUpdateStrategy == null) {
			attemptConnection();
			if (mXmlUpdateStrategy == null) {
				return false;
			}
		}
		mXmlUpdateStrategy.setTimestamp(timestamp);
		// Suppressing XML Monitoring listeners while fetching the timestamp.
		mBufferState = BufferStates.SAVE_INPUT;
		// Save mode is switched on before the query is queued so its reply cannot arrive before
		// buffering starts.
		mNotifyMonitoringListeners = false;
		putInLipRequestQueue(mXmlUpdateStrategy.getDBTimestampQuery());
		int msWaited = 0;
		final int maxTimestampWait = 5000;
		while (msWaited < maxTimestampWait && !mXmlUpdateStrategy.done()) {

			debugLog("TelnetManTimestamp" + mBuffer);
			mXmlUpdateStrategy.checkForStatus(mBuffer);

			try {
				Thread.sleep(POLL_DELAY);
			} catch (final InterruptedException e) {
				AppLog.e(LOGGER_TAG, "Interrupted while waiting for XML Timestamp", e);
				Thread.currentThread().interrupt();
			}
			msWaited += POLL_DELAY;
		}
		// A null timestamp, as passed by getSystemXMLTimestamp, leaves save mode on and the buffer
		// intact so the caller can read the reply from it.
		if (timestamp != null) {
			mBufferState = BufferStates.DROP_INPUT;
			mBuffer = "";
		}
		isInterimXmlUpdateReq = mXmlUpdateStrategy.status();
		debugLog("isInterimXmlUpdateReq finished with status: " + isInterimXmlUpdateReq);
		mNotifyMonitoringListeners = true;
		return isInterimXmlUpdateReq;
	}

	public String getSystemXMLTimestamp() {
		debugLog("getSystemXMLTimestamp called");
		String timestamp = null;

		// Passing null keeps the reply in mBuffer; it is formatted only when the query reported
		// success, else null is returned.
		if (isInterimXmlUpdateReq(null)) {
			timestamp = mXmlUpdateStrategy.formatForTimestamp(mBuffer);
		}
		// Buffer cleanup happens here because the null-timestamp call left save mode on.
		mBufferState = BufferStates.DROP_INPUT;
		mBuffer = "";

		debugLog("getSystemXMLTimestamp finished with timestamp: " + timestamp);

		mNotifyMonitoringListeners = true;
		return timestamp;
	}

	public void updateXMLTimeStamp() {
		debugLog("updateXMLTimeStamp");

		// Demo mode skips this; otherwise it needs mXmlUpdateStrategy set by an earlier connection
		// attempt.
		if (ApplicationModeHelper.isDemoMode()) {
			return;
		}

		mBufferState = BufferStates.SAVE_INPUT;
		mNotifyMonitoringListeners = false;
		putInLipRequestQueue(mXmlUpdateStrategy.getDBTimestampQuery());
		int msWaited = 0;
		final int maxTimestampWait = 5000;
		// Polls until the strategy reports it updated the default system's timestamp from the
		// buffer, or until 5000 ms of sleeps pass.
		while (msWaited < maxTimestampWait && !mXmlUpdateStrategy.updateDefaultSystemTimestamp(mBuffer)) {
			try {
				Thread.sleep(POLL_DELAY);
			} catch (final InterruptedException e) {
				AppLog.e(LOGGER_TAG, "Interrupted while waiting for XML Timestamp", e);
				Thread.currentThread().interrupt();
			}
			msWaited += POLL_DELAY;
		}
		mBufferState = BufferStates.DROP_INPUT;
		mBuffer = "";
		mNotifyMonitoringListeners = true;
	}

	public int sendTweakCommandWithSafeCheck(final String tweakCommand, final EditObjectType editObj) {
		// A null editObj skips the permission check; when tweaking is off for editObj, it returns
		// 5 without sending anything.
		if (editObj != null
				&& !SystemManager.getInstance().isTweakableEnabled(ConnectApplication.getContext(), editObj)) {
			AnalyticsHelper.getInstance().setTweakingError(true);
			// FIXME- Sending Tweak command while tweak is not enabled
			DradalorAnalytics.addAttributeValues("Adjusted a Preset", "FIXME- Sending Tweak command while tweak disabled or unsupported");
			DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
			return 5;
		}
		return sendTweakCommand(tweakCommand);
	}

	/**
	 * Return codes: 0 for TWEAK,OK or EDIT,OK, 4 for error 4, 1 for other tweak or edit errors, 5
	 * for a bare ~ERROR, and -1 after more than 35000 ms.
	 */
	private int sendTweakCommand(final String tweakCommand) {
		debugLog("sendTweakCommand");
		final int maxTweakWait = 35000;
		mBufferState = BufferStates.SAVE_INPUT;
		putInLipRequestQueue(tweakCommand);
		AppLog.d(LOGGER_TAG, AppLog.logMessageType.debug,
				"Expecting response of: " + "~TWEAK,OK");
		int msWaited = 0;
		while (!mBuffer.contains("~TWEAK,OK")
				&& !mBuffer.contains("~EDIT,OK")) {
			// The error-4 form is checked first because the generic "~TWEAK,ERROR" test would also
			// match it.
			if (mBuffer.contains("~TWEAK,ERROR,4")
					|| mBuffer
					.contains("~EDIT,ERROR,4")) {
				// Each exit, success included, sets DROP_INPUT and empties the buffer so the next
				// request starts clean.
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				AnalyticsHelper.getInstance().setTweakingError(true);
				DradalorAnalytics.addAttributeValues("Adjusted a Preset", "Tweaker locked out error");
				DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
				return 4;
			} else if (mBuffer.contains("~TWEAK,ERROR")
					|| mBuffer.contains("~EDIT,ERROR")) {
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				AnalyticsHelper.getInstance().setTweakingError(true);
				DradalorAnalytics.addAttributeValues("Adjusted a Preset", "Generic tweak error");
				DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
				return 1;
			}
			if (mBuffer.contains("~ERROR")) {
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				AnalyticsHelper.getInstance().setTweakingError(true);
				DradalorAnalytics.addAttributeValues("Adjusted a Preset", "Malformed command error");
				DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
				return 5;
			}
			try {
				Thread.sleep(POLL_DELAY);
			} catch (final InterruptedException e) {
				AppLog.e(LOGGER_TAG, "Interrupted while waiting for tweak response", e);
				Thread.currentThread().interrupt();
			}
			msWaited += POLL_DELAY;
			// The check comes after the sleep, so the timeout fires on the 351st poll, about 35.1
			// seconds in.
			if (msWaited > maxTweakWait) {
				AppLog.d(LOGGER_TAG, AppLog.logMessageType.debug, "Tweak timed out after " + msWaited);
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				AnalyticsHelper.getInstance().setTweakingError(true);
				DradalorAnalytics.addAttributeValues("Adjusted a Preset", "Time out error");
				DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
				return -1;
			}
		}
		mBufferState = BufferStates.DROP_INPUT;
		mBuffer = "";
		return 0;
	}

	public int sendBuildCommandWithSafeCheck(final Context context, final String buildCommand, final EditObjectType editObj) {
		// Returns 5 without sending when building is off for editObj or the builder is not
		// supported for it; a null editObj skips both checks.
		if (editObj != null && (!SystemManager.getInstance().isBuildingEnabled(context, editObj)
				|| !CompatibilityManager.isBuilderSupported(editObj))) {
			AnalyticsHelper.getInstance().setTweakingError(true);
			// FIXME- Sending Build command while build is not enabled
			DradalorAnalytics.addAttributeValues("Adjusted a Preset", "FIXME- Sending Build command while build disabled or unsupported");
			DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
			return 5;
		}
		return sendBuildCommand(buildCommand);
	}

	/**
	 * Return codes: 0 for BUILD,OK, 4 for tweak error 4, 1 for BUILD,ERROR, 5 for a bare ~ERROR,
	 * and 6 after more than 35000 ms; demo mode returns 0 without sending.
	 */
	private int sendBuildCommand(final String buildCommand) {
		debugLog("sendBuildCommand");
		final int maxTweakWait = 35000;
		if (ApplicationModeHelper.isDemoMode()) {
			return 0;
		}

		mBufferState = BufferStates.SAVE_INPUT;
		putInLipRequestQueue(buildCommand);
		AppLog.d(LOGGER_TAG, AppLog.logMessageType.debug, "Expecting response of: " +
				"~BUILD,OK");
		int msWaited = 0;
		while (!mBuffer.contains("~BUILD,OK")) {
			if (mBuffer.contains("~TWEAK,ERROR,4")) {
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				AnalyticsHelper.getInstance().setTweakingError(true);
				DradalorAnalytics.addAttributeValues("Created a Preset", "Tweaker locked out error");
				DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
				return 4;
			} else if (mBuffer.contains("~BUILD,ERROR")) {
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				AnalyticsHelper.getInstance().setTweakingError(true);
				DradalorAnalytics.addAttributeValues("Created a Preset", "Generic build error");
				DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
				return 1;
			}
			if (mBuffer.contains("~ERROR")) {
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				AnalyticsHelper.getInstance().setTweakingError(true);
				DradalorAnalytics.addAttributeValues("Created a Preset", "Malformed command error");
				DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
				return 5;
			}
			try {
				Thread.sleep(POLL_DELAY);
			} catch (final InterruptedException e) {
				AppLog.e(LOGGER_TAG, "Interrupted while waiting for Build response", e);
				Thread.currentThread().interrupt();
			}
			msWaited += POLL_DELAY;
			if (msWaited > maxTweakWait) {
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				AnalyticsHelper.getInstance().setTweakingError(true);
				DradalorAnalytics.addAttributeValues("Created a Preset", "Time out error");
				DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
				return 6;
			}
		}
		mBufferState = BufferStates.DROP_INPUT;
		// The whole buffer is kept, which holds the BUILD,OK reply plus any other lines received
		// during the wait.
		mLastBuildSuccess = mBuffer;
		mBuffer = "";
		return 0;
	}

	public String getLastBuildSuccess() {
		// Demo mode returns a fixed reply; otherwise null until the first successful build.
		if (ApplicationModeHelper.isDemoMode()) {
			return "~BUILD,OK,1,9";
		} else {
			return mLastBuildSuccess;
		}
	}

	/**
	 * Sends "?HVAC,<id>,13"; for id 7 a reply of "~HVAC,7,13,2" gives true and "~HVAC,7,13,1"
	 * gives false. An ~ERROR or a timeout after more than 5000 ms also gives true.
	 */
	public boolean sendHVACEmergencyModeAvailabilityQueryCommand(final int hvacID) {
		debugLog("sendHVACEmergencyModeAvailabilityQueryCommand");
		boolean availible = true;
		mBufferState = BufferStates.SAVE_INPUT;
		putInLipRequestQueue("?HVAC," + hvacID + ",13");
		AppLog.d(LOGGER_TAG, AppLog.logMessageType.debug, "Expecting response of: "
				+ "~HVAC," + hvacID + ",13,2");
		int msWaited = 0;
		while (true) {
			if (mBuffer.contains("~HVAC," + hvacID + ",13,2")) {
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				return true;
			} else if (mBuffer.contains("~HVAC," + hvacID + ",13,1")) {
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				return false;
			}
			if (mBuffer.contains("~ERROR")) {
				mBufferState = BufferStates.DROP_INPUT;
				mBuffer = "";
				return true;
			}

			try {
				Thread.sleep(POLL_DELAY);
			} catch (final InterruptedException e) {
				AppLog.e(LOGGER_TAG, "Interrupted while waiting for Emergency Mode response", e);
				Thread.currentThread().interrupt();
			}
			msWaited += POLL_DELAY;
			if (msWaited > MILLI_SECONDS_TO_WAIT_FOR_EMERGENCY_MODE_QUERY) {
				break;
			}
		}
		mBufferState = BufferStates.DROP_INPUT;
		mBuffer = "";
		return availible;
	}

	/**
	 * Every add and remove below holds this object's monitor; some remove variants also report
	 * whether the receiver was present.
	 */
	public synchronized void addLEDUpdateReceiver(final LEDUpdateReceiver l) {
		mLEDListeners.add(l);
	}

	public synchronized void removeLEDUpdateReceiver(final LEDUpdateReceiver l) {
		mLEDListeners.remove(l);
	}

	public synchronized void addDeviceActionUpdateReceiver(final DeviceActionUpdateReceiver receiver) {
		mDeviceActionUpdateListeners.add(receiver);
	}

	public synchronized void removeDeviceActionUpdateReceiver(final DeviceActionUpdateReceiver receiver) {
		mDeviceActionUpdateListeners.remove(receiver);
	}

	public synchronized void addZoneUpdateReceiver(final ZoneUpdateReceiver z) {
		mZoneListeners.add(z);
	}

	public synchronized boolean removeZoneUpdateReceiver(final ZoneUpdateReceiver z) {
		return mZoneListeners.remove(z);
	}

	public synchronized void addHVACUpdateReceiver(final HVACUpdateReceiver h) {
		mHVACListeners.add(h);
	}

	public synchronized void removeHVACUpdateReceiver(final HVACUpdateReceiver h) {
		mHVACListeners.remove(h);
	}

	public synchronized void addTimeClockUpdateReceiver(final TimeclockUpdateReceiver t) {
		mTimeClockModeListeners.add(t);
	}

	public synchronized boolean removeTimeClockUpdateReceiver(final TimeclockUpdateReceiver t) {
		return mTimeClockModeListeners.remove(t);
	}

	public synchronized void addSystemNaturalTimeUpdateReceiver(final SystemNaturalTimerReceiver s) {
		mSystemTimeListeners.add(s);
	}

	public synchronized boolean removeSystemNaturalTimeUpdateReceiver(final SystemNaturalTimerReceiver s) {
		return mSystemTimeListeners.remove(s);
	}

	public synchronized void addGreenModeUpdateReceiver(final GreenModeReceiver t) {
		mGreenModeListeners.add(t);
	}

	public synchronized void removeGreenModeUpdateReceiver(final GreenModeReceiver t) {
		mGreenModeListeners.remove(t);
	}

	public synchronized void addXMLMonitoringReceiver(final XMLMonitoringNoticeReceiver t) {
		mXMLMonitoringListeners.add(t);
	}

	public synchronized boolean removeXMLMonitoringReceiver(final XMLMonitoringNoticeReceiver t) {
		return mXMLMonitoringListeners.remove(t);
	}

	public synchronized void addXMLRequestReceiver(final XMLRequestReceiver t) {
		mXmlRequestListeners.add(t);
	}

	public synchronized boolean removeXMLRequestReceiver(final XMLRequestReceiver t) {
		return mXmlRequestListeners.remove(t);
	}

	public synchronized void addBridgeSupportFilePathReceiver(final BridgeSupportFilePathReceiver t) {
		mBridgeLogFilePathListeners.add(t);
	}

	public synchronized boolean removeBridgeSupportFilePathReceiver(final BridgeSupportFilePathReceiver t) {
		return mBridgeLogFilePathListeners.remove(t);
	}

	public synchronized void clearXMLMonitoringReceivers() {
		mXMLMonitoringListeners.clear();
	}

	public synchronized void addTelnetDisconnectReceiver(final TelnetDisconnectReceiver t) {
		debugLog("addTelnetDisconnectReceiver");
		mTelnetDisconnectListeners.add(t);
	}

	public synchronized void addTelnetConnectReceiver(final TelnetConnectReceiver t) {
		debugLog("addTelnetConnectReceiver");
		mTelnetConnectListeners.add(t);
	}

	public synchronized void removeTelnetConnectReceiver(final TelnetConnectReceiver t) {
		debugLog("removeTelnetConnectReceiver");
		mTelnetConnectListeners.remove(t);
	}

	public synchronized void removeTelnetDisconnectReceiver(final TelnetDisconnectReceiver t) {
		debugLog("removeTelnetDisconnectReceiver");
		mTelnetDisconnectListeners.remove(t);
	}


	public synchronized void addBridgeIPAddressResponseReceiver(final IBridgeIPResponseReceiver t) {
		debugLog("Added Bridge Address Receiver");
		mBridgeIPResponseListeners.add(t);
	}

	public synchronized void removeBridgeIPAddressResponseReceiver(final IBridgeIPResponseReceiver t) {
		debugLog("Removed Bridge Address Receiver");
		mBridgeIPResponseListeners.remove(t);
	}

	public synchronized void addSecurityUpdateReceiver(final SecurityUpdateReceiver r) {
		mSecurityModeListeners.add(r);
	}

	public synchronized void removeSecurityUpdateReceiver(final SecurityUpdateReceiver r) {
		mSecurityModeListeners.remove(r);
	}

	/**
	 * This method pulls the connection out from underneath the user. Do not
	 * use this unless absolutely necessary.
	 */
	public void killConnectionSoftlyWithHisWords() {
		// The disconnect listeners are removed for good here, unlike disconnectWithoutNotify,
		// which restores them.
		mTelnetDisconnectListeners.clear();

		disconnectFromSocket();
	}


	public void disconnectFromSocket() {
		// Worker threads stop first, then the field is cleared so loops and isConnected see no
		// client; the socket close and keep-alive stop run on a new thread so the caller does not
		// block.
		debugLog("DisconnectFromSocket");
		endReceiverThread();

		if (mBaseClient != null) {
			mConnectionState = ConnectionStates.DISCONNECTING;
			final AbstractBaseClient clientToDisconnect = mBaseClient;
			mBaseClient = null;
			new Thread(new Runnable() {

				@Override
				public void run() {
					AppLog.i(LOGGER_TAG,clientToDisconnect.toString() + " Starting Disconnect.");
					// Inside the helper, mBaseClient is the current field, which may already be a
					// newer client from a reconnect; this is only logged.
					if (mBaseClient != null) {
						AppLog.i("Best client is: " + mBaseClient.toString());
					}
					keepConnectionAliveProcess(false);
					clientToDisconnect.disconnect();
					AppLog.i(LOGGER_TAG, "Socket connection has been terminated");
				}
			}).start();
		}
	}

	private void endReceiverThread() {

 		// Queued LIP commands are dropped, not sent.
 		mLipRequestQueue.clear();

		mLipSenderFlag = false;
		if (mLipSenderThread != null) {
			// Interrupting wakes a sender blocked in take, which returns null, rechecks the
			// cleared flag and exits; nulling the field lets the next connection start a fresh
			// thread.
			mLipSenderThread.interrupt();
			mLipSenderThread = null;
		}

		mLipReceiverFlag = false;
		if (mReceiverThread != null) {
			mReceiverThread.interrupt();
			mReceiverThread = null;
		}
		// The system time timer started in onTelnetConnected stops with the threads, and the LEAP
		// workers stop as well.
		SystemTimeManager.getInstance().stopTimer();

		endLeapReceiverThread();
	}

	private void debugLog(final String message) {
		AppLog.d(LOGGER_TAG,AppLog.logMessageType.debug, message);
	}

	public void getXmlOverBridge() {
		debugLog("getXmlOverBridge");
		// Clearing both first means getXmlInputStream returns null, and never a stale result,
		// until the new transfer finishes or fails.
		mProjectXMLException = null;
		mStream = null;

		sendProjectXmlCommand();
	}

	public void finishedGettingXml() {
		debugLog("finishedGettingXml");
	}

	private InputStream mStream;

	public boolean isRemoteConnection() throws NoConnectionClientInitializedException {
		// Throws instead of guessing when no client exists, for example after
		// disconnectFromSocket.
		if (mBaseClient != null) {
			return mBaseClient.isRemoteConnection();
		} else {
			throw new NoConnectionClientInitializedException("Connect client is null");
		}
	}
	/**
	 * SAVE_INPUT makes parseResponseData append every incoming line to mBuffer; DROP_INPUT leaves
	 * the buffer alone.
	 */
	private enum BufferStates {
		DROP_INPUT, SAVE_INPUT,
	}
	private BufferStates mBufferState = BufferStates.DROP_INPUT;
	/**
	 * Shared by all polling request methods; each empties it and returns to DROP_INPUT on exit.
	 */
	private String mBuffer = "";
	private String mLastBuildSuccess;
	private Thread mLipSenderThread;
	private Thread mReceiverThread;

	private Thread mLeapReceiverThread;
	private Thread mLeapSenderThread;
	private String mIncompleteDataFromTelnet = "";
	/**
	 * Zero until onAppStateNotRunning stores a clamped value, in seconds.
	 */
	private int mSecondsToWaitBeforeDisconnect;
	/**
	 * One-shot background disconnect timer; null when none is scheduled.
	 */
	private Timer mTimer;

	/**
	 * Listener sets passed to the parsing strategy or looped over directly when notifications are
	 * sent.
	 */
	private final Set<LEDUpdateReceiver> mLEDListeners = new DradalorWeakSet<LEDUpdateReceiver>();
	private final Set<ZoneUpdateReceiver> mZoneListeners = new DradalorWeakSet<ZoneUpdateReceiver>();
	private final Set<HVACUpdateReceiver> mHVACListeners = new DradalorWeakSet<HVACUpdateReceiver>();
	private final Set<TimeclockUpdateReceiver> mTimeClockModeListeners = new DradalorWeakSet<TimeclockUpdateReceiver>();
	private final Set<SystemNaturalTimerReceiver> mSystemTimeListeners = new DradalorWeakSet<SystemNaturalTimerReceiver>();
	private final Set<GreenModeReceiver> mGreenModeListeners = new DradalorWeakSet<GreenModeReceiver>();
	private final Set<SecurityUpdateReceiver> mSecurityModeListeners = new DradalorWeakSet<SecurityUpdateReceiver>();

	private final Set<TelnetDisconnectReceiver> mTelnetDisconnectListeners = new DradalorWeakSet<TelnetDisconnectReceiver>();
	private final Set<TelnetConnectReceiver> mTelnetConnectListeners = new DradalorWeakSet<TelnetConnectReceiver>();
	private final Set<SystemInfoUpdateReceiver> mSystemInfoListeners = new DradalorWeakSet<SystemInfoUpdateReceiver>();
	private final Set<XMLMonitoringNoticeReceiver> mXMLMonitoringListeners = new DradalorWeakSet<XMLMonitoringNoticeReceiver>();
	private final Set<LogReceiver> mSystemEventLogListeners = new DradalorWeakSet<LogReceiver>();
	private final Set<BridgeSupportFilePathReceiver> mBridgeLogFilePathListeners = new DradalorWeakSet<BridgeSupportFilePathReceiver>();
	private final Set<XMLRequestReceiver> mXmlRequestListeners = new DradalorWeakSet<XMLRequestReceiver>();
	private final Set<IBridgeIPResponseReceiver> mBridgeIPResponseListeners = new DradalorWeakSet<IBridgeIPResponseReceiver>();
	private final Set<DeviceActionUpdateReceiver> mDeviceActionUpdateListeners = new DradalorWeakSet<DeviceActionUpdateReceiver>();

	/**
	 * LEAP Connection
	 */
	private boolean mLeapSenderFlag = false;
	/**
	 * Loops while running and a client exists; a null from the queue means an interrupt, so the
	 * flags are checked again.
	 */
	private final Runnable mLeapSenderRunnable = new Runnable() {
		@Override
		public void run() {
			while (mLeapSenderFlag && mBaseClient != null) {
				final LeapRequestResponseModel sendCommand = getFromLeapRequestQueue();
				if (sendCommand == null) {
					continue;
				}
				boolean isConnected = true;

				if (mBaseClient != null) {
					isConnected = mBaseClient.isConnected();
				} else {
					isConnected = false;
				}

				// If the link is down, the command goes back to the queue tail and the thread
				// ends; mLeapSenderThread keeps pointing at it until endLeapReceiverThread clears
				// the field.
				if (!isConnected) {
					putInLeapRequestQueue(sendCommand);
					break;
				}

				// Each LEAP request is stamped with this client's id before it is serialised to
				// JSON.
				if (sendCommand.getHeader() != null) {
					sendCommand.getHeader().setClientTag(
							ConnectApplication.getClientId());
				}
				try {
					sendLeapCommand(ParserObjectFactory.getJsonParser().convertTextToJsonString(sendCommand));
				} catch (final IOException e) {
					AppLog.e(LOGGER_TAG, "Invalid format for leap command", e);
				}
			}
		}
	};

	private boolean mLipSenderFlag = false;
	/**
	 * Same pattern as the LEAP sender, but for plain strings, sent through sendCommand.
	 */
	private final Runnable mLipSenderRunnable = new Runnable() {
		@Override
		public void run() {
			while (mLipSenderFlag && mBaseClient != null) {
				final String sendCommand = getFromLipRequestQueue();
				if (sendCommand == null) {
					continue;
				}
				boolean isConnected = true;

				if (mBaseClient != null) {
					isConnected = mBaseClient.isConnected();
				} else {
					isConnected = false;
				}

				if (!isConnected) {
					putInLipRequestQueue(sendCommand);
					break;
				}

				try {
					sendCommand(sendCommand);

				} catch (final IOException e) {
					LutLog.e(LOGGER_TAG, e.getMessage());
				}
				continue;
			}

		}
	};

	private final Runnable mLipReceiverRunnable = new Runnable() {
		@Override
		public void run() {

			debugLog("Receiver thread started");
			try {
				while (mLipReceiverFlag && mBaseClient != null) {
					// The client is copied to a local each pass so a concurrent
					// disconnectFromSocket clearing the field cannot null it mid-iteration.
					final AbstractBaseClient client = mBaseClient;
					final boolean isConnected = client.isConnected();

					if (isConnected) {
						final String response = client.readResponse();
						// Non-empty replies are handled on this thread, so listener callbacks from
						// telnetDataReceived run here.
						if (!TextUtils.isEmpty(response)) {
							telnetDataReceived(response);
						}
					}
				}
			} catch (final IOException e) {
				// An IOException ends the loop and the thread; a new one starts only after
				// endReceiverThread clears the field and a connection attempt succeeds.
				AppLog.e(LOGGER_TAG, "Problem reading LIP response from client", e);
			}
			debugLog("Thread Stopped");
		}
	};

	private final Runnable mLeapReceiverRunnable = new Runnable() {
		@Override
		public void run() {
			debugLog("Leap Receiver thread started");
			try {
				while (mLeapReceiverFlag && mBaseClient != null) {
					// Snapshots the client like the LIP receiver; replies go to
					// LeapResponseProcessor, not to the telnet parsing path.
					final BaseDualConnectionClient client = mBaseClient;
					final boolean isConnected = client.isLeapConnected();

					if (isConnected) {
						final String response = client.readLeapResponse();
						if (!TextUtils.isEmpty(response)) {
							AppLog.d(LOGGER_TAG, "Leap response: " + response);
							LeapResponseProcessor.parseLeapResponse(response);
						}
					} else {
						AppLog.d(LOGGER_TAG, "Leap Receiver: Leap not connected");
					}
				}
			} catch (final IOException e) {
				AppLog.e(LOGGER_TAG, "Problem reading LEAP response from client", e);
			}
			debugLog("Leap Receiver Thread Stopped");

		}
	};

	private void onAppStateUpdated(final AppStateEnum appStateRunning) {
		// Demo mode ignores app state, and repeated reports of the same state do nothing.
		if (ApplicationModeHelper.isDemoMode()) {
			return;
		}
		if (mCurrentAppState != appStateRunning) {
			AppLog.d(LOGGER_TAG, "Updating app state from " + mCurrentAppState
					+ " to " + appStateRunning);
			mCurrentAppState = appStateRunning;

			if (appStateRunning == AppStateEnum.AppNotRunning) {
				// Going to the background sets SHORT_LIVE and schedules a disconnect after
				// mSecondsToWaitBeforeDisconnect seconds.
				setConnectionLifeTime(ConnectionLifeTime.SHORT_LIVE);
				startDisconnectionTimer();
			} else if (appStateRunning == AppStateEnum.AppRunning) {
				// Coming to the foreground cancels any pending disconnect and starts pinging if
				// connected and no ping schedule exists.
				setConnectionLifeTime(ConnectionLifeTime.LONG_LIVE);
				stopDisconnectionTimer();
				if (isConnected() && mKeepAliveTimer == null) {
					keepConnectionAliveProcess(true);
				}
			}
		}
	}

	/**
	 * Receives the parsed package from "/supportFile" replies.
	 */
	public static interface BridgeSupportFilePathReceiver {
		public void onSupportFilePathReceived(SupportFilePackageModel supportFilePackageModel);
	}

	private interface LogReceiver {
		public void systemEventLogReceived(String telnetData);
	}

	private enum ConnectionStates {
		DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING,
	}

	public synchronized void onAppStateRunning() {
		onAppStateUpdated(AppStateEnum.AppRunning);
	}

	public void onAppStateNotRunning() {
		// Uses the 10-second minimum as the background delay.
		onAppStateNotRunning(SHORT_LIVE_MINIMUM_DISCONNECT_TIME);
	}

	public synchronized void onAppStateNotRunning(final int secondsToWaitBeforeDisconnect) {
		// Example: 3 becomes 10, 1200 becomes 600, and 60 stays 60.
		int waitPeriod = secondsToWaitBeforeDisconnect;

		if (waitPeriod < SHORT_LIVE_MINIMUM_DISCONNECT_TIME) {
			AppLog.e(LOGGER_TAG, "Too short disconnect timeout! Received timeout " + waitPeriod);
			waitPeriod = SHORT_LIVE_MINIMUM_DISCONNECT_TIME;
		} else if (waitPeriod > SHORT_LIVE_MAXIMUM_DISCONNECT_TIME) {
			AppLog.e(LOGGER_TAG, "Someone wants to drain the battery! Received timeout " + waitPeriod);
			waitPeriod = SHORT_LIVE_MAXIMUM_DISCONNECT_TIME;
		}
		// The clamped value is stored before onAppStateUpdated, since starting the disconnection
		// timer reads it.
		if (waitPeriod != mSecondsToWaitBeforeDisconnect) {
			mSecondsToWaitBeforeDisconnect = waitPeriod;
			AppLog.d(LOGGER_TAG, "Seconds to wait before disconnecting updated to " + mSecondsToWaitBeforeDisconnect);
		}

		onAppStateUpdated(AppStateEnum.AppNotRunning);
	}

	private int getDefaultShortLiveTime() {
		// sendCommand restarts the disconnect timer only when the stored delay equals this value.
		return SHORT_LIVE_MINIMUM_DISCONNECT_TIME;
	}

	/**
	 * Runs once on the Timer thread after the background delay, closing the connection without
	 * notifying disconnect listeners.
	 */
	private class DisconnectionTimer extends TimerTask {
		@Override
		public void run() {
			synchronized (this) {
				AppLog.d(LOGGER_TAG, "App in background for " +
						mSecondsToWaitBeforeDisconnect + " seconds. Going to disconnect...");
				disconnectWithoutNotify();
			}
		}
	}

	/**
	 * LEAP Connection
	 */
	private boolean connectLeap(final ProcessorSystem connectSystem) throws Exception {
		boolean isLeapConnectionSucceeded = false;
		AppLog.d(LOGGER_TAG, "connectLeap");

		// LEAP runs over the same client, so it is tried only when the LIP link is up; an
		// initLeapConnection exception reaches the caller.
		if (mBaseClient != null && mBaseClient.isConnected()) {
			mBaseClient.initLeapConnection(connectSystem.getUrl());
			isLeapConnectionSucceeded = mBaseClient.isLeapConnected();
			if (isLeapConnectionSucceeded) {
				AppLog.d(LOGGER_TAG, "connectLeap done!");

				/**
				 * LEAP SENDER THREAD
				 */
				mLeapSenderFlag = true;
				// A thread is started only if the field is null, so a thread left from earlier
				// blocks a new start until endLeapReceiverThread clears it.
				if (mLeapSenderThread == null) {
					mLeapSenderThread = new Thread(mLeapSenderRunnable);
					mLeapSenderThread.start();
				}


				/**
				 * LEAP RECEIVER THREAD
				 */
				mLeapReceiverFlag = true;
				if (mLeapReceiverThread == null) {
					mLeapReceiverThread = new Thread(mLeapReceiverRunnable);
					mLeapReceiverThread.start();
				}


			}
		} else {
			AppLog.e(LOGGER_TAG, "Error: Primary Connection is not connected");
		}


		return isLeapConnectionSucceeded;
	}

	public synchronized void sendLeapCommands(final LeapRequestResponseModel... commands) {
		// Queued in argument order under this object's monitor; the LEAP sender thread sends them
		// in that order.
		for (final LeapRequestResponseModel command : commands) {
			putInLeapRequestQueue(command);
		}
	}

	private void sendLeapCommand(final String leapCommand) throws IOException {
		boolean isSent = false;

		// Returns without logging for a missing client, demo mode, or a null or empty command.
		if (mBaseClient == null || ApplicationModeHelper.isDemoMode() || StringUtils.isEmpty(leapCommand)) {
			return;
		}

		// When LEAP is not connected, the command is only logged as failed; it is not queued
		// again.
		if (mBaseClient != null && mBaseClient.isLeapConnected()) {
			isSent = mBaseClient.sendLeapCommand(leapCommand);
		}

		if (isSent) {
			AppLog.d(LOGGER_TAG, AppLog.logMessageType.sent, "Successfully sent Leap: " + leapCommand);
		} else {
			AppLog.d(LOGGER_TAG, AppLog.logMessageType.debug, "Failed sending Leap: " + leapCommand);
		}
	}

	private void endLeapReceiverThread() {

		// Queued LEAP requests are dropped; interrupting the sender makes its blocked take return
		// null so it sees the cleared flag.
		mLeapRequestQueue.clear();

		mLeapSenderFlag = false;
		if (mLeapSenderThread != null) {
			mLeapSenderThread.interrupt();
			mLeapSenderThread = null;
		}

		mLeapReceiverFlag = false;
		if (mLeapReceiverThread != null) {
			mLeapReceiverThread.interrupt();
			mLeapReceiverThread = null;
		}
	}

	public boolean recreateLeapConnection(final ProcessorSystem mCurrBridge) throws Exception {
		// Only the LEAP side is rebuilt; the LIP connection and its threads are left as they are.
		disconnectFromLeap();
		return connectLeap(mCurrBridge);
	}

	private void disconnectFromLeap() {
		debugLog("Disconnect Leap");
		endLeapReceiverThread();

		// The disconnect runs on a helper thread, and the caller waits at most CONNECTION_TIMEOUT
		// ms; after that it goes on while the helper may still be running.
		final BaseDualConnectionClient clientToDisconnect = mBaseClient;
		if (clientToDisconnect != null) {
			final CountDownLatch latch = new CountDownLatch(1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					clientToDisconnect.disconnectLeap();
					AppLog.i(LOGGER_TAG, "Disconnected leap");
					latch.countDown();
				}
			}).start();

			try {
				latch.await(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
			} catch (final InterruptedException e1) {
				AppLog.e(LOGGER_TAG, "Unable to disconnect leap", e1);
				Thread.currentThread().interrupt();
			}
		}
	}

	private void startDisconnectionTimer() {
		// Any pending timer is cancelled first so only one disconnect is ever scheduled; the delay
		// is turned into milliseconds as a long.
		reset();
		AppLog.d(LOGGER_TAG, "Starting disconnection timer");
		mTimer = new Timer();
		mTimer.schedule(new DisconnectionTimer(),
				mSecondsToWaitBeforeDisconnect * 1000L);
	}

	private void stopDisconnectionTimer() {
		AppLog.d(LOGGER_TAG, "Stopping disconnection timer");
		reset();
	}

	/**
	 * Same as starting; sendCommand calls it to push the deadline back after each command.
	 */
	private void resetDisconnectionTimer() {
		AppLog.d(LOGGER_TAG, "Resetting disconnection timer");
		reset();
		mTimer = new Timer();
		mTimer.schedule(new DisconnectionTimer(),
				mSecondsToWaitBeforeDisconnect * 1000L);
	}

	/**
	 * Synchronized so the two timer threads and callers cannot cancel and replace mTimer at the
	 * same time; a cancelled Timer cannot be reused, so the field is cleared.
	 */
	private synchronized void reset() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

}
