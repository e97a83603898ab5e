package com.zenvitec.Volly;

public class VolleyRequestResponse {
    public final int requestCode;
    public final String responseBody;

    public VolleyRequestResponse(int requestCode, String responseBody) {
        this.requestCode = requestCode;
        this.responseBody = responseBody;
    }
}
