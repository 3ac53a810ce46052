/*
 * Holds the card's identification and holder data: issuing state, the card number parts, issuing
 * authority, issue and validity dates, holder names, birth date and preferred language.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.base;

import java.util.Calendar;

public class EC_Identification {
    public byte cardIssuingMemberState;
    public String CardNumber14;
    public byte cardReplacementIndex;
    public byte cardRenewalIndex;
    /**
     * CardNumber14 followed by the replacement and renewal index characters.
     */
    public String CardNumber;
    public String cardIssuingAuthorityName;
    public Calendar cardIssueDate;
    public Calendar cardValidityBegin;
    public Calendar cardExpiryDate;
    public String holderSureName;
    public String holderFirstName;
    public Calendar cardHolderBirthDate;
    public String cardHolderPreferredLanguage;
}
