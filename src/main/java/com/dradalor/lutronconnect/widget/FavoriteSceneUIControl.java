/*
 * Binds a dashboard favorite tile to one keypad button and keeps its icon in step with that
 * button's LED. setFavoriteInfo checks that the favorite wraps a Button whose parent is a Device,
 * draws the tile, attaches touch handling and then registers with TelnetManager for LED tables.
 * Each incoming table is posted to mLedMessageHandler, which calls setUpdatedStatusOfButtons;
 * states 0 and 1 set the button's on flag, while states 2 and 3 start a self-reposting blink loop
 * on a dedicated handler. removeLEDUpdateListener undoes the registration, drops queued tables and
 * stops any blink.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.KeypadButtonGestureListener;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronconnect.listener.LEDUpdateReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.KeypadButtonInfo;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

public class FavoriteSceneUIControl extends DashboardFavoriteUI implements LEDUpdateReceiver {
    private final String TAG = FavoriteSceneUIControl.class.getSimpleName();
    // Handler that applies LED updates to the view
    private final Handler mLedMessageHandler = new LEDHandler(this);
    /**
     * Fetched once per control and used both by the touch gesture listener and by sendQuery for
     * LED status queries.
     */
    private final KeypadControlStrategy mStrategy = (KeypadControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.KEYPAD_CONTROL);
    /**
     * Slow and rapid blinks get separate handlers so each loop can be cancelled with
     * removeCallbacksAndMessages(null) without touching the other one or the LED message queue.
     */
    private final Handler mSlowBlinkHandler = new Handler(Looper.getMainLooper());
    private final Handler mRapidBlinkHandler = new Handler(Looper.getMainLooper());
    // Delay in blink,ms
    private static final int FLASH_DELAY = 500;
    // ms
    private static final int RAPID_FLASH_DELAY = 50;
    /**
     * Set by setFavoriteInfo; supplies the display name, the area name and the icon resource, and
     * setFavoriteItemIcon draws nothing while it is null.
     */
    private FavoriteObject mFavoriteItem;
    // Specific Device is associated with control
    private Device mDevice;
    /**
     * Domain object of mFavoriteItem, cast to Button; its on flag and LED component ID drive every
     * icon update.
     */
    private Button mButton;
    // Led Slow Blink Status
    private boolean mSlowBlinkLEDStatus;
    // Led Rapid Blink Status
    private boolean mRapidBlinkLEDStatus;

    public FavoriteSceneUIControl(final Context context) {
        super(context);
    }

    /**
     * Must be called before the tile is shown, because integrationID and sendQueryCommand read
     * mDevice, which only this method sets. If a check fails, the exception leaves the receiver
     * unregistered, but mFavoriteItem (and possibly mButton) already point at the new favorite.
     */
    public void setFavoriteInfo(final FavoriteObject favoriteObject) throws ClassCastException, NullPointerException {
        // Unregistering first means rebinding the same view to another favorite never leaves it
        // registered twice or receiving tables meant for the old button.
        TelnetManager.getInstance().removeLEDUpdateReceiver(this);
        Objects.requireNonNull(favoriteObject, "FavoriteItem can't be null. Wake Up.");
        this.mFavoriteItem = favoriteObject;
        DradalorDomainObject object = favoriteObject.getDomainObject();
        Objects.requireNonNull(object, "Domain Object can't be null");
        if (object instanceof Button) {
            this.mButton = (Button) object;
        } else {
            throw new ClassCastException("Domain object must be of Button Type");
        }
        // The button must sit directly under a Device, since both the LED query and the gesture's
        // KeypadButtonInfo need that device.
        final DradalorDomainObject parent = mButton.getParent();
        if (parent instanceof Device) {
            mDevice = (Device) parent;
        } else {
            throw new ClassCastException("OOOh Device is not a parent of Button. He is a child of someone else, Go 4 DNA Test.");
        }
        // Drawing happens before the gesture and receiver are attached, so the first LED table
        // always finds a populated tile.
        setData();
        setGestureOnControl(new KeypadButtonInfo(mDevice, mButton));

        // Registered last, after every field is valid, so ledUpdateReceived never runs against
        // half-set state.
        TelnetManager.getInstance().addLEDUpdateReceiver(this);
    }

    private void setData() {
        /**
         * Stop any running slow or rapid blink
         */
        unRegisterFlashAndRapidFlash();
        // Stops any blink left from a previous binding, then shows the stored on/off state until
        // an LED table arrives.
        setFavoriteItemIcon(mButton.isButtonOn());
        setName(mFavoriteItem.getName(getContext()));
        // The area name is shown only when the favorite is marked duplicate, to tell apart
        // favorites that share a name.
        if (mFavoriteItem.isDuplicate()) {
            setAndShowAreaName(mFavoriteItem.getAreaName());
        } else {
            hideAreaName();
        }
    }

    /**
     * Does no view work itself; it wraps the table in a pooled Message and hands it to
     * mLedMessageHandler, which applies it through setUpdatedStatusOfButtons.
     */
    @Override
    public void ledUpdateReceived(Hashtable<Integer, Integer> hashTableObject) {
        AppLog.d(TAG + " LED Update Received.");
        Message msg = Message.obtain();
        msg.obj = hashTableObject;
        mLedMessageHandler.sendMessage(msg);
    }

    /**
     * Reads mDevice, so it depends on setFavoriteInfo having run.
     */
    @Override
    public int integrationID() {
        return mDevice.getIntegrationId();
    }

    /**
     * Returns at most one ID, the button's LED component ID, and an empty list when there is no
     * button, no LED object or getHasLED() is false.
     */
    @Override
    public Iterable<Integer> getLEDCollectionForDevice() {
        final List<Integer> integerArrayList = new ArrayList<>();
        if (mButton != null && (mButton.getLed() != null)) {
            if (mButton.getHasLED()) {
                integerArrayList.add(mButton.getLed().getComponentID());
            }
        }
        return integerArrayList;
    }

    /**
     * The query covers only the IDs from getLEDCollectionForDevice, so a button without an LED
     * sends a query with an empty collection.
     */
    @Override
    public void sendQueryCommand() {
        sendQuery(this.mDevice, getLEDCollectionForDevice());
        AppLog.d(TAG + " Query Sent");
    }

    /**
     * Order matters: unregistering stops new tables, clearing the handler drops tables already
     * queued, and stopping the blinks last ensures no runnable redraws the icon after teardown.
     */
    public void removeLEDUpdateListener() {
        AppLog.d(TAG + "LED update Removed");
        TelnetManager.getInstance().removeLEDUpdateReceiver(this);
        mLedMessageHandler.removeCallbacksAndMessages(null);
        unRegisterFlashAndRapidFlash();
    }

    /**
     * Update Keypad button status
     *
     * @param hashtable values of keys and current btn state
     */
    private void setUpdatedStatusOfButtons(final Hashtable<Integer, Integer> hashtable) {
        AppLog.d(TAG + " Method called for button led status.");
        if (null != hashtable) {
            final Enumeration<Integer> enumeration = hashtable.keys();
            if (null != enumeration) {
                while (enumeration.hasMoreElements()) {
                    final Integer ledKey = enumeration.nextElement();
                    // Only the key equal to this button's LED component ID is applied; keys for
                    // other LEDs of the same device are skipped. The comparison unboxes ledKey, so
                    // it compares values, not Integer identity.
                    if (null != ledKey && mButton.getHasLED() && null != mButton.getLed() && mButton.getLed().getComponentID() == ledKey) {
                        final int btnState = hashtable.get(ledKey);
                        // Example: a table {7→2} where the LED component is 7 gives state 2, which
                        // cancels both loops and starts SlowBlink. A value outside 0–3 changes
                        // nothing but still redraws the icon below.
                        switch (btnState) {
                            // Button Off
                            case 0: {
                                unRegisterFlashAndRapidFlash();
                                mButton.setButtonOn(false);
                                AppLog.d(TAG, "Button Off " + mButton.getName());
                            }
                            break;
                            // Button On
                            case 1: {
                                unRegisterFlashAndRapidFlash();
                                mButton.setButtonOn(true);
                                AppLog.d(TAG, "Button On " + mButton.getName());
                            }
                            break;
                            // Normal Slow flashing
                            case 2: {
                                // Cancelling before registering guarantees that at most one blink
                                // loop runs, even when the same flash state repeats.
                                unRegisterFlashAndRapidFlash();
                                registerFlash();
                                AppLog.d(TAG, "Normal Flash " + mButton.getName());
                            }
                            break;
                            // Rapid Flash
                            case 3: {
                                unRegisterFlashAndRapidFlash();
                                registerRapidFlash();
                                AppLog.d(TAG, "Rapid Flash " + mButton.getName());
                            }
                            break;
                        }
                        // Blinking states leave the button's on flag unchanged, so this redraw
                        // shows the steady state until the blink runnable runs and starts
                        // toggling.
                        setFavoriteItemIcon(mButton.isButtonOn());
                    }
                }
            }
        }
    }

    /**
     * LED status on scene icon
     *
     * @param isActive is LED enable or disable
     */

    private void setFavoriteItemIcon(Boolean isActive) {
        AppLog.d(TAG + " Favorite Icon Set");
        if (mFavoriteItem != null) {
            boolean isDefault = false;
            int defaultStateResId = mFavoriteItem.getSelectedIconResId(mContext);
            // A null state draws the icon as active but marks it default, so setIcon can show a
            // neutral look instead of a real on state.
            if (isActive == null) {
                isDefault = true;
                isActive = true;
            }
            // Both the circle background and the tinted icon follow isActive; the icon resource is
            // always the favorite's selected-state icon.
            Drawable circleBackground = ViewUtils.getCircleBackground(getContext(), isActive);
            Drawable drawable = ContextCompat.getDrawable(getContext(), defaultStateResId);
            Drawable iconDrawable = ViewUtils.setDrawableActive(getContext(), drawable, isActive);
            setIcon(iconDrawable, circleBackground, isDefault);
        } else {
            AppLog.d(TAG, "Button or favorite can't be null");
        }
    }

    private void setGestureOnControl(final KeypadButtonInfo deviceButtonInfo) {
        // Outside demo mode touches go through a GestureDetector to the keypad strategy; demo mode
        // only flips the local state.
        if (!ApplicationModeHelper.isDemoMode()) {
            AppLog.d(TAG + "To set gesture on control.");
            // Gesture to detect on touch event
            final KeypadButtonGestureListener gestureListener = new KeypadButtonGestureListener(this.mStrategy, deviceButtonInfo);
            final GestureDetector gestureDetector = new GestureDetector(mContext, gestureListener);
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector sees each event first; only events it does not consume reach
                    // the listener's onTouch and the analytics calls.
                    boolean consume = gestureDetector.onTouchEvent(event);
                    if (!consume) {
                        // The "Scene Pressed" tag fires for every unconsumed event of a touch
                        // sequence, while buttonActivated fires only on ACTION_DOWN.
                        gestureListener.onTouch(v, event);
                        DradalorAnalytics.addAttributeValues("name", mFavoriteItem.getName(mContext));
                        DradalorAnalytics.tagEventWithOptions("Scene Pressed");
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            AnalyticsHelper.getInstance().buttonActivated(mContext, mContext.getString(R.string.value_homeglance));
                        }
                    }
                    // Returning false lets the view's own touch handling run after this listener.
                    return false;
                }
            });
        } else {
            // Basic on click in case of Demo Mode
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Demo mode sends nothing; it flips the button's flag and redraws. Example: on
                    // becomes off and the icon turns inactive.
                    mButton.setButtonOn(!mButton.isButtonOn());
                    setFavoriteItemIcon(mButton.isButtonOn());
                }
            });
        }
    }

    /**
     * Query for scene
     *
     * @param device                     device to query
     * @param iterationIdForQueryMonitor LED component IDs to query
     */
    private void sendQuery(final Device device, final Iterable<Integer> iterationIdForQueryMonitor) {
        mStrategy.queryLEDStatus(device, iterationIdForQueryMonitor);
    }

    /**
     * Preapre Slow Blink
     */
    private void registerFlash() {
        // The first run is posted at once so the icon changes right away, then the runnable
        // reposts itself every FLASH_DELAY ms.
        mSlowBlinkHandler.post(new SlowBlink());
    }

    /**
     * Prepare Rapid Blink
     */
    private void registerRapidFlash() {
        mRapidBlinkHandler.post(new RapidBlink());
    }

    /**
     * Unregister both singleBlink and RapidBlink
     */
    private void unRegisterFlashAndRapidFlash() {
        // Removes every pending runnable on both handlers; this is how any blink stops, since the
        // loops reschedule themselves forever otherwise.
        mSlowBlinkHandler.removeCallbacksAndMessages(null);
        mRapidBlinkHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Rapid Blink
     */
    private class RapidBlink implements Runnable {
        @Override
        public void run() {
            // The phase flag is a field, so a restarted loop continues from the last phase. At 50
            // ms per toggle, one on-off cycle takes 100 ms.
            setFavoriteItemIcon(mRapidBlinkLEDStatus);
            mRapidBlinkLEDStatus = !mRapidBlinkLEDStatus;
            try {
                mRapidBlinkHandler.postDelayed(this, RAPID_FLASH_DELAY);
            } catch (IllegalStateException exp) {
                AppLog.e(exp);
            }
        }
    }

    /**
     * Single Blink
     */
    private class SlowBlink implements Runnable {
        @Override
        public void run() {
            // At 500 ms per toggle, one full on-off cycle of the slow blink takes 1000 ms.
            setFavoriteItemIcon(mSlowBlinkLEDStatus);
            mSlowBlinkLEDStatus = !mSlowBlinkLEDStatus;
            try {
                mSlowBlinkHandler.postDelayed(this, FLASH_DELAY);
            } catch (IllegalStateException exp) {
                AppLog.e(exp);
            }
        }
    }

    /**
     * Runs LED tables on the main looper. The target is read through DradalorHandler.getTarget().
     */
    private static class LEDHandler extends DradalorHandler<FavoriteSceneUIControl> {
        public LEDHandler(FavoriteSceneUIControl favoriteSceneUIControl) {
            super(favoriteSceneUIControl);
        }

        @Override
        public void handleMsg(Message message) {
            // Any message whose obj is not a Hashtable is ignored; the cast is unchecked and
            // assumes Integer keys and values as sent by ledUpdateReceived.
            if (message.obj instanceof Hashtable) {
                Hashtable<Integer, Integer> update = (Hashtable<Integer, Integer>) message.obj;
                getTarget().setUpdatedStatusOfButtons(update);
            }
        }
    }
}
