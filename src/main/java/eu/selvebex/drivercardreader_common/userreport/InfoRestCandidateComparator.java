package eu.selvebex.drivercardreader_common.userreport;

import java.util.Comparator;

/**
 * Orders rest candidates by begin, then by end, both ascending. DddReporter takes the first entry
 * as the start of the rest chain and scans the others in this order.
 */
public class InfoRestCandidateComparator implements Comparator<InfoRestCandidate> {
    @Override
    public int compare(final InfoRestCandidate r1, final InfoRestCandidate r2) {
        int t1 = r1.time_begin_utc.compareTo(r2.time_begin_utc);
        if (t1!=0)
            return t1;
        return r1.time_end_utc.compareTo(r2.time_end_utc);
    }
}
