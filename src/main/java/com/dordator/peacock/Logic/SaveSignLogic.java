/*
 * Sends a signature body to signUrl and turns the reply into an ImageUpLoadResult for
 * updateUIBySucess. Transport errors go straight to updateUIByError. Both hooks are empty for a
 * subclass to override.
 */
package com.dordator.peacock.Logic;

import com.dordator.peacock.model.response.ImageUpLoadResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.SaveSignRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.google.gson.Gson;

public class SaveSignLogic {
    private String TAG = "Save_Sign_Tag";

    public void save(String body, String signUrl) {
        SaveSignRequest request = new SaveSignRequest();
        // The request takes signUrl before body, the reverse of save's own parameter order.
        request.save(TAG, signUrl, body, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String result) {
                // Any body that parses goes to the success hook without a msg check.
                ImageUpLoadResult entity = getIamgeResult(result);
                updateUIBySucess(entity);
            }
        });
    }


    public void updateUIBySucess(ImageUpLoadResult result) {
    }

    public void updateUIByError(RequestBaseResult result) {
    }

    /**
     * Returns null for a null reply, and updateUIBySucess then receives that null as is. Otherwise
     * it returns what Gson builds. An exception from fromJson is not caught here and propagates
     * out of handlerSuccess.
     */
    private ImageUpLoadResult getIamgeResult(String result) {
        ImageUpLoadResult entity = null;
        if (result != null) {
            Gson g = new Gson();
            entity = g.fromJson(result, ImageUpLoadResult.class);
        }
        return entity;

    }
}
