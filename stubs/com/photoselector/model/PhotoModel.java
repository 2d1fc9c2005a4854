// Stand-in for the photo picker library com.photoselector (PhotoModel), which no registry serves.
// Written from the app's callers (SelectPhotoDialog, RTXMessageDetailActivity): a picked picture
// read through getOriginalPath().
package com.photoselector.model;

import java.io.Serializable;

/** One picked picture; PhotoSelectorActivity returns an ArrayList of these under "photos". */
public class PhotoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String originalPath;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	/** Absolute path of the picture file. */
	public String getOriginalPath() {
		return originalPath;
	}
}
