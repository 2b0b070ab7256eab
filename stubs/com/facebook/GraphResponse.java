// Stand-in for the Facebook SDK: a Graph API answer.
package com.facebook;

public class GraphResponse {
    private final String body;

    GraphResponse(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: 200, graphObject: " + body + ", error: null}";
    }
}
