package com.zenvitec.Volly;

/** Receives a server reply, on the main thread, with the request code it was sent with. */
public interface VolleyInterface {
    void onResponse(VolleyRequestResponse volleyRequestResponse);
}
