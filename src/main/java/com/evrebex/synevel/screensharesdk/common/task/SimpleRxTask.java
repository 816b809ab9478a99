package com.evrebex.synevel.screensharesdk.common.task;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One background job on RxJava's io scheduler. start() runs onPrepare on the caller's thread,
 * then doInBackground on a worker; onSuccess or onError follow on that worker. cancel() drops
 * the outcome and calls onCancelled instead.
 *
 * @param <P> progress type (unused by the callers)
 * @param <R> result type
 */
public abstract class SimpleRxTask<P, R> {
    private volatile Disposable mDisposable;
    private volatile boolean mIsCancelled = false;
    private volatile boolean mIsRunning = false;

    public abstract R doInBackground() throws Exception;

    public void onPrepare() {
    }

    public void onSuccess(R result) {
    }

    public void onError(Throwable throwable) {
    }

    public void onCancelled() {
    }

    public void start() {
        mIsCancelled = false;
        mIsRunning = true;
        onPrepare();
        Observable.<R>create(emitter -> {
            try {
                R result = doInBackground();
                if (!emitter.isDisposed()) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<R>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onNext(R result) {
                mIsRunning = false;
                SimpleRxTask.this.onSuccess(result);
            }

            @Override
            public void onError(Throwable e) {
                mIsRunning = false;
                SimpleRxTask.this.onError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void cancel() {
        if (mIsCancelled) {
            return;
        }
        mIsCancelled = true;
        mIsRunning = false;
        onCancelled();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    public boolean isRunning() {
        return mIsRunning;
    }
}
