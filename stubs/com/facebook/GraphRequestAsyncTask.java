// Stand-in for the Facebook SDK: a Graph request under way; a cancelled one never answers.
package com.facebook;

public class GraphRequestAsyncTask {
    private boolean cancelled;

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
