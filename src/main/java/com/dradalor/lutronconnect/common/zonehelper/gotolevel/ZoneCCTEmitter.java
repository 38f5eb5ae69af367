/*
 * Receives CCT values from a reactive stream and sends each one as a goToCCT command for one zone
 * through the spectrum strategy, logging each send. The zone and strategy are fixed at
 * construction. The subscribe, error and completion callbacks do nothing, so only onNext has an
 * effect.
 */
package com.dradalor.lutronconnect.common.zonehelper.gotolevel;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.zonehelper.strategy.SpectrumZoneControlStrategy;
import com.dradalor.lutronconnect.model.Zone;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ZoneCCTEmitter implements Observer<Integer> {

    private static final String LOGGER_TAG = "ZoneCCTEmitter";
    private final SpectrumZoneControlStrategy mZoneLevelStrategy;
    private final Zone mZone;

    ZoneCCTEmitter(final SpectrumZoneControlStrategy zoneLevelStrategy, final Zone zone) {
        mZoneLevelStrategy = zoneLevelStrategy;
        mZone = zone;
    }


    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Integer emittedValue) {
        AppLog.d(LOGGER_TAG, "Sending goToCCT command");
        mZoneLevelStrategy.goToCCT(mZone, emittedValue);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
