/*
 * Receives HSV arrays from the throttled color-palette stream and passes each one, with the zone
 * helper, to the spectrum strategy's goToHSV, logging each send. Unlike the CCT emitter, it keeps
 * the helper rather than a zone, because goToHSV reads the helper's current level. The other
 * Observer callbacks do nothing.
 */
package com.dradalor.lutronconnect.common.zonehelper.gotolevel;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.zonehelper.SpectrumZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.strategy.SpectrumZoneControlStrategy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ZoneHSVEmitter implements Observer<float[]> {

    private static final String LOGGER_TAG = "ZoneHSVEmitter";
    private final SpectrumZoneControlStrategy mStrategy;
    private final SpectrumZoneControlHelper mHelper;

    ZoneHSVEmitter(final SpectrumZoneControlStrategy strategy,
            final SpectrumZoneControlHelper helper) {
        mStrategy = strategy;
        mHelper = helper;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(float[] hsv) {
        AppLog.d(LOGGER_TAG, "Sending goToHSV command");
        mStrategy.goToHSV(mHelper, hsv);

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
