/*
 * Posts a caller-supplied body to a caller-supplied URL under the caller's tag through the
 * inherited queue, adding no path, parameter or body format of its own.
 */
package com.dordator.peacock.request;

import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

public class SaveSignRequest extends HuaxiaBaseRequest {
    public void save(String TAG, String saveSignUrl, String body, NewcgListener newcgStringRequestHandle) {
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST, saveSignUrl, body, newcgStringRequestHandle.SuccessListener(), newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);

    }
}
