/*
 * Holds one keypad button as a stored entity with a Device parent, its action-kind flags,
 * engraving, LED link and list of actions. The actions and the LED are loaded lazily through a DAO
 * session and cached in fields; insert and deepInsert write them back. insert updates the row with
 * the same UUID or adds a new one; deepInsert then cascades to the LED and to each action.
 * getEditType decides what editing is allowed from the button type, the presets' assignment types,
 * cycle-dim support and system-wide compatibility flags; the eligibility helpers build on the same
 * type strings. The parent must be resolved before the engraving is set, because the newline
 * conversion depends on the parent's device family.
 */
package com.dradalor.lutronconnect.model;

import android.content.Context;

import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.PicoHelper;
import com.dradalor.lutronconnect.common.RaiseLowerTypeEnum;
import com.dradalor.lutronconnect.common.ValidComponentIds;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.ButtonDao;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;

/**
 * Represents the button model
 */
public class Button extends ProgrammableDradalorDomainObject implements DradalorComponentObject, IDradalorUUIDObject, FavoriteEligibleItem {

    /**
     * Edit modes returned by getEditType; isButtonEditable treats only NONE and NOT_ALLOWED as not
     * editable, so a new value added here counts as editable unless that check is extended.
     */
    public enum ButtonEditTypes {
        BUTTON_EDIT_TYPE_NONE,
        BUTTON_EDIT_TYPE_TWEAK,
        BUTTON_EDIT_TYPE_BUILD,
        BUTTON_EDIT_TYPE_AUDIO_RAISE_LOWER,
        BUTTON_EDIT_TYPE_NOT_ALLOWED
    }

    private static final String TAG = "Button";

    /**
     * Escaped XML line break; setEngraving replaces it with "\n" only when the parent device
     * family supports multiline engravings.
     */
    private static final String ESCAPED_XML_NEWLINE = "&#xA;";

    /**
     * UUID of the linked LED; getLed loads the LED by this key, and setLed keeps it in step with
     * the led field.
     */
    private String ledId;

    /**
     * Cached actions; getActions queries the DAO again whenever this is null or empty.
     */
    private List<Action> actions;

    /**
     * Boxed so it can be null; isPressable treats a null value as "not off".
     */
    private transient Boolean buttonOn;

    private String name;
    private String engraving;

    private String UUID;
    private String buttonType;

    /**
     * Checked against per-keypad ID tables in hasValidComponentId and appended to the parent name
     * in the fallback engraving.
     */
    private int componentID;
    private int primaryActionType;

    /**
     * When true, getEditType never picks a press action and never allows BUILD, and
     * isRestrictedButton skips its missing-preset check.
     */
    private boolean cycleDimSupported;
    private boolean isButtonTweakable;

    private transient boolean hasLED;
    private boolean hasPressAction;
    private boolean hasReleaseAction;
    private boolean hasDoubleTapAction;
    private boolean hasHoldAction;
    private boolean hasHoldReleaseAction;
    private boolean hasDoubleTapReleaseAction;
    private int sortOrder;

    /**
     * When set and the engraving is empty, getEngravingForUI shows this type's string resource
     * instead.
     */
    private RaiseLowerTypeEnum raiseLowerType;

    private String parentId;
    private transient boolean isFavoriteIconGridExpanded;

    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /**
     * One-way flag set through setShouldHaveLED while the model is being populated; nothing in
     * this class clears it.
     */
    private transient boolean shouldHaveLED;

    /** Used for active-record updates and deletes */
    private transient ButtonDao myDao;
    private transient Query<Button> buttonsQuery;
    /**
     * The LED key that led was last resolved for; getLed compares it with ledId to decide whether
     * a load is needed.
     */
    private transient String led__resolvedKey;

    private LED led;

    /**
     * Passes an empty name and no parent to super, so supportsMultilineEngraving returns false
     * until a Device parent is set.
     */
    public Button() {
        super("");
        this.isButtonTweakable = false;
        buttonOn = false;
        actions = new ArrayList<>();
    }

    /**
     * Copies the flags, IDs, engraving and UUID from the source; the LED object itself is shared
     * with the source, not duplicated.
     */
    public Button(Button buttonToCopy) {
        super(buttonToCopy.parent, buttonToCopy.getName());
        this.isButtonTweakable = false;
        this.buttonOn = false;
        actions = new ArrayList<>();
        for (Action a : buttonToCopy.getActions()) {
            // Each action is copied with this button as its owner, so the copies don't point back
            // at the source button.
            actions.add(new Action(a, this));
        }
        this.hasLED = buttonToCopy.hasLED;
        this.hasPressAction = buttonToCopy.hasPressAction;
        this.hasReleaseAction = buttonToCopy.hasReleaseAction;
        this.hasHoldReleaseAction = buttonToCopy.hasHoldReleaseAction;
        this.hasDoubleTapAction = buttonToCopy.hasDoubleTapAction;
        this.hasDoubleTapReleaseAction = buttonToCopy.hasDoubleTapReleaseAction;
        this.hasHoldAction = buttonToCopy.hasHoldAction;
        this.shouldHaveLED = buttonToCopy.shouldHaveLED;
        this.buttonOn = buttonToCopy.buttonOn;
        this.componentID = buttonToCopy.componentID;
        this.primaryActionType = buttonToCopy.primaryActionType;
        this.buttonType = buttonToCopy.buttonType;
        this.engraving = buttonToCopy.engraving;
        this.led = buttonToCopy.led;
        this.isButtonTweakable = buttonToCopy.isButtonTweakable;
        this.UUID = buttonToCopy.UUID;
        this.sortOrder = buttonToCopy.sortOrder;
    }

    /**
     * The parent is set first here, so a later setEngraving call can apply the multiline
     * conversion.
     */
    public Button(DradalorDomainObject parent, String name) {
        super(parent, name);

        this.isButtonTweakable = false;
        this.hasLED = false;
        this.buttonOn = false;
        this.hasPressAction = false;
        this.hasReleaseAction = false;
        this.hasHoldReleaseAction = false;
        this.hasDoubleTapAction = false;
        this.hasDoubleTapReleaseAction = false;
        this.hasHoldAction = false;
        this.shouldHaveLED = false;
        this.buttonOn = false;
        this.sortOrder = 0;
        actions = new ArrayList<>();
    }

    /**
     * Stores every column value; isButtonTweakable is set to false first and then overwritten by
     * the argument.
     */
    public Button(String name, int sortOrder, String parentId, int componentID, int primaryActionType, String buttonType, String engraving, boolean hasDoubleTapAction, boolean cycleDimSupported, String ledId,
                  String UUID, RaiseLowerTypeEnum raiseLowerType, boolean hasPressAction, boolean hasReleaseAction, boolean hasHoldAction, boolean hasHoldReleaseAction, boolean hasDoubleTapReleaseAction, boolean isButtonTweakable) {
        super(name);
        this.isButtonTweakable = false;
        this.buttonOn = false;
        this.sortOrder = sortOrder;
        this.parentId = parentId;
        this.componentID = componentID;
        this.primaryActionType = primaryActionType;
        this.buttonType = buttonType;
        this.engraving = engraving;
        this.hasDoubleTapAction = hasDoubleTapAction;
        this.cycleDimSupported = cycleDimSupported;
        this.ledId = ledId;
        this.UUID = UUID;
        this.raiseLowerType = raiseLowerType;
        this.hasPressAction = hasPressAction;
        this.hasReleaseAction = hasReleaseAction;
        this.hasHoldAction = hasHoldAction;
        this.hasHoldReleaseAction = hasHoldReleaseAction;
        this.hasDoubleTapReleaseAction = hasDoubleTapReleaseAction;
        this.isButtonTweakable = isButtonTweakable;
        // Resolves the parent Device through the project DAO session when none is set, which
        // setEngraving below depends on.
        setParentId(parentId);
        // Called after the parent is resolved so the engraving passes through the multiline
        // conversion.
        if (engraving != null) {
            setEngraving(engraving);
        }
        // hasLED comes only from whether ledId is null or empty; the LED object is loaded later by
        // getLed.
        if (StringUtils.isEmpty(ledId)) {
            this.hasLED = false;
        } else {
            this.hasLED = true;
        }
    }

    @Override
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.Button;
    }

    /**
     * Forces the lazy relations to load: getActions queries the actions if the list is empty, each
     * action loads its own children, then the LED is resolved.
     */
    public void loadAllChildObjects() {
        for (Action action : this.getActions()) {
            action.loadAllChildObjects();
        }
        this.getLed();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Public methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * @return true if the button is currently off, or if it is a toggle button.
     */
    public boolean isPressable() {
        // Example: a Toggle button that is on is pressable, while a SingleAction button with
        // buttonOn null is not, because null fails the first test.
        return (isButtonOn() != null && !isButtonOn()) ||
                (getButtonType() != null && (getButtonType().equals("AdvancedToggle") || getButtonType().equals("Toggle")));
    }

    public boolean hasNonPressActions() {
        // Press is left out on purpose of this check; any one of the other five flags makes it
        // true.
        return hasReleaseAction || hasDoubleTapAction || hasHoldAction || hasDoubleTapReleaseAction || hasHoldReleaseAction;
    }

    /*
     * Check and set the button with the type of the action it support
     * @param action
     */
    public void evaluateActionType(Action action) {
        // Only ever sets flags, never clears them, so calling it for every action gives the union
        // of the kinds present; other action types leave the flags unchanged.
        switch (action.getActionType()) {
            case PRESS:
                hasPressAction = true;
                break;
            case RELEASE:
                hasReleaseAction = true;
                break;
            case HOLD:
                hasHoldAction = true;
                break;
            case DOUBLETAP:
                hasDoubleTapAction = true;
                break;
            case HOLDRELEASE:
                hasHoldReleaseAction = true;
                break;
            case DOUBLETAPRELEASE:
                hasDoubleTapReleaseAction = true;
                break;

        }
    }

    public boolean isButtonEligibleForWidget() {
        // Casts the parent to Device, so the parent must be a Device. It also needs a non-Pico
        // family, a SingleAction or toggle type, the press flag and a press action with at least
        // one preset.
        return ((Device) this.getParent()).getDeviceFamily() != DeviceFamily.PICOCONTROL && (isSingleAction() || isToggleButton()) && hasPressActionType() && hasPressPresets();
    }

    public boolean isConditional() {
        return "SimpleConditional".equals(buttonType) || "AdvancedConditional".equals(buttonType);
    }

    @Override
    public int getComponentID() {
        return componentID;
    }

    @Override
    public void setComponentID(int componentID) {
        this.componentID = componentID;
    }

    public void setPrimaryActionType(int primaryActionType) {
        this.primaryActionType = primaryActionType;
    }

    public int getPrimaryActionType() {
        return this.primaryActionType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonType() {
        return this.buttonType;
    }

    /**
     * Store the engraving. On devices that support multiline engravings, escaped XML newlines are turned into "\n".
     */
    public void setEngraving(String engraving) {
        // Whether engraving is multiline depends on the parent, so the parent must be set before
        // the engraving for the conversion to apply; the full constructor calls this again after
        // resolving the parent.
        if (supportsMultilineEngraving()) {
            // Example: on a PALLADIOM or GRAFIK_T parent, "Up&#xA;Down" is stored as "Up\nDown". A
            // null engraving is stored as is on the other path, but here replace needs a non-null
            // value.
            this.engraving = engraving.replace(ESCAPED_XML_NEWLINE, "\n");
        } else {
            this.engraving = engraving;
        }
    }

    private boolean supportsMultilineEngraving() {
        // Only a Device parent in the PALLADIOM or GRAFIK_T family qualifies; a null or non-Device
        // parent gives false.
        if (getParent() instanceof Device) {
            switch (((Device) getParent()).getDeviceFamily()) {
                case PALLADIOM:
                case GRAFIK_T:
                    return true;
            }
        }
        return false;
    }

    public String getEngraving() {
        return engraving;
    }

    public Boolean getHasLED() {
        return this.hasLED;
    }

    // Used to mark that the button should have an LED while populating the button model.
    public void setShouldHaveLED() {
        this.shouldHaveLED = true;
    }

    public boolean shouldHaveLED() {
        return this.shouldHaveLED;
    }

    /**
     * Turns on four flags and leaves the hold-release and double-tap-release flags as they were.
     */
    public void setDefaultActions() {
        this.hasDoubleTapAction = true;
        this.hasHoldAction = true;
        this.hasPressAction = true;
        this.hasReleaseAction = true;
    }

    /**
     * Resets to a press-only button: press true and the five other flags false.
     */
    public void fixActionBooleans() {
        this.hasDoubleTapAction = false;
        this.hasHoldAction = false;
        this.hasPressAction = true;
        this.hasReleaseAction = false;
        this.hasDoubleTapReleaseAction = false;
        this.hasHoldReleaseAction = false;
    }

    @Override
    public void addAction(Action action) {
        // Goes through getActions, so a stored button first loads its saved actions (or a detached
        // one gets a fresh list) before the new one is appended.
        getActions().add(action);
    }

    public boolean hasPressActionType() {
        return hasPressAction;
    }

    public boolean hasReleaseActionType() {
        return hasReleaseAction;
    }

    public boolean hasHoldReleaseActionType() {
        return hasHoldReleaseAction;
    }

    public boolean hasDoubleTapReleaseActionType() {
        return hasDoubleTapReleaseAction;
    }

    public boolean hasHoldActionType() {
        return hasHoldAction;
    }

    public boolean hasDoubleTapActionType() {
        return hasDoubleTapAction;
    }

    public void setIsButtonTweakable(boolean mIsButtonTweakable) {
        this.isButtonTweakable = mIsButtonTweakable;
    }

    public boolean isButtonTweakable() {
        // Returns true whenever keypad builder support is on, whatever the stored flag says;
        // getEditType and getIsButtonTweakable read the raw field instead.
        return CompatibilityManager.isKeypadBuilderSupported() || isButtonTweakable;
    }

    public void setButtonOn(Boolean mButtonOn) {
        this.buttonOn = mButtonOn;
    }

    public void setCycleDimSupported(boolean d) {
        this.cycleDimSupported = d;
    }

    public boolean isButtonEditable() {
        ButtonEditTypes type = getEditType();
        return type != ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED && type != ButtonEditTypes.BUTTON_EDIT_TYPE_NONE;
    }

    public ButtonEditTypes getEditType() {
        ButtonEditTypes retValue = ButtonEditTypes.BUTTON_EDIT_TYPE_NONE;

        // Audio raise/lower buttons are handled before looking at the actions
        if (getButtonType().equals("SingleSceneRaiseLower")) {
            return ButtonEditTypes.BUTTON_EDIT_TYPE_AUDIO_RAISE_LOWER;
        }

        // Buildable starts true and any disqualifier below clears it; tweakable starts false and
        // any one qualifying assignment sets it.
        boolean assignmentTypeBuildable = true;
        boolean assignmentTypeTweakable = false;
        Action pressAction = null;

        if (getActions() != null) {
            for (Action action : getActions()) {
                // Example with cycle dim off: actions [PRESS, RELEASE] pick the press, then the
                // release clears buildable. [PRESS, PRESS] clear buildable and keep the second
                // press.
                if (action.getActionType().equals(ActionType.PRESS)) {
                    if (pressAction != null) {
                        // If we have two press actions, don't allow this as buildable
                        assignmentTypeBuildable = false;
                    }
                    // With cycle dim support, press actions are never picked, so only a release
                    // action's presets can be examined below.
                    if (!cycleDimSupported) {
                        pressAction = action;
                    }
                } else if (action.getActionType().equals(ActionType.RELEASE)) {
                    if (pressAction != null) {
                        // If we have two actions and one is a release, don't allow this as buildable
                        assignmentTypeBuildable = false;
                    } else {
                        pressAction = action;
                    }
                }
            }
        }

        // Every assignment of every preset of the picked action is checked: one tweakable
        // assignment is enough for tweaking, and one non-buildable assignment rules out building.
        if (pressAction != null && pressAction.getPresets() != null) {
            for (Preset preset : pressAction.getPresets()) {
                if (preset.getPresetAssignments() != null) {
                    for (PresetAssignment presetAssignment : preset.getPresetAssignments()) {
                        if (isPresetAssignmentValidForTweaking(presetAssignment)) {
                            assignmentTypeTweakable = true;
                        }
                        if (!isPresetAssignmentValidForBuilding(presetAssignment)) {
                            assignmentTypeBuildable = false;
                        }
                    }
                }
            }
        }

        // The non-short-circuit & always calls isButtonTypeValidForBuilding, which reads the
        // system type. Example: a SingleAction button whose assignments are all GOTO_SCENE, with
        // no cycle dim, is buildable.
        boolean buttonTypeBuildable = assignmentTypeBuildable & isButtonTypeValidForBuilding() & !cycleDimSupported;

        // Priority is restriction, then build, then tweak; e.g. a conditional button gives
        // NOT_ALLOWED even when the builder is supported. Tweak uses the raw isButtonTweakable
        // field, not the widened getter.
        if (isRestrictedButton()) {
            retValue = ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED;
        } else if (buttonTypeBuildable && CompatibilityManager.isKeypadBuilderSupported()) {
            retValue = ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD;
        } else if (assignmentTypeTweakable && isButtonTweakable) {
            retValue = ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK;
        }
        return retValue;
    }

    private boolean isPresetAssignmentValidForBuilding(PresetAssignment presetAssignment) {

        // A null assignment type fails here and, through this check, also fails
        // isPresetAssignmentValidForTweaking, so it rules out building and never enables tweaking.
        if (presetAssignment.getAssignmentType() == null) {
            return false;
        }

        // The non-short-circuit | evaluates every comparison; each of these enum constants is
        // matched by identity, while UBOUND is matched by its constant name.
        return (presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE |
                presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL |
                presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT |
                presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.UNAFFECTED |
                presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.SET_TIMECLOCK_STATE |
                presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.UPDATE_HVAC_DATA |
                presetAssignment.getAssignmentType().name().equals("UBOUND"));
    }

    private boolean isPresetAssignmentValidForTweaking(PresetAssignment presetAssignment) {
        // The tweakable set is the buildable set plus the two sequence assignment types.
        return (isPresetAssignmentValidForBuilding(presetAssignment) | presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.SEQUENCE_START_FWD |
                presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.SEQUENCE_GOTO);
    }

    private boolean isRestrictedButton() {
        boolean retVal = false;
        // Restricted when conditional, audio raise/lower, or, without cycle dim, when any action
        // has no presets. A button with no actions passes the last test.
        if (isConditional()) {
            retVal = true;
        } else if ("SingleSceneRaiseLower".equals(buttonType)) {
            retVal = true;
        } else if (!cycleDimSupported && getActions() != null) {
            for (Action action : getActions()) {
                if (action.getPresets() == null || action.getPresets().size() == 0) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;

    }

    private boolean isButtonTypeValidForBuilding() {
        // if it is a single action button in any of the system, it can be built.
        boolean retVal = getButtonType().equals("SingleAction");

        // Extra buildable types per system: HWQS adds AdvancedToggle and RADIORA2 adds Toggle; any
        // other system type allows only SingleAction.
        switch (SystemManager.getInstance().safeGetCurrentSystemType()) {
            case HWQS:
                retVal |= getButtonType().equals("AdvancedToggle");
                break;
            case RADIORA2:
                retVal |= getButtonType().equals("Toggle");
                break;
        }

        return retVal;
    }

    public boolean canBuildButton() {
        return getEditType() == ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD;
    }

    public boolean canEditEngraving() {
        // Casts the parent to Device, so it needs a Device parent, and it also needs keypad
        // builder support.
        return CompatibilityManager.isKeypadBuilderSupported() && ((Device) this.getParent()).getDeviceType() == DradalorConstant.DeviceTypes.HOMEOWNER_KEYPAD;
    }

    @Override
    public boolean canBuild() {
        return canBuildButton();
    }

    /**
     * Checks whether this button's component ID is valid for the given keypad device type.
     */
    public boolean hasValidComponentId(final DradalorConstant.DeviceTypes deviceType) {

        int[] buttonIds;

        boolean retVal = false;

        // Returns false for a null or non-displayable device type; a displayable type not listed
        // below falls back to the SEE_TOUCH ID set.
        if (deviceType != null && deviceType.isDisplayableKeypad()) {

            switch (deviceType) {

                case SEETOUCH_KEYPAD:
                case HOMEOWNER_KEYPAD:
                    buttonIds = ValidComponentIds.SEE_TOUCH;
                    break;

                case PALLADIOM_KEYPAD:
                    buttonIds = ValidComponentIds.PALLADIOM;
                    break;

                case GRAFIK_T_HYBRID_KEYPAD:
                    buttonIds = ValidComponentIds.GRAFIK_T;
                    break;

                case GRAFIK_EYE_QS:
                    buttonIds = ValidComponentIds.GRAFIK_EYE;
                    break;

                case PICO_KEYPAD:
                    buttonIds = ValidComponentIds.PICO_KEYPAD;
                    break;

                case SEETOUCH_TABLETOP_KEYPAD:
                    buttonIds = ValidComponentIds.TABLE_TOP_SEE_TOUCH;
                    break;

                case HYBRID_SEETOUCH_KEYPAD:
                    buttonIds = ValidComponentIds.HYBRID_SEE_TOUCH;
                    break;

                case HWI_SLIM:
                case HWI_SEETOUCH_KEYPAD:
                case HWI_SEETOUCH_KEYPAD_IR:
                case HWI_SEETOUCH_KEYPAD_INT:
                case HWI_SEETOUCH_BANGOLUFSEN:
                case HWI_ARCHITRAVE:
                    buttonIds = ValidComponentIds.HWI;
                    break;

                case INTERNATIONAL_SEETOUCH_KEYPAD:
                    buttonIds = ValidComponentIds.INTERNATIONAL_SEE_TOUCH;
                    break;

                default:
                    buttonIds = ValidComponentIds.SEE_TOUCH;
                    break;

            }
            retVal = ArrayUtils.contains(buttonIds, getComponentID());
        }
        return retVal;
    }

    @Override
    public String getUUID() {
        return UUID;
    }

    @Override
    public void setUUID(final String UUID) {
        this.UUID = UUID;
    }

    @Override
    public boolean isFavoriteIconGridExpanded() {
        return isFavoriteIconGridExpanded;
    }

    @Override
    public void setIsFavoriteIconGridExpanded(boolean isFavoriteIconGridExpanded) {
        this.isFavoriteIconGridExpanded = isFavoriteIconGridExpanded;
    }

    /**
     * Return the engraving for the button. If there isn't one present, the parent name plus the component ID is used instead.
     */
    public String getEngravingForUI(Context context) {
        // Fallback order: the engraving with its newlines removed, then the raise/lower string,
        // then the Pico helper, then the parent name plus component ID. The Device cast runs only
        // when raiseLowerType is null.
        String buttonName = getEngraving();
        if (StringUtils.isEmpty(buttonName)) {
            if (getRaiseLowerType() != null) {
                buttonName = context.getString(getRaiseLowerType().getStringResourceId());
            } else if (((Device) this.getParent()).getDeviceFamily() == DeviceFamily.PICOCONTROL) {
                buttonName = PicoHelper.engravingForPicoButton(context, (Device) this.getParent(), this);
            }
        } else {
            buttonName = GeneralHelper.eliminateNewLine(buttonName);
        }

        // Fall back to the parent name plus the component ID

        if (StringUtils.isEmpty(buttonName)) {
            // On HWQS the grandparent's name is used; e.g. grandparent "Kitchen" and component ID
            // 3 give "Kitchen 3". Other systems use the direct parent's name the same way.
            if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS) {
                buttonName = this.getParent().getParent().getName() + " " + this.getComponentID();
            } else {
                buttonName = this.getParent().getName() + " " + this.getComponentID();
            }
        }
        return buttonName;
    }

    public Boolean isButtonOn() {
        return buttonOn;
    }

    public boolean isButtonEligibleForFavorite() {
        // Eligible types are SingleAction, Toggle, AdvancedToggle, DualAction, SimpleConditional
        // and AdvancedConditional.
        return isButtonTypeToggleOrSingle() || "DualAction".equals(buttonType) || isConditional();
    }

    /**
     * NOTE: This relates to the geofencing feature, and that means a button with its own LED
     *
     * @return true if this button is eligible for geofencing.
     */
    public boolean isEligibleForGeofencing() {
        // hasLED is transient, so it reflects only what the full constructor or setLed set in
        // memory.
        return hasLED && isSingleAction();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Private methods
    // ////////////////////////////////////////////////////////////////////////

    private boolean isSingleAction() {
        return "SingleAction".equals(buttonType);
    }

    public boolean isToggleButton() {
        return "Toggle".equals(buttonType) || "AdvancedToggle".equals(buttonType);
    }

    /**
     * NOTE: This relates to the voice command feature, and that means that this device may have Single Action, Toggle or Single Conditional eligible button
     *
     * @return true if this button is eligible for voice command.
     */
    public boolean isEligibleForVoiceCommand() {
        // SingleAction and SimpleConditional always qualify; Toggle and AdvancedToggle qualify
        // only when the compatibility flag allows toggles.
        return isSingleAction() || (CompatibilityManager.isToggleSupportedForVoiceCommands() && isToggleButton()) || isSingleVariable();
    }

    private boolean isSingleVariable() {
        return "SimpleConditional".equals(buttonType);
    }

    private boolean isButtonTypeToggleOrSingle() {
        return isSingleAction() || isToggleButton();
    }

    public void setRaiseLowerType(RaiseLowerTypeEnum raiseLowerTypeEnum) {
        this.raiseLowerType = raiseLowerTypeEnum;
    }

    public RaiseLowerTypeEnum getRaiseLowerType() {
        return raiseLowerType;
    }

    public boolean hasPressPresets() {
        return getPressPreset() != null;
    }

    public boolean hasReleasePreset() {
        return getReleasePreset() != null;
    }

    /**
     * Check if the button has a press or release preset
     *
     * @return true if hasPresets
     */
    private boolean hasPresetForAudio() {
        return hasPressPresets() || hasReleasePreset();
    }

    /**
     * Get the preset of the button being audio parent (single action)
     *
     * @return preset
     */
    public Preset getPresetForAudio() {
        // Returns null only when neither a press nor a release action has a preset.
        Preset preset = getPressPreset();
        // If preset is null, return releasePreset instead.
        if (preset == null) {
            preset = getReleasePreset();
        }

        return preset;
    }

    public boolean canAddAudioProgramming() {
        // Needs a SingleAction or SingleSceneRaiseLower type plus a press or release preset, the
        // same presets that getPresetForAudio would return.
        return (isSingleAction() || "SingleSceneRaiseLower".equals(buttonType)) && hasPresetForAudio();
    }

    public Preset getPressPreset() {
        return getPresetForActionType(ActionType.PRESS);
    }

    public Preset getReleasePreset() {
        return getPresetForActionType(ActionType.RELEASE);
    }

    // Returns the first preset of the first action of the given type that has presets
    private Preset getPresetForActionType(ActionType at) {
        // Actions of the wanted type that have no presets are skipped; only the first preset of
        // the first matching action is returned, else null.
        Preset retVal = null;
        if (getActions() != null) {
            for (Action action : getActions()) {
                if (action.getActionType() == at) {
                    if (!GeneralHelper.isCollectionNullOrEmpty(action.getPresets())) {
                        retVal = action.getPresets().get(0);
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Return a hierarchy string for this button made of the engraving prefixed by the names of its non-device
     * ancestors, stopping before the ancestor whose parent is the project.
     */
    public String getButtonAreaHierarchy(Context context) {

        // Start with engraving deep inside the hierarchy
        String output = getEngravingForUI(context);

        // Find the button's parent
        DradalorDomainObject parentDomainObject = getParent();

        // Walk up the hierarchy until the next object would be the project
        while (parentDomainObject != null && !(parentDomainObject.getParent() instanceof Project)) {
            // Device names are not part of the hierarchy string
            if (!(parentDomainObject instanceof Device)) {
                // Example: Button, Device, Area "Kitchen", Area "Floor 1", Project. The Device is
                // skipped and "Kitchen" is prefixed; the loop stops at "Floor 1" because its
                // parent is the Project, giving "Kitchen > Top".
                output = parentDomainObject.getName() + " > " + output;
            }

            parentDomainObject = parentDomainObject.getParent();
        }
        return output;
    }

    @Override
    public String getName() {
        // Returns the name field held in this class, which setName writes.
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    //Gets reference to the parent domain object
    @Override
    protected DradalorDomainObject getParentDomainObject(String parentId) {
        // The parent is always looked up in the device table; an unknown id gives null.
        return ProjectDaoHelper.getInstance().getDaoSession().getDeviceDao().load(parentId);
    }

    @Override
    public int getSortOrder() {
        return this.sortOrder;
    }

    @Override
    public void setSortOrder(int index) {
        this.sortOrder = index;
    }

    public boolean getCycleDimSupported() {
        return this.cycleDimSupported;
    }

    public boolean getHasDoubleTapAction() {
        return this.hasDoubleTapAction;
    }

    public void setHasDoubleTapAction(boolean hasDoubleTapAction) {
        this.hasDoubleTapAction = hasDoubleTapAction;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        // The parent is resolved only when none is set, so an existing parent is kept even when
        // the id differs; the id is stored either way.
        if (this.getParent() == null) {
            this.setParent(this.getParentDomainObject(parentId));
        }
        this.parentId = parentId;
    }

    public void refresh() {
        // refresh, update and delete need an attached DAO and throw DaoException when detached;
        // insert instead attaches itself.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void setLed(LED led) {
        // Synchronized so the LED, hasLED, ledId and resolved key change together; setting the
        // resolved key to ledId keeps getLed from loading again.
        synchronized (this) {
            this.led = led;
            hasLED = (led != null);
            ledId = led == null ? null : led.getUUID();
            led__resolvedKey = ledId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public LED getLed() {

        String __key = this.ledId;
        // Loads only when no LED is cached and the key hasn't been resolved; when detached it
        // returns null without caching, so a later call can try again.
        if (led == null && ((led__resolvedKey == null) || (led__resolvedKey != __key))) {
            if (daoSession == null) {
                AppLog.d(TAG, "Entity is detached");
                return null;
            }
            LED ledNew = daoSession.getLEDDao().load(__key);
            synchronized (this) {
                led = ledNew;
                led__resolvedKey = __key;
            }
        }
        return led;
    }

    public String getLedId() {
        return this.ledId;
    }

    public void setLedId(String ledId) {
        this.ledId = ledId;
    }

    /** Used to resolve relations */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is taken from the session, so passing null detaches both and makes refresh,
        // update and delete throw.
        myDao = daoSession != null ? daoSession.getButtonDao() : null;
    }

    private void setupDaoSession() {
        __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
    }

    /**
     * Attaches to the project session if detached and copies the cached LED's UUID into ledId so
     * the stored row references it.
     */
    public void insert() throws DaoException {

        if (myDao == null) {
            setupDaoSession();
        }

        if (this.led != null) {
            this.setLedId(this.led.getUUID());
        }

        // Upsert by UUID: a new UUID is inserted, while an existing row gets this button's fields
        // merged in and is updated through its own DAO.
        Button button = myDao.load(this.getUUID());
        if (button == null) {
            myDao.insert(this);
            AppLog.i(TAG, "Button Entry inserted " + this.getUUID());
        } else {
            // Names and types are copied only when non-empty; the other merged fields always
            // overwrite, and actions, the LED and the other flags are not merged.
            button.merge(this);
            button.update();
            AppLog.i(TAG, "Button Entry updated " + this.getUUID());
        }
    }

    /**
     * Order matters: the button is saved first, then the LED and each action get this UUID as
     * their parent id (actions also the Button parent type) and are saved recursively.
     */
    public void deepInsert() throws DaoException {

        this.insert();

        if (this.led != null) {
            this.led.setParentId(this.getUUID());
            this.led.insert();
        }

        // Reads the field directly rather than getActions, so no DAO query runs and only the
        // actions held in memory are saved.
        final List<Action> actions = this.actions;
        if (!GeneralHelper.isCollectionNullOrEmpty(actions)) {
            for (Action action : actions) {
                action.setParentId(this.getUUID());
                action.setParentType(DradalorObjectType.Button);
                action.deepInsert();
            }
        }
    }

    private void merge(final Button newEntry) {
        if (!StringUtils.isEmpty(newEntry.getName())) {
            this.setName(newEntry.getName());
        }
        if (!StringUtils.isEmpty(newEntry.getButtonType())) {
            this.setButtonType(newEntry.getButtonType());
        }
        this.setPrimaryActionType(newEntry.getPrimaryActionType());
        this.setComponentID(newEntry.getComponentID());
        this.setEngraving(newEntry.getEngraving());
        this.setHasDoubleTapAction(newEntry.getHasDoubleTapAction());
        this.setSortOrder(newEntry.getSortOrder());
        this.setIsButtonTweakable(newEntry.isButtonTweakable());
    }

    // To-many relationship, resolved on first access (and after reset).
    public synchronized void resetActions() {
        // Clearing the list makes the next getActions call query the DAO again.
        actions = null;
    }

    // To-many relationship, resolved on first access (and after reset).
    @Override
    public List<Action> getActions() {

        // An empty list counts as not loaded, so a stored button with no actions queries on every
        // call; a detached button gets a new empty list instead.
        if (GeneralHelper.isCollectionNullOrEmpty(actions)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                AppLog.d(TAG, "Entity is detached from DAO context");
                actions = new ArrayList<>();
            } else {
                List<Action> actionsNew = daoSession.getActionDao()._queryButton_Actions(getUUID());
                synchronized (this) {
                    // Checked again under the lock so a list filled by another thread in the
                    // meantime is not replaced.
                    if (GeneralHelper.isCollectionNullOrEmpty(actions)) {
                        actions = actionsNew;
                    }
                }
            }
        }
        return actions;
    }

    public static Button load(String key) {
        // Looks up a button by UUID in the project's session; returns null when no row has that
        // key.
        return ProjectDaoHelper.getInstance().getDaoSession().getButtonDao().load(key);
    }

    public boolean getIsButtonTweakable() {
        return this.isButtonTweakable;
    }

    public boolean getHasDoubleTapReleaseAction() {
        return this.hasDoubleTapReleaseAction;
    }

    public void setHasDoubleTapReleaseAction(boolean hasDoubleTapReleaseAction) {
        this.hasDoubleTapReleaseAction = hasDoubleTapReleaseAction;
    }

    public boolean getHasHoldReleaseAction() {
        return this.hasHoldReleaseAction;
    }

    public void setHasHoldReleaseAction(boolean hasHoldReleaseAction) {
        this.hasHoldReleaseAction = hasHoldReleaseAction;
    }

    public boolean getHasHoldAction() {
        return this.hasHoldAction;
    }

    public void setHasHoldAction(boolean hasHoldAction) {
        this.hasHoldAction = hasHoldAction;
    }

    public boolean getHasReleaseAction() {
        return this.hasReleaseAction;
    }

    public void setHasReleaseAction(boolean hasReleaseAction) {
        this.hasReleaseAction = hasReleaseAction;
    }

    public boolean getHasPressAction() {
        return this.hasPressAction;
    }

    public void setHasPressAction(boolean hasPressAction) {
        this.hasPressAction = hasPressAction;
    }

    public Area getArea() {
        DradalorDomainObject parent = this;
        // Walks up until it finds an object whose parent is an Area and returns that Area; the
        // button must have an Area ancestor, or the walk runs into a null parent.
        while (!(parent.getParent() instanceof Area)) {
            parent = parent.getParent();
        }
        return (Area) parent.getParent();
    }
}
