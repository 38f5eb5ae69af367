/*
 * Bridges a ColorPaletteView color listener to an RxJava Observable. Every callback is forwarded
 * to the wrapped listener, and each color change also pushes its HSV array into the emitter stored
 * by subscribe. When ignoreAutoUpdates is set, only changes flagged fromUser are emitted, though
 * the wrapped listener still sees all of them.
 */
package com.dradalor.uicomponents.observable.adaptors;

import com.dradalor.uicomponents.views.ColorPaletteView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Observable adapters don't access latest state from event source.
 * They just forward the events
 */
public class ColorChangeListenerToObservableAdapter implements ObservableOnSubscribe<float[]>, ColorPaletteView.OnColorChangedListener {

    private final ColorPaletteView.OnColorChangedListener mColorChangeListener;
    private final boolean mIgnoreAutoUpdates;
    /**
     * Holds only the latest subscriber's emitter, since each subscribe replaces it. subscribe must
     * run before the first color change, because onColorChanged uses the emitter directly.
     */
    private ObservableEmitter<float[]> mValueEmitter;

    public ColorChangeListenerToObservableAdapter(final ColorPaletteView.OnColorChangedListener colorChangedListener, final boolean ignoreAutoUpdates) {
        this.mColorChangeListener = colorChangedListener;
        this.mIgnoreAutoUpdates = ignoreAutoUpdates;
    }

    @Override
    public void subscribe(ObservableEmitter<float[]> valueEmitter) throws Exception {
        mValueEmitter = valueEmitter;
    }

    @Override
    public void onStartColorTrackingTouch() {
        mColorChangeListener.onStartColorTrackingTouch();
    }

    @Override
    public void onColorChanged(int color, float[] hsv, boolean fromUser) {
        mColorChangeListener.onColorChanged(color, hsv, fromUser);

        // Example: with ignoreAutoUpdates true, a call with fromUser false reaches the wrapped
        // listener but emits nothing.
        if(mIgnoreAutoUpdates) {
            if(fromUser) {
                mValueEmitter.onNext(hsv);
            }
        } else {
            mValueEmitter.onNext(hsv);
        }
    }

    @Override
    public void onStopColorTrackingTouch() {
        mColorChangeListener.onStopColorTrackingTouch();
    }
}
