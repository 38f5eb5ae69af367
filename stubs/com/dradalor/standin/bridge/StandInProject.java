/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test). This is the bridge's own reading of the project XML it was programmed with:
 * the outputs (zones), the keypad buttons with the levels their presses set, the LEDs and the
 * thermostats. Programming changes (StandInProgramming) edit the project's document, which is
 * then served as the project XML and read again.
 */
package com.dradalor.standin.bridge;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The parts of a project XML the bridge acts on. Element and attribute names are those of the
 * project file (Output/IntegrationID, Device/Component/Button/Action/PresetAssignment, LED, HVAC,
 * DbExportDate/DbExportTime).
 */
public final class StandInProject {

    /** LED component numbers are the button number plus this offset, as in the project files. */
    static final int LED_BUTTON_OFFSET = 80;
    /** Preset assignment type that sets an output to a level. */
    private static final int ASSIGNMENT_TYPE_LEVEL = 2;

    /** One output (zone) of the project. */
    public static final class Output {
        public final int integrationId;
        public final String uuid;
        public final String name;
        public final String type;

        Output(int integrationId, String uuid, String name, String type) {
            this.integrationId = integrationId;
            this.uuid = uuid;
            this.name = name;
            this.type = type;
        }

        /** Switched loads only know on and off. */
        public boolean isSwitched() {
            return "NON_DIM".equals(type) || "RELAY_LIGHTING".equals(type);
        }

        /** Lights, as opposed to shades, fans, motors and contact closures. */
        public boolean isLight() {
            String upper = type == null ? "" : type.toUpperCase(java.util.Locale.US);
            for (String notLight : NOT_LIGHT_TYPES) {
                if (upper.contains(notLight)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final String[] NOT_LIGHT_TYPES = {"SHADE", "FAN", "MOTOR", "DRAPE", "VENETIAN", "BLIND", "SHEER", "CCO"};

    /** An area, with the outputs it holds directly and its sub-areas. */
    public static final class Area {
        public final int integrationId;
        public final String uuid;
        public final String name;
        final List<Integer> mOutputs = new ArrayList<>();
        final List<Area> mAreas = new ArrayList<>();

        Area(int integrationId, String uuid, String name) {
            this.integrationId = integrationId;
            this.uuid = uuid;
            this.name = name;
        }

        /** The outputs of this area and of all its sub-areas. */
        public List<Integer> getAllOutputs() {
            List<Integer> outputs = new ArrayList<>(mOutputs);
            for (Area area : mAreas) {
                outputs.addAll(area.getAllOutputs());
            }
            return outputs;
        }
    }

    /** One level an action sets: output, level (0-100), fade and delay in seconds. */
    public static final class Assignment {
        public final int outputId;
        public final float level;

        Assignment(int outputId, float level) {
            this.outputId = outputId;
            this.level = level;
        }
    }

    /** A keypad button: the assignments run per action type (3 press, 4 release, ...). */
    public static final class Button {
        public final int number;
        public final String name;
        final Map<Integer, List<Assignment>> mAssignmentsByAction = new LinkedHashMap<>();

        Button(int number, String name) {
            this.number = number;
            this.name = name;
        }

        public List<Assignment> getAssignments(int actionType) {
            List<Assignment> assignments = mAssignmentsByAction.get(actionType);
            return assignments == null ? Collections.<Assignment>emptyList() : assignments;
        }
    }

    /** A keypad (or any device with buttons) and its LEDs. */
    public static final class Device {
        public final int integrationId;
        public final String type;
        /** The serial number the device reports its status under, if the project has it. */
        public final String serialNumber;
        final Map<Integer, Button> mButtons = new LinkedHashMap<>();
        final List<Integer> mLeds = new ArrayList<>();

        Device(int integrationId, String type, String serialNumber) {
            this.integrationId = integrationId;
            this.type = type;
            this.serialNumber = serialNumber;
        }

        /** Remotes and sensors run on batteries. */
        public boolean isBatteryPowered() {
            return type != null && (type.contains("PICO") || type.contains("REMOTE") || type.contains("SENSOR"));
        }

        public Button getButton(int number) {
            return mButtons.get(number);
        }

        public List<Integer> getLeds() {
            return mLeds;
        }
    }

    /** A thermostat and its setpoint limits. */
    public static final class Hvac {
        public final int integrationId;
        public final double minHeat;
        public final double maxHeat;
        public final double minCool;
        public final double maxCool;
        public final double heatCoolDelta;
        public final boolean celsius;

        Hvac(Attributes attrs) {
            integrationId = Integer.parseInt(attrs.getValue("IntegrationID"));
            minHeat = number(attrs.getValue("MinHeatSet"), 45);
            maxHeat = number(attrs.getValue("MaxHeatSet"), 90);
            minCool = number(attrs.getValue("MinCoolSet"), 50);
            maxCool = number(attrs.getValue("MaxCoolSet"), 95);
            heatCoolDelta = number(attrs.getValue("HeatCoolDelta"), 0);
            celsius = "2".equals(attrs.getValue("TemperatureUnits"));
        }

        private static double number(String value, double otherwise) {
            Float number = floatOrNull(value);
            return number == null ? otherwise : number;
        }
    }

    private volatile String mXml;
    /** The project as a document, made when it is first edited. */
    private Document mDocument;
    private volatile Map<Integer, Output> mOutputs = new LinkedHashMap<>();
    private volatile Map<Integer, Device> mDevices = new LinkedHashMap<>();
    private volatile Map<Integer, Area> mAreas = new LinkedHashMap<>();
    private volatile Map<Integer, Hvac> mHvacs = new LinkedHashMap<>();
    private volatile String mExportDate = "";
    private volatile String mExportTime = "";

    private StandInProject(String xml) {
        mXml = xml;
    }

    /**
     * Reads a project XML text.
     */
    public static StandInProject parse(String xml) throws IOException {
        StandInProject project = new StandInProject(xml);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), project.new Handler());
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Project XML could not be read", e);
        }
        return project;
    }

    public String getXml() {
        return mXml;
    }

    public Map<Integer, Output> getOutputs() {
        return mOutputs;
    }

    public Map<Integer, Device> getDevices() {
        return mDevices;
    }

    public Map<Integer, Area> getAreas() {
        return mAreas;
    }

    public Map<Integer, Hvac> getHvacs() {
        return mHvacs;
    }

    /** Export date as written in the project, MM/dd/yyyy. */
    public String getExportDate() {
        return mExportDate;
    }

    /** Export time as written in the project, HH:mm:ss. */
    public String getExportTime() {
        return mExportTime;
    }

    /** The project as a document to edit; {@link #edited()} takes the edits in. */
    synchronized Document document() throws IOException {
        if (mDocument == null) {
            try {
                mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(mXml)));
            } catch (ParserConfigurationException | SAXException e) {
                throw new IOException("Project XML could not be read", e);
            }
        }
        return mDocument;
    }

    /**
     * After an edit of {@link #document()}: the project is stamped with the time of the change (as
     * the device's database is), served as the project XML from now on, and read again.
     */
    synchronized void edited() throws IOException {
        Date now = new Date();
        setText("DbExportDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(now));
        setText("DbExportTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
        StringWriter xml = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(mDocument), new StreamResult(xml));
        } catch (TransformerException e) {
            throw new IOException("Project XML could not be written", e);
        }
        StandInProject read = parse(xml.toString());
        mXml = read.mXml;
        mOutputs = read.mOutputs;
        mDevices = read.mDevices;
        mAreas = read.mAreas;
        mHvacs = read.mHvacs;
        mExportDate = read.mExportDate;
        mExportTime = read.mExportTime;
    }

    private void setText(String tagName, String text) {
        if (mDocument.getElementsByTagName(tagName).getLength() > 0) {
            mDocument.getElementsByTagName(tagName).item(0).setTextContent(text);
        }
    }

    private final class Handler extends DefaultHandler {
        private final StringBuilder mText = new StringBuilder();
        private final java.util.ArrayDeque<Area> mAreaStack = new java.util.ArrayDeque<>();
        private Device mDevice;
        private Integer mComponentNumber;
        private Button mButton;
        private int mActionType;
        private Integer mAssignmentType;
        private Integer mAssignmentOutput;
        private Float mAssignmentLevel;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            mText.setLength(0);
            switch (qName) {
                case "Area":
                    Integer areaId = intOrNull(attrs.getValue("IntegrationID"));
                    Area area = new Area(areaId == null ? 0 : areaId, attrs.getValue("UUID"), attrs.getValue("Name"));
                    if (!mAreaStack.isEmpty()) {
                        mAreaStack.peek().mAreas.add(area);
                    }
                    if (areaId != null) {
                        mAreas.put(areaId, area);
                    }
                    mAreaStack.push(area);
                    break;
                case "Output":
                    Integer outputId = intOrNull(attrs.getValue("IntegrationID"));
                    if (outputId != null) {
                        mOutputs.put(outputId, new Output(outputId, attrs.getValue("UUID"),
                                attrs.getValue("Name"), attrs.getValue("OutputType")));
                        if (!mAreaStack.isEmpty()) {
                            mAreaStack.peek().mOutputs.add(outputId);
                        }
                    }
                    break;
                case "Device":
                    Integer deviceId = intOrNull(attrs.getValue("IntegrationID"));
                    mDevice = deviceId == null ? null
                            : new Device(deviceId, attrs.getValue("DeviceType"), attrs.getValue("SerialNumber"));
                    if (mDevice != null) {
                        mDevices.put(deviceId, mDevice);
                    }
                    break;
                case "Component":
                    mComponentNumber = intOrNull(attrs.getValue("ComponentNumber"));
                    break;
                case "Button":
                    if (mDevice != null && mComponentNumber != null) {
                        mButton = new Button(mComponentNumber, attrs.getValue("Name"));
                        mDevice.mButtons.put(mComponentNumber, mButton);
                    }
                    break;
                case "LED":
                    if (mDevice != null && mComponentNumber != null) {
                        mDevice.mLeds.add(mComponentNumber);
                    }
                    break;
                case "Action":
                    Integer actionType = intOrNull(attrs.getValue("ActionType"));
                    mActionType = actionType == null ? 0 : actionType;
                    break;
                case "HVAC":
                    Hvac hvac = new Hvac(attrs);
                    mHvacs.put(hvac.integrationId, hvac);
                    break;
                case "PresetAssignment":
                    mAssignmentType = intOrNull(attrs.getValue("AssignmentType"));
                    mAssignmentOutput = null;
                    mAssignmentLevel = null;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            mText.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String text = mText.toString().trim();
            switch (qName) {
                case "DbExportDate":
                    mExportDate = text;
                    break;
                case "DbExportTime":
                    mExportTime = text;
                    break;
                case "IntegrationID":
                    mAssignmentOutput = intOrNull(text);
                    break;
                case "Level":
                    mAssignmentLevel = floatOrNull(text);
                    break;
                case "PresetAssignment":
                    if (mButton != null && mAssignmentType != null && mAssignmentType == ASSIGNMENT_TYPE_LEVEL
                            && mAssignmentOutput != null && mAssignmentLevel != null) {
                        List<Assignment> list = mButton.mAssignmentsByAction.get(mActionType);
                        if (list == null) {
                            list = new ArrayList<>();
                            mButton.mAssignmentsByAction.put(mActionType, list);
                        }
                        list.add(new Assignment(mAssignmentOutput, mAssignmentLevel));
                    }
                    break;
                case "Button":
                    mButton = null;
                    break;
                case "Area":
                    mAreaStack.pop();
                    break;
                case "Device":
                    mDevice = null;
                    break;
                default:
                    break;
            }
            mText.setLength(0);
        }
    }

    private static Integer intOrNull(String value) {
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Float floatOrNull(String value) {
        try {
            return value == null ? null : Float.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
