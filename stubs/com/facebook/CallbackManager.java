// Stand-in for the Facebook SDK: the activity's hand-over of results. The stand-in's results are
// delivered to the registered callbacks directly, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
