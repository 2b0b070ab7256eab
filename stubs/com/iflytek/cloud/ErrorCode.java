// Stand-in for the iFlytek speech SDK (microphone and cloud recognizer): its error codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
