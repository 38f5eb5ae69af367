/*
 * Turns seek bar callbacks into an RxJava stream of progress values while still forwarding each
 * callback to an optional wrapped listener. subscribe stores the emitter. Only onProgressChanged
 * emits, and it does so for every change, whether from the user or not.
 */
package com.dradalor.uicomponents.observable.adaptors;

import android.widget.SeekBar;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Observable adapters don't access latest state from event source.
 * They just forward the events
 */
public class SeekBarChangeListenerToObservableAdapter implements ObservableOnSubscribe<Integer>, SeekBar.OnSeekBarChangeListener {

    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;
    /**
     * Null until subscribe runs, so earlier progress changes are not emitted but still reach the
     * wrapped listener. Each subscribe replaces the previous emitter.
     */
    private ObservableEmitter<Integer> mEmitter;

    public SeekBarChangeListenerToObservableAdapter(final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.mSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        this.mEmitter = emitter;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // The wrapped listener may be null, in which case touch events are simply ignored.
        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if(mEmitter != null) {
            mEmitter.onNext(progress);
        }

        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }
}
