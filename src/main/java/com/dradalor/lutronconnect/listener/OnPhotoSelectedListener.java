package com.dradalor.lutronconnect.listener;

import android.graphics.Bitmap;

/**
 * This interface needs to be implemented by classes that need to listen to photo selection and default System image update
 */
public interface OnPhotoSelectedListener {

    /**
     * This method will be called to notify System's selected photo.
     */
    void onPhotoSelected(Bitmap photoBitmap);

    /**
     * This method will be used for getting default photo upon photo and default System image removed.
     */
    void onDefaultPhotoSelected();

    /**
     * This method will be called to notify photoview need to be gone and photo successfully sent to processor
     */
    void hidePhoto();
    /**
     * This method will update System's selected photo after modify successfully updated in System Table in Db.
     */

    void onSystemDBImageUpdate(String updatedImageName);
}
