/*
 * Builds an in-memory project model from an exported project XML document as a SAX handler, then
 * writes it to the database. startDocument creates the text buffer, the Project and the
 * integration-ID lookup. It must run before any element callback. startElement creates domain
 * objects from attributes and hangs each one on the "current" parent held in a field (area, device
 * group, device, button, action, preset, timeclock, HVAC, green mode). endElement reads
 * accumulated text for text-only elements and clears those cursors. When the Project element
 * closes, post-passes flag shared presets and scenes, mark tweakable buttons and devices, link
 * shades to shade groups, send analytics, then deep-insert the project and trigger a lazy reload.
 */
package com.dradalor.lutronconnect.handler;

import android.content.Context;
import android.util.SparseArray;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.crashreportinglib.CrashReportingManager;
import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.RaiseLowerTypeEnum;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.common.zonehelper.ZoneFactory;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.manager.LevelEditingManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.Action;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.DealerInfo;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceFamily;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.GreenMode;
import com.dradalor.lutronconnect.model.GreenModeStep;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.HVACEvent;
import com.dradalor.lutronconnect.model.HVACSchedule;
import com.dradalor.lutronconnect.model.HolidayTimeClockEvent;
import com.dradalor.lutronconnect.model.IDradalorUUIDObject;
import com.dradalor.lutronconnect.model.LED;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.Preset;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.Project;
import com.dradalor.lutronconnect.model.Scene;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.ShadeGroupType;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.TimeClock;
import com.dradalor.lutronconnect.model.TimeClockEvent;
import com.dradalor.lutronconnect.model.WeeklyTimeClockEvent;
import com.dradalor.lutronconnect.model.Zone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds per-document parsing state in instance fields, so callbacks depend on document order: a
 * child element is attached only if its parent's cursor field is still set when its start tag
 * arrives.
 */
public class XMLParser extends DefaultHandler {

    /**
     * Subtracted from an LED component number to get the component number of the button it belongs
     * to, e.g. LED 83 maps to button 3; devices of the QSG family use hackLEDsForQSG instead.
     */
    private static final int LED_BUTTON_OFFSET = 80;
    /**
     * Element and attribute names. Most are compared with equalsIgnoreCase, but ProjectName and
     * DealerInformation are matched with case-sensitive equals. NAME and DEALER_NAME share the
     * value "Name", TIME and EVENT_TIME share "Time", and DATE serves both as an element name and
     * as an attribute name.
     */
    private static final String GUID = "GUID";
    private static final String PROJECT = "Project";
    private static final String PROJECT_NAME = "ProjectName";
    private static final String DEALER_INFORMATION = "DealerInformation";
    private static final String NAME = "Name";
    private static final String DEALER_NAME = "Name";
    private static final String DEALER_WEB_SITE = "Web";
    private static final String DEALER_CELL_NUMBER = "Cell";
    private static final String DEALER_EMAIL = "Email";
    private static final String DEALER_PHONE_NUMBER = "Phone";
    private static final String EXPORT_DATE = "DbExportDate";
    private static final String EXPORT_TIME = "DbExportTime";
    private static final String APP_VERSION = "AppVer";
    private static final String UUID = "UUID";
    private static final String PRODUCT_TYPE = "ProductType";
    /**
     * Compared with the trimmed text of the ProductType element; any other code leaves the system
     * type as it was.
     */
    private static final String PRODUCT_TYPE_RADIO_RA2 = "3";
    private static final String PRODUCT_TYPE_HWQS = "4";
    private static final String AREA = "Area";
    private static final String DEVICE_GROUP = "DeviceGroup";
    private static final String SCENE = "Scene";
    private static final String SHADEGROUP = "ShadeGroup";
    private static final String DEVICE = "Device";
    private static final String DEVICE_TYPE = "DeviceType";
    private static final String COMPONENT = "Component";
    private static final String COMPONENT_TYPE = "ComponentType";
    private static final String COMPONENT_NUMBER = "ComponentNumber";
    private static final String BUTTON = "Button";
    private static final String CYCLE_DIM = "CycleDim";
    private static final String PRIMARY_ACTION_TYPE = "PrimaryActionType";
    private static final String BUTTON_TYPE = "ButtonType";
    private static final String ACTION = "Action";
    private static final String ACTION_TYPE = "ActionType";
    private static final String TIMECLOCK = "Timeclock";
    private static final String HVAC = "HVAC";
    private static final String CONTROL_TYPE = "ControlType";
    private static final String TEMPERATURE_UNITS = "TemperatureUnits";
    private static final String HEAT_COOL_DELTA = "HeatCoolDelta";
    private static final String AVAILABLE_FAN_MODES = "AvailableFanModes";
    private static final String AVAILABLE_OPERATING_MODES = "AvailableOperatingModes";
    private static final String AVAILABLE_MISC_FEATURES = "AvailableMiscFeatures";
    private static final String ASSOCIATED_AREA_IDS = "AffectedAreaIDs";
    private static final String TIMECLOCK_MODE = "TimeclockMode";
    private static final String TIMECLOCK_EVENT = "TimeclockEvent";
    private static final String TYPE = "Type";
    private static final String MODE = "Mode";
    private static final String INDEX = "Index";
    private static final String HVAC_SCHEDULE = "HVACSchedule";
    private static final String HVAC_EVENT = "HVACEvent";
    private static final String SCHEDULE_ENABLED = "Schedule_Enabled";
    /**
     * Used both as an attribute name (for the zero-ID skip and object IDs) and as the name of a
     * text element read for preset assignment targets in endElement.
     */
    private static final String IntegrationID = "IntegrationID";
    private static final String HEATING_SETPOINT = "HeatingSetPoint";
    private static final String COOLING_SETPOINT = "CoolingSetPoint";
    private static final String TIME = "Time";
    private static final String OVERRIDE = "Override";
    private static final String SCHEDULE_NUMBER = "ScheduleNumber";
    private static final String DAYS = "Days";
    private static final String MAX_HEAT_SET = "MaxHeatSet";
    private static final String MAX_COOL_SET = "MaxCoolSet";
    private static final String MIN_HEAT_SET = "MinHeatSet";
    private static final String MIN_COOL_SET = "MinCoolSet";
    private static final String PRESET_ASSIGNMENT = "PresetAssignment";
    private static final String PRESET = "Preset";
    private static final String WEEKLY = "Weekly";
    private static final String NUMBER = "Number";
    private static final String VARIABLE_EVENT = "VariableEvent";
    private static final String OFFSET = "Offset";
    private static final String HEATING_SETPOINT_FRACTIONAL = "HeatingSetPointFractional";
    private static final String COOLING_SETPOINT_FRACTIONAL = "CoolingSetPointFractional";
    private static final String EVENT_ENABLED = "EventEnabled";
    private static final String EVENT_TIME = "Time";
    private static final String EVENT_NUMBER = "EventNumber";
    private static final String ENGRAVING = "Engraving";
    private static final String GANG_POSITION = "GangPosition";
    private static final String OUTPUT = "Output";
    private static final String OUTPUT_TYPE = "OutputType";
    /**
     * Matched against each trimmed, comma-separated entry of AvailableMiscFeatures in
     * checkSingleSetPoint.
     */
    private static final String SINGLE_SETPOINT = "Single Setpoint";
    private static final String LED = "LED";
    private static final String ASSIGNMENT_TYPE = "AssignmentType";
    private static final String LEVEL = "Level";
    private static final String FADE = "Fade";
    private static final String DELAY = "Delay";
    private static final String ASSIGNMENT_NAME = "AssignmentName";
    /**
     * A Timeclock whose name equals this (ignoring case) is not created, and any TimeclockEvent
     * whose name contains it is skipped.
     */
    private static final String PREBUILT_VACATION_MODE_TC = "PreBuiltVacationModeTimeClock";
    private static final String SCHEDULE = "Schedule";
    private static final String MONTH = "Month";
    private static final String DATE = "Date";
    private static final String YEAR = "Year";
    private static final String GREEN_MODE = "GreenMode";
    private static final String GREEN_MODE_STEP = "GreenModeStep";
    private static final String SCHEDULE_TYPE = "ScheduleType";
    private static final String REF_ROUTINE_ID = "RefRoutineID";
    private static final String RAISE = "Raise";
    private static final String LOWER = "Lower";
    private static final String DIRECTION = "Direction";
    private static final String KETRA_PROJECT = "KetraProject";
    private static final String SHARED_SCENE = "SharedScene";
    private static final String ROUTINE_ID = "RoutineID";
    private static final String SORT_ORDER = "SortOrder";
    private static final String TILT = "Tilt";
    private static final String LIFT = "Lift";


    private static final String TAG = XMLParser.class.getSimpleName();
    /**
     * Text accepted in Lift and Tilt elements in place of a number; it is stored as the value
     * 101.0F.
     */
    private static final String LEVEL_UNAFFECTED = "LEVEL_UNAFFECTED";
    /**
     * Only used to open the database when the ProjectName element starts.
     */
    private final Context mAppContext;
    /**
     * Updated in place with the GUID and product type from the document. Its system type later
     * decides whether finalizeShadeGroupLinkingToShade does any work.
     */
    private final ProcessorSystem mSystem;

    /**
     * Cursor for nested areas: a start Area moves it down to the new child and an end Area moves
     * it back to the parent. The root stays in place because its parent is the Project, not an
     * Area.
     */
    private Area mCurrentArea;
    private DeviceGroup mCurrentDeviceGroup;
    private ShadeGroup mShadeGroup;
    private Scene mScene;
    private TimeClock mTimeClock;
    private Project mProject;
    private Device mCurrentDevice;
    private Button mCurrentButton;
    private Action mAction;
    private HVAC mCurrentHVAC;
    private HVACSchedule mCurrentHVACSchedule;
    private TimeClockEvent mTimeClockEvent;
    /**
     * Collects text from characters(). It is emptied after every end tag, so an element's text is
     * whatever arrived since the previous end tag, which is why readers trim it.
     */
    private StringBuilder mBuilder;

    private GreenMode mGreenMode;
    private GreenModeStep mGreenModeStep;

    /**
     * Despite its name, keyed by integration ID. It holds non-root areas that carry an
     * IntegrationID, plus every created zone; a later object with the same ID replaces the earlier
     * one. Used to resolve HVAC area IDs and shade-group targets.
     */
    private SparseArray<DradalorDomainObject> mMapDomainObjectByUUID;

    /**
     * False until the first Area element, which becomes the root area attached to the Project;
     * every later Area is nested under mCurrentArea.
     */
    private boolean mRootAreaAdded;

    /**
     * Component number from the most recent Component element of type Button. The next Button
     * element takes it, so a Component must come before its Button.
     */
    private int mCurrentButtonComponentID;
    /**
     * Component number from the most recent Component of type LED, used when the following LED
     * element is paired with a button.
     */
    private int mCurrentLedComponentID;
    /**
     * Maps a Schedule's RoutineID to its dates. Override timeclock events read only the first date
     * of each referenced routine, so the Schedule must appear earlier in the document than the
     * event that refers to it.
     */
    private final DradalorSparseArray<List<Date>> mScheduleDatesMap = new DradalorSparseArray<>();
    /**
     * List that Date elements append to; it is replaced and registered in mScheduleDatesMap by
     * each Schedule element. Dates read before any Schedule go into the initial list, which is
     * never put in the map.
     */
    private List<Date> mScheduleDatesList = new ArrayList<>();

    /**
     * Assignment being parsed. It stays null for skipped spectrum-scene assignments, so their
     * Level, Lift, Tilt and other child elements are ignored.
     */
    private PresetAssignment mPresetAssignment;
    private Preset mPreset;
    // presets grouped by shared scene number
    private final DradalorSparseArray<List<Preset>> mPresetMultipleUsageMap = new DradalorSparseArray<>();
    // scene preset assignments grouped by target scene
    // hash-key should be defined as <targetIntegrationId>_<Number>
    private final Map<String, List<PresetAssignment>> mPresetAssignmentMultipleUsageMap = new HashMap<>();
    // hash-key should be defined as <areaIntegrationId>_<Number> if the scene is an area scene
    // OR as <shadegroupIntegrationId>_<Number> if the scene is a shadegroup scene
    private final Map<String, Scene> mSceneMultipleUsageMap = new HashMap<>();
    /**
     * Candidates for the tweakable pass, gathered when a PresetAssignment ends;
     * finalizeDomainObjectIsTweakable checks them against the three ID sets below once the whole
     * project is read.
     */
    private final ArrayList<PresetAssignment> mPresetAssignmentList = new ArrayList<>();
    /**
     * Integration IDs of devices whose type DeviceUtils reports as level-editable; together with
     * the shade group and zone sets, these decide which preset assignment targets make a button
     * tweakable.
     */
    private final Set<Integer> mDeviceIntegrationIds = new HashSet<>();
    private final Set<Integer> mShadeGroupIntegrationIds = new HashSet<>();
    /**
     * Integration IDs of zones whose output type LevelEditingManager reports as level-editable.
     */
    private final Set<Integer> mZoneIntegrationIds = new HashSet<>();
    /**
     * Button names and device family names collected for analytics. Both are set to null by
     * memoryCleanUp once the Project element closes.
     */
    private ArrayList<String> mButtonNamesAnalyticsList = new ArrayList<>();
    private ArrayList<String> mDeviceFamiliesAnalyticsList = new ArrayList<>();

    /**
     * Only the application context is kept. The processor system is shared with the caller and
     * modified by the parse.
     */
    public XMLParser(Context context, ProcessorSystem processorSystem) {
        this.mAppContext = context.getApplicationContext();
        this.mSystem = processorSystem;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        mBuilder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // These project fields are set from element text; mProject exists from startDocument, so
        // they can come in any order.
        if (localName.equalsIgnoreCase(EXPORT_DATE)) {
            mProject.setExportDate(mBuilder.toString().trim());
        } else if (localName.equalsIgnoreCase(EXPORT_TIME)) {
            mProject.setExportTime(mBuilder.toString().trim());
        } else if (localName.equalsIgnoreCase(APP_VERSION)) {
            mProject.setAppVersion(mBuilder.toString().trim());
        } else if (localName.equalsIgnoreCase(GUID)) {
            mSystem.setGuid(mBuilder.toString().trim());
        } else if (localName.equalsIgnoreCase(PRODUCT_TYPE)) {
            // Example: text " 4 " is trimmed to "4" and gives HWQS; "3" gives RADIORA2. Any other
            // value leaves sysType null, so the existing system type is kept.
            SystemType sysType = null;
            if (mBuilder.toString().trim().equals(PRODUCT_TYPE_RADIO_RA2)) {
                sysType = SystemType.RADIORA2;
            } else if (mBuilder.toString().trim().equals(PRODUCT_TYPE_HWQS)) {
                sysType = SystemType.HWQS;
            }

            if (sysType != null) {
                mSystem.setSystemType(sysType); //update existing system
            }
        } else if (localName.equalsIgnoreCase(PROJECT)) {
            // The flags must be set before deepInsert so they are stored. Analytics must be sent
            // before memoryCleanUp, which nulls the lists they read.
            finalizeSharedPresetStatus();
            finalizeSharedSceneStatus();
            finalizeDomainObjectIsTweakable();
            // A SystemNotLoadedException is turned into a SAXParseException so the SAX parse stops
            // instead of inserting a partial project.
            try {
                finalizeShadeGroupLinkingToShade();
            } catch (SystemNotLoadedException e) {
                AppLog.e(TAG, "finalizeShadeGroupLinkingToShade - System not loaded", e);
                throw new SAXParseException("Unable to link shades to shade groups.", null);
            }
            tagDeviceFamiliesToAnalytics();
            tagButtonNamesToAnalytics();
            memoryCleanUp();
            final String tag = TAG;
            AppLog.d(tag, "#Performance: Project data - Insert Start");
            try {
                // A project that never received a UUID, because the ProjectName element or its
                // UUID attribute was absent, is rejected before any database write.
                if (mProject.getUUID() == null) {
                    throw new SAXParseException("Invalid project.", null);
                }
                mProject.deepInsert();
            } catch (DaoException e) {
                AppLog.e(e);
                // A greenDAO DaoException from the insert is logged and rethrown as a
                // SAXParseException, which ends the parse.
                throw new SAXParseException("Failed to deep insert project into database. Stopping XML download", null);
            }

            // Clear the ORM cache after the deep insert is complete
            ProjectDaoHelper.getInstance().clearORMCache();

            AppLog.d(tag, "#Performance: Project data - Insert End");
            // Runs only after the insert and the ORM cache clear, so the project is loaded back
            // from the stored data.
            ProjectManager.getInstance().lazyLoadProject();
        } else if (localName.equalsIgnoreCase(AREA)) {
            // Only moves up when the parent is an Area; for the root area the parent is not an
            // Area, so the cursor stays on the root.
            if (mCurrentArea.getParent() instanceof Area) {
                mCurrentArea = (Area) mCurrentArea.getParent();
            }
        } else if (localName.equalsIgnoreCase(DEVICE_GROUP)) {
            // A device group that received no Device is dropped and never added to its area; the
            // cursor is cleared either way.
            if (mCurrentDeviceGroup.getDevices().size() > 0) {
                mCurrentArea.addDeviceGroup(mCurrentDeviceGroup);
            }
            mCurrentDeviceGroup = null;
        } else if (localName.equalsIgnoreCase(SHADEGROUP)) {
            mShadeGroup = null;
        } else if (localName.equalsIgnoreCase(DEVICE)) {
            mCurrentDevice = null;
        } else if (localName.equalsIgnoreCase(SCENE)) {
            mScene = null;
        } else if (localName.equalsIgnoreCase(TIMECLOCK_EVENT)) {
            mTimeClockEvent = null;
        } else if (localName.equalsIgnoreCase(TIMECLOCK)) {
            // mTimeClock is null for the skipped vacation-mode timeclock, so nothing is added for
            // it.
            if (mTimeClock != null) {
                mProject.addTimeclock(mTimeClock);
            }
            mTimeClock = null;
        } else if (localName.equalsIgnoreCase(HVAC)) {
            if (mCurrentHVAC != null) {
                mProject.addHVAC(mCurrentHVAC);
            }
            mCurrentHVAC = null;
        } else if (localName.equalsIgnoreCase(HVAC_SCHEDULE)) {
            // Disabled schedules are discarded; enabled ones get the owning HVAC's UUID as parent
            // ID and are attached only now, after their events have been added.
            if (mCurrentHVACSchedule != null && mCurrentHVACSchedule.isScheduleEnabled()) {
                mCurrentHVACSchedule.setParentID(mCurrentHVAC.getUUID());
                mCurrentHVAC.addSchedule(mCurrentHVACSchedule);
            }
            mCurrentHVACSchedule = null;
        } else if (localName.equalsIgnoreCase(ACTION)) {
            if (mCurrentButton != null) {
                // The button evaluates the action only after the Action element closes, so its
                // presets and assignments are already attached.
                mCurrentButton.evaluateActionType(mAction);
            }
            mAction = null;
        } else if (localName.equalsIgnoreCase(PRESET)) {
            mPreset = null;
        } else if (localName.equalsIgnoreCase(PRESET_ASSIGNMENT)) {
            // An assignment joins its preset only at its end tag, once Level, Lift and similar
            // child elements have filled it. GOTO_SCENE assignments are also grouped under
            // "targetIntegrationId_number", e.g. target 25 and number 3 give "25_3", for
            // finalizeSharedSceneStatus.
            if (mPresetAssignment != null && mPreset != null) {
                mPreset.addPresetAssignment(mPresetAssignment);
                if (mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
                    addPresetAssignmentToMultipleUsageMap(mPresetAssignment.getTargetIntegrationId().toString() + "_" + mPresetAssignment.getNumber().toString(), mPresetAssignment);
                }
                // An assignment becomes a tweakable candidate when all three hold: its type is
                // GOTO_SCENE, GOTO_LEVEL or GOTO_LIFT_AND_TILT; its preset is named "Press On" or
                // "Press" or is a shared scene; and that preset's parent is a Scene or an Action.
                if (mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE || mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL || mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT) {
                    Preset parentPresetObj = (Preset) mPresetAssignment.getParent();
                    if (parentPresetObj.getName() != null && (parentPresetObj.getName().equals("Press On") || parentPresetObj.getName().equals("Press") || parentPresetObj.isSharedScene())) {
                        DradalorDomainObject grandParentButtonOrScene = parentPresetObj.getParent();
                        if (grandParentButtonOrScene.getObjectType() == DradalorObjectType.Scene || grandParentButtonOrScene.getObjectType() == DradalorObjectType.Action) {
                            mPresetAssignmentList.add(mPresetAssignment);
                        }
                    }
                }
            }
            mPresetAssignment = null;
        } else if (localName.equalsIgnoreCase(LIFT)) {
            // Lift text is read as an integer level. "LEVEL_UNAFFECTED" stores 101.0F; other
            // non-integer text, such as "50.5", leaves the level unchanged.
            if (mPresetAssignment != null) {
                try {
                    mPresetAssignment.setLevel(Integer.valueOf(mBuilder.toString().trim()));
                } catch (NumberFormatException e) {
                    if (mBuilder.toString().trim().equals(LEVEL_UNAFFECTED)) {
                        mPresetAssignment.setLevel(101.0F);
                    }
                }
            }
        } else if (localName.equalsIgnoreCase(TILT)) {
            // Same rule as Lift, applied to the tilt value.
            if (mPresetAssignment != null) {
                try {
                    mPresetAssignment.setTilt(Integer.parseInt(mBuilder.toString().trim()));
                } catch (NumberFormatException e) {
                    if (mBuilder.toString().trim().equals(LEVEL_UNAFFECTED)) {
                        mPresetAssignment.setTilt(101.0F);
                    }
                }
            }
        } else if (localName.equalsIgnoreCase(DELAY)) {
            if (mPresetAssignment != null) {
                // Delay and Fade are stored as the trimmed text, without numeric parsing.
                mPresetAssignment.setDelay(mBuilder.toString().trim());
            }
        } else if (localName.equalsIgnoreCase(FADE)) {
            if (mPresetAssignment != null) {
                mPresetAssignment.setFade(mBuilder.toString().trim());
            }
        } else if (localName.equalsIgnoreCase(LEVEL)) {
            if (mPresetAssignment != null) {
                try {
                    // Level accepts decimals, e.g. "75.5" becomes 75.5; unparseable text is logged
                    // and leaves the level as it was.
                    mPresetAssignment.setLevel(Float.valueOf(mBuilder.toString().trim()));
                } catch (NumberFormatException e) {
                    AppLog.e(TAG, "Invalid Level for Preset Assignment UUID", e);
                }
            }
        } else if (localName.equalsIgnoreCase(IntegrationID)) {
            if (mPresetAssignment != null) {
                try {
                    // Non-numeric target text stores 0 instead of failing.
                    mPresetAssignment.setTargetIntegrationId(Integer.valueOf(mBuilder.toString().trim()));
                } catch (NumberFormatException e) {
                    mPresetAssignment.setTargetIntegrationId(0);
                }
            }
        } else if (localName.equalsIgnoreCase(NUMBER)) {
            if (mPresetAssignment != null) {
                // Unlike IntegrationID there is no fallback here: non-numeric text lets the
                // NumberFormatException leave the handler.
                mPresetAssignment.setNumber(Integer.valueOf(mBuilder.toString().trim()));
            }
        } else if (localName.equalsIgnoreCase(BUTTON)) {
            if (mCurrentButton != null) {
                // A button that closes with no Action children gets its default actions.
                if (mCurrentButton.getActions().isEmpty()) {
                    mCurrentButton.setDefaultActions();
                }
            }
            mCurrentButton = null;
        } else if (localName.equalsIgnoreCase(GREEN_MODE_STEP)) {
            mGreenModeStep = null;
        } else if (localName.equalsIgnoreCase(GREEN_MODE)) {
            mGreenMode = null;
        }
        // Clearing here keeps one element's text from leaking into the next text element.
        mBuilder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        mBuilder = new StringBuilder();
        mProject = new Project();
        mMapDomainObjectByUUID = new SparseArray<>();
        mRootAreaAdded = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        super.startElement(uri, localName, qName, attrs);

        String integrationID = attrs.getValue(IntegrationID);

        // Skip elements with an integration ID of zero, except areas and timeclocks
        if (!localName.equalsIgnoreCase(AREA) && !localName.equalsIgnoreCase(TIMECLOCK) && (integrationID != null && Integer.parseInt(integrationID) == 0)) {
            return;
        }

        if (localName.equals(PROJECT_NAME)) {
            // The app database is opened when the project name arrives, before any later element
            // needs it; the name and UUID come from this element's own attributes.
            ProjectDaoHelper.getInstance().openDbFromApp(mAppContext);
            mProject.setName(attrs.getValue(PROJECT_NAME));
            setUUID(mProject, attrs.getValue(UUID));
        } else if (localName.equals(DEALER_INFORMATION)) {
            // Absent dealer attributes yield null from Attributes.getValue and are stored as such.
            DealerInfo dealerInfo = new DealerInfo();
            dealerInfo.setDealerName(attrs.getValue(DEALER_NAME));
            dealerInfo.setWebSite(attrs.getValue(DEALER_WEB_SITE));
            dealerInfo.setEmail(attrs.getValue(DEALER_EMAIL));
            dealerInfo.setCellNumber(attrs.getValue(DEALER_CELL_NUMBER));
            dealerInfo.setPhoneNumber(attrs.getValue(DEALER_PHONE_NUMBER));
            mProject.setDealerInfo(dealerInfo);
        } else if (localName.equalsIgnoreCase(AREA)) {
            Area area;
            // The first Area becomes the root: attached to the Project, non-leaf, and its
            // IntegrationID is required. Later areas start as leaves and turn their parent into a
            // non-leaf, e.g. Root > Floor > Kitchen leaves only Kitchen as a leaf. Only non-root
            // areas with an IntegrationID go into the lookup.
            if (!mRootAreaAdded) {
                area = new Area(mProject, attrs.getValue(NAME));
                area.setName(attrs.getValue(NAME));
                area.setIntegrationId(Integer.parseInt(attrs.getValue(IntegrationID)));
                setUUID(area, attrs.getValue(UUID));
                area.setLeafArea(false);
                mCurrentArea = area;
                mProject.addArea(mCurrentArea);
                mRootAreaAdded = true;
            } else {
                Area parentArea = mCurrentArea;
                area = new Area(parentArea, attrs.getValue(NAME));
                parentArea.setLeafArea(false);
                area.setSortOrder(attrs.getValue(SORT_ORDER));
                area.setLeafArea(true);
                parentArea.addArea(area);
                mCurrentArea = area;
                if (attrs.getValue(IntegrationID) != null) {
                    area.setIntegrationId(Integer.parseInt(attrs.getValue(IntegrationID)));
                    String uuid = attrs.getValue(UUID);
                    setUUID(area, uuid);
                    addDomainObject(area.getIntegrationId(), area);
                }
            }
        } else if (localName.equalsIgnoreCase(DEVICE_GROUP)) {
            if (mCurrentArea != null) {
                // Groups outside any area are ignored; the parent ID copies the area's UUID as it
                // is at this point.
                mCurrentDeviceGroup = new DeviceGroup(mCurrentArea, attrs.getValue(NAME));
                mCurrentDeviceGroup.setParentId(mCurrentArea.getUUID());
                mCurrentDeviceGroup.setSortOrder(attrs.getValue(SORT_ORDER));
            }
        } else if (localName.equalsIgnoreCase(SCENE)) {
            // A Scene inside an open ShadeGroup belongs to that group; otherwise it belongs to the
            // current area. Numbered scenes are registered under "parentIntegrationId_number", and
            // only the first scene per key is kept.
            if (mCurrentArea != null && mShadeGroup == null) {
                mScene = new Scene(mCurrentArea, attrs.getValue(NAME));
                if (attrs.getValue(NUMBER) != null) {
                    mScene.setSceneNumber(Integer.parseInt(attrs.getValue(NUMBER)));
                    addSceneToMultipleUsageMap(((Area) mScene.getParent()).getIntegrationId().toString() + "_" + mScene.getSceneNumber(), mScene);
                }
                mCurrentArea.addScene(mScene);
            } else if (mCurrentArea != null) {
                mScene = new Scene(mShadeGroup, attrs.getValue(NAME));
                if (attrs.getValue(NUMBER) != null) {
                    mScene.setSceneNumber(Integer.parseInt(attrs.getValue(NUMBER)));
                    addSceneToMultipleUsageMap(((ShadeGroup) mScene.getParent()).getIntegrationId().toString() + "_" + mScene.getSceneNumber(), mScene);
                }
                mShadeGroup.addSceneObj(mScene);
            }
        } else if (localName.equalsIgnoreCase(SHADEGROUP)) {
            if (mCurrentArea != null) {
                // IntegrationID is required here. The group becomes the cursor, so later Scene and
                // Tilt elements apply to it until its end tag.
                mShadeGroup = new ShadeGroup(mCurrentArea, attrs.getValue(NAME));
                mShadeGroup.setName(attrs.getValue(NAME));
                mShadeGroup.setIntegrationId(Integer.parseInt(attrs.getValue(IntegrationID)));
                setUUID(mShadeGroup, attrs.getValue(UUID));
                mShadeGroup.setSortOrder(attrs.getValue(SORT_ORDER));
                mCurrentArea.addShadeGroup(mShadeGroup);
                if (mShadeGroup != null) {
                    addShadeGroupIntegrationId(mShadeGroup.getIntegrationId());
                }
            }
        } else if (localName.equalsIgnoreCase(DEVICE)) {
            // Devices outside a device group are ignored. Gang position defaults to 0. Only
            // level-editable device types enter the device ID set used by the tweakable pass,
            // while every created device's family is recorded for analytics.
            DradalorConstant.DeviceTypes deviceType = DradalorConstant.DeviceTypes.getDeviceType(attrs.getValue(DEVICE_TYPE));
            if (mCurrentDeviceGroup != null) {
                mCurrentDevice = new Device(mCurrentDeviceGroup, attrs.getValue(NAME));
                mCurrentDevice.setIntegrationId(Integer.parseInt(attrs.getValue(IntegrationID)));
                setUUID(mCurrentDevice, attrs.getValue(UUID));
                mCurrentDevice.setDeviceType(deviceType);
                mDeviceFamiliesAnalyticsList.add(mCurrentDevice.getDeviceFamily().toString());
                mCurrentDevice.setGangPosition(attrs.getValue(GANG_POSITION) != null ? Integer.parseInt(attrs.getValue(GANG_POSITION)) : 0);
                if (mCurrentDeviceGroup != null) {
                    mCurrentDeviceGroup.addDevice(mCurrentDevice);
                    if (DeviceUtils.isLevelEditableDeviceType(mCurrentDevice.getDeviceType())) {
                        addDeviceIntegrationId(mCurrentDevice.getIntegrationId());
                    }
                }
            }
        } else if (localName.equalsIgnoreCase(COMPONENT)) {
            if (mCurrentDevice != null) {
                // Only Button and LED component types are remembered; the number is consumed by
                // the following Button or LED element.
                if (attrs.getValue(COMPONENT_TYPE).equalsIgnoreCase(BUTTON)) {
                    mCurrentButtonComponentID = Integer.parseInt(attrs.getValue(COMPONENT_NUMBER));
                } else if (attrs.getValue(COMPONENT_TYPE).equalsIgnoreCase(LED)) {
                    mCurrentLedComponentID = Integer.parseInt(attrs.getValue(COMPONENT_NUMBER));
                }
            }
        } else if (localName.equalsIgnoreCase(BUTTON)) {
            if (mCurrentDevice != null) {
                // Defaults for absent attributes: engraving "", cycle dim false
                // (Boolean.parseBoolean of null), primary action type 0, button type "".
                mCurrentButton = new Button(mCurrentDevice, attrs.getValue(NAME));
                mCurrentButton.setComponentID(mCurrentButtonComponentID);
                setUUID(mCurrentButton, attrs.getValue(UUID));
                mCurrentButton.setEngraving(attrs.getValue(ENGRAVING) == null ? "" : attrs.getValue(ENGRAVING));
                mCurrentButton.setCycleDimSupported(Boolean.parseBoolean(attrs.getValue(CYCLE_DIM)));
                mCurrentButton.setPrimaryActionType(attrs.getValue(PRIMARY_ACTION_TYPE) != null ? Integer.parseInt(attrs.getValue(PRIMARY_ACTION_TYPE)) : 0);
                String buttonType = attrs.getValue(BUTTON_TYPE) != null ? attrs.getValue(BUTTON_TYPE) : "";
                mCurrentButton.setButtonType(buttonType);
                // Direction is read only for these two button types; values other than Raise or
                // Lower leave the raise/lower type unset.
                if (mCurrentButton.getButtonType().equals("SingleSceneRaiseLower") || mCurrentButton.getButtonType().equals("MasterRaiseLower")) {
                    String direction = attrs.getValue(DIRECTION);
                    if (direction != null) {
                        switch (direction) {
                            case LOWER:
                                mCurrentButton.setRaiseLowerType(RaiseLowerTypeEnum.Lower);
                                break;
                            case RAISE:
                                mCurrentButton.setRaiseLowerType(RaiseLowerTypeEnum.Raise);
                                break;
                        }
                    }

                }

                // Marks the button as able to take an LED unless one of these holds: its ID is 18,
                // 19, 41, 47, 52, 53, 57 or 58; its ID is 16 or 17 on a family other than
                // TABLETOPSEETOUCH; the device family is PICOCONTROL; it is ID 10 on WALLSEETOUCH;
                // or it is ID 24 or 25 on TABLETOPSEETOUCH. For example, ID 16 qualifies on
                // TABLETOPSEETOUCH but not on WALLSEETOUCH.
                if (!(mCurrentButton.getComponentID() == 16 && this.mCurrentDevice.getDeviceFamily() != DeviceFamily.TABLETOPSEETOUCH) && !(mCurrentButton.getComponentID() == 17 && this.mCurrentDevice.getDeviceFamily() != DeviceFamily.TABLETOPSEETOUCH) && mCurrentButton.getComponentID() != 18 && mCurrentButton.getComponentID() != 19 && mCurrentButton.getComponentID() != 41 && mCurrentButton.getComponentID() != 47 && mCurrentButton.getComponentID() != 52 && mCurrentButton.getComponentID() != 53 && mCurrentButton.getComponentID() != 57 && mCurrentButton.getComponentID() != 58 && this.mCurrentDevice.getDeviceFamily() != DeviceFamily.PICOCONTROL && !(this.mCurrentDevice.getDeviceFamily() == DeviceFamily.WALLSEETOUCH && mCurrentButton.getComponentID() == 10) && !(this.mCurrentDevice.getDeviceFamily() == DeviceFamily.TABLETOPSEETOUCH && mCurrentButton.getComponentID() == 24) && !(this.mCurrentDevice.getDeviceFamily() == DeviceFamily.TABLETOPSEETOUCH && mCurrentButton.getComponentID() == 25)) {
                    mCurrentButton.setShouldHaveLED();
                }

                // A button with component ID 327 or more is left off the device and analytics. It
                // stays as mCurrentButton, so its actions are still parsed into it.
                if (!ignoreButtonForQSGHack(mCurrentButton)) {
                    mCurrentDevice.addButton(mCurrentButton);
                    mButtonNamesAnalyticsList.add(mCurrentButton.getName());
                }

            }
        } else if (localName.equalsIgnoreCase(LED)) {
            // LEDs of devices in the UNKNOWN family are not mapped. Otherwise the LED is paired
            // with the most recent LED component number.
            if (mCurrentDevice != null && mCurrentDevice.getDeviceFamily() != DeviceFamily.UNKNOWN) {
                String ledUuid = attrs.getValue(UUID);
                mapLEDtoButton(mCurrentLedComponentID, ledUuid);
            }
        } else if (localName.equalsIgnoreCase(ACTION)) {
            // The button cursor takes precedence over the timeclock event cursor. Outside both, no
            // action is created and its presets have no Action parent.
            if (mCurrentButton != null) {
                mAction = new Action(mCurrentButton, attrs.getValue(NAME));
                mAction.setActionType(ActionType.getActionType(Integer.parseInt(attrs.getValue(ACTION_TYPE))));
                mCurrentButton.addAction(mAction);
            } else if (mTimeClockEvent != null) {
                mAction = new Action(mTimeClockEvent, attrs.getValue(NAME));
                mAction.setActionType(ActionType.getActionType(Integer.parseInt(attrs.getValue(ACTION_TYPE))));
                mTimeClockEvent.addAction(mAction);
            }
        } else if (localName.equalsIgnoreCase(PRESET)) {
            // Parent precedence is action, then scene, then green mode step. Only presets under an
            // action read SharedScene; they are flagged and grouped by that number for
            // finalizeSharedPresetStatus.
            if (mAction != null) {
                mPreset = new Preset(mAction, attrs.getValue(NAME));
                setUUID(mPreset, attrs.getValue(UUID));
                if (attrs.getValue(SHARED_SCENE) != null) {
                    mPreset.setSharedSceneNumber(Integer.parseInt(attrs.getValue(SHARED_SCENE).trim()));
                    mPreset.setIsSharedScene(true);
                    addPresetToMultipleUsageMap(mPreset.getSharedSceneNumber(), mPreset);
                }
                mAction.addPreset(mPreset);
            } else if (mScene != null) {
                mPreset = new Preset(mScene, attrs.getValue(NAME));
                setUUID(mPreset, attrs.getValue(UUID));
                mScene.addPresetToCollection(mPreset);
            } else if (mGreenModeStep != null) {
                mPreset = new Preset(mGreenModeStep, attrs.getValue(NAME));
                setUUID(mPreset, attrs.getValue(UUID));
                mGreenModeStep.addPresetToCollection(mPreset);
            }
        } else if (localName.equalsIgnoreCase(PRESET_ASSIGNMENT)) {
            if (mPreset != null) {
                // AssignmentType is required and numeric. A GOTO_SPECTRUM_SCENE assignment leaves
                // mPresetAssignment null, so the whole element is dropped.
                DradalorConstant.AssignmentTypes assignmentType = DradalorConstant.AssignmentTypes.fromValue(Integer.parseInt(attrs.getValue(ASSIGNMENT_TYPE)));
                // spectrum tuning scene assignments are skipped
                if (assignmentType != DradalorConstant.AssignmentTypes.GOTO_SPECTRUM_SCENE) {
                    mPresetAssignment = new PresetAssignment(mPreset, attrs.getValue(ASSIGNMENT_NAME));
                    setUUID(mPresetAssignment, attrs.getValue(UUID));
                    mPresetAssignment.setAssignmentType(assignmentType);
                }
            }
        } else if (localName.equalsIgnoreCase(OUTPUT)) {
            // The zone type is the LoadTypes enum constant named by OutputType. A missing or
            // unknown name makes valueOf throw IllegalArgumentException, which is logged, and no
            // zone is created. Created zones are added to the area and the lookup; level-editable
            // ones also enter the zone ID set.
            if (mCurrentArea != null) {
                Zone zone = null;
                try {
                    String outputType = attrs.getValue(OUTPUT_TYPE);
                    DradalorConstant.LoadTypes loadType = DradalorConstant.LoadTypes.valueOf(outputType != null ? outputType : "");
                    zone = ZoneFactory.createZone(loadType, mCurrentArea, attrs.getValue(NAME));
                } catch (IllegalArgumentException e) {
                    AppLog.e("instantiateZone: Not supported loadType=" + attrs.getValue(OUTPUT_TYPE));
                }
                if (zone != null) {
                    zone.setIntegrationId(Integer.parseInt(attrs.getValue(IntegrationID)));
                    setUUID(zone, attrs.getValue(UUID));
                    zone.setParentId(mCurrentArea.getUUID());
                    zone.setSortOrder(attrs.getValue(SORT_ORDER));
                    // For a sheer blind, every shade group getAllShadeGroups returns at this point
                    // is searched for a preset assignment targeting this zone. The labeled break
                    // leaves the scene loops at the first hit, and the outer break stops at the
                    // first matching group, which becomes HORIZONTAL_SHEER. Assignments are
                    // attached at their end tags, so only shade groups already closed are seen.
                    if (zone.getOutputType() == DradalorConstant.LoadTypes.SHEER_BLIND && mCurrentArea.getAllShadeGroups().size() > 0) {
                        boolean bIsShowShadeLifting = false;
                        for (Zone shadeZoneGroup : mCurrentArea.getAllShadeGroups()) {
                            ShadeGroup shadeGroup = (ShadeGroup) shadeZoneGroup;
                            Collection<Scene> scenes = shadeGroup.getScenes();
                        SCENES:
                            for (Scene scene : scenes) {
                                Collection<Preset> presets = scene.getPresets();
                                for (Preset preset : presets) {
                                    Collection<PresetAssignment> presetAssignments = preset.getPresetAssignments();
                                    for (PresetAssignment presetAssignment : presetAssignments) {
                                        if (presetAssignment.getTargetIntegrationId().equals(zone.getIntegrationId())) {
                                            bIsShowShadeLifting = true;
                                            break SCENES;
                                        }
                                    }
                                }
                            }
                            if (bIsShowShadeLifting) {
                                shadeGroup.setShadeGroupType(ShadeGroupType.HORIZONTAL_SHEER);
                                break;
                            }
                        }
                    }
                    mCurrentArea.addZone(zone);
                    addDomainObject(zone.getIntegrationId(), zone);
                }

                if (zone != null && LevelEditingManager.isLevelEditableZoneType(zone.getOutputType())) {
                    addZoneIntegrationId(zone.getIntegrationId());
                }
            }
        } else if (localName.equalsIgnoreCase(TIMECLOCK)) {
            // The Name attribute is required. For the vacation-mode timeclock mTimeClock stays
            // null, so its modes and events are ignored and nothing is added at its end tag.
            if (mProject != null) {
                String timeclockName = attrs.getValue(NAME);
                if (!timeclockName.equalsIgnoreCase(PREBUILT_VACATION_MODE_TC)) {
                    mTimeClock = new TimeClock(mProject, timeclockName);
                    setUUID(mTimeClock, attrs.getValue(UUID));
                    mTimeClock.setIntegrationId(Integer.parseInt(attrs.getValue(IntegrationID)));
                }
            }
        } else if (localName.equalsIgnoreCase(HVAC)) {
            // The control type is the ControlTypeModes constant named by ControlType; a missing or
            // unknown name becomes Unknown.
            String controlMode = attrs.getValue(CONTROL_TYPE);
            DradalorConstant.ControlTypeModes controlType;
            if (controlMode != null) {
                try {
                    controlType = DradalorConstant.ControlTypeModes.valueOf(controlMode);
                } catch (IllegalArgumentException e) {
                    controlType = DradalorConstant.ControlTypeModes.Unknown;
                    AppLog.e("Control Type value: " + controlMode + " is Unsupported");
                }
            } else {
                controlType = DradalorConstant.ControlTypeModes.Unknown;
                AppLog.d("Control Type value is null");
            }

            String miscModes = attrs.getValue(AVAILABLE_MISC_FEATURES);
            String integrationID1 = attrs.getValue(IntegrationID);
            boolean bSingleSetpoint = checkSingleSetPoint(miscModes);
            // A Drift thermostat without "Single Setpoint" among its misc features is not created.
            // mCurrentHVAC then stays null, so its schedules and events are skipped.
            if (controlType == DradalorConstant.ControlTypeModes.Drift && !bSingleSetpoint) {
                AppLog.d("Dual setpoint with drift is not supported for thermostat " + integrationID1);
            } else {
                mCurrentHVAC = new HVAC(mProject, attrs.getValue(NAME));
                mCurrentHVAC.setIntegrationId(Integer.parseInt(integrationID1));
                setUUID(mCurrentHVAC, attrs.getValue(UUID));
                // These four set limits and HeatCoolDelta are required; Integer.parseInt and
                // Double.parseDouble throw on an absent value.
                mCurrentHVAC.setMaxHeatSet(Integer.parseInt(attrs.getValue(MAX_HEAT_SET)));
                mCurrentHVAC.setMaxCoolSet(Integer.parseInt(attrs.getValue(MAX_COOL_SET)));
                mCurrentHVAC.setMinHeatSet(Integer.parseInt(attrs.getValue(MIN_HEAT_SET)));
                mCurrentHVAC.setMinCoolSet(Integer.parseInt(attrs.getValue(MIN_COOL_SET)));
                mCurrentHVAC.setControlType(controlType);

                if (attrs.getValue(TEMPERATURE_UNITS) != null) {
                    mCurrentHVAC.setTemperatureUnits(Integer.parseInt(attrs.getValue(TEMPERATURE_UNITS)));
                } else {
                    // Temperature units default to 1 when the attribute is absent; the units value
                    // then drives the rounding in getHeatCoolDelta.
                    mCurrentHVAC.setTemperatureUnits(1);
                }

                mCurrentHVAC.setHeatCoolDelta(getHeatCoolDelta(Double.parseDouble(attrs.getValue(HEAT_COOL_DELTA)), mCurrentHVAC.getTemperatureUnits()));

                mCurrentHVAC.setAvailableFanModes(attrs.getValue(AVAILABLE_FAN_MODES));
                mCurrentHVAC.setAvailableOperatingModes(attrs.getValue(AVAILABLE_OPERATING_MODES));
                mCurrentHVAC.setAvailableMiscModes(attrs.getValue(AVAILABLE_MISC_FEATURES));
                // Each comma-separated ID is looked up as-is, without trimming. Example "12,x,99":
                // area 12 gets the HVAC, "x" is ignored, and 99, with no area behind it, adds the
                // HVAC to every area from mProject.getAreas(). " 12" with a space also fails
                // parseInt and is ignored. With no attribute at all, every area gets the HVAC.
                String associatedAreas = attrs.getValue(ASSOCIATED_AREA_IDS);
                if (associatedAreas != null) {
                    String[] localizationIds = associatedAreas.split(",");
                    for (String localizationId : localizationIds) {
                        try {
                            DradalorDomainObject domainObject = getDomainObject(Integer.parseInt(localizationId));
                            if (domainObject != null && domainObject instanceof Area) {
                                Area area = (Area) domainObject;
                                area.addHvac(mCurrentHVAC);
                            } else {
                                addHvacForDisplayInAllAreas(mCurrentHVAC);
                            }
                        } catch (NumberFormatException ex) {
                            // invalid area ids are ignored
                        }
                    }
                } else {
                    addHvacForDisplayInAllAreas(mCurrentHVAC);
                }
            }
        } else if (localName.equalsIgnoreCase(HVAC_SCHEDULE)) {
            if (mCurrentHVAC != null) {
                // ScheduleNumber is required. Days is split on commas without trimming, and an
                // absent attribute gives an empty list.
                mCurrentHVACSchedule = new HVACSchedule(mCurrentHVAC, attrs.getValue(NAME), Integer.parseInt(attrs.getValue(SCHEDULE_NUMBER)), attrs.getValue(SCHEDULE_ENABLED));
                setUUID(mCurrentHVACSchedule, attrs.getValue(UUID));
                ArrayList<String> daysList = new ArrayList<>();
                if (attrs.getValue(DAYS) != null) {
                    String[] daysArray = attrs.getValue(DAYS).split(",");
                    daysList = new ArrayList<>();
                    Collections.addAll(daysList, daysArray);
                }
                mCurrentHVACSchedule.setDays(daysList);
            }
        } else if (localName.equalsIgnoreCase(HVAC_EVENT)) {
            if (mCurrentHVACSchedule != null) {
                HVACEvent hvacEvent = new HVACEvent(mCurrentHVACSchedule, attrs.getValue(NAME));
                // Fractional setpoints are used only when the HVAC lists HALF_DEGREE and both
                // fractional attributes are present, e.g. CoolingSetPointFractional="72.5" becomes
                // 72.5. Otherwise the integer attributes are required.
                if (mCurrentHVAC.getAvailableMiscFeatures().contains(HVACHelper.MiscMode.HALF_DEGREE) && attrs.getValue(COOLING_SETPOINT_FRACTIONAL) != null && attrs.getValue(HEATING_SETPOINT_FRACTIONAL) != null) {
                    hvacEvent.setCoolSetpoint(Double.parseDouble(attrs.getValue(COOLING_SETPOINT_FRACTIONAL)));
                    hvacEvent.setHeatSetpoint(Double.parseDouble(attrs.getValue(HEATING_SETPOINT_FRACTIONAL)));
                } else {
                    hvacEvent.setCoolSetpoint(Integer.parseInt(attrs.getValue(COOLING_SETPOINT)));
                    hvacEvent.setHeatSetpoint(Integer.parseInt(attrs.getValue(HEATING_SETPOINT)));
                }
                hvacEvent.setEventEnabled(Integer.parseInt(attrs.getValue(EVENT_ENABLED)));
                hvacEvent.setEventTime(attrs.getValue(EVENT_TIME));
                hvacEvent.setEventNumber(Integer.parseInt(attrs.getValue(EVENT_NUMBER)));
                setUUID(hvacEvent, attrs.getValue(UUID));
                hvacEvent.setParentID(mCurrentHVACSchedule.getUUID());
                mCurrentHVACSchedule.addEvent(hvacEvent);
            }
        } else if (localName.equalsIgnoreCase(TIMECLOCK_MODE)) {
            if (mTimeClock != null) {
                // Index is required and numeric; modes of a skipped timeclock are dropped because
                // mTimeClock is null.
                mTimeClock.addMode(attrs.getValue(NAME), Integer.parseInt(attrs.getValue(INDEX)), attrs.getValue(UUID));
            }
        } else if (localName.equalsIgnoreCase(TIMECLOCK_EVENT)) {
            // Weekly events take their days from Days. Override events collect the first date of
            // each comma-separated RefRoutineID. A reference that is non-numeric or has no earlier
            // Schedule throws inside the loop; the exception is logged and stops further dates for
            // that event.
            if (mTimeClock != null) {
                String eventName = attrs.getValue(NAME);
                if (!eventName.contains(PREBUILT_VACATION_MODE_TC)) {
                    // A ScheduleType other than Weekly or Override is skipped, and mTimeClockEvent
                    // is cleared.
                    if (attrs.getValue(SCHEDULE_TYPE).equals(WEEKLY)) {
                        mTimeClockEvent = new WeeklyTimeClockEvent(mTimeClock, eventName);
                        ((WeeklyTimeClockEvent) mTimeClockEvent).setDays(attrs.getValue(DAYS));
                    } else if (attrs.getValue(SCHEDULE_TYPE).equals(OVERRIDE)) {
                        mTimeClockEvent = new HolidayTimeClockEvent(mTimeClock, eventName);
                        try {
                            String[] refRoutine = attrs.getValue(REF_ROUTINE_ID).split(",");
                            for (String eachRef : refRoutine) {
                                ((HolidayTimeClockEvent) mTimeClockEvent).addDate(mScheduleDatesMap.get(Integer.parseInt(eachRef)).get(0));
                            }
                        } catch (NumberFormatException | NullPointerException e) {
                            AppLog.e(e);
                        }
                    } else {
                        mTimeClockEvent = null;
                        return;
                    }

                    // The offset type is checked only after mode and type are set. A Fixed event
                    // reads Time; an At event reads VariableEvent; any other offset type reads
                    // both VariableEvent and Offset. VariableEvent.valueOf needs the exact enum
                    // constant name.
                    mTimeClockEvent.setModeList(attrs.getValue(MODE));
                    mTimeClockEvent.setType(attrs.getValue(TYPE));
                    mTimeClockEvent.setEventNumber(Integer.parseInt(attrs.getValue(EVENT_NUMBER)));
                    setUUID(mTimeClockEvent, attrs.getValue(UUID));
                    if (mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.Fixed) {
                        mTimeClockEvent.setTime(attrs.getValue(TIME));
                    } else if (mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.At) {
                        mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.valueOf(attrs.getValue(VARIABLE_EVENT)));
                    } else {
                        mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.valueOf(attrs.getValue(VARIABLE_EVENT)));
                        mTimeClockEvent.setOffset(attrs.getValue(OFFSET));
                    }
                    mTimeClock.addTimeClockEvent(mTimeClockEvent);
                }
            }
        } else if (localName.equalsIgnoreCase(TILT)) {
            // A Tilt start tag anywhere inside an open shade group, such as in one of its scenes'
            // assignments, makes the group VENETIAN. The Tilt value itself is read at the end tag.
            if (mShadeGroup != null) {
                mShadeGroup.setShadeGroupType(ShadeGroupType.VENETIAN);
            }
        } else if (localName.equalsIgnoreCase(GREEN_MODE)) {
            if (mProject != null) {
                // The local variable is stored into the mGreenMode field at the end, making it the
                // parent for the following GreenModeStep elements.
                GreenMode mGreenMode = new GreenMode(mProject, attrs.getValue(NAME));
                mGreenMode.setIntegrationId(Integer.parseInt(attrs.getValue(IntegrationID)));
                setUUID(mGreenMode, attrs.getValue(UUID));
                mProject.addGreenMode(mGreenMode);
                this.mGreenMode = mGreenMode;
            }

        } else if (localName.equalsIgnoreCase(GREEN_MODE_STEP) && mGreenMode != null) {
            mGreenModeStep = new GreenModeStep(mGreenMode, attrs.getValue(NAME));
            mGreenModeStep.setStepNumber(attrs.getValue("StepNumber"));
            mGreenModeStep.setName(attrs.getValue(NAME));
            setUUID(mGreenModeStep, attrs.getValue(UUID));
            mGreenMode.addGreenModeStep(mGreenModeStep);
        } else if (localName.equalsIgnoreCase(SCHEDULE)) {
            // RoutineID is required. Later Date elements append to this new list; a repeated
            // RoutineID replaces the earlier mapping.
            int routineID = Integer.parseInt(attrs.getValue(ROUTINE_ID));
            mScheduleDatesList = new ArrayList<>();
            mScheduleDatesMap.put(routineID, mScheduleDatesList);
        } else if (localName.equalsIgnoreCase(DATE)) {
            // Calendar months are zero-based, so Month is reduced by 1, and Year defaults to 1
            // when absent. Example: Month=12, Date=25, no Year gives December 25 of year 1. The
            // time of day comes from the current clock because the Calendar starts at now.
            int month = Integer.parseInt(attrs.getValue(MONTH)) - 1;
            int date = Integer.parseInt(attrs.getValue(DATE));
            int year = attrs.getValue(YEAR) == null ? 1 : Integer.parseInt(attrs.getValue(YEAR));

            Calendar correctedCal = Calendar.getInstance();
            correctedCal.set(Calendar.YEAR, year);
            correctedCal.set(Calendar.MONTH, month);
            correctedCal.set(Calendar.DATE, date);
            mScheduleDatesList.add(correctedCal.getTime());
        } else if (localName.equalsIgnoreCase(KETRA_PROJECT)) {
            // Only sets a flag on the project; no other data is read from this element.
            if (mProject != null) {
                mProject.setHasKetraProject(true);
            }
        }
    }

    /**
     * Every UUID assignment in the parser goes through here; an absent attribute passes null.
     */
    private void setUUID(IDradalorUUIDObject dradalorObject, String uuid) {
        dradalorObject.setUUID(uuid);
    }

    /**
     * Unit 1 returns the value unchanged. For unit 2 the delta is rounded to a whole multiple of
     * 1.8, e.g. 3.0 / 1.8 = 1.667, which rounds to 2 and gives 3.6, while 2.0 gives 1.8.
     */
    private double getHeatCoolDelta(double heatCoolDelta, int temperatureUnit) {
        final String tag = TAG;
        AppLog.d(tag, "heatCool delta received : " + heatCoolDelta);
        if (temperatureUnit == 2) {
            heatCoolDelta = Math.round(heatCoolDelta / 1.8) * 1.8;
        }
        AppLog.d(tag, "heatCool delta returned : " + heatCoolDelta);
        return heatCoolDelta;
    }

    /**
     * Example: "Fan Only, Single Setpoint" returns true because entries are trimmed before
     * comparing. A null feature list returns false, so a Drift HVAC without the attribute is
     * treated as dual setpoint and skipped.
     */
    private boolean checkSingleSetPoint(String miscModes) {
        if (miscModes == null) {
            return false;
        }

        boolean bSingleSetpoint = false;

        String[] modeList = miscModes.split(",");

        for (String mode : modeList) {
            if (mode.trim().equals(SINGLE_SETPOINT)) {
                bSingleSetpoint = true;
                break;
            }
        }

        return bSingleSetpoint;
    }

    /**
     * The same HVAC object is added to each area returned by mProject.getAreas(). The
     * AffectedAreaIDs loop may call this once per unresolved ID.
     */
    private void addHvacForDisplayInAllAreas(HVAC hvac) {
        Collection<Area> allAreas = mProject.getAreas();
        for (Area item : allAreas) {
            item.addHvac(hvac);
        }
    }

    /**
     * Finds the button for an LED and attaches a new LED to the first button whose ID matches,
     * that has no LED yet and that was marked able to take one. Buttons must precede their LEDs in
     * the device. When nothing matches, including a computed number of 0 or less, a handled
     * exception is reported and parsing continues.
     */
    private void mapLEDtoButton(int ledComponentID, String uuid) {
        if (mCurrentDevice != null) {
            int buttonNumberForLED = ledComponentID - LED_BUTTON_OFFSET;

            LED createdLED = null;

            if (mCurrentDevice.getDeviceFamily() == DeviceFamily.QSG) {
                // For QSG devices the offset rule is replaced by the table in hackLEDsForQSG;
                // unlisted LED numbers give 0, so no button is searched.
                buttonNumberForLED = hackLEDsForQSG(ledComponentID);
            }

            if (buttonNumberForLED > 0) {
                for (Button button : mCurrentDevice.getButtons()) {
                    if (button.getComponentID() == buttonNumberForLED && button.getLed() == null && button.shouldHaveLED()) {
                        LED led = new LED(button, ledComponentID);
                        setUUID(led, uuid);
                        button.setLed(led);
                        createdLED = led;
                        break;
                    }
                }
            }

            if (createdLED == null) {
                String message = "There is no button found for LED=" + ledComponentID +
                        " of Device type=" + mCurrentDevice.getDeviceType();
                CrashReportingManager.logHandledException(new Exception(message, null));
            }
        }
    }

    /**
     * Only the component ID is checked, so the 327 threshold applies to buttons of every device
     * family.
     */
    private boolean ignoreButtonForQSGHack(Button button) {
        if (button.getComponentID() >= 327) {
            return true;
        }
        return false;
    }

    /**
     * Groups presets by shared scene number; finalizeSharedPresetStatus later reads the group
     * sizes.
     */
    private void addPresetToMultipleUsageMap(int sharedSceneNumber, Preset presetObj) {
        List<Preset> presetList = mPresetMultipleUsageMap.get(sharedSceneNumber);
        if (presetList == null) { //not in map so create a new list
            presetList = new ArrayList<>();
            presetList.add(presetObj);
            mPresetMultipleUsageMap.put(sharedSceneNumber, presetList);
        } else { //in map so add to the list
            presetList.add(presetObj);
        }
    }

    /**
     * Groups GOTO_SCENE assignments by "targetIntegrationId_number"; a key used two or more times
     * marks the matching scene as multiple-usage.
     */
    private void addPresetAssignmentToMultipleUsageMap(String hashKey, PresetAssignment presetAssignmentObj) {
        List<PresetAssignment> presetAssignmentList = mPresetAssignmentMultipleUsageMap.get(hashKey);
        if (presetAssignmentList == null) { //not in map so create a new list
            presetAssignmentList = new ArrayList<>();
            presetAssignmentList.add(presetAssignmentObj);
            mPresetAssignmentMultipleUsageMap.put(hashKey, presetAssignmentList);
        } else { //in map so add to the list
            presetAssignmentList.add(presetAssignmentObj);
        }
    }

    /**
     * The first scene registered for a key wins; later scenes with the same parent ID and number
     * are not recorded.
     */
    private void addSceneToMultipleUsageMap(String hashKey, Scene sceneObj) {
        if (!mSceneMultipleUsageMap.containsKey(hashKey)) {
            mSceneMultipleUsageMap.put(hashKey, sceneObj);
        }
    }

    /**
     * Runs once at the end of the project. Example: two presets with SharedScene 5 are both
     * flagged as multiple usage; a shared scene number used by one preset leaves that preset
     * unflagged.
     */
    private void finalizeSharedPresetStatus() {
        List<Preset> presetList;
        for (Integer key : mPresetMultipleUsageMap.keySet()) {
            presetList = mPresetMultipleUsageMap.get(key);
            if (presetList.size() > 1) { //this shared scene is used more than once, so mark its presets as multiple usage
                for (Preset preset : presetList) {
                    preset.setIsMultipleUsage(true);
                }
            }
        }
    }

    /**
     * A scene is flagged when two or more GOTO_SCENE assignments share its key. Example: two
     * assignments targeting integration ID 25 with number 3 flag the scene registered under "25_3"
     * as an area or shade-group scene. Keys with no registered scene are ignored.
     */
    private void finalizeSharedSceneStatus() {
        for (String hashKey : mPresetAssignmentMultipleUsageMap.keySet()) {
            List<PresetAssignment> presetAssignmentList = mPresetAssignmentMultipleUsageMap.get(hashKey);
            if (presetAssignmentList.size() > 1 && mSceneMultipleUsageMap.containsKey(hashKey)) {
                mSceneMultipleUsageMap.get(hashKey).setMultipleUsage(true);
            }
        }
    }

    /**
     * Does nothing unless the system type is HWQS. Because it runs after the whole document,
     * assignments may target shades whose Output elements appear later. Each target ID that
     * resolves to a ShadeZone in the lookup is added to the shade group owning the scene.
     */
    private void finalizeShadeGroupLinkingToShade() throws SystemNotLoadedException {
        if (mSystem.getSystemType() != SystemType.HWQS) {
            return;
        }
        Collection<ShadeGroup> shadeGroups = mProject.getRootArea().getAllShadeGroups();
        for (ShadeGroup shadeGroup : shadeGroups) {
            Collection<Scene> scenes = shadeGroup.getScenes();
            if (scenes == null) {
                continue;
            }
            for (Scene scene : scenes) {
                for (Preset preset : scene.getPresets()) {
                    for (PresetAssignment presetAssignment : preset.getPresetAssignments()) {
                        Integer targetIntId = presetAssignment.getTargetIntegrationId();
                        final DradalorDomainObject domainObject = getDomainObject(targetIntId);
                        if (domainObject != null
                                && domainObject instanceof ShadeZone) {
                            ShadeZone shade = (ShadeZone) domainObject;
                            shadeGroup.addShade(shade);
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run at the end of the project, when the device, shade group and zone ID sets are
     * complete.
     */
    private void finalizeDomainObjectIsTweakable() {
        setDomainObjectsAsTweakable(mPresetAssignmentList);
    }

    /**
     * Sends every collected family name, duplicates included, as one profile attribute set.
     */
    private void tagDeviceFamiliesToAnalytics() {
        if (!mDeviceFamiliesAnalyticsList.isEmpty()) {
            DradalorAnalytics.addProfileAttributesToSet("Device Family", mDeviceFamiliesAnalyticsList.toArray(new String[mDeviceFamiliesAnalyticsList.size()]));
        }
    }

    private void tagButtonNamesToAnalytics() {
        if (!mButtonNamesAnalyticsList.isEmpty()) {
            DradalorAnalytics.addProfileAttributesToSet("Buttons Added In Project", mButtonNamesAnalyticsList.toArray(new String[mButtonNamesAnalyticsList.size()]));
        }
    }

    /**
     * Must follow both tagging calls, which read these lists.
     */
    private void memoryCleanUp() {
        mDeviceFamiliesAnalyticsList = null;
        mButtonNamesAnalyticsList = null;
    }

    /**
     * A later object with the same integration ID replaces the earlier one.
     */
    private void addDomainObject(int integrationId, DradalorDomainObject domainObject) {
        mMapDomainObjectByUUID.put(integrationId, domainObject);
    }

    private void addDeviceIntegrationId(int integrationId) {
        mDeviceIntegrationIds.add(integrationId);
    }

    private void addShadeGroupIntegrationId(int integrationId) {
        mShadeGroupIntegrationIds.add(integrationId);
    }

    private void addZoneIntegrationId(int integrationId) {
        mZoneIntegrationIds.add(integrationId);
    }

    /**
     * Checks each candidate's target integration ID against the device, shade group and zone sets;
     * a target found in any of them sends the candidate on to setDomainObjectTweakable.
     */
    private void setDomainObjectsAsTweakable(ArrayList<PresetAssignment> presetAssignmentList) {
        final String tag = "XmlParsing1";
        for (PresetAssignment presetAssignment : presetAssignmentList) {
            Integer targetPresetAssignmentIntegrationId = presetAssignment.getTargetIntegrationId();
            //When PresetAssignment's target integration id is a device, shade group or zone, sets the device and button as tweakable.
            if ((mDeviceIntegrationIds.contains(targetPresetAssignmentIntegrationId)) || (mShadeGroupIntegrationIds.contains(targetPresetAssignmentIntegrationId)) || mZoneIntegrationIds.contains(targetPresetAssignmentIntegrationId)) {
                AppLog.d(tag, "setDomainObjectsAsTweakable: device and button is Tweakable");
                setDomainObjectTweakable(presetAssignment);
            }
        }
    }

    /**
     * Walks assignment to preset to action to the action's parent. Only when that parent is a
     * Button are both the button and its parent Device marked tweakable, so actions owned by
     * timeclock events are passed over by the object type check.
     */
    private void setDomainObjectTweakable(PresetAssignment presetAssignmentObject) {
        // Only a preset-to-action chain is handled. Candidates whose preset hangs off a Scene are
        // skipped, since endElement admits Scene as well as Action parents.
        Preset preset = (Preset) presetAssignmentObject.getParent();
        if (!(preset.getParent() instanceof Action)) {
            return;
        }
        Action action = (Action) preset.getParent();
        DradalorDomainObject domainObject = action.getParent();
        if (domainObject.getObjectType() == DradalorObjectType.Button) {
            Button button = (Button) domainObject;
            button.setIsButtonTweakable(true);
            final Device device = (Device) button.getParent();
            device.setIsDeviceTweakable(true);
        }
    }

    /**
     * The argument is an integration ID, matching how addDomainObject fills the map; an ID never
     * registered returns null.
     */
    private DradalorDomainObject getDomainObject(int uuid) {
        return mMapDomainObjectByUUID.get(uuid);
    }

    /**
     * Fixed lookup from a QSG LED component number to a button component number, e.g. 174 gives 38
     * and 220 gives 46. Any number not listed returns 0, which mapLEDtoButton treats as no button.
     */
    private int hackLEDsForQSG(int ledComponentID) {
        switch (ledComponentID) {
            case 174:
                return 38;
            case 175:
                return 39;
            case 183:
                return 44;
            case 184:
                return 45;
            case 192:
                return 50;
            case 193:
                return 51;
            case 201:
                return 70;
            case 210:
                return 71;
            case 219:
                return 76;
            case 220:
                return 46;
            case 228:
                return 77;
            case 237:
                return 83;
            case 211:
                return 40;
            case 229:
                return 56;
            default:
                return 0;
        }
    }

}
