/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test): the device's programming commands. #TWEAK changes the levels a keypad
 * button or a time clock event sets, a button's engraving, and an event's name, time, days and
 * modes; #BUILD adds and deletes time clock events and adds and removes the zones of a button or an
 * event; #TIMECLOCK and ?TIMECLOCK set and report the time clock's mode and whether an event is on,
 * and run an event. Each change is made to the bridge's project, so the next project download
 * shows it and the next button press runs it.
 */
package com.dradalor.standin.bridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** #TWEAK, #BUILD, #TIMECLOCK and ?TIMECLOCK, on the bridge's project. */
final class StandInProgramming {

    /** LIP error numbers. */
    private static final int ERROR_PARAMETER_COUNT = 1;
    private static final int ERROR_NO_OBJECT = 2;
    private static final int ERROR_INVALID_ACTION = 3;
    private static final int ERROR_MALFORMED = 5;
    private static final int ERROR_UNSUPPORTED = 6;
    /** Time clock actions. */
    private static final int TIMECLOCK_MODE = 1;
    private static final int TIMECLOCK_RUN_EVENT = 5;
    private static final int TIMECLOCK_EVENT_STATE = 6;
    private static final String EVENT_ON = "1";
    /** Preset assignment types: a level, a scene, a lift and tilt. */
    private static final String ASSIGN_LEVEL = "2";
    private static final String ASSIGN_SCENE = "5";
    private static final String ASSIGN_LIFT_AND_TILT = "46";
    private static final String PRESS = "3";
    /** Days in the order of a days mask, which starts on Sunday. */
    private static final List<String> DAYS = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday");
    /** A sun-relative time: 2400 to 2402 before, at and after sunrise, 2403 to 2405 sunset. */
    private static final int SUN_TIME = 2400;

    private final BridgeStandIn mBridge;
    /** Per time clock "id" its mode, per event "id:number" whether it is on (1) or off (2). */
    private final Map<String, String> mStates = new HashMap<>();
    private int mLastUuid;

    StandInProgramming(BridgeStandIn bridge) {
        mBridge = bridge;
    }

    /** Answers the command if it is one of these (false for any other). */
    synchronized boolean handle(char operation, String object, String[] fields, List<String> changes,
            List<String> replies) {
        boolean timeclock = "TIMECLOCK".equals(object);
        if (!timeclock && (operation != '#' || !"TWEAK".equals(object) && !"BUILD".equals(object))) {
            return false;
        }
        int error;
        String[] created = new String[1];
        try {
            if (timeclock) {
                error = timeclock(operation == '#', fields, changes, replies);
            } else {
                error = "TWEAK".equals(object) ? tweak(fields) : build(fields, created);
                if (error == 0) {
                    mBridge.getProject().edited();
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            error = ERROR_PARAMETER_COUNT;
        } catch (NumberFormatException | IOException e) {
            error = ERROR_MALFORMED;
        }
        if (timeclock) {
            if (error != 0) {
                replies.add("~ERROR," + error + "\r\n");
            }
        } else if (error != 0) {
            replies.add("~" + object + ",ERROR," + error + "\r\n");
        } else if ("TWEAK".equals(object)) {
            replies.add("~TWEAK,OK\r\n");
        } else {
            // the build and its object, and the number of an event it made
            replies.add("~BUILD,OK," + fields[1] + "," + fields[2] + "," + fields[3]
                    + (created[0] == null ? "" : "," + created[0]) + "\r\n");
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // #TWEAK,<device>,1,<kind>,<button>,... and #TWEAK,<time clock>,2,<kind>,<event>,...

    private int tweak(String[] f) throws IOException {
        int kind = Integer.parseInt(f[3]);
        if ("1".equals(f[2])) {
            Element button = button(Integer.parseInt(f[1]), Integer.parseInt(f[4]));
            if (button == null) {
                return ERROR_NO_OBJECT;
            }
            if (kind == 19) {
                button.setAttribute("Engraving", decode(f[6]));
                return 0;
            }
            // field 5 is the action, the press
            return setValues(preset(button, false), kind, f, 6);
        }
        if (!"2".equals(f[2])) {
            return ERROR_UNSUPPORTED;
        }
        Element clock = byId("Timeclock", Integer.parseInt(f[1]));
        Element event = event(clock, Integer.parseInt(f[4]));
        if (event == null) {
            return ERROR_NO_OBJECT;
        }
        switch (kind) {
            case 3:
                setTime(event, Integer.parseInt(f[5]), f.length > 6 ? Integer.parseInt(f[6]) : 0);
                return 0;
            case 14:
            case 15:
                List<String> modes = new ArrayList<>(Arrays.asList(event.getAttribute("Mode").split(",")));
                modes.remove("");
                for (String mode : modeNames(clock, f, 5)) {
                    modes.remove(mode);
                    if (kind == 14) {
                        modes.add(mode);
                    }
                }
                event.setAttribute("Mode", String.join(",", modes));
                return 0;
            case 16:
                event.setAttribute("Name", decode(f[6]));
                return 0;
            case 18:
                event.setAttribute("Days", days(f[5]));
                return 0;
            default:
                return setValues(preset(event, false), kind, f, 5);
        }
    }

    /** The values of one zone of a preset: f[i] is the zone, then its values by kind. */
    private int setValues(Element preset, int kind, String[] f, int i) {
        Element assignment = assignment(preset, Integer.parseInt(f[i]));
        if (assignment == null) {
            return ERROR_NO_OBJECT;
        }
        switch (kind) {
            case 1: // level, fade, delay
                set(assignment, "Level", whole(f[i + 1]), "Fade", f[i + 2], "Delay", f[i + 3]);
                return 0;
            case 10: // level, tilt, delay
                set(assignment, "Level", whole(f[i + 1]), "Tilt", whole(f[i + 2]), "Delay", f[i + 3]);
                return 0;
            case 17: // a scene of the zone
                set(assignment, "Number", whole(f[i + 1]));
                return 0;
            case 2: // a scene of a device, delay
                set(assignment, "Number", whole(f[i + 1]), "Delay", f[i + 2]);
                return 0;
            default:
                return ERROR_UNSUPPORTED;
        }
    }

    /** HHMM, or a sun-relative time code with its offset in minutes. */
    private static void setTime(Element event, int time, int offsetMinutes) {
        event.removeAttribute("Time");
        event.removeAttribute("VariableEvent");
        event.removeAttribute("Offset");
        if (time < SUN_TIME) {
            event.setAttribute("Type", "Fixed");
            event.setAttribute("Time", String.format(Locale.US, "%02d:%02d", time / 100, time % 100));
            return;
        }
        int relation = (time - SUN_TIME) % 3;
        event.setAttribute("VariableEvent", time - SUN_TIME < 3 ? "Sunrise" : "Sunset");
        if (relation == 1) {
            event.setAttribute("Type", "Variable");
        } else {
            event.setAttribute("Type", "Offset");
            event.setAttribute("Offset", String.format(Locale.US, "%s%02d:%02d", relation == 0 ? "-" : "+",
                    offsetMinutes / 60, offsetMinutes % 60));
        }
    }

    // ---------------------------------------------------------------------------------------
    // #BUILD

    private int build(String[] f, String[] created) throws IOException {
        int kind = Integer.parseInt(f[1]);
        int sub = Integer.parseInt(f[2]);
        if (kind == 1 && sub == 1) {
            // a weekly event: time clock, name length, name, days mask, mode count, modes
            Element clock = byId("Timeclock", Integer.parseInt(f[3]));
            if (clock == null) {
                return ERROR_NO_OBJECT;
            }
            int number = 0;
            for (Element event : descendants(clock, "TimeclockEvent")) {
                number = Math.max(number, Integer.parseInt(event.getAttribute("EventNumber")));
            }
            Element event = clock.getOwnerDocument().createElement("TimeclockEvent");
            event.setAttribute("Name", decode(f[5]));
            event.setAttribute("ScheduleType", "Weekly");
            event.setAttribute("Days", days(f[6]));
            event.setAttribute("Mode", String.join(",", modeNames(clock, f, 7)));
            event.setAttribute("Type", "Fixed");
            event.setAttribute("EventNumber", String.valueOf(number + 1));
            event.setAttribute("UUID", newUuid(clock.getOwnerDocument()));
            event.setAttribute("Time", "00:00");
            child(clock, "TimeclockEvents", true).appendChild(event);
            preset(event, true).setAttribute("Name", event.getAttribute("Name"));
            created[0] = String.valueOf(number + 1);
            return 0;
        }
        if (kind == 1 && sub == 4) {
            // a preset for a button
            Element button = button(Integer.parseInt(f[3]), Integer.parseInt(f[4]));
            return button == null ? ERROR_NO_OBJECT : preset(button, true) == null ? ERROR_NO_OBJECT : 0;
        }
        if (kind == 2 && sub == 1) {
            Element event = event(byId("Timeclock", Integer.parseInt(f[3])), Integer.parseInt(f[4]));
            if (event == null) {
                return ERROR_NO_OBJECT;
            }
            event.getParentNode().removeChild(event);
            return 0;
        }
        if (kind != 3 && kind != 4) {
            return ERROR_UNSUPPORTED;
        }
        // zones of a button (sub 1, 2, 5 to assign; 1, 3 to remove) or an event (3, 4, 6; 2, 4)
        boolean onButton = kind == 3 ? sub == 1 || sub == 2 || sub == 5 : sub == 1 || sub == 3;
        String type = kind == 4 ? null : sub == 1 || sub == 3 ? ASSIGN_LEVEL : sub == 2 || sub == 4
                ? ASSIGN_LIFT_AND_TILT : sub == 5 || sub == 6 ? ASSIGN_SCENE : "";
        if (kind == 4 && sub > 4 || "".equals(type)) {
            return ERROR_UNSUPPORTED;
        }
        Element parent = onButton ? button(Integer.parseInt(f[3]), Integer.parseInt(f[4]))
                : event(byId("Timeclock", Integer.parseInt(f[3])), Integer.parseInt(f[4]));
        Element preset = parent == null ? null : preset(parent, kind == 3);
        int zone = Integer.parseInt(f[5]);
        Element old = assignment(preset, zone);
        if (preset == null || kind == 4 && old == null) {
            return ERROR_NO_OBJECT;
        }
        if (old != null) {
            old.getParentNode().removeChild(old);
        }
        if (kind == 4) {
            return 0;
        }
        Element assignment = preset.getOwnerDocument().createElement("PresetAssignment");
        assignment.setAttribute("AssignmentType", type);
        assignment.setAttribute("UUID", newUuid(preset.getOwnerDocument()));
        set(assignment, "IntegrationID", String.valueOf(zone));
        if (ASSIGN_LEVEL.equals(type)) {
            set(assignment, "Level", whole(f[6]), "Fade", f[7], "Delay", f[8]);
        } else if (ASSIGN_LIFT_AND_TILT.equals(type)) {
            set(assignment, "Level", whole(f[6]), "Tilt", whole(f[7]), "Delay", f[8]);
        } else {
            set(assignment, "Number", whole(f[6]));
        }
        child(preset, "PresetAssignments", true).appendChild(assignment);
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // #TIMECLOCK,<id>,1,<mode> / ?TIMECLOCK,<id>,1; #TIMECLOCK,<id>,5,<event>;
    // #TIMECLOCK,<id>,6,<event>,<1 on|2 off> / ?TIMECLOCK,<id>,6,<event>

    private int timeclock(boolean set, String[] f, List<String> changes, List<String> replies) throws IOException {
        Element clock = byId("Timeclock", Integer.parseInt(f[1]));
        int action = Integer.parseInt(f[2]);
        if (clock == null) {
            return ERROR_NO_OBJECT;
        }
        String key = f[1];
        String report = "~TIMECLOCK," + f[1] + "," + action + ",";
        if (action == TIMECLOCK_MODE) {
            update(key, set ? String.valueOf(Integer.parseInt(f[3])) : null, "0", report, changes, replies);
            return 0;
        }
        if (action != TIMECLOCK_RUN_EVENT && action != TIMECLOCK_EVENT_STATE) {
            return ERROR_INVALID_ACTION;
        }
        Element event = event(clock, Integer.parseInt(f[3]));
        if (event == null) {
            return ERROR_NO_OBJECT;
        }
        key = key + ":" + Integer.parseInt(f[3]);
        if (action == TIMECLOCK_RUN_EVENT) {
            if (!set) {
                return ERROR_INVALID_ACTION;
            }
            Map<Integer, Float> levels = new LinkedHashMap<>();
            Element preset = preset(event, false);
            for (Element assignment : preset == null ? new ArrayList<Element>() : descendants(preset, "PresetAssignment")) {
                if (ASSIGN_LEVEL.equals(assignment.getAttribute("AssignmentType"))) {
                    levels.put(Integer.valueOf(text(assignment, "IntegrationID")), Float.valueOf(text(assignment, "Level")));
                }
            }
            mBridge.applyLevels(levels);
            return 0;
        }
        String state = set ? String.valueOf(Integer.parseInt(f[4])) : null;
        if (set && !"1".equals(state) && !"2".equals(state)) {
            return ERROR_MALFORMED;
        }
        update(key, state, EVENT_ON, report + Integer.parseInt(f[3]) + ",", changes, replies);
        return 0;
    }

    /**
     * With no value, reports a state to the session that asks; else sets it, and a change is
     * reported to every session, as the device's monitoring does (an unchanged state is not).
     */
    private void update(String key, String value, String otherwise, String report, List<String> changes,
            List<String> replies) {
        String old = mStates.containsKey(key) ? mStates.get(key) : otherwise;
        if (value == null) {
            replies.add(report + old + "\r\n");
        } else if (!value.equals(old)) {
            mStates.put(key, value);
            changes.add(report + value + "\r\n");
        }
    }

    // ---------------------------------------------------------------------------------------
    // The project's document

    private Element byId(String tagName, int integrationId) throws IOException {
        Document document = mBridge.getProject().document();
        NodeList elements = document.getElementsByTagName(tagName);
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            if (String.valueOf(integrationId).equals(element.getAttribute("IntegrationID"))) {
                return element;
            }
        }
        return null;
    }

    private Element button(int deviceId, int number) throws IOException {
        Element device = byId("Device", deviceId);
        for (Element component : device == null ? new ArrayList<Element>() : descendants(device, "Component")) {
            if (String.valueOf(number).equals(component.getAttribute("ComponentNumber"))) {
                return child(component, "Button", false);
            }
        }
        return null;
    }

    private static Element event(Element clock, int number) {
        for (Element event : clock == null ? new ArrayList<Element>() : descendants(clock, "TimeclockEvent")) {
            if (String.valueOf(number).equals(event.getAttribute("EventNumber"))) {
                return event;
            }
        }
        return null;
    }

    /** The press's preset of a button or an event (Actions/Action/Presets/Preset), made if asked. */
    private Element preset(Element parent, boolean create) {
        Element actions = child(parent, "Actions", create);
        Element action = null;
        for (Element candidate : actions == null ? new ArrayList<Element>() : descendants(actions, "Action")) {
            if (PRESS.equals(candidate.getAttribute("ActionType"))) {
                action = candidate;
                break;
            }
        }
        if (action == null && create) {
            action = parent.getOwnerDocument().createElement("Action");
            action.setAttribute("ActionType", PRESS);
            actions.appendChild(action);
        }
        Element presets = action == null ? null : child(action, "Presets", create);
        Element preset = presets == null ? null : child(presets, "Preset", false);
        if (preset == null && create) {
            preset = parent.getOwnerDocument().createElement("Preset");
            preset.setAttribute("Name", "Press");
            preset.setAttribute("UUID", newUuid(parent.getOwnerDocument()));
            presets.appendChild(preset);
            child(preset, "PresetAssignments", true);
        }
        return preset;
    }

    private static Element assignment(Element preset, int zone) {
        for (Element assignment : preset == null ? new ArrayList<Element>() : descendants(preset, "PresetAssignment")) {
            if (String.valueOf(zone).equals(text(assignment, "IntegrationID"))) {
                return assignment;
            }
        }
        return null;
    }

    private static List<Element> descendants(Element parent, String tagName) {
        List<Element> found = new ArrayList<>();
        NodeList elements = parent.getElementsByTagName(tagName);
        for (int i = 0; i < elements.getLength(); i++) {
            found.add((Element) elements.item(i));
        }
        return found;
    }

    private static Element child(Element parent, String tagName, boolean create) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tagName.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        if (!create) {
            return null;
        }
        Element child = parent.getOwnerDocument().createElement(tagName);
        parent.appendChild(child);
        return child;
    }

    private static String text(Element parent, String tagName) {
        Element child = child(parent, tagName, false);
        return child == null ? null : child.getTextContent().trim();
    }

    /** Sets child elements' texts: name, value, name, value... */
    private static void set(Element parent, String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            child(parent, namesAndValues[i], true).setTextContent(namesAndValues[i + 1]);
        }
    }

    /** A UUID no other object of the project has. */
    private String newUuid(Document document) {
        if (mLastUuid == 0) {
            NodeList elements = document.getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                try {
                    mLastUuid = Math.max(mLastUuid, Integer.parseInt(((Element) elements.item(i)).getAttribute("UUID")));
                } catch (NumberFormatException e) {
                    // not a number
                }
            }
        }
        return String.valueOf(++mLastUuid);
    }

    /** The names of the modes numbered in f[i + 1...], f[i] of them. */
    private static List<String> modeNames(Element clock, String[] f, int i) {
        List<String> names = new ArrayList<>();
        int count = Integer.parseInt(f[i]);
        for (int n = 1; n <= count; n++) {
            for (Element mode : descendants(clock, "TimeclockMode")) {
                if (String.valueOf(Integer.parseInt(f[i + n])).equals(mode.getAttribute("Index"))) {
                    names.add(mode.getAttribute("Name"));
                }
            }
        }
        return names;
    }

    /** A days mask, Sunday first ("0111110"), as the project lists days. */
    private static String days(String mask) {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < DAYS.size(); i++) {
            if (mask.charAt(i) == '1') {
                days.add(DAYS.get(i));
            }
        }
        return String.join(",", days);
    }

    /** Names come with their commas, quotes and spaces escaped. */
    private static String decode(String name) {
        return name.replace("%2C", ",").replace("%22", "\"").replace("%20", " ");
    }

    /** A level or number as the project writes it: whole numbers without decimals. */
    private static String whole(String number) {
        float value = Float.parseFloat(number.trim());
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }
}
