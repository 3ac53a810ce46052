/*
 * Builds an OK-only dialog titled with the holder's full name in upper case. Its labelled rows are
 * filled from the stored file record (InfoDDD) and from the card fields the converter parsed.
 * Every row goes through setRow, which hides the row's container when its value is null or blank.
 * Dates go through utcDate, which turns a missing Calendar into the blank that hides the row. The
 * dialog is kept in the static dialog_cardinfo.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;

import java.util.Calendar;

/**
 * The identification of the card a stored file was read from: the file itself, the holder, the
 * card, its generation and the driving licence. The converter must already have run Process on
 * the file. A row whose value the file does not hold stays hidden.
 */
public abstract class SelvebexDialogCardInfo {

    public static AlertDialog dialog_cardinfo = null;

    public static void Show(Context context, Database.InfoDDD infoDDD, DddConverter dddConverter) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_cardinfo, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
        builder.setTitle(infoDDD.getFullName().toUpperCase());
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog_cardinfo = builder.create();

        // For a second-generation card the version's enum name is appended with no separator, so
        // the text reads G2 followed by the version name. Other generations show the bare
        // generation name, the same text as the main-generation row.
        String generation = infoDDD.gen.name();
        if (infoDDD.gen.equals(CARD.CardGen.G2)) {
            generation = generation.concat(infoDDD.ver.name());
        }

        setRow(dialogView, R.id.container_Filename, R.id.textViewCardInfo_Filename, infoDDD.name);
        // The size is the length of the stored raw file bytes, formatted by Android's short
        // file-size formatter for the device locale.
        setRow(dialogView, R.id.container_Filesize, R.id.textViewCardInfo_Filesize, Formatter.formatShortFileSize(context, infoDDD.ddd.length));
        setRow(dialogView, R.id.container_CardDownload, R.id.textViewCardInfo_CardDownload, Database.getPhoneLocalStringCreated(infoDDD, true));
        setRow(dialogView, R.id.container_holderSurename, R.id.textViewCardInfo_holderSurename, dddConverter.holderSurename);
        setRow(dialogView, R.id.container_holderFirstNames, R.id.textViewCardInfo_holderFirstNames, dddConverter.holderFirstNames);
        setRow(dialogView, R.id.container_cardHolderBirthDate, R.id.textViewCardInfo_cardHolderBirthDate, utcDate(dddConverter.cardHolderBirthDate));
        setRow(dialogView, R.id.container_cardNumber14, R.id.textViewCardInfo_cardNumber14, dddConverter.cardNumber14);
        // The country code becomes a resource key through CARD.CountryNameSys and then a name
        // through Tools.GetSysString. If the result is blank, the row is hidden.
        setRow(dialogView, R.id.container_cardIssuingMemberState, R.id.textViewCardInfo_cardIssuingMemberState, Tools.GetSysString(context, CARD.CountryNameSys(dddConverter.cardIssuingMemberState)));
        setRow(dialogView, R.id.container_cardIssuingAuthorityName, R.id.textViewCardInfo_cardIssuingAuthorityName, dddConverter.cardIssuingAuthorityName);
        setRow(dialogView, R.id.container_cardIssueDate, R.id.textViewCardInfo_cardIssueDate, utcDate(dddConverter.cardIssueDate));
        setRow(dialogView, R.id.container_cardValidityBegin, R.id.textViewCardInfo_cardValidityBegin, utcDate(dddConverter.cardValidityBegin));
        setRow(dialogView, R.id.container_cardExpiryDate, R.id.textViewCardInfo_cardExpiryDate, utcDate(dddConverter.cardExpiryDate));
        // The renewal and replacement indices are single values shown as characters, so a stored
        // 48 shows as "0". A zero value gives a control character that trim removes, and that
        // hides the row.
        setRow(dialogView, R.id.container_cardRenewalIndex, R.id.textViewCardInfo_cardRenewalIndex, String.valueOf((char) dddConverter.cardRenewalIndex));
        setRow(dialogView, R.id.container_cardReplacementIndex, R.id.textViewCardInfo_cardReplacementIndex, String.valueOf((char) dddConverter.cardReplacementIndex));
        setRow(dialogView, R.id.container_cardHolderPreferredLanguage, R.id.textViewCardInfo_cardHolderPreferredLanguage, dddConverter.cardHolderPreferredLanguage);
        setRow(dialogView, R.id.container_cardGenerationMain, R.id.textViewCardInfo_cardGenerationMain, infoDDD.gen.name());
        setRow(dialogView, R.id.container_cardGeneration, R.id.textViewCardInfo_cardGeneration, generation);
        // When the last card download is absent, the empty string hides the row instead of showing
        // a placeholder.
        setRow(dialogView, R.id.container_LastCardDownload, R.id.textViewCardInfo_LastCardDownload, (dddConverter.LastCardDownload != null) ? ToolCalendar.ConvertToLocalLongDateShortTime(dddConverter.LastCardDownload) : "");
        setRow(dialogView, R.id.container_drivingLicenseIssuingAuthority, R.id.textViewCardInfo_drivingLicenseIssuingAuthority, dddConverter.drivingLicenseIssuingAuthority);
        setRow(dialogView, R.id.container_drivingLicenseIssuingNation, R.id.textViewCardInfo_drivingLicenseIssuingNation, Tools.GetSysString(context, CARD.CountryNameSys(dddConverter.drivingLicenseIssuingNation)));
        setRow(dialogView, R.id.container_drivingLicenseNumber, R.id.textViewCardInfo_drivingLicenseNumber, dddConverter.drivingLicenseNumber);

        dialog_cardinfo.show();
    }

    /**
     * The date is formatted in UTC, not local time, so the shown date does not depend on the
     * device's time zone. Null gives an empty string, which setRow treats as a missing value.
     */
    static String utcDate(Calendar calendar) {
        return (calendar != null) ? ToolCalendar.ConvertToUtcMediumDate(calendar) : "";
    }

    /**
     * Shows the trimmed value in the row's text view, or hides the whole container, label
     * included, when the value is null, empty or only whitespace. Both ids are looked up in
     * dialogView, so both must belong to the inflated layout.
     */
    static void setRow(View dialogView, int containerId, int textViewId, String value) {
        if (value == null || value.trim().equals("")) {
            dialogView.findViewById(containerId).setVisibility(View.GONE);
        } else {
            ((TextView) dialogView.findViewById(textViewId)).setText(value.trim());
        }
    }
}
