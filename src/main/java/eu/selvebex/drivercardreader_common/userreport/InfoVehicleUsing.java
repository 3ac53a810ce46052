package eu.selvebex.drivercardreader_common.userreport;

import java.util.Calendar;

/**
 * A card insertion or withdrawal in a vehicle, or a place entry that opens or closes a daily work
 * period, with its odometer. DddConverter.GetVehicleUsing pairs Insert and Remove entries into
 * usage periods.
 */
public class InfoVehicleUsing {
    // Konstruktor
    public InfoVehicleUsing(infotype p_type, Calendar p_time, boolean p_suspicious, String p_licenseplate, int p_odometer) {
        type          = p_type;
        time          = p_time;
        suspicious    = p_suspicious;
        licenseplate  = p_licenseplate;
        odometer      = p_odometer;
        // A card in or the begin of a work period opens a usage, a card out or its end closes it.
        type_insert_remove = (p_type.equals(infotype.RealCardIn) || p_type.equals(infotype.PlaceIn))
                ? infotype_insert_remove.Insert : infotype_insert_remove.Remove;
    }

    public final infotype  type;
    public final infotype_insert_remove type_insert_remove;
    public final Calendar  time;
    /**
     * Set for entries older than the earliest place entry of the card.
     */
    public final boolean   suspicious;
    public final String    licenseplate;
    public final int       odometer;
    /**
     * Taken afterwards from the nearest place entry; 0 when none is close enough.
     */
    public byte            country = 0;

    public enum infotype {
        RealCardIn,
        RealCardOut,
        PlaceIn,
        PlaceOut
    }

    public enum infotype_insert_remove {
        Insert,
        Remove
    }
}
