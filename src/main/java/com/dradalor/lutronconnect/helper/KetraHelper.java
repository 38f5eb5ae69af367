/*
 * Checks whether the bridge's Ketra service is reporting errors and shows an offline error dialog.
 * The dialog's message is a base text, followed by a clickable line to email the installer and
 * another to call them, each added only when the dealer info has the needed address or number.
 * Tapping a link starts that action and dismisses the dialog. A Retry button appears only when a
 * listener is supplied; OK always just closes the dialog.
 */
package com.dradalor.lutronconnect.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dradalor.leaplib.leapmodel.KetraServiceModel;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceList;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseActivity;
import com.dradalor.lutronconnect.activity.EmailSupportActivity;
import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;
import com.dradalor.lutronconnect.model.DealerInfo;
import com.dradalor.sharedutils.CommonUtils;

import java.util.List;

public class KetraHelper
{

    private KetraHelper()
    {

    }

    /**
     * Returns the first service whose type equals "Ketra", ignoring case, cast to
     * KetraServiceModel, or null if there is none. isKetraOffline passes a LeapBaseServiceList
     * here, so that type is usable as this List.
     */
    private static KetraServiceModel getKetraService(List<LeapBaseServiceModel> leapServices)
    {
        for (LeapBaseServiceModel baseLeapService : leapServices)
        {
            if ("Ketra".equalsIgnoreCase(baseLeapService.getType()))
            {
                return (KetraServiceModel) baseLeapService;
            }
        }

        return null;
    }

    public static boolean isKetraOffline(LeapBaseServiceList leapServiceList)
    {
        KetraServiceModel ketraServiceModel = getKetraService(leapServiceList);
        // Offline means the service exists, has properties and has a non-empty error list. A
        // missing service or missing properties count as not offline.
        return ketraServiceModel != null && ketraServiceModel.getKetraProperties() != null && !CommonUtils.isNullOrEmpty(ketraServiceModel.getKetraProperties().getErrorList());
    }

    public static void showKetraOfflineErrorPopup(final BaseActivity activity, final DealerInfo dealerInfo)
    {
        showKetraOfflineErrorPopup(activity, dealerInfo, null);
    }

    public static void showKetraOfflineErrorPopup(final BaseActivity activity, final DealerInfo dealerInfo, final DialogInterface.OnClickListener retryButtonOnClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // OK has a null listener, so it only closes the dialog.
        builder.setTitle(R.string.error_title_ketra_offline).setIcon(R.drawable.ic_alert).setNegativeButton(R.string.ok_button, null);

        if (retryButtonOnClickListener != null)
        {
            builder.setPositiveButton(R.string.retry, retryButtonOnClickListener);
        }

        // The dialog is created before the message is built so the link handlers can dismiss this
        // same instance.
        final AlertDialog dialog = builder.create();
        CharSequence errorMessage = activity.getString(R.string.error_message_ketra_offline);
        if (dealerInfo != null)
        {
            if (dealerInfo.getEmail() != null)
            {
                String emailButton = activity.getString(R.string.btn_title_email_installer);
                SpannableString emailButtonClickable = new SpannableString(emailButton);
                emailButtonClickable.setSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        launchSupportEmailScreen(activity, SupportEmailModeEnum.DEALER_SUPPORT, new String[] { dealerInfo.getEmail() });
                        dialog.dismiss();
                    }
                }, 0, emailButton.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Two newlines put each link on its own paragraph below the message.
                errorMessage = TextUtils.concat(errorMessage, "\n", "\n", emailButtonClickable);
            }

            // A cell number is preferred; the plain phone number is used only when the cell number
            // is null.
            final String phoneNumber = dealerInfo.getCellNumber() != null ? dealerInfo.getCellNumber() : dealerInfo.getPhoneNumber();
            if (phoneNumber != null)
            {
                String callButton = activity.getString(R.string.lbl_call_installer);
                SpannableString callButtonClickable = new SpannableString(callButton);
                callButtonClickable.setSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        activity.openTelephoneClient(phoneNumber);
                        dialog.dismiss();
                    }
                }, 0, callButton.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                errorMessage = TextUtils.concat(errorMessage, "\n", "\n", callButtonClickable);
            }
        }
        // The message must be set before show(), since the message view is looked up only after
        // the dialog is shown.
        dialog.setMessage(errorMessage);
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if (textView != null)
        {
            // A LinkMovementMethod is needed for the ClickableSpans to receive taps; without it
            // the links are plain text.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinksClickable(true);
        }
    }

    /**
     * Opens EmailSupportActivity with the mode, the recipient array and a flag set to true under
     * "keyFetchBridgeLogs".
     */
    private static void launchSupportEmailScreen(Context context, final SupportEmailModeEnum emailModeEnum, final String[] toRecipientList)
    {
        Intent intent = new Intent(context, EmailSupportActivity.class);
        intent.putExtra("SupportEmailMode", emailModeEnum);
        intent.putExtra("SupportEmailRecipients", toRecipientList);
        intent.putExtra("keyFetchBridgeLogs", true);
        context.startActivity(intent);
    }
}
