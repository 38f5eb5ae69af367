package com.dradalor.uicomponents.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.uicomponents.listeners.Resettable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Observable;
import java.util.Observer;

/**
 * RecyclerView holder that ties observer registrations and its listener to one
 * CompositeDisposable, so that reset() releases them together.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder implements Observer, Resettable {

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private OnDataUpdateListener mOnDataUpdateListener = null;

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The consumer must call this for CommonViewHolder to manage their disposables
     * @param disposable RxJava disposable
     */
    public void trackDisposable(Disposable disposable) {
        // Disposables added here live until the next reset(); the holder does not dispose them by
        // itself.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void reset() {
        // A disposed CompositeDisposable disposes anything added later, so a fresh one is created
        // to keep the holder reusable after reset.
        mCompositeDisposable.dispose();
        mCompositeDisposable = new CompositeDisposable();
    }

    /**
     * Sets the OnDataUpdateListener as a field of CommonViewHolder
     * @param listener {@link com.dradalor.uicomponents.views.CommonViewHolder.OnDataUpdateListener}
     */
    public void setOnDataUpdateListener(OnDataUpdateListener listener) {
        // Clearing is tied to the disposable, so a reset sets the listener back to null. Each call
        // adds one more disposable, even when the listener is replaced.
        mOnDataUpdateListener = listener;

        // Add disposable that disposes of the listener field
        mCompositeDisposable.add(new Disposable() {
            boolean disposed = false;

            @Override
            public void dispose() {
                mOnDataUpdateListener = null;
                disposed = true;
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        });
    }

    /**
     * Notifies an observing CommonViewHolder that the data it was observing has changed,
     * in the update method it calls the OnDataUpdateListener callback with the new data
     * @param observable the observable whose state is being updated
     * @param data the new state
     */
    @Override
    public void update(Observable observable, Object data) {
        if (mOnDataUpdateListener != null) {
            // Passes this holder so the consumer can tell which row the update is for.
            mOnDataUpdateListener.onDataUpdate(this, data);
        }
    }

    /**
     * The consumer calls this as part of registering an Observer to observe its Observable
     * @param observable the observable whose state is being updated
     */
    public void observeObservable(final Observable observable) {
        // Adding the observer and adding the disposable go together; reset() is the only place the
        // observer is removed.
        observable.addObserver(this);

        mCompositeDisposable.add(new Disposable() {
            boolean disposed = false;

            @Override
            public void dispose() {
                // Removes this holder from the observable so a recycled holder stops receiving
                // updates for old data.
                observable.deleteObserver(CommonViewHolder.this);
                disposed = true;
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        });
    }

    public OnDataUpdateListener getListener() {
        return this.mOnDataUpdateListener;
    }

    // Callback for sending updated data to the consumer
    public interface OnDataUpdateListener {
        void onDataUpdate(RecyclerView.ViewHolder holder, Object data);
    }
}
