/*
 * Builds a CSV export of per-country periods from a list of ActivityCountry.VisualInfoCountry
 * items and returns it as UTF-8 bytes with a byte order mark, or null if anything throws. A title
 * row comes first. Each CountryHeader that overlaps the BEGINDATE to ENDDATE range opens a new row
 * with its local begin, end and duration. The CountryContent items that follow a header fill that
 * row's country and four activity totals. Every cell is quoted and followed by the configured
 * separator, and every row ends with CRLF.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

public class SelvebexXlsForCountry
{
    //référence
    public final Context                       context;

    // data
    public final ArrayList                     LIST;
    public final Calendar						BEGINDATE,ENDDATE;

    // constructeur
    public SelvebexXlsForCountry(Context context, ArrayList LIST, Calendar BEGINDATE, Calendar ENDDATE)
    {
        this.context=context;
        this.LIST=LIST;
        this.BEGINDATE=BEGINDATE;
        this.ENDDATE=ENDDATE;
    }

    //traitement principal
    public
    byte[] Do()
    {
        //  données
        String[][]                  Datas;
        try
        {
            //tableau initial
            Datas=new String[LIST.size() + 1][8];
            Datas[0][0] = "BEGIN";
            Datas[0][1] = "END";
            Datas[0][2] = "\u0394T";
            Datas[0][3] = "";
            Datas[0][4] = context.getString(R.string.activity_DRIVING);
            Datas[0][5] = context.getString(R.string.activity_WORK);
            Datas[0][6] = context.getString(R.string.activity_AVAILABILITY);
            Datas[0][7] = context.getString(R.string.activity_BREAKREST);
            //éléments
            int raw=0, rawtodo=0;
            //l'entête courante est dans la période demandée
            boolean inPeriod=false;
            for (Object Obj : LIST)
            {
                ActivityCountry.VisualInfoCountry obj=(ActivityCountry.VisualInfoCountry) Obj;
                //entête dans la période demandée
                if (obj.type.equals(ActivityCountry.VisualInfoCountryType.CountryHeader))
                {
                    inPeriod=ToolCalendar.IsOverlap(obj.periodBegin_utc, obj.periodEnd_utc, BEGINDATE, ENDDATE);
                    if (inPeriod)
                    {
                        //ajout de l'entête
                        raw=++rawtodo;
                        Datas[raw][0] = ToolCalendar.ConvertToLocalShortDateHHMM(obj.periodBegin_local);
                        Datas[raw][1] = ToolCalendar.ConvertToLocalShortDateHHMM(obj.periodEnd_local);
                        Datas[raw][2] = FormatPrint.HHMM(obj.dt);
                    }
                }
                //ajout des données sur la ligne de l'entête courante
                if (inPeriod && obj.type.equals(ActivityCountry.VisualInfoCountryType.CountryContent))
                {
                    Datas[raw][3] = Tools.GetSysString(context, obj.comment_country);
                    Datas[raw][4] = FormatPrint.HHMM(obj.sumDriving);
                    Datas[raw][5] = FormatPrint.HHMM(obj.sumWorking);
                    Datas[raw][6] = FormatPrint.HHMM(obj.sumAvailability);
                    Datas[raw][7] = FormatPrint.HHMM(obj.sumRest);
                }
            }
            //accumulation des données
            final String sepchar= ActivitySettings.getCsvSeparator(Datasets.getCsvSeparator());
            final String dquote="\"";
            final StringBuilder SB = new StringBuilder(33 * raw);
            // The loop includes raw, so an empty or fully out-of-range list still produces the
            // title row.
            for (int i1 = 0; i1 <= raw; i1++)
            {
                for (int i2 = 0; i2 < 8; i2++)
                {
                    // Unset cells, such as the content columns of a header with no content item,
                    // become empty quoted fields.
                    String d=Datas[i1][i2]; if (d==null) d="";
                    SB.append(dquote).append(d).append(dquote).append(sepchar);
                }
                SB.append("\r\n");
            }
            ByteArrayOutputStream  BOS=new ByteArrayOutputStream();
            //écriture dans le flux
            BOS.write(new byte[]{(byte)0xef, (byte)0xbb, (byte)0xbf});// couramment utilisé pour encodage UTF-8 (0xef 0xbb 0xbf indiquent que c'est du UTF-8)
            BOS.write(SB.toString().getBytes(StandardCharsets.UTF_8));
            //ferme le stream
            BOS.close();
            //renvoit le contenu CSV
            return BOS.toByteArray(); }
        catch (Exception E)
        {
            // Any exception, including a wrong element type or a null field, discards the whole
            // export, so callers must handle null.
            return null;
        }
    }
}
