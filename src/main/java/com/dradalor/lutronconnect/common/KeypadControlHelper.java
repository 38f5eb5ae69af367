/*
 * Renders a keypad Device onto a fixed set of public Android views and wires them to the
 * KeypadControlStrategy. The caller assigns the view fields and keypadType, then calls
 * initButtonViews. That call hides and restyles every view, maps each device button's component ID
 * to a view slot for currentPageNumber, records LED-to-view mappings, and tags each shown view
 * with a ButtonInfo that touch, chevron and LED code later read back. Paged layouts read the
 * static page flags that numberOfPagesNeeded fills in, so that method must have run for the same
 * device first. LED statuses arrive through ledUpdateReceived and are applied by LEDHandler
 * through those tags; while level editing is on, chevrons open the button editor, and
 * audio-capable Pico devices get extra audio-mode UI loaded by an AsyncTask.
 */
package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.LevelEditorEXTREMEActivity;
import com.dradalor.lutronconnect.activity.SonosAudioPicoActivity;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.common.asynctask.sonos.GetAudioPicoProgrammingAsyncTask;
import com.dradalor.lutronconnect.common.asynctask.sonos.UpdateAudioPicoProgrammingAsyncTask;
import com.dradalor.lutronconnect.common.enums.PicoButtonStyleEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronconnect.communication.audio.AudioPicoProgrammingHolder;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.LevelEditingManager;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceFamily;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.DevicesList;
import com.dradalor.lutronconnect.model.KeypadButtonInfo;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlertHelper;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Helper Class takes care of UI stuff for keypads like WallMountedKeypad,
 * TableTopKeypad, InternationalSeeTouchKeypad and LegacyInternationalSeeTouchKeypad.
 */
public class KeypadControlHelper {

    private static final String TAG = "KeypadControlHelper";

    /**
     * Fixed segment placed between the integration ID and the component ID in the engraving tweak
     * command; sendEngravingTweakCommand shows the full layout.
     */
    private static final String TELNET_COMMAND_TWEAK_ENGRAVING = "1,19,";

    /**
     * These page flags are static, so every instance shares them; each is 0 or 1, and only
     * numberOfPagesNeeded resets and sets them. Paged configure methods turn them into page
     * indices: flags 1,1,1 give pages 0,1,2, while flags 0,1,1 give the first group index -1, so
     * that group never matches currentPageNumber. Calling numberOfPagesNeeded for another device
     * changes what the next configure pass sees.
     */
    private static int page0HasButtons;
    private static int page1HasButtons;
    private static int page2HasButtons;
        
    /**
     * Taken from StrategyStore once per helper; every touch handler forwards presses and releases
     * to it, and it also sends the LED status queries.
     */
    private final KeypadControlStrategy mStrategy;
        
    /**
     * View slots the host assigns before initButtonViews. Components are placed into these slots
     * by number, so the same slot shows different device buttons on different pages. Hiding and
     * configuring dereference buttons 1 to 7 without a null check, while the code that styles or
     * hides chevrons checks each one for null.
     */
    public android.widget.Button button1,button1Chevron,button2,button2Chevron,
                    button3,button3Chevron,button4,button4Chevron,
                    button5,button5Chevron,button6,button6Chevron,
                    button7,button7Chevron,raiseTopChevron,
                    raiseBottomChevron,raiseQsgChevron,
                    lowerTopChevron,lowerBottomChevron,
                    lowerQsgChevron;

    /**
     * Image raise and lower slots; configureRaiseLowerButton swaps one of these in for the text
     * button sharing its row, and handleChevronVisibility pairs each with the matching Chevron
     * field.
     */
    public ImageButton raiseTop, raiseBottom, raiseQsg, lowerTop, lowerBottom, lowerQsg;

    /**
     * Row containers; the Palladiom and Pico hiding paths set all seven to GONE, and their
     * configure methods show only the rows they fill.
     */
    public View layout1, layout2, layout3, layout4, layout5, layout6, layout7;

    /**
     * Separate engraving labels used only by the GrafikT layout, where the button itself carries
     * no text; they always get the accent colour.
     */
    public TextView button1Text,button2Text,button3Text,
                    button4Text,button5Text,button6Text;
    /**
     * GrafikT divider lines; configureUIForGrafikTKeypad shows a top line on each used button and
     * a bottom line on the button that ends the column.
     */
    public View button1TopSeparator,button2TopSeparator, button3TopSeparator, button4TopSeparator, button5TopSeparator, button6TopSeparator,
                    button1BottomSeparator, button2BottomSeparator, button3BottomSeparator, button4BottomSeparator, button5BottomSeparator, button6BottomSeparator;
    /**
     * Zero-based page being shown. The paged configure methods compare it with indices derived
     * from the static flags or the column count, and place only matching components, so a new
     * value takes effect only when initButtonViews runs again.
     */
    public int currentPageNumber;
    /**
     * Read only by the QSG layout, where components 70, 71, 76, 77 and 83 appear on the page whose
     * number equals it.
     */
    public int maxPageNumber;
    /**
     * Selects both the hiding style and the configure method. It must be set before
     * initButtonViews because both switches dereference it; families without a case get the
     * default hiding and no placed buttons.
     */
    public DeviceFamily keypadType;

    /**
     * Handed to BuilderManager when the button editor opens. It comes from the context when that
     * context implements the interface, or from the two-argument constructor; otherwise it stays
     * null.
     */
    private BuilderConstant.BuilderUiHost mBuilderUIHost;

    /**
     * Buttons the gesture listeners report through mUsedButtonListener; this class only adds to
     * it, and getUsedButtons hands out this same set.
     */
    private final Set<Button> mUsedButtonSet = new HashSet<>();

    /**
     * Array which maps LEDs associated with buttons and chevrons respectively. Used for 
     * quick access in order to set LED states.
     */
    private DradalorSparseArray<android.widget.Button> mButtonToLEDMap, mChevronToLEDMap;
    /**
     * ledUpdateReceived posts here instead of touching views, so LED changes are applied inside
     * LEDHandler.handleMsg on the handler's thread, against whatever LED maps exist at that
     * moment.
     */
    private final Handler ledMessageHandler = new LEDHandler(this);
    /**
     * Must be an Activity: colour lookups cast it to Activity, and the editor and audio
     * transitions cast it to AppCompatActivity.
     */
    private final Context mContext;
    private final Resources mRes;

    /**
     * Set by initButtonViews. The Palladiom and Pico hiding paths, the chevron logic, the audio
     * fetch and the battery listener all read it, so they need initButtonViews to have run.
     */
    private Device mDevice;
    // home audio pico, assign speaker
    public TextView mTvPICOSonosLabel;
    /**
     * Optional labels; every use is null-checked, so a host without them simply gets no audio-mode
     * UI. The label's text and click action switch between offering audio mode and offering
     * light/shade mode.
     */
    public TextView mTvPicoSpeaker;
    /**
     * Shown only while DeviceStatusAlertHelper rates the device's battery status as low.
     */
    public TextView mTvLowBattery;

    /**
     * Kept so fetchAudioPicoProgramming can skip starting a second fetch while the previous one is
     * still RUNNING.
     */
    private GetAudioPicoProgrammingAsyncTask mGetAudioPicoProgrammingAsyncTask;
    /**
     * Last programming result; null means the fetch returned no audio programming for this device.
     */
    private AudioPicoProgrammingHolder mAudioPicoProgrammingHolder;
    /**
     * Name of the assigned speaker, or an empty string when the programming has no speaker or the
     * device is shown in normal mode.
     */
    private String mAudioPicoAssignedSpeaker;

    /**
     * The strategy and resources are fixed per helper. A context that does not implement
     * BuilderUiHost is logged and leaves the host null rather than failing construction.
     */
    public KeypadControlHelper(Context context) {
        mContext = context;
        mRes = mContext.getResources();
        mStrategy = (KeypadControlStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.KEYPAD_CONTROL);
        try {
            mBuilderUIHost = (BuilderConstant.BuilderUiHost) context;
        } catch (ClassCastException e) {
            AppLog.e(TAG, "Calling UI context is not implemented", e);
        }
    }

    /**
     * Runs the one-argument constructor first, so the explicit host replaces whatever the context
     * cast produced, including null.
     */
    public KeypadControlHelper(Context context, BuilderConstant.BuilderUiHost builderUIHost) {
        this(context);
        mBuilderUIHost = builderUIHost;
    }

    /**
     * mDevice must be set before configureUIForDevice because the hiding paths read it. The
     * battery label is first set from the status already stored on the device; the battery
     * listener replaces it when the fetch answers.
     */
    public void initButtonViews(final Device keypad) {
        mDevice = keypad;
        configureUIForDevice(mDevice);
        // show chevrons only while level editing is on
        handleChevronVisibility();
        getBatteryStatus();
        setLowBatteryTextVisibility(mDevice.getBatteryStatus());
    }

    /**
     * Puts the arrow at the right edge of the chevron at its intrinsic size. A null chevron is
     * ignored, which lets LED code pass chevrons that were never mapped for a button.
     */
    private void setChevronBackground(android.widget.Button button, Drawable drawable) {
        if(button != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    /**
     * GrafikT buttons sit inside their own containers, so setHideParent applies the style's
     * initial visibility to each container as well. Only buttons 1 to 6 are handled, and the raise
     * and lower slots are left alone.
     */
    private void hideAndInitGrafikTButtons() {
        final ButtonStyle style =
                new ButtonStyle.Builder(R.drawable.keypad_grafik_t_button_shape_inactive)
                        .setHideParent(true).build();
        hideAndInitButton(button1,style);
        hideAndInitButton(button2,style);
        hideAndInitButton(button3,style);
        hideAndInitButton(button4,style);
        hideAndInitButton(button5,style);
        hideAndInitButton(button6,style);
    }

    /** 
    * Hides all buttons in keypad. Must be called before configuring the  
    * keypad. See {@link #configureUIForDevice(Device) configureUIForDevice}. 
    */ 
    private void hideAndInitAllButtons() {
        // Colours are reset before the per-family pass so text and chevron colours left by LED-on
        // states from the previous page do not carry over.
        setAllButtonTextColor();
        setAllChevronColor();

        // The Palladiom and Pico branches read mDevice, so it must already be set; QSG and every
        // SeeTouch, legacy and homeowner family share the default branch.
        switch (keypadType) {
        case PALLADIOM:
            hideAndInitPalladiomButtons();
            break;
        case GRAFIK_T:
            hideAndInitGrafikTButtons();
            break;
        case PICOCONTROL:
            hideAndInitPicoButtons();
            break;
        default:
            hideAndInitDefaultButtons();
        }
    }

    /**
     * Text buttons become INVISIBLE and keep their space in the layout, while the image raise and
     * lower buttons become GONE. The shared raise/lower background is then reapplied so it is
     * ready when configureRaiseLowerButton reveals one.
     */
    private void hideAndInitDefaultButtons() {
        final ButtonStyle style = new ButtonStyle.Builder(R.drawable.keypad_button_shape_inactive)
                .setInitVisibility(View.INVISIBLE).build();
        hideAndInitButton(button1, style);
        hideAndInitButton(button2, style);
        hideAndInitButton(button3, style);
        hideAndInitButton(button4, style);
        hideAndInitButton(button5, style);
        hideAndInitButton(button6, style);
        hideAndInitButton(button7, style);
        hideButton(raiseTop);
        hideButton(raiseBottom);
        hideButton(lowerTop);
        hideButton(lowerBottom);
        hideButton(raiseQsg);
        hideButton(lowerQsg);
        initRaiseLowerButtons(R.drawable.keypad_button_raise_lower_background_selector);
    }

    /**
     * Each of the six image buttons gets its own background drawable loaded from the given
     * resource. Each also gets an image selector built from the raise or lower icon, tinted once
     * with the inactive colour and once with the theme accent.
     */
    private void initRaiseLowerButtons(int resource) {
        raiseTop.setBackground(ContextCompat.getDrawable(mContext, resource));
        raiseQsg.setBackground(ContextCompat.getDrawable(mContext, resource));
        raiseBottom.setBackground(ContextCompat.getDrawable(mContext, resource));

        lowerTop.setBackground(ContextCompat.getDrawable(mContext, resource));
        lowerQsg.setBackground(ContextCompat.getDrawable(mContext, resource));
        lowerBottom.setBackground(ContextCompat.getDrawable(mContext, resource));

        // Reading a theme attribute needs the Activity, hence the cast of the context.
        int accentColor = ViewUtils.getColorFromAttributes((Activity) mContext,
                R.attr.colorAccent);
        int inactiveColor = ContextCompat.getColor(mContext, R.color.inactive_button);

        Drawable raiseInactive =
                ViewUtils.sourceInWithColor(ContextCompat.getDrawable(mContext,
                        R.drawable.control_button_keypad_raise),
                        inactiveColor);
        Drawable raiseActive =
                ViewUtils.sourceInWithColor(ContextCompat.getDrawable(mContext,
                        R.drawable.control_button_keypad_raise),
                        accentColor);
        Drawable lowerInactive =
                ViewUtils.sourceInWithColor(ContextCompat.getDrawable(mContext,
                        R.drawable.control_button_keypad_lower),
                        inactiveColor);
        Drawable lowerActive =
                ViewUtils.sourceInWithColor(ContextCompat.getDrawable(mContext,
                        R.drawable.control_button_keypad_lower),
                        accentColor);

        // Each view gets its own selector, but all raise selectors are built from the same two
        // tinted drawable objects, as are all lower ones.
        raiseTop.setImageDrawable(ViewUtils.getSelector(raiseInactive, raiseActive));
        raiseQsg.setImageDrawable(ViewUtils.getSelector(raiseInactive, raiseActive));
        raiseBottom.setImageDrawable(ViewUtils.getSelector(raiseInactive, raiseActive));

        lowerTop.setImageDrawable(ViewUtils.getSelector(lowerInactive, lowerActive));
        lowerQsg.setImageDrawable(ViewUtils.getSelector(lowerInactive, lowerActive));
        lowerBottom.setImageDrawable(ViewUtils.getSelector(lowerInactive, lowerActive));
    }

    /**
     * Starts with every row hidden so configureUIForPalladiomKeypad can show only the rows it
     * fills; buttons 5 to 7 are not used by this layout.
     */
    private void hideAndInitPalladiomButtons() {
        hideAllButtonLayouts();
        initRaiseLowerButtons(R.drawable.keypad_palladiom_button_raise_lower_selector);
        hideButton(raiseTop);
        hideButton(raiseBottom);
        hideButton(lowerTop);
        hideButton(lowerBottom);
        hideButton(raiseQsg);
        hideButton(lowerQsg);
        hideButton(button5);
        hideButton(button6);
        hideButton(button7);
        // The shape is chosen by button count: 2 buttons take the large shape, 3 the medium-large
        // and any other count the medium one. getButtonInfoForPalladiom uses the same count rule
        // so LED drawables match these shapes; change both together.
        final int numberOfButtons = mDevice.getButtons().size();
        ButtonStyle.Builder styleBuilder;
        switch (numberOfButtons) {
            case 2:
                styleBuilder = new ButtonStyle.Builder(R.drawable.large_button_shape_inactive)
                        .setTextPaddingRes(R.dimen.large_button_padding_bottom);
                break;
            case 3:
                styleBuilder = new ButtonStyle.Builder(R.drawable.med_large_button_shape_inactive)
                        .setTextPaddingRes(R.dimen.med_large_button_padding_bottom);
                break;
            default:
                styleBuilder = new ButtonStyle.Builder(R.drawable.medium_button_shape_inactive)
                        .setTextPaddingRes(R.dimen.medium_button_padding_bottom);
                break;
        }

        // Palladiom engravings may wrap and are anchored top-left; only buttons 1 to 4 get this
        // style.
        ButtonStyle style = styleBuilder
                .setMultiline()
                .setGravity(Gravity.TOP | Gravity.LEFT).build();
        hideAndInitButton(button1, style);
        hideAndInitButton(button2, style);
        hideAndInitButton(button3, style);
        hideAndInitButton(button4, style);
    }

    /**
     * Rows are hidden here, and configureUIForPico reveals the rows its components use.
     */
    private void hideAndInitPicoButtons() {
        hideAllButtonLayouts();
        hideButton(raiseTop);
        hideButton(raiseBottom);
        hideButton(lowerTop);
        hideButton(lowerBottom);
        hideButton(raiseQsg);
        hideButton(lowerQsg);

        ButtonStyle.Builder styleBuilder;
        // Text styles fall through to style buttons 1 to 7 below. Icon styles give buttons 2 to 6
        // a circle-and-icon background and return, so those buttons get no text style. An
        // unhandled style returns without styling any button.
        switch (PicoHelper.getPicoButtonStyle(mDevice)) {
            case LARGE_BUTTON:
                styleBuilder = new ButtonStyle.Builder(R.drawable.large_button_shape_inactive)
                        .setTextPaddingRes(R.dimen.large_button_padding_bottom);
                break;
            case MEDIUM_BUTTON:
                styleBuilder = new ButtonStyle.Builder(R.drawable.medium_button_shape_inactive)
                        .setTextPaddingRes(R.dimen.medium_button_padding_bottom);
                break;
            case SHADE_ICON:
                hideAndInitPicoIconButton(button2, R.drawable.control_button_shades_open);
                hideAndInitPicoIconButton(button3, R.drawable.control_button_raise);
                hideAndInitPicoIconButton(button4, R.drawable.control_button_favorite);
                hideAndInitPicoIconButton(button5, R.drawable.control_button_lower);
                hideAndInitPicoIconButton(button6, R.drawable.control_button_shades_closed);
                return;
            case LIGHT_ICON:
                hideAndInitPicoIconButton(button2, R.drawable.control_button_lights_on);
                hideAndInitPicoIconButton(button3, R.drawable.control_button_raise);
                hideAndInitPicoIconButton(button4, R.drawable.control_button_favorite);
                hideAndInitPicoIconButton(button5, R.drawable.control_button_lower);
                hideAndInitPicoIconButton(button6, R.drawable.control_button_lights_off);
                return;
            case AUDIO_ICON:
                hideAndInitPicoIconButton(button2, R.drawable.control_button_audio_playpause);
                hideAndInitPicoIconButton(button3, R.drawable.control_button_raise);
                hideAndInitPicoIconButton(button4, R.drawable.control_button_cycle_fav);
                hideAndInitPicoIconButton(button5, R.drawable.control_button_lower);
                hideAndInitPicoIconButton(button6, R.drawable.control_button_audio_next);
                return;
            default:
                return;
        }
        ButtonStyle style = styleBuilder
                .setGravity(Gravity.TOP | Gravity.LEFT).build();
        hideAndInitButton(button1, style);
        hideAndInitButton(button2, style);
        hideAndInitButton(button3, style);
        hideAndInitButton(button4, style);
        hideAndInitButton(button5, style);
        hideAndInitButton(button6, style);
        hideAndInitButton(button7, style);
    }

    /**
     * GONE removes rows from the layout; configure methods call showButton on the rows they fill.
     */
    private void hideAllButtonLayouts() {
        hideButton(layout1);
        hideButton(layout2);
        hideButton(layout3);
        hideButton(layout4);
        hideButton(layout5);
        hideButton(layout6);
        hideButton(layout7);
    }

    /**
     * No null check, so every view passed here must already be assigned by the host.
     */
    private static void hideButton(View button) {
        button.setVisibility(View.GONE);
    }

    /**
     * The icon background is installed before hiding, so a later configure pass only has to make
     * the button visible.
     */
    private static void hideAndInitPicoIconButton(android.widget.Button button, int iconRes) {
        initPicoIconButton(button, iconRes);
        hideButton(button);
    }

    /**
     * Stacks a circle under the icon for each state and puts both layers in a selector, taking
     * resources from the button's own context.
     */
    private static void initPicoIconButton(android.widget.Button button, int iconRes) {
        Context context = button.getContext();

        Drawable buttonIconInactive = ViewUtils.setDrawableActive(context,
                ContextCompat.getDrawable(context, iconRes), false);
        Drawable buttonIconActive = ViewUtils.setDrawableActive(context,
                ContextCompat.getDrawable(context, iconRes), true);

        Drawable buttonCircleInactive = ViewUtils.getCircleBackground(context, false);
        Drawable buttonCircleActive = ViewUtils.getCircleBackground(context, true);

        LayerDrawable inactiveButton = new LayerDrawable(new Drawable[]{buttonCircleInactive,
                buttonIconInactive});
        LayerDrawable activeButton = new LayerDrawable(new Drawable[]{buttonCircleActive,
                buttonIconActive});

        // Removes any state list animator the theme supplies, so the theme's pressed animation
        // does not run on top of the icon background.
        button.setStateListAnimator(null);
        button.setBackground(ViewUtils.getSelector(activeButton, inactiveButton));
    }

    /**
     * The background is a selector over the style's shape, multiplied once with the accent and
     * once with the inactive icon colour. Padding changes only when the style has a padding
     * resource (0 means none), and gravity only when it is not -1, so styles without them keep the
     * layout's own values.
     */
    private void hideAndInitButton(android.widget.Button button, final ButtonStyle style) {
        int inactiveTextColor = ViewUtils.getColorFromAttributes((Activity) mContext,
                R.attr.inactiveIconColor);
        int foreground = ViewUtils.getColorFromAttributes((Activity) mContext,
                R.attr.colorAccent);

        button.setBackground(ViewUtils.getSelector(
                ViewUtils.multiplyWithColor(ContextCompat.getDrawable(mContext,
                        style.getShapeRes()),
                        foreground),
                ViewUtils.multiplyWithColor(ContextCompat.getDrawable(mContext,
                        style.getShapeRes()),
                        inactiveTextColor)));
        if (style.getTextPaddingRes() != 0) {
            // getDimensionPixelSize already returns pixels, so the value is used as it is.
            final int paddingBottom =
                    mContext.getResources().getDimensionPixelSize(style.getTextPaddingRes());
            button.setPadding(button.getPaddingLeft(), button.getPaddingTop(),
                    button.getPaddingRight(), paddingBottom);
        }
        // Visibility comes from the style. With hide-parent styles the button's container gets the
        // same value, which requires the button's parent to be a View.
        button.setSingleLine(style.isSingleLine());
        button.setVisibility(style.getInitVisibility());
        if (style.shouldHideParent()) {
            ((View)button.getParent()).setVisibility(style.getInitVisibility());
        }

        if(style.getGravity() != -1) {
            button.setGravity(style.getGravity());
        }
    }

    /**
     * A ButtonInfo with no device or button is built only to reuse its colour selector: text shows
     * the accent colour at rest and the inactive colour while pressed, the same as the LED-off
     * state. GrafikT engraving labels get the plain accent colour instead.
     */
    private void setAllButtonTextColor() {
        if(mContext != null) {
            ButtonInfo buttonInfo = new ButtonInfo(null, null);
            if (button1 != null)
                button1.setTextColor(buttonInfo.getInactiveTextColorSelector());
            if (button2 != null)
                button2.setTextColor(buttonInfo.getInactiveTextColorSelector());
            if (button3 != null)
                button3.setTextColor(buttonInfo.getInactiveTextColorSelector());
            if (button4 != null)
                button4.setTextColor(buttonInfo.getInactiveTextColorSelector());
            if (button5 != null)
                button5.setTextColor(buttonInfo.getInactiveTextColorSelector());
            if (button6 != null)
                button6.setTextColor(buttonInfo.getInactiveTextColorSelector());
            if (button7 != null)
                button7.setTextColor(buttonInfo.getInactiveTextColorSelector());

            int activeTextColor = ViewUtils
                    .getColorFromAttributes((Activity) mContext, R.attr.colorAccent);

            if(button1Text != null)
                button1Text.setTextColor(activeTextColor);
            if(button2Text != null)
                button2Text.setTextColor(activeTextColor);
            if(button3Text != null)
                button3Text.setTextColor(activeTextColor);
            if(button4Text != null)
                button4Text.setTextColor(activeTextColor);
            if(button5Text != null)
                button5Text.setTextColor(activeTextColor);
            if(button6Text != null)
                button6Text.setTextColor(activeTextColor);
        }
    }

    /**
     * One arrow drawable, tinted with the accent, is set on every present chevron; LED on/off
     * handling later replaces it per chevron.
     */
    private void setAllChevronColor() {
        if(mContext != null) {
            Drawable arrow = ContextCompat
                    .getDrawable(mContext, R.drawable.arrow_right_white);
            GUIHelper.colorDrawableWithAccentColor(mContext, arrow);
            if(button1Chevron != null)
                setChevronBackground(button1Chevron, arrow);
            if(button2Chevron != null)
                setChevronBackground(button2Chevron, arrow);
            if(button3Chevron != null)
                setChevronBackground(button3Chevron, arrow);
            if(button4Chevron != null)
                setChevronBackground(button4Chevron, arrow);
            if(button5Chevron != null)
                setChevronBackground(button5Chevron, arrow);
            if(button6Chevron != null)
                setChevronBackground(button6Chevron, arrow);
            if(button7Chevron != null)
                setChevronBackground(button7Chevron, arrow);
            if(raiseTopChevron != null)
                setChevronBackground(raiseTopChevron, arrow);
            if(raiseBottomChevron != null)
                setChevronBackground(raiseBottomChevron, arrow);
            if(raiseQsgChevron != null)
                setChevronBackground(raiseQsgChevron, arrow);
            if(lowerTopChevron != null)
                setChevronBackground(lowerTopChevron, arrow);
            if(lowerBottomChevron != null)
                setChevronBackground(lowerBottomChevron, arrow);
            if(lowerQsgChevron != null)
                setChevronBackground(lowerQsgChevron, arrow);

        }
    }

    private void showButton(View button) {
        button.setVisibility(View.VISIBLE);
    }
    
    /**
     * GrafikT buttons are hidden together with their containers, so both must be shown.
     */
    private void showGrafikTButton(android.widget.Button button) {
        button.setVisibility(View.VISIBLE);
        ((View)button.getParent()).setVisibility(View.VISIBLE);
    }
    
    /**
     * Resets the three static flags, sets them by device type from the component IDs present, and
     * returns their sum as the page count. An INTERNATIONAL_SEETOUCH_KEYPAD with component 3 gives
     * 1+1 = 2; one holding only component 8 gives 1. An HWI_SEETOUCH_KEYPAD always has the third
     * flag set, so components 9 and 12 give 3. In the final branch, components 2, 7 and 12 give 3,
     * and a device with none of the listed IDs gives 0.
     */
    public static int numberOfPagesNeeded(Device keypad) {
        page0HasButtons = 0;
        page1HasButtons = 0;
        page2HasButtons = 0;
        if (keypad.getDeviceType() == DradalorConstant.DeviceTypes.INTERNATIONAL_SEETOUCH_KEYPAD) {
            // This branch, the HWI international one and the Palladiom one set the second flag
            // unconditionally and stop scanning at the first button that proves the first page is
            // needed.
            page1HasButtons = 1;
            for (Button button : keypad.getButtons()) {
                // IDs 1 to 5 and 16 to 17 are the group that
                // configureUIForInternationalSeeTouchKeypad places on the first index.
                int componentId = button.getComponentID();
                if ((componentId > 0 && componentId <= 5) ||
                        (componentId >= 16 && componentId <= 17)) {
                    page0HasButtons = 1;
                    break;
                }
            }
        } else if (keypad.getDeviceType() == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_INT) {
            // Here only IDs 6 to 10 count toward the first page.
            page1HasButtons = 1;
            for (Button button : keypad.getButtons()) {
                int componentId = button.getComponentID();
                if (componentId >= 6 && componentId <= 10) {
                    page0HasButtons = 1;
                    break;
                }
            }
        } else if (keypad.getDeviceType() == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD
                || keypad.getDeviceType() == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_IR) {
            page2HasButtons = 1;
            for (Button button : keypad.getButtons()) {
                int componentId = button.getComponentID();
                // For the HWI SeeTouch types every button is scanned, and each range is tested
                // only until its flag is set; continue skips the first-page test for a button
                // already counted for the middle page.
                if (page1HasButtons == 0 && (componentId > 7 && componentId <= 10)) {
                        page1HasButtons = 1;
                        continue;
                    }
                if (page0HasButtons == 0 && (componentId > 10 && componentId <= 15)) {
                    page0HasButtons = 1;
                }
            }
        } else if (keypad.getDeviceType() == DradalorConstant.DeviceTypes.PALLADIOM_KEYPAD) {
            // IDs 5 to 8, 18 and 19 are the group configureUIForPalladiomKeypad places on its
            // first index.
            page1HasButtons = 1;
            for (Button button : keypad.getButtons()) {
                int componentId = button.getComponentID();
                if ((componentId >= 5 && componentId <= 8) || componentId == 18 || componentId == 19 ) {
                    page0HasButtons = 1;
                    break;
                }
            }
        } else {
            for (Button button : keypad.getButtons()) {
                int componentId = button.getComponentID();
                // Each button sets at most one flag through the else-if chain. Range tests are
                // skipped once their flag is 1, but IDs 24/25, 17/22/23 and 16/20/21 match
                // outright. These groups match where configureUIForTableTopKeypad places those
                // components.
                if ((page0HasButtons == 0 && (componentId > 10 && componentId <= 15)) ||
                        (componentId == 24 || componentId == 25)) {
                    page0HasButtons = 1;
                } else if ((page1HasButtons == 0 && (componentId > 5 && componentId <= 10)) ||
                        (componentId == 17 ||  componentId == 22 || componentId == 23)) {
                    page1HasButtons = 1;
                } else if ((page2HasButtons == 0 && (componentId > 0 && componentId <= 5)) ||
                        componentId == 16 || componentId == 20 || componentId == 21) {
                    page2HasButtons = 1;
                }
            }
        }

        // Between 0 and 3, since each flag is 0 or 1.
        int numPages = page1HasButtons + page2HasButtons + page0HasButtons;
        return numPages;
    }

    /** 
     * Hides all buttons in keypad and configures the buttons of the given keypad according
     * to the keypad type. Chevrons will be shown just for editing purpose.
     *   
     * @param keypad
     *            Keypad to be displayed
     */

    private void configureUIForDevice(Device keypad) {
        // Fresh LED maps drop mappings to views from the previous page, so LED updates and queries
        // cover only buttons placed in this pass.
        hideAndInitAllButtons();
        mButtonToLEDMap = new DradalorSparseArray<android.widget.Button>();
        mChevronToLEDMap = new DradalorSparseArray<android.widget.Button>();
        // Paged methods place only the components for currentPageNumber, unpaged ones place every
        // component, and families without a case leave every button hidden.
        switch (keypadType) {
        case PALLADIOM:
            configureUIForPalladiomKeypad(keypad);
            break;
        case GRAFIK_T:
            configureUIForGrafikTKeypad(keypad);
            break;
        case PICOCONTROL:
            configureUIForPico(keypad);
            break;
        case QSG:
            configureUIForQSG(keypad);
            break;
        case TABLETOPSEETOUCH:
            configureUIForTableTopKeypad(keypad);
            break;
        case WALLSEETOUCH:
            configureUIForWallMountedKeypad(keypad);
            break;
        case LEGACY_WALLSEETOUCH:
            configureUIForLegacyWallMountedKeypad(keypad);
            break;
        case INTERNATIONALSEETOUCH:
            configureUIForInternationalSeeTouchKeypad(keypad);
            break;
        case LEGACY_INTERNATIONALSEETOUCH:
            configureUIForLegacyInternationalSeeTouchKeypad(keypad);
            break;
        case LEGACY_ARCHITECTURAL_SLIM_BUTTON:
            configureUIForLegacyArchitecturalSlimButtonKeypad(keypad);
            break;
        case LEGACY_ARCHITRAVE:
            configureUIForArchitraveKeypad(keypad);
            break;
        case LEGACY_BANG_AND_OLUFSEN:
            configureUIForLegacyBangAndOlufsenKeypad(keypad);
            break;
        case HOMEOWNER:
            configureUIForHomeownerKeypad(keypad);
            break;
           
        default:
            break;
        }
        // Set visibility of chevrons according to the level editing state.
        handleChevronVisibility();
        // Runs after the chevrons are set because, for an audio Pico, setUIForAudioPico may hide
        // them again while editing.
        handleAudioPico();
    }

    private void configureUIForQSG(Device keypad) {
        // QSG pages are fixed at 0, 1 and 2 instead of being derived from the flags. On each page,
        // components fill buttons 1 to 3 and a raise/lower pair takes the button4 slot: 41 and 47
        // on page 0, 52 and 53 on page 1, 57 and 58 on page 2. Components 70, 71, 76, 77 and 83 go
        // to buttons 1, 2, 4, 3 and 5 only on the page equal to maxPageNumber.
        for (Button button : keypad.getButtons()) {
            switch (button.getComponentID()) {
            case 38:
                if (currentPageNumber == 0) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 39:
                if (currentPageNumber == 0) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 40:
                if (currentPageNumber == 0) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 41:
                if (currentPageNumber == 0) {
                    configureRaiseLowerButton(keypad, button, button4, lowerQsg);
                }
                break;
            case 44:
                if (currentPageNumber == 1) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 45:
                if (currentPageNumber == 1) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 46:
                if (currentPageNumber == 1) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 47:
                if (currentPageNumber == 0) {
                    configureRaiseLowerButton(keypad, button, button4, raiseQsg);
                }
                break;
            case 50:
                if (currentPageNumber == 2) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 51:
                if (currentPageNumber == 2) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 52:
                if (currentPageNumber == 1) {
                    configureRaiseLowerButton(keypad, button, button4, lowerQsg);
                }
                break;
            case 53:
                if (currentPageNumber == 1) {
                    configureRaiseLowerButton(keypad, button, button4, raiseQsg);
                }
                break;
            case 56:
                if (currentPageNumber == 2) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 57:
                if (currentPageNumber == 2) {
                    configureRaiseLowerButton(keypad, button, button4, lowerQsg);
                }
                break;
            case 58:
                if (currentPageNumber == 2) {
                    configureRaiseLowerButton(keypad, button, button4, raiseQsg);
                }
                break;
            case 71:
                if (currentPageNumber == maxPageNumber) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 70:
                if (currentPageNumber == maxPageNumber) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 77:
                if (currentPageNumber == maxPageNumber) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 76:
                if (currentPageNumber == maxPageNumber) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 83:
                if (currentPageNumber == maxPageNumber) {
                    configureButton(keypad, button, button5, button5Chevron);
                }
                break;
            default:
                break;
            }
        }
    }
    
    private void configureUIForPico(Device keypad) {
        // The lights/shades value and the button style are computed once and feed PicoHelper's
        // text choice for every button.
        int lightsShadesOrBoth = LevelEditingManager.getInstance()
                .getControlsLightsShadesOrBoth(keypad);
        PicoButtonStyleEnum picoButtonStyle =
                PicoHelper.getPicoButtonStyle(keypad);
        List<Button> buttons = keypad.getButtons();
        for (Button button : buttons) {
            // Component IDs select the row. 2, 3 and 4 fill rows 2, 4 and 6 with text, 5 and 6
            // fill rows 3 and 5 with empty text, and 8 to 11 fill rows 2 to 5 using the
            // four-button text rule; any other ID is not shown.
            switch (button.getComponentID()) {
                case 2:
                    showButton(layout2);
                    configureButton(keypad, button, button2, button2Chevron);
                    button2.setText(PicoHelper.getPicoButtonText(
                            mRes, lightsShadesOrBoth, button, picoButtonStyle));
                    break;
                case 3:
                    showButton(layout4);
                    configureButton(keypad, button, button4, button4Chevron);
                    button4.setText(PicoHelper.getPicoButtonText(
                            mRes, lightsShadesOrBoth, button, picoButtonStyle));
                    break;
                case 4:
                    showButton(layout6);
                    configureButton(keypad, button, button6, button6Chevron);
                    button6.setText(PicoHelper.getPicoButtonText(
                            mRes, lightsShadesOrBoth, button, picoButtonStyle));
                    break;
                case 5:
                    showButton(layout3);
                    configureButton(keypad, button, button3, button3Chevron);
                    button3.setText("");
                    break;
                case 6:
                    showButton(layout5);
                    configureButton(keypad, button, button5, button5Chevron);
                    button5.setText("");
                    break;
                case 8:
                    showButton(layout2);
                    configureButton(keypad, button, button2, button2Chevron);
                    button2.setText(PicoHelper.get4BPicoButtonText(
                            mRes, lightsShadesOrBoth, button));
                    break;
                case 9:
                    showButton(layout3);
                    configureButton(keypad, button, button3, button3Chevron);
                    button3.setText(PicoHelper.get4BPicoButtonText(
                            mRes, lightsShadesOrBoth, button));
                    break;
                case 10:
                    showButton(layout4);
                    configureButton(keypad, button, button4, button4Chevron);
                    button4.setText(PicoHelper.get4BPicoButtonText(
                            mRes, lightsShadesOrBoth, button));
                    break;
                case 11:
                    showButton(layout5);
                    configureButton(keypad, button, button5, button5Chevron);
                    button5.setText(PicoHelper.get4BPicoButtonText(
                            mRes, lightsShadesOrBoth, button));
                    break;
            }
        }
        //if shade icon or light icon buttons adjust positioning
        if (picoButtonStyle == PicoButtonStyleEnum.LIGHT_ICON ||
                picoButtonStyle == PicoButtonStyleEnum.SHADE_ICON) {
            // For icon styles only, row 2 is pushed down by a multiple of the icon margin: 3
            // buttons take 3 margins, 4 take 2, 5 take 1, and any other count takes as many
            // margins as there are buttons, e.g. 2 buttons take 2.
            int topPadding = mContext.getResources().getDimensionPixelSize(R.dimen.pico_icon_button_top_margin)*buttons.size();
            if(buttons.size() == 3) {
                topPadding = mContext.getResources().getDimensionPixelSize(R.dimen.pico_icon_button_top_margin)*3;
            }
            else if(buttons.size() == 4) {
                topPadding = mContext.getResources().getDimensionPixelSize(R.dimen.pico_icon_button_top_margin)*2;
            }
            else if(buttons.size() == 5) {
                topPadding = mContext.getResources().getDimensionPixelSize(R.dimen.pico_icon_button_top_margin);
            }

            // Skipped when the computed margin is zero, which leaves row 2's existing margin
            // untouched; row 2's layout params must be MarginLayoutParams.
            if(topPadding != 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout2.getLayoutParams();
                params.topMargin = topPadding;
                layout2.setLayoutParams(params);
            }
        }
    }

    /**
     * page2 and page3 are local names for two page indices: page2 = page0HasButtons - 1 and page3
     * = page1HasButtons + page2. With both flags 1 they are 0 and 1, so components 1 to 5 with
     * raise/lower 16/17 show on page 0, and 6 to 10 with 18/19 on page 1. With page0HasButtons 0,
     * page2 is -1 and never matches, leaving only the second group, on page 0. Both raise/lower
     * pairs use the button7 slot.
     */
    private void configureUIForInternationalSeeTouchKeypad(Device keypad) {
        int page2;
        int page3;
        page2 = page0HasButtons-1;
        page3 = page1HasButtons + page2;

        for (Button button : keypad.getButtons()) {
            switch(button.getComponentID()){
            case 1:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 2:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 3:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 4:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 5:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button5, button5Chevron);
                } 
                break;
            case 6:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 7:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 8:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 9:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button4, button4Chevron);
                } 
                break;
            case 10:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button5, button5Chevron);
                } 
                break;
            case 16:
                if(currentPageNumber == page2) {
                    configureRaiseLowerButton(keypad, button, button7,lowerBottom);
                }
                break;
            case 17:
                if(currentPageNumber == page2) {
                    configureRaiseLowerButton(keypad, button, button7,raiseBottom);
                }
                break;
            case 18:
                if(currentPageNumber == page3) {
                    configureRaiseLowerButton(keypad, button, button7, lowerBottom);
                }
                break;
            case 19:
                if(currentPageNumber == page3) {
                    configureRaiseLowerButton(keypad, button, button7, raiseBottom);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Picks the ButtonInfo subclass whose LED drawables use the same shape
     * hideAndInitPalladiomButtons gave the button for this count.
     */
    private ButtonInfo getButtonInfoForPalladiom(final int numberOfButtons,
            final Device keypad, final Button button) {
        switch (numberOfButtons) {
            case 2:
                return new LargeButtonInfo(keypad, button);
            case 3:
                return new MediumLargeButtonInfo(keypad, button);
            default:
                return new MediumButtonInfo(keypad, button);
        }
    }

    /**
     * Uses the same index rule as the international layout: page0 = page0HasButtons - 1 and page1
     * = page1HasButtons + page0. For a Palladiom keypad with any of 5 to 8, 18 or 19, both flags
     * are 1, so those components land on page 0 and 1 to 4 with 16/17 on page 1. Without them
     * page0 is -1 and only the second group shows, on page 0. Each placed component shows its row;
     * raise/lower ones show row 7 and use the button4 slot.
     */
    private void configureUIForPalladiomKeypad(Device keypad) {
        final int page0;
        final int page1;
        page0 = page0HasButtons - 1;
        page1 = page1HasButtons + page0;
        // The count covers all device buttons, not only this page's, matching the count used when
        // the shapes were chosen.
        final int numberOfButtons = keypad.getButtons().size();
        for (Button button : keypad.getButtons()) {
            switch(button.getComponentID()){
                case 1:
                    if(currentPageNumber == page1) {
                        showButton(layout1);
                        configureButton(button, button1, button1Chevron,
                                getButtonInfoForPalladiom(numberOfButtons, keypad, button));
                    }
                break;
                case 2:
                    if(currentPageNumber == page1) {
                        showButton(layout2);
                        configureButton(button, button2, button2Chevron,
                                getButtonInfoForPalladiom(numberOfButtons, keypad, button));
                    }
                break;
                case 3:
                    if(currentPageNumber == page1) {
                        showButton(layout3);
                        configureButton(button, button3, button3Chevron,
                                getButtonInfoForPalladiom(numberOfButtons, keypad, button));
                    }
                break;
                case 4:
                    if(currentPageNumber == page1) {
                        showButton(layout4);
                        configureButton(button, button4, button4Chevron,
                                getButtonInfoForPalladiom(numberOfButtons, keypad, button));
                    }
                break;
                case 5:
                    if(currentPageNumber == page0) {
                        showButton(layout1);
                        configureButton(button, button1, button1Chevron,
                                getButtonInfoForPalladiom(numberOfButtons, keypad, button));
                    } 
                break;
                case 6:
                    if(currentPageNumber == page0) {
                        showButton(layout2);
                        configureButton(button, button2, button2Chevron,
                                getButtonInfoForPalladiom(numberOfButtons, keypad, button));
                    }
                break;
                case 7:
                    if(currentPageNumber == page0) {
                        showButton(layout3);
                        configureButton(button, button3, button3Chevron,
                                getButtonInfoForPalladiom(numberOfButtons, keypad, button));
                    }
                break;
                case 8:
                    if(currentPageNumber == page0) {
                        showButton(layout4);
                        configureButton(button, button4, button4Chevron,
                                getButtonInfoForPalladiom(numberOfButtons, keypad, button));
                    } 
                break;
                case 16:
                    if(currentPageNumber == page1) {
                        showButton(layout7);
                        configureRaiseLowerButton(keypad, button, button4,lowerBottom);
                    }
                break;
                case 17:
                    if(currentPageNumber == page1 ) {
                        showButton(layout7);
                        configureRaiseLowerButton(keypad, button, button4,raiseBottom);
                    }
                break;
                case 18:
                    if(currentPageNumber == page0 ) {
                        showButton(layout7);
                        configureRaiseLowerButton(keypad, button, button4, lowerBottom);
                    }
                break;
                case 19:
                    if(currentPageNumber == page0 ) {
                        showButton(layout7);
                        configureRaiseLowerButton(keypad, button, button4, raiseBottom);
                    }
                break;
                default:
                break;
            }
        }
    }

    /**
     * Same index arithmetic as configureUIForInternationalSeeTouchKeypad, but with the groups
     * swapped: components 6 to 10 use the first index, and 1 to 5 with raise/lower 23/24 use the
     * second. With both flags 1, 6 to 10 go on page 0 and 1 to 5 on page 1.
     */
    private void configureUIForLegacyInternationalSeeTouchKeypad(Device keypad) {
        int page2;
        int page3;
        page2 = page0HasButtons-1;
        page3 = page1HasButtons + page2;

        for (Button button : keypad.getButtons()) {
            switch(button.getComponentID()){
            case 1:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 2:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 3:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 4:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 5:
                if(currentPageNumber == page3) {
                    configureButton(keypad, button, button5, button5Chevron);
                } 
                break;
            case 6:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 7:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 8:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 9:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button4, button4Chevron);
                } 
                break;
            case 10:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button5, button5Chevron);
                } 
                break;
            case 23:
                if(currentPageNumber == page3) {
                    configureRaiseLowerButton(keypad, button, button7,lowerBottom);
                }
                break;
            case 24:
                if(currentPageNumber == page3) {
                    configureRaiseLowerButton(keypad, button, button7,raiseBottom);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Three indices are chained from the flags: page0 = f0 - 1, page1 = f1 + page0, page2 = f2 +
     * page1. With all flags 1 that gives 0, 1, 2; with f0 = 0 it gives -1, 0, 1, so the 11 to 15
     * group disappears and the others move down a page. The groups are 11 to 15 with 24/25, 6 to
     * 10 with 17/22/23, and 1 to 5 with 16/20/21, as in numberOfPagesNeeded.
     */
    private void configureUIForTableTopKeypad(Device keypad) {
        final int page0;
        final int page1;
        final int page2;
        page0 = page0HasButtons - 1;
        page1 = page1HasButtons + page0;
        page2 = page2HasButtons + page1;

        for (Button button : keypad.getButtons()) {
            switch(button.getComponentID()){
            case 1:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 2:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 3:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 4:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 5:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button5, button5Chevron);
                } 
                break;
            case 6:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 7:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 8:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 9:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button4, button4Chevron);
                } 
                break;
            case 10:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button5, button5Chevron);
                } 
                break;
            case 11:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 12:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 13:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 14:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button4, button4Chevron);
                } 
                break;
            case 15:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button5, button5Chevron);
                }
                break;
            case 16:
                // Components 16 and 17 go into the button7 slot with the LED flag forced off, so
                // they never enter the LED maps and LED updates leave them unchanged.
                if(currentPageNumber == page2) {
                    configureButtonWithLEDOverride(button, button7, false, button7Chevron,
                            new ButtonInfo(keypad, button));
                }
                break;
            case 17:
                if(currentPageNumber == page1) {
                    configureButtonWithLEDOverride(button, button7, false, button7Chevron,
                            new ButtonInfo(keypad, button));
                }
                break;
            case 20:
                if(currentPageNumber == page2) {
                    configureRaiseLowerButton(keypad, button, button7, lowerBottom);
                }
                break;
            case 21:
                if(currentPageNumber == page2) {
                    configureRaiseLowerButton(keypad, button, button7, raiseBottom);
                }
                break;
            case 22:
                if(currentPageNumber == page1) {
                    configureRaiseLowerButton(keypad, button, button7, lowerBottom);
                }
                break;
            case 23:
                if(currentPageNumber == page1) {
                    configureRaiseLowerButton(keypad, button, button7, raiseBottom);
                }
                break;
            case 24:
                if(currentPageNumber == page0) {
                    configureRaiseLowerButton(keypad, button, button7, lowerBottom);
                }
                break;
            case 25:
                if(currentPageNumber == page0) {
                    configureRaiseLowerButton(keypad, button, button7, raiseBottom);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Unpaged, so every component is placed at once. 16/17 put raise/lower in the top image slots
     * and hide button3; 18/19 use the bottom slots and hide button7.
     */
    private void configureUIForWallMountedKeypad(Device keypad) {
        for (Button button : keypad.getButtons()) {
            switch(button.getComponentID()){
            case 1:
                configureButton(keypad, button, button1, button1Chevron);
                break;
            case 2:
                configureButton(keypad, button, button2, button2Chevron);
                break;
            case 3:
                configureButton(keypad, button, button3, button3Chevron);
                break;
            case 4:
                configureButton(keypad, button, button4, button4Chevron);
                break;
            case 5:
                configureButton(keypad, button, button5, button5Chevron);
                break;
            case 6:
                configureButton(keypad, button, button6, button6Chevron);
                break;
            case 7:
                configureButton(keypad, button, button7, button7Chevron);
                break;
            case 16:
                configureRaiseLowerButton(keypad, button, button3,lowerTop);
                break;
            case 17:
                configureRaiseLowerButton(keypad, button, button3,raiseTop);
                break;
            case 18:
                configureRaiseLowerButton(keypad, button, button7, lowerBottom);
                break;
            case 19:
                configureRaiseLowerButton(keypad, button, button7, raiseBottom);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Sets the separator's top margin in pixels; its layout params must be MarginLayoutParams.
     */
    private static void setGrafikTTopLineMargin(View separatorToAdjust, final int amountToAdjust) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) separatorToAdjust.
                getLayoutParams();
        params.topMargin = amountToAdjust;
        separatorToAdjust.setLayoutParams(params);
    }
    
    /**
     * Not paged. Each used button shows its top separator, and every button after the first also
     * gets the adjusted top margin. The bottom separator marks the end of the column: button 2
     * shows it only on a 2-button keypad, 4 on a 4-button one, 5 on a 5-button one, button 6
     * always, and buttons 1 and 3 never.
     */
    private void configureUIForGrafikTKeypad(Device keypad) {
        final int topLineMargin = mContext.getResources().
                getDimensionPixelSize(R.dimen.keypad_grafik_t_line_margin);
        for (Button button : keypad.getButtons()) {
            switch(button.getComponentID()){
            case 1:
                configureGrafikTButton(keypad, button, button1, button1Text);
                button1TopSeparator.setVisibility(View.VISIBLE);
                button1BottomSeparator.setVisibility(View.GONE);
                break;
            case 2:
                configureGrafikTButton(keypad, button, button2, button2Text);
                button2TopSeparator.setVisibility(View.VISIBLE);
                setGrafikTTopLineMargin(button2TopSeparator, topLineMargin);
                if (keypad.getButtons().size() == 2) {
                    button2BottomSeparator.setVisibility(View.VISIBLE);
                } else {
                    button2BottomSeparator.setVisibility(View.GONE);
                }
                break;
            case 3:
                configureGrafikTButton(keypad, button, button3, button3Text);
                button3TopSeparator.setVisibility(View.VISIBLE);
                setGrafikTTopLineMargin(button3TopSeparator, topLineMargin);
                button3BottomSeparator.setVisibility(View.GONE);
                break;
            case 4:
                configureGrafikTButton(keypad, button, button4, button4Text);
                button4TopSeparator.setVisibility(View.VISIBLE);
                setGrafikTTopLineMargin(button4TopSeparator, topLineMargin);
                if (keypad.getButtons().size() == 4) {
                    button4BottomSeparator.setVisibility(View.VISIBLE);
                } else {
                    button4BottomSeparator.setVisibility(View.GONE);
                }
                break;
            case 5:
                configureGrafikTButton(keypad, button, button5, button5Text);
                button5TopSeparator.setVisibility(View.VISIBLE);
                setGrafikTTopLineMargin(button5TopSeparator, topLineMargin);
                if (keypad.getButtons().size() == 5) {
                    button5BottomSeparator.setVisibility(View.VISIBLE);
                } else {
                    button5BottomSeparator.setVisibility(View.GONE);
                }
                break;
            case 6:
                configureGrafikTButton(keypad, button, button6, button6Text);
                button6TopSeparator.setVisibility(View.VISIBLE);
                setGrafikTTopLineMargin(button6TopSeparator, topLineMargin);
                button6BottomSeparator.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Uses the same three chained indices as the table-top layout. Components 6 and 7 move with
     * page1HasButtons: when it is 1 they take slots 1 and 2 on the middle page next to 8 to 10,
     * and when it is 0 they take slots 6 and 7 on the last page beside 1 to 5. Flags 0, 0, 1 make
     * the last index 0, giving a single page of seven buttons.
     */
    private void configureUIForLegacyWallMountedKeypad(Device keypad) {
        int page0;
        int page1;
        int page2;
        page0 = page0HasButtons-1;
        page1 = page1HasButtons + page0;
        page2 = page2HasButtons + page1;
        for (Button button : keypad.getButtons()) {
            switch(button.getComponentID()){
            case 1:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 2:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 3:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 4:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 5:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button5, button5Chevron);
                }
                break;
            case 6:
                if (page1HasButtons == 1) {
                    if(currentPageNumber == page1) {
                        configureButton(keypad, button, button1, button1Chevron);
                    }
                } else if(currentPageNumber == page2) {
                    configureButton(keypad, button, button6, button6Chevron);
                }
                break;
            case 7:
                if (page1HasButtons == 1) {
                    if(currentPageNumber == page1) {
                        configureButton(keypad, button, button2, button2Chevron);
                    }
                } else if(currentPageNumber == page2) {
                    configureButton(keypad, button, button7, button7Chevron);
                }
                break;
            case 8:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 9:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 10:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button5, button5Chevron);
                }
                break;
            case 11:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 12:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 13:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 14:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 15:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button5, button5Chevron);
                }
                break;
            case 23:
                if(currentPageNumber == page2) {
                    configureRaiseLowerButton(keypad, button, button7,lowerBottom);
                }
                break;
            case 24:
                if(currentPageNumber == page2) {
                    configureRaiseLowerButton(keypad, button, button7,raiseBottom);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Indices count down from the column count: 3 columns give page0 = 2, page1 = 1 and page2 = 0,
     * so components 1 to 5 sit on the last page and 11 to 15 on the first. getNumberOfColumns may
     * itself call numberOfPagesNeeded and so refresh the static flags. Component 24 lands on index
     * 0 with 2 or 3 columns; with 1 or 4 columns neither test holds and it is not placed.
     */
    private void configureUIForLegacyArchitecturalSlimButtonKeypad(Device keypad) {
        int page0;
        int page1;
        int page2;
        page0 = getNumberOfColumns(keypad) - 1;
        page1 = page0 - 1;
        page2 = page0 - 2;
        for (Button button : keypad.getButtons()) {
            switch(button.getComponentID()){
            case 1:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 2:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 3:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 4:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 5:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button5, button5Chevron);
                }
                break;
            case 6:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 7:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 8:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 9:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 10:
                if(currentPageNumber == page1) {
                    configureButton(keypad, button, button5, button5Chevron);
                }
                break;
            case 11:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button1, button1Chevron);
                }
                break;
            case 12:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button2, button2Chevron);
                }
                break;
            case 13:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button3, button3Chevron);
                }
                break;
            case 14:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button4, button4Chevron);
                }
                break;
            case 15:
                if(currentPageNumber == page2) {
                    configureButton(keypad, button, button5, button5Chevron);
                }
                break;
            case 23:
                if(currentPageNumber == page0) {
                    configureButton(keypad, button, button7,button7Chevron);
                }
                break;
            case 24:
                if((currentPageNumber == page1 && page2==-1) || 
                        (currentPageNumber == page2 && page2==0)) {
                    configureButton(keypad, button, button7,button7Chevron);
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Unpaged; components 23 and 24 take the button7 and button6 slots.
     */
    private void configureUIForArchitraveKeypad(Device keypad) {
        for (Button button : keypad.getButtons()) {
            switch(button.getComponentID()){
            case 1:
                configureButton(keypad, button, button1, button1Chevron);
                break;
            case 2:
                configureButton(keypad, button, button2, button2Chevron);
                break;
            case 3:
                configureButton(keypad, button, button3, button3Chevron);
                break;
            case 4:
                configureButton(keypad, button, button4, button4Chevron);
                break;
            case 5:
                configureButton(keypad, button, button5, button5Chevron);
                break;
            case 23:
                configureButton(keypad, button, button7, button7Chevron);
                break;
            case 24:
                configureButton(keypad, button, button6,button6Chevron);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Unpaged. Components 1 to 4 pass their slot number as the colour ID, 6 is a normal button,
     * 23/24 are raise/lower in the button7 slot, and any other component is ignored because the
     * switch has no default.
     */
    private void configureUIForLegacyBangAndOlufsenKeypad(Device keypad) {
        for (Button button : keypad.getButtons()) {
            switch (button.getComponentID()) {
            case 1:
                configureBangAndOlufsenButton(keypad, button, button1, 1);
                break;
            case 2:
                configureBangAndOlufsenButton(keypad, button, button2, 2);
                break;
            case 3:
                configureBangAndOlufsenButton(keypad, button, button3, 3);
                break;
            case 4:
                configureBangAndOlufsenButton(keypad, button, button4, 4);
                break;
            case 6:
                configureButton(keypad, button, button6,button6Chevron);
                break;
            case 23:
                configureRaiseLowerButton(keypad, button, button7, lowerBottom);
                break;
            case 24:
                configureRaiseLowerButton(keypad, button, button7, raiseBottom);
                break;
            }
        }
    }

    /**
     * Unpaged and one-to-one: component N fills buttonN for N from 1 to 7, and other IDs are
     * ignored.
     */
    private void configureUIForHomeownerKeypad(Device keypad) {
        for (Button button : keypad.getButtons()) {
            switch (button.getComponentID()) {
            case 1:
                configureButton(keypad, button, button1, button1Chevron);
                break;
            case 2:
                configureButton(keypad, button, button2, button2Chevron);
                break;
            case 3:
                configureButton(keypad, button, button3, button3Chevron);
                break;
            case 4:
                configureButton(keypad, button, button4, button4Chevron);
                break;
            case 5:
                configureButton(keypad, button, button5, button5Chevron);
                break;
            case 6:
                configureButton(keypad, button, button6, button6Chevron);
                break;
            case 7:
                configureButton(keypad, button, button7, button7Chevron);
                break;
            }
        }
    }
    
    /**
     * Hides the text button sharing the slot and shows the image button. The tag is read at touch
     * time, so the listener acts on the view's current ButtonInfo. Down sends a press and logs
     * analytics, up or cancel sends a release, and returning false lets the view keep its own
     * pressed-state handling.
     */
    private void configureRaiseLowerButton(Device device, Button dradalorButton,android.widget.Button button, ImageButton imageButton) {
        button.setVisibility(View.GONE);
        imageButton.setVisibility(View.VISIBLE);
        // handleChevronVisibility also reads this tag to decide whether the slot gets a chevron.
        imageButton.setTag(new ButtonInfo(device, dradalorButton));
        imageButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ButtonInfo bi = (ButtonInfo) v.getTag();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStrategy.buttonPress(bi.getDevice(), bi.getButton());
                    AnalyticsHelper.getInstance().buttonActivated(mContext, mContext.getString(
                            R.string.value_area_keypad));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mStrategy.buttonRelease(bi.getDevice(), bi.getButton());
                }
                return false;
            }
        });
    }

    /**
     * GrafikT text goes in the separate label, and GrafikTButtonInfo makes LED states redraw with
     * the GrafikT shape. Only the button enters the LED map; no chevron is mapped for this layout.
     */
    private void configureGrafikTButton(Device keypad, Button b, final android.widget.Button button, TextView textView) {
        showGrafikTButton(button);

        textView.setText(b.getEngraving());
        ButtonInfo i = new GrafikTButtonInfo(keypad, b);
        button.setTag(i);
        if(b.getHasLED() && b.getLed() != null) {
            mButtonToLEDMap.put(b.getLed().getComponentID(), button);
        }
        final KeypadButtonGestureListener keypadButtonGestureListener =
                new KeypadButtonGestureListener(mStrategy, i);
        keypadButtonGestureListener.setUsedButtonListener(mUsedButtonListener);
        // The detector sees each event first, and only events it does not consume also go to the
        // listener's own onTouch; returning false leaves normal view handling in place.
        final GestureDetector detector = new GestureDetector(mContext, keypadButtonGestureListener);
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                if (!detector.onTouchEvent(event)) {
                    keypadButtonGestureListener.onTouch(v, event);
                }
                return false;
            }
        });

        // Forward touches on the parent view to the button.
        if (button.getParent() != null) {
            // The container forwards every touch to the button, so the whole row acts as the
            // button.
            ViewParent parent = button.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return button.dispatchTouchEvent(event);
                    }
                });
            }
        }
    }

    /**
     * Every ordinary configure path ends here. When isLedEnabled is true, the LED's component ID
     * keys both maps, so LED updates restyle the button and its chevron. When it is false, the
     * button is shown and touchable but LED updates ignore it, and b.getLed() is never read.
     */
    private void configureButtonWithLEDOverride(Button b, android.widget.Button button, boolean isLedEnabled, android.widget.Button chevron, ButtonInfo i) {
        showButton(button);
        button.setText(b.getEngraving());
        // The tag links the view back to its model for LED updates, chevrons and touches.
        button.setTag(i);

        setGestureOnButton(i, button);

        if(isLedEnabled) {
            mButtonToLEDMap.put(b.getLed().getComponentID(), button);
            mChevronToLEDMap.put(b.getLed().getComponentID(), chevron);
        }
    }

    /**
     * LED mapping is enabled only when the model reports an LED and the LED object exists.
     */
    private void configureButton(Device keypad, Button b, android.widget.Button button, android.widget.Button chevron) {
        boolean isLedEnabled = b.getHasLED() && b.getLed() != null;
        configureButtonWithLEDOverride(b, button, isLedEnabled, chevron, new ButtonInfo(keypad, b));
    }

    /**
     * Takes a prepared ButtonInfo so callers can pass a subclass with a different button shape.
     */
    private void configureButton(Button b, android.widget.Button button, android.widget.Button chevron, ButtonInfo i) {
        boolean isLedEnabled = b.getHasLED() && b.getLed() != null;
        configureButtonWithLEDOverride(b,button, isLedEnabled, chevron, i);
    }

    /**
     * Each call builds a new listener and detector bound to this ButtonInfo. Analytics is logged
     * for ACTION_DOWN only when the detector did not consume it, and returning false leaves normal
     * view handling in place.
     */
    private void setGestureOnButton(final ButtonInfo buttonInfo, final View buttonView) {
        final KeypadButtonGestureListener keypadButtonGestureListener =
                new KeypadButtonGestureListener(mStrategy, buttonInfo);
        keypadButtonGestureListener.setUsedButtonListener(mUsedButtonListener);
        final GestureDetector detector = new GestureDetector(mContext, keypadButtonGestureListener);
        
        buttonView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                if (!detector.onTouchEvent(event)) {
                    keypadButtonGestureListener.onTouch(v, event);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        AnalyticsHelper.getInstance().buttonActivated(mContext, mContext.getString(
                                R.string.value_area_keypad));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Slots get a dashed label in a fixed colour chosen by ID: 1 red, 2 green, 3 yellow, 4 blue, 5
     * black. Any other ID shows the engraving in place of the dashes; callers here pass only 1 to
     * 4. As with GrafikT, only the button enters the LED map.
     */
    private void configureBangAndOlufsenButton(Device keypad, Button b, final android.widget.Button button, int colorID) {
        showButton(button);
        button.setText("--------------------------------");
        ButtonInfo i = new ButtonInfo(keypad, b);
        button.setTag(i);
        switch (colorID) {
        case 1:
            button.setTextColor(Color.RED);
            break;
        case 2:
            button.setTextColor(Color.GREEN);
            break;
        case 3:
            button.setTextColor(Color.YELLOW);
            break;
        case 4:
            button.setTextColor(Color.BLUE);
            break;
        case 5:
            button.setTextColor(Color.BLACK);
            break;
        default:
            button.setText(b.getEngraving());
            break;
        }
        if(b.getHasLED() && b.getLed() != null) {
            mButtonToLEDMap.put(b.getLed().getComponentID(), button);
        }

        final KeypadButtonGestureListener keypadButtonGestureListener =
                new KeypadButtonGestureListener(mStrategy, i);
        keypadButtonGestureListener.setUsedButtonListener(mUsedButtonListener);
        final GestureDetector detector = new GestureDetector(mContext, keypadButtonGestureListener);
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                if (!detector.onTouchEvent(event)) {
                    keypadButtonGestureListener.onTouch(v, event);
                }
                return false;
            }
        });
    }

    /**
     * Returns a collection used to look up which LEDs need to be monitored for the current device.
     * 
     * @return Collection of LEDs associated with the device.
     */
    public Iterable<Integer> getLEDCollectionForDevice() {
        // Keys of the button map, i.e. the LED component IDs placed on the current page. The maps
        // are created in configureUIForDevice, so call this after initButtonViews.
        return mButtonToLEDMap.keySet();
    }

    /**
     * This method receives the update of the status of the led.
     * 
     * @param idKeyedLEDStatusMap
     *            : Hashmap containing integer key which holds led address and integer
     *            value which is LED Status.
     */
    public void ledUpdateReceived(Hashtable<Integer, Integer> idKeyedLEDStatusMap) {
        // The table itself is handed to the handler, not copied, and is read later on the
        // handler's thread.
        Message message = Message.obtain();
        message.obj = idKeyedLEDStatusMap;
        ledMessageHandler.sendMessage(message);
    }
    
    /**
     * Sends a query command for the status of the LEDs of the current device.
     */

    public void sendQueryCommandToRepeater() {
        // Asks only for the LEDs mapped on the current page, for the device set by
        // initButtonViews.
        mStrategy.queryLEDStatus(mDevice, mButtonToLEDMap.keySet());
    }

    /**
     * Sends telnet command to update engraving of selected button.
     * @param dradalorButton button which engraving needs to be updated.
     * @return  dradalor response
     */
    public static int sendEngravingTweakCommand(Button dradalorButton) {
        // The button's parent must be a Device. The command layout is
        // "#TWEAK,<integrationId>,1,19,<componentId>,<byteLength>,<engraving>". For example,
        // integration 12, component 3 and the engraving " Hi, there " trim and escape to
        // "Hi%2C%20there" (13 bytes), giving "#TWEAK,12,1,19,3,13,Hi%2C%20there". The method
        // returns whatever TelnetManager returns.
        final String integrationId =
                String.valueOf(((Device) dradalorButton.getParent()).getIntegrationId());
        final String tweakCommand = "#TWEAK," + integrationId + ","
                + TELNET_COMMAND_TWEAK_ENGRAVING + dradalorButton.getComponentID() + ",";

        // Proper engraving requires proper telnet command generation..
        String formattedEngraving = formatEngravingForTelnet(dradalorButton.getEngraving());

        // Command with the byte length of the engraving followed by the engraving
        final String command =
                tweakCommand + formattedEngraving.getBytes().length + ","
                        + formattedEngraving;

        final TelnetManager telnetManager = TelnetManager.getInstance();
        return telnetManager.sendTweakCommandWithSafeCheck(command, EditObjectType.HomeOwnerKeypad);
    }

    /**
     * Trims the engraving, then replaces only commas, double quotes and spaces with %2C, %22 and
     * %20; the comma is the field separator of the command. Every other character passes through
     * unchanged.
     */
    private static String formatEngravingForTelnet(String engraving) {
        return engraving.trim().replace(",", "%2C")
                .replace("\"", "%22").replace(" ", "%20");
    }

    /**
     * Builds and sends "#DEVICE,<integrationId>,0,7,<scene>"; ID 5 and scene 2 give
     * "#DEVICE,5,0,7,2".
     */
    public static void setGrafikEyeScene(int integrationId, int scene) {
        String setGrafikEyeScene = "#DEVICE," + integrationId + ",0,7," + scene;

        TelnetManager.getInstance().sendCommands(setGrafikEyeScene);
    }

    /**
     * Clears the click listener and tag as well as hiding the chevron, so it cannot open the
     * editor for a button from an earlier pass.
     */
    private void setInitialStateForChevron(android.widget.Button button) {
        if(button != null) {
            button.setOnClickListener(null);
            button.setTag(null);
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Covers all thirteen chevrons, including those of the raise/lower slots.
     */
    private void hideChevrons() {
        setInitialStateForChevron(button1Chevron);
        setInitialStateForChevron(button2Chevron);
        setInitialStateForChevron(button3Chevron);
        setInitialStateForChevron(button4Chevron);
        setInitialStateForChevron(button5Chevron);
        setInitialStateForChevron(button6Chevron);
        setInitialStateForChevron(button7Chevron);
        setInitialStateForChevron(raiseBottomChevron);
        setInitialStateForChevron(lowerBottomChevron);
        setInitialStateForChevron(raiseTopChevron);
        setInitialStateForChevron(lowerTopChevron);
        setInitialStateForChevron(raiseQsgChevron);
        setInitialStateForChevron(lowerQsgChevron);
    }

    /**
     * Shared by every chevron; the ButtonInfo in the chevron's tag names the button to edit, and a
     * missing tag does nothing. A locked parent device or a non-editable button only gets an
     * explanation dialog. Until the editor warning is accepted, a dialog appears whose Yes and No
     * both open the editor; they differ only in the stored acceptance, so after No the warning
     * appears again next time.
     */
    private final View.OnClickListener chevronClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Button dradalorButton;
            Object o = v.getTag();
            if(o != null && o instanceof ButtonInfo) {

                dradalorButton = ((ButtonInfo) o).getButton();

                // The button's parent is cast to Device; a locked keypad blocks editing for all of
                // its buttons.
                if (((Device) dradalorButton.getParent()).isLocked()) {
                    GUIHelper.makeGenericDialogWindow(mContext,
                            mContext.getResources().getString(R.string.keypad_locked_no_editing_message));
                    return;
                }

                if (dradalorButton.isButtonEditable()) {
                    // Checked on every click, so once accepted the warning dialog is skipped.
                    if (!GUIManager.getInstance().getEditorWarningAccepted(
                            mContext)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.edit_mode);
                        builder.setCancelable(false);

                        builder.setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GUIManager
                                                .getInstance()
                                                .setEditorWarningAccepted(true,
                                                        mContext);
                                        openKeypadButtonEditor(dradalorButton);
                                    }
                                });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GUIManager.getInstance().setEditorWarningAccepted(false,
                                        mContext);
                                openKeypadButtonEditor(dradalorButton);
                            }
                        });
                        builder.setMessage(R.string.edit_mode_warning_message);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        openKeypadButtonEditor(dradalorButton);
                    }
                } else {
                    GUIHelper.makeGenericDialogWindow(mContext,
                            mContext
                                    .getResources()
                                    .getString(
                                            R.string.cannot_edit_button_programming_warning));
                }
            }
        }
    };

    /**
     * Method handles the visibility of the Chevron, Checks for the Live Editing State.
     */
    public void handleChevronVisibility() {
        // The view array order must match the switch below: indexes 0 to 6 are buttons 1 to 7, and
        // 7 to 12 pair the raise/lower slots with their chevrons. All chevrons are reset first.
        // Then, only while level editing is on, each visible view gets its chevron if the keypad
        // is a homeowner keypad, or if tweaking is enabled and its button is tweakable.
        final boolean isLevelEditingEnabled = GUIManager.getInstance().getLevelEditingState();
        final View[] keypadViews = new View[]{
            button1, button2, button3, button4, button5, button6, button7, raiseBottom, lowerBottom,
                raiseTop, lowerTop, raiseQsg, lowerQsg};

        // Each time live editing bar is shown or hidden hide the chevrons to avoid any issue
        hideChevrons();

        // Display chevrons if live editing state is enabled
        if (isLevelEditingEnabled) {
            // Read once per call; tweakable buttons get chevrons only when both this setting and
            // the button's own tweakable flag are true.
            boolean isTweakingEnabled =
                    SystemManager.getInstance().isKeypadTweakableEnabled(mContext);
            for (int i = 0; i < keypadViews.length; i++) {
                View keypadView = keypadViews[i];
                if (keypadView != null && keypadView.getVisibility() == View.VISIBLE) {
                    ButtonInfo buttonInfo = ((ButtonInfo) keypadView.getTag());
                    // A homeowner keypad gives every visible view a chevron, whatever its tweaking
                    // state.
                    boolean shouldAddGesture = DeviceUtils.isHomeownerKeypad(mDevice.getDeviceType());
                    shouldAddGesture = shouldAddGesture || (isTweakingEnabled && buttonInfo != null
                            && buttonInfo.getButton().isButtonTweakable());
                    if (shouldAddGesture) {
                        android.widget.Button buttonChevron = null;
                        switch (i) {
                            case 0:
                                buttonChevron = button1Chevron;
                                break;
                            case 1:
                                buttonChevron = button2Chevron;
                                break;
                            case 2:
                                buttonChevron = button3Chevron;
                                break;
                            case 3:
                                buttonChevron = button4Chevron;
                                break;
                            case 4:
                                buttonChevron = button5Chevron;
                                break;
                            case 5:
                                buttonChevron = button6Chevron;
                                break;
                            case 6:
                                buttonChevron = button7Chevron;
                                break;
                            case 7:
                                buttonChevron = raiseBottomChevron;
                                break;
                            case 8:
                                buttonChevron = lowerBottomChevron;
                                break;
                            case 9:
                                buttonChevron = raiseTopChevron;
                                break;
                            case 10:
                                buttonChevron = lowerTopChevron;
                                break;
                            case 11:
                                buttonChevron = raiseQsgChevron;
                                break;
                            case 12:
                                buttonChevron = lowerQsgChevron;
                                break;
                            default:
                                break;
                        }
                        // Except on homeowner keypads, the chevron is shown only when the
                        // homeowner editing preference is on. On a homeowner keypad, a view
                        // without a tag still gets a chevron, whose tag is then null, so its
                        // clicks do nothing.
                        if (buttonChevron != null) {
                            if (!DeviceUtils.isHomeownerKeypad(mDevice.getDeviceType())
                                    && !GeneralHelper.getDradalorDefaultSharedPreferences(mContext)
                                    .getBoolean("com.dradalor.lutronhome.enable_homeowner_editing", false)) {
                                // INVISIBLE keeps the chevron's space in the layout, and since
                                // hideChevrons cleared its listener it cannot be clicked.
                                buttonChevron.setVisibility(View.INVISIBLE);
                            } else {
                                buttonChevron.setOnClickListener(chevronClickListener);
                                buttonChevron.setTag(buttonInfo);
                                buttonChevron.setVisibility(View.VISIBLE);
                                buttonChevron.setEnabled(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the home audio pico settings (UI related).
     */
    public void handleAudioPico() {
        // A null device, or one PicoHelper says cannot be an audio Pico, just has the audio views
        // hidden.
        if (mDevice != null && PicoHelper.canBeAudioPico(mDevice)) {
            AppLog.i(TAG, "Audio programming can be set on this Pico, now fetching Audio Pico programming.");
            fetchAudioPicoProgramming();
        } else {
            AppLog.i(TAG, "Audio programming cannot be set on this device, hiding Audio Pico stuff.");
            hideAudioPicoView();
        }
    }

    /**
     * Gets the audio pico programming, based on if there is a preset assigned to the audio pico.
     */
    private void fetchAudioPicoProgramming() {
        // Only a RUNNING task blocks a new fetch.
        if (mGetAudioPicoProgrammingAsyncTask != null
                && mGetAudioPicoProgrammingAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            AppLog.i(TAG, "Fetch of Audio Pico programming is already running!");
            return;
        }

        // The status is looked up by the device UUID.
        SonosCommunicationManager.AudioPicoStatus fndResult =
                SonosCommunicationManager.getInstance().getAudioPicoStatus(mDevice.getUUID());

        // The status decides the path: UNKNOWN and AUDIO_PICO both fetch programming, then a
        // non-null result switches to audio UI and null to normal Pico UI. NOT_AUDIO_PICO shows
        // normal Pico UI without fetching.
        switch (fndResult) {
            case UNKNOWN:
            case AUDIO_PICO:
                AppLog.i(TAG, "Audio Pico status is unknown/cached, now fetching audio programming for UUID " + mDevice.getUUID());
                mGetAudioPicoProgrammingAsyncTask = new GetAudioPicoProgrammingAsyncTask(mContext, mDevice) {
                    // AsyncTask runs onPostExecute on the main thread, so views can be changed
                    // here directly.
                    @Override protected void onPostExecute(AudioPicoProgrammingHolder programmingHolder) {
                        super.onPostExecute(programmingHolder);

                        mAudioPicoProgrammingHolder = programmingHolder;
                        // A null holder means no audio programming came back for this device.
                        if (mAudioPicoProgrammingHolder != null) {
                            AppLog.i(TAG, "Already an audio PICO.");
                            if (mAudioPicoProgrammingHolder.getAssignedSpeaker() != null) {
                                mAudioPicoAssignedSpeaker = mAudioPicoProgrammingHolder.getAssignedSpeaker().getName();
                            } else {
                                mAudioPicoAssignedSpeaker = "";
                            }
                            setUIForAudioPico();
                        } else {
                            setUIForNonAudioPico();
                        }
                    }
                };
                // The field keeps the started task so the next call can see it is still RUNNING.
                mGetAudioPicoProgrammingAsyncTask.execute();
                break;
            case NOT_AUDIO_PICO:
                AppLog.i(TAG, "Pico is already cached as being an NOT an Audio Pico, showing UI for normal Pico");
                setUIForNonAudioPico();
                break;
        }
    }

    /**
     * UI for Non-Audio Pico.
     */
    private void setUIForNonAudioPico() {
        // Clears the speaker name and rebuilds the Pico buttons without audio icons. The audio
        // option is offered only when isFavoriteHouseHoldSet reports true; otherwise the audio
        // views are hidden.
        mAudioPicoAssignedSpeaker = "";
        removeAudioIconsFromPicoButtons();
        if (SonosCommunicationManager.getInstance().isFavoriteHouseHoldSet()) {
            AppLog.i(TAG, "Eligible for an audio PICO.");
            setUIForPotentialAudioPico();
        } else {
            AppLog.i(TAG, "This system does not support Sonos, hiding all Audio Pico stuff");
            hideAudioPicoView();
        }
    }

    /**
     * Handles UI for potential audio pico (just probably not assigned).
     */
    private void setUIForPotentialAudioPico() {
        // Hides the speaker line; the label offers a switch to audio mode only while level editing
        // is on. Its listener is cleared first, so the label never keeps an action from an earlier
        // state.
        final boolean isLevelEditingEnabled = GUIManager.getInstance().getLevelEditingState();

        if (mTvPicoSpeaker != null) {
            mTvPicoSpeaker.setVisibility(View.GONE);
        }

        if (mTvPICOSonosLabel != null) {
            mTvPICOSonosLabel.setOnClickListener(null);
            if (isLevelEditingEnabled) {
                mTvPICOSonosLabel.setVisibility(View.VISIBLE);
                mTvPICOSonosLabel.setText(mRes.getString(R.string.sonos_title_home_audio_pico));
                mTvPICOSonosLabel.setOnClickListener(mHomeAudioPICOListener);
            } else {
                mTvPICOSonosLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * UI for Audio Pico.
     */
    private void setUIForAudioPico() {
        // While editing, the label offers the switch back to light/shade mode, and chevrons are
        // hidden so button editing is not offered for an audio Pico. The speaker line always
        // shows: while editing it uses the chevron format in the accent colour and opens the audio
        // screen, otherwise it is plain secondary-coloured text.
        final boolean isLevelEditingEnabled = GUIManager.getInstance().getLevelEditingState();
        if (mTvPICOSonosLabel != null) {
            if (isLevelEditingEnabled) {
                mTvPICOSonosLabel.setVisibility(View.VISIBLE);
                mTvPICOSonosLabel.setText(mRes.getString(R.string.sonos_title_light_shade_pico));
                mTvPICOSonosLabel.setOnClickListener(mLightShadePICOListener);
            } else {
                mTvPICOSonosLabel.setVisibility(View.GONE);
            }
        }
        if (isLevelEditingEnabled) {
            hideChevrons();
        }
        if (mTvPicoSpeaker != null) {
            mTvPicoSpeaker.setVisibility(View.VISIBLE);
            mTvPicoSpeaker.setOnClickListener(null);
            if (isLevelEditingEnabled) {
                mTvPicoSpeaker.setOnClickListener(mHomeAudioPICOListener);
                mTvPicoSpeaker.setText(String.format(mRes.getString(R.string.item_with_chevron),
                        mAudioPicoAssignedSpeaker));
                mTvPicoSpeaker.setTextColor(ViewUtils.getColorFromAttributes((Activity) mContext,
                        R.attr.colorAccent));
            } else {
                mTvPicoSpeaker.setText(mAudioPicoAssignedSpeaker);
                mTvPicoSpeaker.setTextColor(
                        ViewUtils.getColorFromAttributes((Activity) mContext,
                                android.R.attr.textColorSecondary));
            }
        }
        // The audio icons are applied in both editing and normal mode.
        addAudioIconsToPicoButtons();
    }

    /**
     * Adds audio icons to Pico Buttons.
     */
    private void addAudioIconsToPicoButtons() {
        // Slots 2, 4 and 6 get empty text, and only the visible ones get the play/pause,
        // favourite-cycle and next icons; hidden slots keep their previous background.
        if (button2 != null) {
            button2.setText("");
            if (button2.getVisibility() == View.VISIBLE) {
                initPicoIconButton(button2, R.drawable.control_button_audio_playpause);
            }
        }

        if (button4 != null) {
            button4.setText("");
            if (button4.getVisibility() == View.VISIBLE) {
                initPicoIconButton(button4, R.drawable.control_button_cycle_fav);
            }
        }

        if (button6 != null) {
            button6.setText("");
            if (button6.getVisibility() == View.VISIBLE) {
                initPicoIconButton(button6, R.drawable.control_button_audio_next);
            }
        }
    }

    /**
     * Removes audio icons from Pico Buttons by reconfiguring them.
     */
    private void removeAudioIconsFromPicoButtons() {
        // Rebuilds through the normal hide and configure steps, which reapply the style PicoHelper
        // chooses. It reuses the current LED maps instead of creating new ones, and it relies on
        // keypadType being the Pico family, since hideAndInitAllButtons switches on it.
        hideAndInitAllButtons();
        configureUIForPico(mDevice);
    }

    /**
     * Hides home audio pico.
     */
    private void hideAudioPicoView() {
        if (mTvPICOSonosLabel != null) {
            mTvPICOSonosLabel.setVisibility(View.GONE);
        }
        if (mTvPicoSpeaker != null) {
            mTvPicoSpeaker.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the button editor for the given keypad button.
     */
    private void openKeypadButtonEditor(Button dradalorButton) {
        // BuilderManager receives the live-editing flag, the UI host and the button before the
        // editor activity starts, so the editor can read them. If no tweaking strategy is
        // registered, the error is logged and no editor opens. The transition call needs an
        // AppCompatActivity context.
        BuilderManager.getInstance().setLiveEditingEnabled(isLiveEditingEnabled());
        TweakingStrategy tweakingStrategy = (TweakingStrategy) StrategyStore.getStrategy(
                StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
        if (tweakingStrategy == null) {
            AppLog.e(new Exception("Tweaking strategy for "
                    + StrategyStore.DradalorStrategy.TWEAKING_CONTROL.name() + " not found"));
            return;
        }
        tweakingStrategy.startTweaking(dradalorButton);
        BuilderManager.getInstance().setCurrentUIHost(mBuilderUIHost);
        BuilderManager.getInstance().setCurrentButton(dradalorButton);
        Intent editorIntent = new Intent(mContext, LevelEditorEXTREMEActivity.class);
        editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(editorIntent);
        GUIActivityTransition.overridePendingTransitionTop((AppCompatActivity) mContext);
    }

    /**
     * Reads the default shared preferences; an unset key counts as false.
     */
    private boolean isLiveEditingEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("com.dradalor.lutronhome.live_editing_enabled", false);
    }

    /**
     * Listener for setting device to audio pico (home audio pico).
     */
    private final View.OnClickListener mHomeAudioPICOListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null device does nothing. The target Pico reaches the activity only through
            // BuilderManager, not through the intent.
            if (mDevice != null) {
                Intent audioPicoStartIntent = new Intent(mContext, SonosAudioPicoActivity.class);

                // tell the sonos audio Pico activity which pico we are editing
                BuilderManager.getInstance().setAudioPicoToUpdate(mDevice);

                audioPicoStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(audioPicoStartIntent);
                GUIActivityTransition.overridePendingTransitionTop((AppCompatActivity) mContext);
            }
        }
    };

    /**
     * Listener for making device as normal pico (light shade pico).
     */
    private final View.OnClickListener mLightShadePICOListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The update is sent with null programming. On success the buttons are rebuilt as a
            // normal Pico and the chevrons are recomputed; a failed or null result shows an error
            // dialog and leaves the UI as it was.
            if (mDevice != null) {
                final UpdateAudioPicoProgrammingAsyncTask task =
                        new UpdateAudioPicoProgrammingAsyncTask(mContext, mDevice, null) {

                    @Override
                    protected void onPostExecute(Boolean updateSuccess) {
                        super.onPostExecute(updateSuccess);
                        if (updateSuccess != null && updateSuccess) {
                            AppLog.i(TAG, "Successfully set Pico back to lights/shades mode ("
                                    + mDevice.getUUID() + ")");
                            setUIForNonAudioPico();
                            handleChevronVisibility();
                        } else {
                            AppLog.e(TAG, "Unable to set Pico back to lights/shade ("
                                    + mDevice.getUUID() + ")");
                            GUIHelper.makeGenericDialogWindow(mContext,
                                    mRes.getString(R.string.sonos_error_updating_preset));
                        }
                    }
                };
                task.execute();
            }

        }
    };

    /**
     * Keypad button with its device, handling the LED state of the button's UI.
     */
    public class ButtonInfo extends KeypadButtonInfo {
        /**
         * Inner class, so it uses the helper's context and LED maps and acts only on buttons
         * mapped in the helper's latest configure pass. LEDHandler clears this handler's pending
         * messages and callbacks before every LED state change.
         */
        final Handler resetFF = new Handler();
        final int activeTextColor;
        final int inactiveTextColor;
        final ColorStateList activeTextColorSelector;
        final ColorStateList inactiveTextColorSelector;

        ButtonInfo(Device device, Button button) {
            super(device, button);
            activeTextColor = ViewUtils
                    .getColorFromAttributes((Activity) mContext, R.attr.colorAccent);
            inactiveTextColor = GeneralHelper.getColorForContext(R.color.inactive_button, mContext);


            // Pressed shows the accent and rest shows the inactive colour; this selector is used
            // while the LED is on. The inactive selector below is the reverse and is used for LED
            // off.
            activeTextColorSelector =
                    new ColorStateList(new int[][]{
                            new int[]{android.R.attr.state_pressed}, // pressed
                            new int[]{}                              // fallback
                    },
                            new int[]{
                                    activeTextColor,
                                    inactiveTextColor});

            inactiveTextColorSelector =
                    new ColorStateList(new int[][]{
                            new int[]{android.R.attr.state_pressed},  // pressed
                            new int[]{}                               // fallback
                    },
                            new int[]{
                                    inactiveTextColor, activeTextColor});
        }

        /**
         * Leaves both blink lists first, so GUIManager no longer holds the button as blinking. The
         * LED view is found by the LED's component ID, so if it is not on this page only the
         * model's on flag changes. When getHasLED is true, getLed() must be non-null.
         */
        void setOff() {
            GUIManager.getInstance().unregisterSlowBlinkButton(this);
            GUIManager.getInstance().unregisterRapidBlinkButton(this);
            // check to see if we have an associated LED
            if (mButton.getHasLED()) {
                // Get the LED button object
                android.widget.Button ledButton =
                        mButtonToLEDMap.get(mButton.getLed().getComponentID());
                if(ledButton != null) {
                    // A new selector drawable is built on every state change.
                    ledButton.setBackground(getLEDOffButtonResource());
                    ledButton.setTextColor(inactiveTextColorSelector);
                }

                android.widget.Button ledChevron =
                        mChevronToLEDMap.get(mButton.getLed().getComponentID());
                setChevronBackground(ledChevron, getLEDOffChevronResource());
            }
            // The model flag changes even when the button's view is not on the current page.
            mButton.setButtonOn(false);
        }

        /**
         * Mirrors setOff with the LED-on drawable, the active text selector and an untinted arrow,
         * whereas the off state tints the arrow with the accent.
         */
        void setOn() {
            GUIManager.getInstance().unregisterSlowBlinkButton(this);
            GUIManager.getInstance().unregisterRapidBlinkButton(this);

            // check to see if we have an associated LED
            if (mButton.getHasLED()) {
                // Get the LED button object
                android.widget.Button ledButton =
                        mButtonToLEDMap.get(mButton.getLed().getComponentID());
                if(ledButton != null) {
                    ledButton.setBackground(getLEDOnButtonResource());
                    ledButton.setTextColor(activeTextColorSelector);
                }

                android.widget.Button ledChevron =
                        mChevronToLEDMap.get(mButton.getLed().getComponentID());
                setChevronBackground(ledChevron, getLEDOnChevronResource());
            }
            mButton.setButtonOn(true);
        }

        /**
         * Cycles the state of the button that should be flashing.
         * 
         * @param on
         *            Whether the button should be on or off.
         */
        public void flash(boolean on) {
            // There is no getHasLED check, so getLed() must be non-null. Unmapped LEDs are
            // ignored, and unlike setOn and setOff the model's on flag is not changed.
            android.widget.Button button = mButtonToLEDMap.get(mButton.getLed().getComponentID());
            android.widget.Button chevron = mChevronToLEDMap.get(mButton.getLed().getComponentID());
            if(button != null && on) {
                button.setBackground(getLEDOnButtonResource());
                button.setTextColor(activeTextColorSelector);
                setChevronBackground(chevron, getLEDOnChevronResource());
            } else if(button != null){
                button.setBackground(getLEDOffButtonResource());
                button.setTextColor(inactiveTextColorSelector);
                setChevronBackground(chevron, getLEDOffChevronResource());
            }
        }

        /**
         * Moves the button from the rapid list to the slow list; only registration happens here,
         * and nothing in this class calls flash.
         */
        void setFlash() {
            GUIManager.getInstance().unregisterRapidBlinkButton(this);
            GUIManager.getInstance().registerSlowBlinkButton(this);
        }

        void setRapidFlash() {
            GUIManager.getInstance().unregisterSlowBlinkButton(this);
            GUIManager.getInstance().registerRapidBlinkButton(this);
        }

        /**
         * Both helpers tint the first drawable with the accent and differ only in the argument
         * position it takes in ViewUtils.getSelector, which swaps the two shapes' roles between
         * the on and off selectors.
         */
        private Drawable getButtonSelectorForLEDOn(final Drawable on, final Drawable off) {
            GUIHelper.colorDrawableWithAccentColor(mContext, on);
            return ViewUtils.getSelector(off, on);
        }

        private Drawable getButtonSelectorForLEDOff(final Drawable on, final Drawable off) {
            GUIHelper.colorDrawableWithAccentColor(mContext, on);
            return ViewUtils.getSelector(on, off);
        }

        /**
         * Two getButtonShape calls supply separate drawable objects for the two states.
         */
        Drawable getLEDOffButtonResource() {
            return getButtonSelectorForLEDOff(getButtonShape(), getButtonShape());
        }

        Drawable getLEDOnButtonResource() {
            return getButtonSelectorForLEDOn(getButtonShape(), getButtonShape());
        }

        /**
         * Subclasses override only this shape; the base shape is the default keypad button
         * multiplied with the inactive icon colour.
         */
        protected Drawable getButtonShape() {
            Drawable button = ContextCompat.getDrawable(mContext, R.drawable.keypad_button_shape_inactive);
            return ViewUtils.multiplyWithColorAttribute((Activity) mContext, button,
                    R.attr.inactiveIconColor);
        }

        private Drawable getLEDOnChevronResource() {
            return ContextCompat.getDrawable(mContext, R.drawable.arrow_right_white);
        }

        private Drawable getLEDOffChevronResource() {
            Drawable dr = ContextCompat.getDrawable(mContext, R.drawable.arrow_right_white);
            GUIHelper.colorDrawableWithAccentColor(mContext, dr);
            return dr;
        }

        ColorStateList getInactiveTextColorSelector() {
            return inactiveTextColorSelector;
        }
    }

    /**
     * The shape matches the large style chosen in hideAndInitPalladiomButtons, so LED states keep
     * the button's outline.
     */
    private class LargeButtonInfo extends ButtonInfo {
        LargeButtonInfo(final Device device, final Button button) {
            super(device, button);
        }

        @Override
        protected Drawable getButtonShape() {
            Drawable button = ContextCompat.getDrawable(mContext, R.drawable.large_button_shape_inactive);
            return ViewUtils.multiplyWithColorAttribute((Activity) mContext, button,
                    R.attr.inactiveIconColor);
        }
    }

    /**
     * The shape matches the medium-large style chosen for three-button Palladiom keypads.
     */
    private class MediumLargeButtonInfo extends ButtonInfo {
        MediumLargeButtonInfo(final Device device, final Button button) {
            super(device, button);
        }

        @Override
        protected Drawable getButtonShape() {
            Drawable button = ContextCompat.getDrawable(mContext, R.drawable.med_large_button_shape_inactive);
            return ViewUtils.multiplyWithColorAttribute((Activity) mContext, button,
                    R.attr.inactiveIconColor);
        }
    }

    /**
     * The shape matches the medium style chosen for Palladiom keypads with any count other than 2
     * or 3.
     */
    private class MediumButtonInfo extends ButtonInfo {
        MediumButtonInfo(final Device device, final Button button) {
            super(device, button);
        }

        @Override
        protected Drawable getButtonShape() {
            Drawable button = ContextCompat.getDrawable(mContext, R.drawable.medium_button_shape_inactive);
            return ViewUtils.multiplyWithColorAttribute((Activity) mContext, button,
                    R.attr.inactiveIconColor);
        }
    }

    /**
     * The shape matches the style hideAndInitGrafikTButtons gives GrafikT buttons.
     */
    private class GrafikTButtonInfo extends ButtonInfo {
        GrafikTButtonInfo(Device device, Button button) {
            super(device, button);
        }

        @Override
        protected Drawable getButtonShape() {
            Drawable button = ContextCompat.getDrawable(mContext,
                    R.drawable.keypad_grafik_t_button_shape_inactive);
            return ViewUtils.multiplyWithColorAttribute((Activity) mContext, button,
                    R.attr.inactiveIconColor);
        }
    }

    /**
     * Keeps the helper through DradalorHandler and reads its LED map at message time, so it acts on
     * the current page's map. Statuses other than 0–3 are ignored. LED IDs that are not mapped on
     * this page are skipped.
     */
    private static class LEDHandler extends DradalorHandler<KeypadControlHelper> {

        LEDHandler(KeypadControlHelper helper) {
            super(helper);
        }

        @Override
        public void handleMsg(Message msg) {
            // Message objects that are not a Hashtable are ignored.
            final Object msgObject = msg.obj;
            if (msgObject instanceof Hashtable<?, ?>) {
                @SuppressWarnings("unchecked")
                Hashtable<Integer, Integer> idKeyedLEDStateMap =
                        (Hashtable<Integer, Integer>) msgObject;
                Enumeration<Integer> keys = idKeyedLEDStateMap.keys();
                // The map is null until the first configure pass, so updates arriving before that
                // are dropped.
                if (keys == null || getTarget().mButtonToLEDMap == null) {
                    return;
                }
                while (keys.hasMoreElements()) {
                    Integer key = keys.nextElement();
                    // IDs not mapped on the current page are skipped, so a status for an LED on
                    // another page changes nothing here.
                    if (key != null && getTarget().mButtonToLEDMap.containsKey(key)) {
                        android.widget.Button button = getTarget().mButtonToLEDMap.get(key);
                        if (null != button) {
                            // Set buttons state
                            // 0=off,1=on,2=blink, 3=rapid flash
                            int status = idKeyedLEDStateMap.get(key);
                            // Each branch first clears pending work on the ButtonInfo's own
                            // handler, then applies the state; the tag set during configuration
                            // supplies that ButtonInfo.
                            switch (status) {
                                case 0:
                                    ((ButtonInfo) button.getTag()).resetFF.removeCallbacksAndMessages(null);
                                    ((ButtonInfo) button.getTag()).setOff();
                                    break;
                                case 1:
                                    ((ButtonInfo) button.getTag()).resetFF.removeCallbacksAndMessages(null);
                                    ((ButtonInfo) button.getTag()).setOn();
                                    break;
                                case 2:
                                    ((ButtonInfo) button.getTag()).resetFF.removeCallbacksAndMessages(null);
                                    ((ButtonInfo) button.getTag()).setFlash();
                                    break;
                                case 3:
                                    ((ButtonInfo) button.getTag()).resetFF.removeCallbacksAndMessages(null);
                                    ((ButtonInfo) button.getTag()).setRapidFlash();
                                    break;
                                default:
                                    break;
                            }// end switch
                        }// end if (null!=button)
                    }
                }// end while
            }
        }
    }

    /**
     * Used to get deviceName.
     * 
     * @param device
     *            Child device for getting device name.
     * @return parent device name.
     */
    public static String getDeviceNameText(Device device) {
        // Returns the name of the device's parent, not of the device itself.
        return device.getParent().getName();
    }

    /**
     * Used to get overAllTheKeypad.
     * 
     * @param deviceGroup
     *            Gets selected deviceGroup.
     * @return DevicesList of Keypad is returned.
     */
    public static DevicesList getTheKeypads(DeviceGroup deviceGroup) {
        // Never returns null: a null group or device list yields an empty list, and keypads
        // without buttons are left out. Order follows the group's device list.
        DevicesList keyPadsInDeviceGroup = new DevicesList();
        if (deviceGroup != null) {
            List<Device> theDevices = deviceGroup.getDevices();
            if (theDevices != null) {
                for (Device currDev : theDevices) {
                    if (DeviceUtils.isKeypad(currDev) && !currDev.getButtons().isEmpty()) {
                        keyPadsInDeviceGroup.add(currDev);
                    }
                }
            }
        }
        return keyPadsInDeviceGroup;
    }

    /**
     * This method returns the number of columns needed to hold all the buttons for a given keypad.
     * The returned int is between 1 and 4
     * 
     * @param device
     *            the keypad
     * @return number of columns to use
     */
    public static int getNumberOfColumns(Device device) {
        // cases are DeviceFamily ordinals
        final int familyOrdinal = device.getDeviceFamily().ordinal();
        // Switching on the ordinal means reordering DeviceFamily changes these results. Ordinals
        // 2, 12, 5, 7 and 8 delegate to numberOfPagesNeeded, which also resets the static flags.
        // Ordinal 3 maps 5, 10 and 15 buttons to 1, 2 and 3 columns and any other count to 4, e.g.
        // 7 buttons give 4. Ordinal 10 gives 2 for 7 or 12 buttons, 3 for 17 and 1 otherwise.
        switch (familyOrdinal) {
            case 2:
            case 12:
                return numberOfPagesNeeded(device);
            case 3:
                final int buttonsCount = device.getButtons().size();
                switch (buttonsCount) {
                case 5:
                    return 1;
                case 10:
                    return 2;
                case 15:
                    return 3;
                default:
                    return 4;
                }
            case 5:
            case 7:
            case 8:
                return numberOfPagesNeeded(device);
            case 10:
                final int buttonCount = device.getButtons().size();
                if (buttonCount == 7 || buttonCount ==  12) {
                    return 2; 
                } 
                else if (buttonCount == 17) {
                    return 3;
                }
                return 1;
            default:
                return 1;
        }
    }

    /**
     * Used to get used Buttons.
     * 
     * @return set of used buttons.
     */
    public Set<Button> getUsedButtons() {
        // Returns the live set, not a copy, so callers see later additions.
        return mUsedButtonSet;
    }

    /**
     * Shared by every gesture listener this helper creates; as a HashSet it keeps one entry per
     * equal Button.
     */
    private final KeypadButtonGestureListener.UsedButtonListener mUsedButtonListener =
            new KeypadButtonGestureListener.UsedButtonListener() {
                @Override
                public void addUsedButton(final Button button) {
                    mUsedButtonSet.add(button);
                }
            };

    /**
     * Does nothing without a device. Each call creates a new BatteryStatusUIHelper; the listener
     * supplies the device ID and receives the result.
     */
    private void getBatteryStatus() {
        if(mDevice != null) {
            AppLog.i(TAG,"Battery status is fetching for: UUID: " + mDevice.getUUID() + " ,Integration ID: " +mDevice.getIntegrationId());
            BatteryStatusUIHelper helper = new BatteryStatusUIHelper();
            helper.getBatteryStatus(mBatteryStatusListener);
        }
    }

    /**
     * A null result is ignored; otherwise the status is stored on the device and the label
     * refreshed. getDeviceIntegrationId throws ObjectNotFoundException when no device is set.
     */
    private final BatteryStatusUIHelper.BatteryStatusListener mBatteryStatusListener = new BatteryStatusUIHelper.BatteryStatusListener() {
        @Override
        public void onGetBatteryStatus(DeviceStatusUpdateEvent result) {
            if(result != null) {
                AppLog.i(TAG,"Got Battery status " + result.getStatus());
                if(mDevice != null){
                    mDevice.setBatteryStatus(result.getStatus());
                }
                setLowBatteryTextVisibility(result.getStatus());
            }
        }

        @Override
        public int getDeviceIntegrationId()
                throws ObjectNotFoundException {
                if(mDevice == null) {
                    throw new ObjectNotFoundException("Device is null");
                }

            return mDevice.getIntegrationId();
        }
    };
    /**
     * Without a label this does nothing; otherwise it shows the label only for a status
     * DeviceStatusAlertHelper rates as low.
     */
    private void setLowBatteryTextVisibility(final DeviceStatusCommandConstants.DeviceStatus status) {
        if(mTvLowBattery != null) {
            boolean isLowBattery = DeviceStatusAlertHelper.isLowBattery(status);
            mTvLowBattery.setVisibility(isLowBattery ? View.VISIBLE : View.GONE);
        }
    }
}
