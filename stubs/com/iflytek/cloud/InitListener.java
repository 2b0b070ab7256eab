// Stand-in for the iFlytek speech SDK: told when the recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
