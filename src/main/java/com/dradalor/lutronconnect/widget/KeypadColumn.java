/*
 * Builds one column of keypad buttons for a device and hands every inflated view to a
 * KeypadControlHelper, which holds the paging state and does the button work. Both constructors go
 * through setPropertiesForKeypad, which sets the helper's page range from the device family and
 * picks the Grafik T layout or the general one. It then registers the column with the
 * TelnetManager singleton as an LED update receiver and sends a query. After that, the LED
 * callbacks and the LED collection calls are forwarded to the helper.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.KeypadControlHelper;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.listener.LEDUpdateReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceFamily;

import java.util.Hashtable;

/**
 * Acts as an LEDUpdateReceiver; the receiver methods only forward to the helper or read the keypad
 * device.
 */
public class KeypadColumn extends LinearLayout implements LEDUpdateReceiver {
    /**
     * Set once during construction; the integration id and the button setup are read from it.
     */
    private Device mKeypadDevice;


    /**
     * Owns the button views and the page numbers; this class fills its view fields and then calls
     * into it.
     */
    private final KeypadControlHelper mHelper;

    /**
     * Builds a column whose helper is created from the context alone.
     */
    public KeypadColumn(Context _context, int currentPage, int maxPages, Device _keypadDevice) {
        super(_context);
        mHelper = new KeypadControlHelper(_context);
        setPropertiesForKeypad(currentPage, maxPages, _keypadDevice);
    }

    /**
     * Same setup as the other constructor, but the helper also receives the builder UI host.
     */
    public KeypadColumn(final Context _context, BuilderConstant.BuilderUiHost _hostedUI,
                        int currentPage, int maxPages, Device _keypadDevice) {
        super(_context);
        mHelper = new KeypadControlHelper(_context, _hostedUI);
        setPropertiesForKeypad(currentPage, maxPages, _keypadDevice);
    }


    /**
     * Order matters here: the device and page fields are set before the views are inflated. The
     * column is registered with the TelnetManager only after the helper holds its views, and the
     * query goes out last.
     */
    private void setPropertiesForKeypad(int currentPage, int maxPages, Device _keypadDevice) {
        mHelper.currentPageNumber = currentPage;
        mHelper.maxPageNumber = maxPages;
        mHelper.keypadType = _keypadDevice.getDeviceFamily();
        mKeypadDevice = _keypadDevice;
        switch (mKeypadDevice.getDeviceFamily()) {
            case LEGACY_INTERNATIONALSEETOUCH:
            case INTERNATIONALSEETOUCH:
            case PALLADIOM:
            case LEGACY_WALLSEETOUCH:
            case LEGACY_ARCHITECTURAL_SLIM_BUTTON:
            case LEGACY_BANG_AND_OLUFSEN:
            case TABLETOPSEETOUCH:
                // numberOfPagesNeeded gives a count, so subtracting one stores the last zero-based
                // page index. For example, 3 pages needed gives maxPageNumber 2. The maxPages
                // argument is ignored for these families.
                mHelper.maxPageNumber = KeypadControlHelper.numberOfPagesNeeded(mKeypadDevice) - 1;
                break;
            case QSG:
                // QSG keeps the caller's page count but makes it zero-based, so maxPages 4 becomes
                // 3.
                mHelper.maxPageNumber = maxPages - 1;
                break;
            // Other families keep maxPages exactly as passed, with no minus one.
            default:
                break;
        }

        // Grafik T uses its own six-position layout, and handleAudioPico is not called for it at
        // setup.
        if(mKeypadDevice.getDeviceFamily() == DeviceFamily.GRAFIK_T){
            initGrafikTKeypadUI();
        }else {
            initUI();
            mHelper.handleAudioPico();
        }

        // Adds this column to the singleton's receivers; nothing in this class removes it.
        TelnetManager.getInstance().addLEDUpdateReceiver(this);

        sendQueryCommand();
    }

    /**
     * This will be the default method to initialize the UI. It will simply
     * inflate the 'layout_keypad_column' layout and fill out the UI from the
     * inflated object.
     *
     */
    private void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_keypad_column, this);

        // Buttons and their position containers are looked up by id from the whole column; the
        // layout files give each one a unique id.
        mHelper.button1 = (Button) findViewById(R.id.keypad_button1);
        mHelper.layout1 = findViewById(R.id.keypad_layout_position1);
        mHelper.button2 = (Button) findViewById(R.id.keypad_button2);
        mHelper.layout2 = findViewById(R.id.keypad_layout_position2);
        mHelper.button3 = (Button) findViewById(R.id.keypad_button3);
        mHelper.layout3 = findViewById(R.id.keypad_layout_position3);
        mHelper.button4 = (Button) findViewById(R.id.keypad_button4);
        mHelper.layout4 = findViewById(R.id.keypad_layout_position4);
        mHelper.layout5 = findViewById(R.id.keypad_layout_position5);
        mHelper.button5 = (Button) findViewById(R.id.keypad_button5);
        mHelper.layout6 = findViewById(R.id.keypad_layout_position6);
        mHelper.button6 = (Button) findViewById(R.id.keypad_button6);
        mHelper.layout7 = findViewById(R.id.keypad_layout_position7);
        mHelper.button7 = (Button) findViewById(R.id.keypad_button7);

        // All seven buttons get the same light theme font.
        mHelper.button1.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        mHelper.button2.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        mHelper.button3.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        mHelper.button4.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        mHelper.button5.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        mHelper.button6.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        mHelper.button7.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Light));
        // Raise and lower image buttons for the top, bottom and QSG spots.
        mHelper.lowerBottom = (ImageButton) findViewById(R.id.keypad_button_lower_bottom);
        mHelper.lowerTop = (ImageButton) findViewById(R.id.keypad_button_lower_top);
        mHelper.raiseBottom = (ImageButton) findViewById(R.id.keypad_button_raise_bottom);
        mHelper.raiseTop = (ImageButton) findViewById(R.id.keypad_button_raise_top);
        mHelper.raiseQsg = (ImageButton) findViewById(R.id.keypad_button_raise_qsg);
        mHelper.lowerQsg = (ImageButton) findViewById(R.id.keypad_button_lower_qsg);

        // Each chevron button pairs with the keypad button or the raise/lower control of the same
        // number or spot.
        mHelper.button1Chevron = (Button)findViewById(R.id.chevron_button1);
        mHelper.button2Chevron = (Button)findViewById(R.id.chevron_button2);
        mHelper.button3Chevron = (Button)findViewById(R.id.chevron_button3);

        mHelper.button4Chevron = (Button)findViewById(R.id.chevron_button4);
        mHelper.button5Chevron = (Button)findViewById(R.id.chevron_button5);

        mHelper.button6Chevron = (Button)findViewById(R.id.chevron_button6);

        mHelper.button7Chevron = (Button)findViewById(R.id.chevron_button7);

        mHelper.raiseBottomChevron = (Button)findViewById(R.id.chevron_raise_bottom);
        mHelper.lowerBottomChevron = (Button)findViewById(R.id.chevron_lower_bottom);

        mHelper.raiseTopChevron = (Button)findViewById(R.id.chevron_raise_top);
        mHelper.lowerTopChevron = (Button)findViewById(R.id.chevron_lower_top);

        mHelper.raiseQsgChevron = (Button)findViewById(R.id.chevron_raise_qsg);
        mHelper.lowerQsgChevron = (Button)findViewById(R.id.chevron_lower_qsg);
        // Low battery and audio labels are stored as plain views, without a cast.
        mHelper.mTvLowBattery =  findViewById(R.id.tv_low_battery);
        mHelper.mTvPICOSonosLabel =  findViewById(R.id.tv_sonos_home_audio_toggle);
        mHelper.mTvPicoSpeaker =  findViewById(R.id.tv_sonos_pico_speaker);

        // Must run after all helper view fields above are assigned.
        mHelper.initButtonViews(mKeypadDevice);
    }

    /**
     * Initializes a KeypadColumn specifically for the Grafik T keypad UI.
     */
    private void initGrafikTKeypadUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_grafik_t_keypad_column, this, true);

        // Each position is a sub-layout whose children share the same ids. Children are therefore
        // looked up inside viewN; a lookup on the column would always return the first position's
        // child.
        View view1 = findViewById(R.id.view_keypad_button1);
        mHelper.layout1 = findViewById(R.id.keypad_layout_position1);
        mHelper.button1 = (Button) view1.findViewById(R.id.keypad_button);
        mHelper.button1Chevron = (Button) view1.findViewById(R.id.chevron_button);
        mHelper.button1Text = (TextView) view1.findViewById(R.id.keypad_button_text);
        mHelper.button1TopSeparator = view1.findViewById(R.id.view_separator);
        mHelper.button1BottomSeparator = view1.findViewById(R.id.view_separator_bottom);

        View view2 = findViewById(R.id.view_keypad_button2);
        mHelper.layout2 = findViewById(R.id.keypad_layout_position2);
        mHelper.button2 = (Button) view2.findViewById(R.id.keypad_button);
        mHelper.button2Chevron = (Button) view2.findViewById(R.id.chevron_button);
        mHelper.button2Text = (TextView) view2.findViewById(R.id.keypad_button_text);
        mHelper.button2TopSeparator = view2.findViewById(R.id.view_separator);
        mHelper.button2BottomSeparator = view2.findViewById(R.id.view_separator_bottom);

        View view3 = findViewById(R.id.view_keypad_button3);
        mHelper.layout3 = findViewById(R.id.keypad_layout_position3);
        mHelper.button3 = (Button) view3.findViewById(R.id.keypad_button);
        mHelper.button3Chevron = (Button) view3.findViewById(R.id.chevron_button);
        mHelper.button3Text = (TextView) view3.findViewById(R.id.keypad_button_text);
        mHelper.button3TopSeparator = view3.findViewById(R.id.view_separator);
        mHelper.button3BottomSeparator = view3.findViewById(R.id.view_separator_bottom);

        View view4 = findViewById(R.id.view_keypad_button4);
        mHelper.layout4 = findViewById(R.id.keypad_layout_position4);
        mHelper.button4 = (Button) view4.findViewById(R.id.keypad_button);
        mHelper.button4Chevron = (Button) view4.findViewById(R.id.chevron_button);
        mHelper.button4Text = (TextView) view4.findViewById(R.id.keypad_button_text);
        mHelper.button4TopSeparator = view4.findViewById(R.id.view_separator);
        mHelper.button4BottomSeparator = view4.findViewById(R.id.view_separator_bottom);

        View view5 = findViewById(R.id.view_keypad_button5);
        mHelper.layout5 = findViewById(R.id.keypad_layout_position5);
        mHelper.button5 = (Button) view5.findViewById(R.id.keypad_button);
        mHelper.button5Chevron = (Button) view5.findViewById(R.id.chevron_button);
        mHelper.button5Text = (TextView) view5.findViewById(R.id.keypad_button_text);
        mHelper.button5TopSeparator = view5.findViewById(R.id.view_separator);
        mHelper.button5BottomSeparator = view5.findViewById(R.id.view_separator_bottom);

        View view6 = findViewById(R.id.view_keypad_button6);
        mHelper.layout6 = findViewById(R.id.keypad_layout_position6);
        mHelper.button6 = (Button) view6.findViewById(R.id.keypad_button);
        mHelper.button6Chevron = (Button) view6.findViewById(R.id.chevron_button);
        mHelper.button6Text = (TextView) view6.findViewById(R.id.keypad_button_text);
        mHelper.button6TopSeparator = view6.findViewById(R.id.view_separator);
        mHelper.button6BottomSeparator = view6.findViewById(R.id.view_separator_bottom);

        // Runs after the six positions are bound. This layout sets no seventh button and no
        // raise/lower controls.
        mHelper.initButtonViews(mKeypadDevice);

        final View viewButtonsBackground = findViewById(R.id.view_buttons_background);

        // The button's width is still 0 before layout, so sizing waits for the first global layout
        // pass.
        ViewTreeObserver viewTreeObserver = mHelper.button1.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call, so the background is sized only once.
                    mHelper.button1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int buttonWidth = mHelper.button1.getWidth();
                    ViewGroup.LayoutParams params = viewButtonsBackground.getLayoutParams();
                    int offset = getResources().getDimensionPixelOffset(R.dimen.grafik_t_bg_padding);
                    // The background is the button width plus the padding dimension. For example,
                    // a 300 px button and a 24 px offset give 324 px.
                    params.width = buttonWidth + offset;
                    // Needed so the changed width in the layout params takes effect.
                    viewButtonsBackground.requestLayout();
                }
            });
        }
    }

    /**
     * Asks the helper to send the query command to the repeater.
     */
    @Override
    public void sendQueryCommand() {
        mHelper.sendQueryCommandToRepeater();
    }

    /**
     * Passes the latest known status of the LEDs on to the helper.
     *
     * @param updatedStatusOfDevices
     */
    @Override
    public void ledUpdateReceived(Hashtable<Integer, Integer> updatedStatusOfDevices) {
        mHelper.ledUpdateReceived(updatedStatusOfDevices);
    }

    /**
     * Identifies this receiver by the keypad device's integration id.
     */
    @Override
    public int integrationID() {
        return mKeypadDevice.getIntegrationId();
    }

    /**
     * This will return the LED collection of this keypad from the helper.
     */
    @Override
    public Iterable<Integer> getLEDCollectionForDevice() {
        return mHelper.getLEDCollectionForDevice();
    }

    /**
     * Re-runs chevron visibility and the audio pico handling; unlike setup, this also runs
     * handleAudioPico for Grafik T.
     */
    public void handleChevronVisibility() {
        mHelper.handleChevronVisibility();
        mHelper.handleAudioPico();
    }
}
