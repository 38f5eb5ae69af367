/*
 * Holds one editable time per requested event type and tracks which one is selected. The init
 * block seeds a default time for each type in the requested order, then overwrites the entry for
 * the initial selection's type with the given time and selects it. selectedTimeAsObservable
 * flattens the subject of per-time observables with switchOnNext, so subscribers receive only the
 * currently selected time's emissions. selectTime pushes a new inner observable, which switches
 * subscribers over to that time.
 */
package com.dradalor.uicomponents.viewmodels

import com.dradalor.model.enums.AstronomicTypeEnum
import com.dradalor.model.enums.TimeEventTypeEnum
import com.dradalor.model.time.AstronomicTime
import com.dradalor.model.time.FixedTime
import com.dradalor.model.time.ITime

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import org.joda.time.Duration
import org.joda.time.LocalTime

class TimeEditorModel(val title : String,
                      private val initialSelection : ITime,
                      private val desiredTypesToEdit : List<TimeEventTypeEnum>
          ) {

    /**
     * LinkedHashMap keeps insertion order, so times lists entries in the order of
     * desiredTypesToEdit; if the initial selection's type was not requested, its entry is appended
     * last.
     */
    private val timeMap : MutableMap<TimeEventTypeEnum, ITime> =  LinkedHashMap()
    private val selectedTimeObservable : BehaviorSubject<Observable<out ITime>> = BehaviorSubject.create<Observable<out ITime>>()
    private var selectedTimeType: TimeEventTypeEnum
    val times : List<ITime>
        get() = timeMap.values.toList()


    val selectedTime : ITime
        get() = timeMap[selectedTimeType]!!

    fun selectedTimeAsObservable() : Observable<ITime> = Observable.switchOnNext<ITime>(selectedTimeObservable)

    init{
        for(tete in desiredTypesToEdit){
            var time : ITime
            when(tete){

                TimeEventTypeEnum.FixedTime -> {
                    // The below initial state is arbitrary.
                    val initialTime= LocalTime().withSecondOfMinute(0).withMillisOfSecond(0)
                    time = FixedTime(initialTime)
                }
                TimeEventTypeEnum.Astronomic -> {
                    // The below initial state is arbitrary.
                    val initialType = AstronomicTypeEnum.Sunrise
                    val initialOffset = Duration(0L)
                    time = AstronomicTime(initialType, initialOffset)
                }
            }
            timeMap[tete] = time
        }
        timeMap[initialSelection.type] = initialSelection
        selectedTimeType = initialSelection.type
        selectedTimeObservable.onNext(initialSelection.asObservable())

    }


    fun selectTime(timeToSelect : ITime){
        // first throws NoSuchElementException when the given time is not one of the times held in
        // the map.
        timeMap.values.first {it == timeToSelect }.let{
            selectedTimeType = it.type
            selectedTimeObservable.onNext(timeToSelect.asObservable())
        }
    }

}
