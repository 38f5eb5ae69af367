/*
 * A generic Observer that turns each integer from a throttled seek-bar stream into a goToLevel
 * call on the given strategy with its helper, logging each send. The type parameter ties the
 * helper type to the strategy type, so one emitter class serves any zone kind. The subscribe,
 * error and completion callbacks do nothing.
 */
package com.dradalor.lutronconnect.common.zonehelper.gotolevel;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.zonehelper.strategy.ZoneControlStrategy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class ZoneLevelEmitter<T> implements Observer<Integer> {

    private static final String LOGGER_TAG = "ZoneLevelEmitter";
    private final T mZoneControlHelper;
    private final ZoneControlStrategy<T> mZoneLevelStrategy;

    ZoneLevelEmitter(final ZoneControlStrategy<T> zoneLevelStrategy, final T zoneControlHelper) {
        mZoneLevelStrategy = zoneLevelStrategy;
        mZoneControlHelper = zoneControlHelper;
    }


    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Integer emittedValue) {
        AppLog.d(LOGGER_TAG, "Sending goToLevel command");
        mZoneLevelStrategy.goToLevel(mZoneControlHelper, emittedValue);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
