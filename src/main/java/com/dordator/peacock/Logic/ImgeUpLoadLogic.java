/*
 * Uploads an image file by path through ImageUpLoadRequest, either to the default endpoint or to
 * one chosen by a URL suffix. A successful JSON reply is turned into an ImageUpLoadResult for the
 * imageU hook, and failures go unchanged to imageUError. Both hooks are empty here, for callers to
 * override.
 */
package com.dordator.peacock.Logic;

import com.dordator.peacock.model.response.ImageUpLoadResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.ImageUpLoadRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.google.gson.Gson;

public class ImgeUpLoadLogic {

	public void upLoad(String path) {
		ImageUpLoadRequest imageUpLoadRequest = new ImageUpLoadRequest();

		imageUpLoadRequest.imageUpLoad(path, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				// A null response yields a null result, which is still passed to imageU.
				ImageUpLoadResult cusmComments = getIamgeResult(response);
				imageU(cusmComments);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				imageUError(result);
			}
		});
	}

	public void upLoadUrl(String path, String urlTail) {
		ImageUpLoadRequest imageUpLoadRequest = new ImageUpLoadRequest();

		imageUpLoadRequest.imageUpLoadUrl(path, urlTail, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				ImageUpLoadResult cusmComments = getIamgeResult(response);
				imageU(cusmComments);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				imageUError(result);
			}
		});
	}

	public void imageUError(RequestBaseResult result) {

	}

	public void imageU(ImageUpLoadResult result) {

	}

	/**
	 * Returns null for a null body; malformed JSON is not caught here, so a Gson exception
	 * propagates into the success callback.
	 */
	private ImageUpLoadResult getIamgeResult(String response) {
		ImageUpLoadResult result = null;
		if (response != null) {
			Gson g = new Gson();
			result = g.fromJson(response, ImageUpLoadResult.class);
		}
		return result;
	}
}
