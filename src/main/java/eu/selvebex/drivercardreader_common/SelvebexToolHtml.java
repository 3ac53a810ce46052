/*
 * Turns string resources and other character sequences into styled Spanned text for activity
 * titles, menu items and text views. The CharSequence paths serialize the text to HTML with one
 * paragraph per line, strip the paragraph tags and newlines, and then parse the result back in
 * legacy mode. The before/after and map overloads apply plain string replacements to that
 * intermediate HTML before parsing, so their keys and values can contain markup.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.LinkedHashMap;
import java.util.Map;

abstract public class SelvebexToolHtml {
    /**
     * Removes every newline, the closing paragraph tag and only the opening forms listed here,
     * with or without quoted dir values; a paragraph tag with other attributes stays. For example,
     * "<p dir=\"ltr\">a</p>\n<p dir=\"ltr\">b</p>\n" becomes "ab".
     */
    public static
    String TrimpParagraph(String HTML)
    {
        return HTML
                .replace("\n", "")
                .replace("<p>", "")
                .replace("<p dir=\"ltr\">", "")
                .replace("<p dir=\"rtl\">", "")
                .replace("<p dir=\"auto\">", "")
                .replace("<p dir=ltr>", "")
                .replace("<p dir=rtl>", "")
                .replace("<p dir=auto>", "")
                .replace("</p>", "");
    }
    public static
    Spanned getText(Context c, int id_string)
    {
        // Context.getText keeps the resource's styling spans, which a plain String would lose
        // before the HTML round trip.
        return toSpanned(c.getText(id_string));
    }
    public static
    Spanned getText(Context c, int id_string, String before, String after)
    {
        // before is matched against the escaped HTML, so it must be written as it appears there;
        // for example, a literal & in the resource is &amp; at this point.
        return toSpanned(c.getText(id_string), before, after);
    }
    public static
    Spanned getText(Context c, int id_string, LinkedHashMap<String, String> map)
    {
        // Replacements run in the map's insertion order, so a later key can match text inserted by
        // an earlier value.
        return toSpanned(c.getText(id_string), map);
    }
    public static
    void setActivityTitle(Activity a, int id_string)
    {
        a.setTitle(toSpanned(a.getText(id_string)));
    }
    public static
    void setMenuItemTitle(Context c, MenuItem mi, int id_string)
    {
        mi.setTitle(getText(c, id_string));
    }
    public static
    void setTextViewText(Context c, TextView tw, int id_string)
    {
        tw.setText(getText(c, id_string));
    }
    public static
    void setTextViewText(Context c, TextView tw, int id_string, String before, String after)
    {
        tw.setText(getText(c, id_string, before, after));
    }
    public static
    String toHtml(SpannableString SS)
    {
        //ajoute des <p> dans les lignes
        String HTML = HtmlCompat.toHtml(SS, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
        //retire les <p>
        return TrimpParagraph(HTML);
    }
    public static
    Spanned toSpanned(CharSequence S)
    {
        return HtmlCompat.fromHtml(toHtml(new SpannableString(S)), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
    public static
    Spanned toSpanned(CharSequence S, String before, String after)
    {
        String HTML = toHtml(new SpannableString(S));
        HTML=HTML.replace(before, after);
        return HtmlCompat.fromHtml(HTML, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
    public static
    Spanned toSpanned(CharSequence S, LinkedHashMap<String, String> map)
    {
        String HTML = toHtml(new SpannableString(S));
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            HTML=HTML.replace(entry.getKey(), entry.getValue());
        }
        return HtmlCompat.fromHtml(HTML, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
    public static
    Spanned toSpanned(String HTML)
    {
        // Parses the given HTML as is, without paragraph stripping; a String argument selects this
        // overload rather than toSpanned(CharSequence).
        return HtmlCompat.fromHtml(HTML, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
};
