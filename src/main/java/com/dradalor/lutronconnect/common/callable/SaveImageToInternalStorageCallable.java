/*
 * Copies a temporary image file into the app-private "imageDir" directory under a given name. The
 * image is decoded into a Bitmap and re-encoded as JPEG at quality 100.
 */
package com.dradalor.lutronconnect.common.callable;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dradalor.taskframework.interfaces.TimedCallable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SaveImageToInternalStorageCallable implements TimedCallable<Void> {

    private final Context mContext;
    private final String mImageName;
    private final File mTempImage;

    public SaveImageToInternalStorageCallable(final Context context, final File tempImage, final String imageName) {
        mContext = context;
        mImageName = imageName;
        mTempImage = tempImage;

    }

    @Override
    public void setParams(final List objects) {

    }

    @Override
    public Void call() throws Exception {

        ContextWrapper cw = new ContextWrapper(mContext);
        // private app directory "imageDir" in internal storage
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // A file already at this name is replaced, because FileOutputStream truncates it on open.
        File mypath = new File(directory, mImageName);

        // The stream opens before the null check, so the target file is created or truncated even
        // when no temp image is given. Try-with-resources closes the stream on both the success
        // path and the exception path.
        try (FileOutputStream fos = new FileOutputStream(mypath)) {

            if (mTempImage != null) {
                Bitmap b = BitmapFactory.decodeFile(mTempImage.getPath());
                // Quality 100 is the highest JPEG setting. The whole image is decoded into memory
                // before it is written.
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else {
                throw new IllegalArgumentException("Unable to write temp image to internal storage!");
            }
        }

        return null;
    }


    @Override
    public int getTimeout() {
        // 30000 ms, which is 30 seconds.
        return 30000;
    }

}
