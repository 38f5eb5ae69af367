/*
 * Filters seek bar progress so that only changes made between a start-touch and a stop-touch reach
 * the wrapped SeekBarChangeListenerToObservableAdapter, which emits them and passes them on. The
 * touch callbacks set or clear a flag before delegating. subscribe hands the emitter straight to
 * the wrapped adapter, so all emissions come from that adapter.
 */
package com.dradalor.uicomponents.observable.adaptors;

import android.widget.SeekBar;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 *  This adaptor just guarantees that onStartTouch and OnStopTouch events
 *  wraps the OnProgressChanged Events
 */
public class ManualSeekBarProgressChangeListener implements ObservableOnSubscribe<Integer>, SeekBar.OnSeekBarChangeListener {

    private final SeekBarChangeListenerToObservableAdapter mObservableSeekBarChangeListener;
    private boolean mIsChangedByUser;

    public ManualSeekBarProgressChangeListener(SeekBarChangeListenerToObservableAdapter observableSeekBarChangeListener) {
        this.mObservableSeekBarChangeListener = observableSeekBarChangeListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The gate is the touch flag, not fromUser. A programmatic setProgress outside a touch is
        // dropped, while one made during a drag passes through.
        if(mIsChangedByUser) {
            mObservableSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsChangedByUser = true;
        mObservableSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsChangedByUser = false;
        mObservableSeekBarChangeListener.onStopTrackingTouch(seekBar);
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        mObservableSeekBarChangeListener.subscribe(emitter);
    }
}
