// Stand-in for the Facebook SDK's request batch: its requests are answered in order on the main thread, then its
// callbacks are told.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch {
    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> requests = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests.addAll(Arrays.asList(requests));
    }

    public void add(GraphRequest request) {
        requests.add(request);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void executeAsync() {
        final List<GraphRequest> toAnswer = new ArrayList<>(requests);
        final List<Callback> toTell = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GraphRequest request : toAnswer) {
                request.complete();
            }
            for (Callback callback : toTell) {
                callback.onBatchCompleted(this);
            }
        });
    }
}
