/*
 * Connects UI controls to zone commands. Each factory wraps the caller's listener in an adapter
 * that is also an Observable source, builds a throttled RxJava pipeline from it, and returns the
 * adapter for the caller to install on the view. Values pass through throttleLatest, so a fast
 * drag produces a rate-limited series of commands. They are delivered on Schedulers.single(), so
 * commands from every pipeline built here run one at a time on one shared thread. The emitter
 * subscribed at the end turns each value into a level, CCT or HSV command.
 */
package com.dradalor.lutronconnect.common.zonehelper.gotolevel;

import android.widget.SeekBar;

import com.dradalor.lutronconnect.common.zonehelper.SpectrumZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.strategy.SpectrumZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.ZoneControlStrategy;
import com.dradalor.uicomponents.observable.adaptors.ColorChangeListenerToObservableAdapter;
import com.dradalor.uicomponents.observable.adaptors.ManualSeekBarProgressChangeListener;
import com.dradalor.uicomponents.observable.adaptors.SeekBarChangeListenerToObservableAdapter;
import com.dradalor.uicomponents.views.ColorPaletteView;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ZoneGoToLevelConfigurator {

    public static <T> SeekBar.OnSeekBarChangeListener getGoToLevelObservableSeekBarChangeListener(
            final SeekBar.OnSeekBarChangeListener seekBarChangeListener, final T controlHelper,
            final ZoneControlStrategy<T> goToLevelStrategy,
            final long commandsDelayInMillis) {


        // The same object is both the stream source and the returned listener, so seek-bar
        // callbacks reach the pipeline only if the caller installs the returned object rather than
        // the original listener.
        ManualSeekBarProgressChangeListener manualSeekBarProgressChangeListener =
                new ManualSeekBarProgressChangeListener(
                        new SeekBarChangeListenerToObservableAdapter(seekBarChangeListener));
        Observable.create(manualSeekBarProgressChangeListener)
                .throttleLatest(commandsDelayInMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .subscribe(new ZoneLevelEmitter<T>(goToLevelStrategy, controlHelper));

        return manualSeekBarProgressChangeListener;
    }

    public static SeekBar.OnSeekBarChangeListener getGoToCCTObservableSeekBarChangeListener(
            final SeekBar.OnSeekBarChangeListener seekBarChangeListener,
            final SpectrumZoneControlHelper controlHelper,
            final SpectrumZoneControlStrategy spectrumZoneControlStrategy,
            final long commandsDelayInMillis) {


        ManualSeekBarProgressChangeListener manualSeekBarProgressChangeListener =
                new ManualSeekBarProgressChangeListener(
                        new SeekBarChangeListenerToObservableAdapter(seekBarChangeListener));
        Observable.create(manualSeekBarProgressChangeListener)
                .throttleLatest(commandsDelayInMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .subscribe(new ZoneCCTEmitter(spectrumZoneControlStrategy, controlHelper.getZone()));

        return manualSeekBarProgressChangeListener;
    }

    public static ColorPaletteView.OnColorChangedListener getColorChangeListener(
            final ColorPaletteView.OnColorChangedListener colorChangeListener,
            final SpectrumZoneControlHelper controlHelper,
            final SpectrumZoneControlStrategy spectrumZoneControlStrategy,
            final long commandsDelayInMillis) {


        ColorChangeListenerToObservableAdapter colorChangeListenerToObservableAdapter =
                new ColorChangeListenerToObservableAdapter(colorChangeListener, true);
        Observable.create(colorChangeListenerToObservableAdapter)
                .throttleLatest(commandsDelayInMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .subscribe(new ZoneHSVEmitter(spectrumZoneControlStrategy, controlHelper));

        return colorChangeListenerToObservableAdapter;
    }
}
