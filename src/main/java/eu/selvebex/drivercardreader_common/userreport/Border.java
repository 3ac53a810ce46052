package eu.selvebex.drivercardreader_common.userreport;

/**
 * Country facts for the border-crossing check of DddReporter, on the card country codes of
 * CARD.CountryInfo (1 A ... 55 TJ).
 */
public class Border {

    // Pairs of countries with a land border, or a fixed link a truck drives across (Channel
    // Tunnel UK-F, Oresund bridge DK-S). Each pair is listed once. YU (51) has the borders of the
    // former Federal Republic of Yugoslavia.
    private static final byte[][] NEIGHBOURS = {
            {1, 10}, {1, 12}, {1, 13}, {1, 19}, {1, 24}, {1, 26}, {1, 45}, {1, 46},     // A
            {2, 23}, {2, 36}, {2, 51}, {2, 52},                                         // AL
            {3, 15}, {3, 17},                                                           // AND
            {4, 5}, {4, 22}, {4, 48},                                                   // ARM
            {5, 22}, {5, 43}, {5, 48},                                                  // AZ
            {6, 13}, {6, 17}, {6, 30}, {6, 38},                                         // B
            {7, 23}, {7, 36}, {7, 41}, {7, 48}, {7, 51}, {7, 53},                       // BG
            {8, 25}, {8, 51}, {8, 52}, {8, 53},                                         // BIH
            {9, 31}, {9, 32}, {9, 40}, {9, 43}, {9, 49},                                // BY
            {10, 13}, {10, 17}, {10, 19}, {10, 26},                                     // CH
            {12, 13}, {12, 40}, {12, 45},                                               // CZ
            {13, 14}, {13, 17}, {13, 30}, {13, 38}, {13, 40},                           // D
            {14, 44},                                                                   // DK
            {15, 17}, {15, 39},                                                         // E
            {16, 32}, {16, 43},                                                         // EST
            {17, 21}, {17, 26}, {17, 30}, {17, 34},                                     // F
            {18, 37}, {18, 43}, {18, 44},                                               // FIN
            {21, 27},                                                                   // UK
            {22, 43}, {22, 48},                                                         // GE
            {23, 36}, {23, 48},                                                         // GR
            {24, 25}, {24, 41}, {24, 45}, {24, 46}, {24, 49}, {24, 51}, {24, 53},       // H
            {25, 46}, {25, 51}, {25, 52}, {25, 53},                                     // HR
            {26, 42}, {26, 46}, {26, 50},                                               // I
            {29, 43}, {29, 47}, {29, 54},                                               // KZ
            {31, 32}, {31, 40}, {31, 43},                                               // LT
            {32, 43},                                                                   // LV
            {35, 41}, {35, 49},                                                         // MD
            {36, 51}, {36, 53},                                                         // MK
            {37, 43}, {37, 44},                                                         // N
            {40, 43}, {40, 45}, {40, 49},                                               // PL
            {41, 49}, {41, 51}, {41, 53},                                               // RO
            {43, 49},                                                                   // RUS
            {45, 49},                                                                   // SK
            {47, 54},                                                                   // TM
            {52, 53},                                                                   // MNE
            {54, 55}                                                                    // UZ
    };

    // Countries where Regulation (EC) 561/2006 applies: the EU member states, the other EEA
    // states (IS, FL, N) and Switzerland.
    private static final byte[] UNDERLAW = {
            1, 6, 7, 11, 12, 13, 14, 15, 16, 17, 18, 23, 24, 25, 26, 27, 30, 31, 32, 33, 38, 39, 40, 41, 44, 45, 46,
            10, 19, 28, 37
    };

    /**
     * True when a vehicle can go straight from one country to the other: the same country, or
     * two countries that share a border.
     */
    public boolean CheckCommenBorder(byte country1, byte country2) {
        if (country1 == country2) return true;
        for (byte[] pair : NEIGHBOURS) {
            if ((pair[0] == country1 && pair[1] == country2) || (pair[0] == country2 && pair[1] == country1))
                return true;
        }
        return false;
    }

    /**
     * True for a country under the EU driving and rest time rules.
     */
    public boolean CheckUnderLaw(byte country) {
        for (byte c : UNDERLAW) {
            if (c == country) return true;
        }
        return false;
    }
}
