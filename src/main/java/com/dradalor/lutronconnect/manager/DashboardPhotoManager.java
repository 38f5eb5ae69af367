/*
 * Lets the user pick a dashboard photo and stores it under a per-instance name prefix. The
 * constructor immediately shows a chooser dialog: the camera writes straight into a temp file in
 * the app's files directory, while a gallery pick is copied into that same file. The hosting
 * activity must forward its results to onActivityResult. That call then fixes the file's EXIF
 * rotation, saves it in the background through SaveImageToInternalStorageCallable, and reports the
 * prefix to the listener on the UI thread. The temp file, prefix and progress dialog are shared
 * across these steps.
 */
package com.dradalor.lutronconnect.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.callable.SaveImageToInternalStorageCallable;
import com.dradalor.lutronconnect.listener.OnPhotoSelectedListener;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Manages capturing/storing and updating photo of the dashboard
 */
public class DashboardPhotoManager {
    /**
     * Only the file name is fixed here; the constructor places the file under the activity's
     * internal files directory.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on these same
     * values, so they must stay distinct.
     */
    public static final int REQUEST_CODE_GALLERY = 51;
    public static final int REQUEST_CODE_TAKE_PICTURE = 52;
    private static final String USER_PHOTO_PREFIX = "user_home_photo_";
    private static final int REQUEST_CAMERA_FILE_WRITE = 10001;
    private static final int REQUEST_GALLERY_FILE_WRITE = 10002;
    private static final int IMAGE_QUALITY_PERCENTAGE = 100;
    private static final int ORIENTATION_DEGREE_0 = 0;
    private static final int ORIENTATION_DEGREE_90 = 90;
    private static final int ORIENTATION_DEGREE_180 = 180;
    private static final int ORIENTATION_DEGREE_270 = 270;

    private final OnPhotoSelectedListener mPhotoSelectedListener;
    private final Activity mActivity;
    private final boolean mShowHidePhotoOption;
    /**
     * Single shared file: camera capture, gallery copy and rotation all overwrite it in place, and
     * the save task reads it afterwards.
     */
    private final File mFileTemp;
    /**
     * Computed once per manager, so every save from this instance reuses the same prefix, and the
     * listener receives exactly this value.
     */
    private final String mPhotoPrefix;
    /**
     * Created lazily on the first save and reused for later saves by this instance.
     */
    private ProgressDialog mProgressDialog;

    public DashboardPhotoManager(final Activity activity,
                                 final OnPhotoSelectedListener onPhotoSelected,
                                 final boolean showHidePhotoOption) {
        mActivity = activity;
        mShowHidePhotoOption = showHidePhotoOption;
        mPhotoSelectedListener = onPhotoSelected;
        mFileTemp = new File(activity.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        mPhotoPrefix = USER_PHOTO_PREFIX + System.currentTimeMillis();
        // Showing the dialog from the constructor means constructing the manager is enough to
        // start the flow; no separate call is needed.
        showLayout();
    }

    /**
     * Copies until read returns -1. For example, a 2500-byte stream may arrive as 1024, 1024 and
     * 452 bytes. Only the bytes actually read are written each time, so a short final read adds no
     * stale buffer data.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void showLayout() {

        // The two arrays decide which dialog positions exist; the switch below maps positions, not
        // labels, to actions.
        final String[] items =
                mShowHidePhotoOption ? mActivity.getResources().getStringArray(R.array.dashboard_photo_options_with_hide) :
                        mActivity.getResources().getStringArray(R.array.dashboard_photo_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Indices follow the order of the chosen string array. Index 3 (hide) can only be
                // reached when the array shown has a fourth entry.
                switch (item) {
                    case 0:
                        takePicture();
                        break;

                    case 1:
                        openGallery();
                        break;
                    case 2:
                        mPhotoSelectedListener.onDefaultPhotoSelected();
                        break;
                    case 3:
                        mPhotoSelectedListener.hidePhoto();
                        break;
                }
            }
        });

        builder.show();
    }

    /**
     * Only REQUEST_CODE_TAKE_PICTURE and REQUEST_CODE_GALLERY are handled; other request codes
     * fall through and do nothing. A camera result other than RESULT_OK saves nothing.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera has already written into mFileTemp through EXTRA_OUTPUT, so there is
                // nothing to read from data.
                if (resultCode == Activity.RESULT_OK) {
                    startCropImage();
                }
                break;
            case REQUEST_CODE_GALLERY:

                try {
                    // The gallery branch does not check resultCode. If data is null, the exception
                    // lands in the catch below and is only logged.
                    if (data.getData() == null) {
                        AppLog.e("Missing data in intent in DashboardPhotoManager!");
                        return;
                    }
                    final InputStream inputStream = mActivity.getContentResolver().openInputStream(data.getData());

                    if (inputStream == null) {
                        AppLog.e("Unable to get inputstream for gallery picture in DashboardPhotoManager!");
                        return;
                    }

                    // Copying first puts the picked image into the same temp file the camera path
                    // uses, so startCropImage handles both sources the same way. The input stream
                    // is closed in the finally block whether or not the copy succeeds.
                    try (OutputStream output = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, output);
                        startCropImage();
                    } finally {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    AppLog.e(e);
                    AppLog.d("DashboardPhotoManager - error in Input/Output from Gallery Images ");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Used only on the save-failure path; it dismisses the progress dialog before showing the
     * alert so the two do not stack.
     */
    private void showErrorMsg() {
        GUIHelper.safelyDismissDialog(mProgressDialog);
        GUIHelper.showAlertDialog(mActivity,
                mActivity.getString(R.string.alert_title_error),
                mActivity.getString(R.string.voice_integration_error_bridge_request_failed),
                mActivity.getString(R.string.ok_button), null,
                null, null);
    }

    private void takePicture() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The camera app cannot write to app-private storage directly, so the temp file is
            // shared through the FileProvider authority.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(mActivity, mActivity.getString(R.string.file_provider_authority), mFileTemp));
            intent.putExtra("return-data", true);

            mActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

        } catch (ActivityNotFoundException e) {
            AppLog.e(e);
            AppLog.d("DashboardPhotoManager - Can not Take Picture from Camera ");
        }
    }

    private void openGallery() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Despite the name, no cropping happens here. The image is rotated upright in place, then the
     * save task runs on a background thread.
     */
    private void startCropImage() {
        // Rotation runs synchronously on the calling thread before the save task starts, so the
        // task always reads the already-rotated file.
        rotateImage();

        if (mProgressDialog == null) {
            mProgressDialog = AndroidGeneralHelper.getProgressDialog(mActivity, R.string.progress_saving_changes);
        }

        mProgressDialog.show();
        final SaveImageToInternalStorageCallable saveImageToInternalStorageCallable = new SaveImageToInternalStorageCallable(mActivity, mFileTemp, mPhotoPrefix);
        TaskComposer tc = new TaskComposer(saveImageToInternalStorageCallable);
        // The listener runs on the UI thread, so it may touch dialogs and the listener directly.
        // The listener is notified only on success, and only then with the prefix.
        tc.execute(new OnCompleteListener() {
            @Override
            public void onComplete(List results, boolean exceptionFound) {
                if (exceptionFound) {
                    AppLog.e("Exception was thrown while saving uncropped image - " + results);
                    showErrorMsg();
                } else {
                    mPhotoSelectedListener.onSystemDBImageUpdate(mPhotoPrefix);
                    GUIHelper.safelyDismissDialog(mProgressDialog);
                }
            }
        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns without touching the file when the orientation is 0. Otherwise it decodes the whole
     * bitmap, rotates it and rewrites mFileTemp as JPEG at quality 100. For example, a 4000x3000
     * image tagged ROTATE_90 is rewritten as 3000x4000.
     */
    private void rotateImage() {

        final int degrees = getImageOrientation(mFileTemp.getPath());

        if (degrees > ORIENTATION_DEGREE_0) {
            try {
                final Bitmap bitmap =
                        MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), Uri.fromFile(mFileTemp));
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                final Bitmap rotatedBitmap
                        = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                FileOutputStream outputStream = (FileOutputStream) mActivity.getContentResolver().openOutputStream(Uri.fromFile(mFileTemp));
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY_PERCENTAGE, outputStream);

                if (outputStream != null) {
                    outputStream.close();
                    outputStream.flush();
                }

            } catch (IOException e) {
                AppLog.e(e);
            }
        }
    }

    /**
     * Only the three pure rotation tags are mapped. Normal, missing, flipped or transposed tags,
     * and any read error, all give 0, which means rotateImage leaves the file unchanged.
     */
    private int getImageOrientation(final String imagePath) {
        int degree = ORIENTATION_DEGREE_0;

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = ORIENTATION_DEGREE_90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = ORIENTATION_DEGREE_180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = ORIENTATION_DEGREE_270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            AppLog.e(e);
        }
        return degree;
    }

    /**
     * Static, so callers can clear old photos by prefix without building a manager, which would
     * show the chooser dialog.
     */
    public static void deletePreviousUserPhotos(final Context context, final String mPhotoPrefixToDelete) {
        GeneralHelper.deleteExistingImage(context, mPhotoPrefixToDelete);
    }
}
