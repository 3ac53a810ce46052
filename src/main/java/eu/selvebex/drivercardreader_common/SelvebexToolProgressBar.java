/*
 * Draws an animated busy indicator into a 400x400 bitmap and shows it in the given ImageView: a
 * green square, a ring of 120 three-degree white arcs whose transparency rotates, and either a
 * percentage or a dot at the centre. Start schedules a Timer that every 100 ms posts
 * onLpFlashTimerUI to the UI thread. That runnable redraws the shared bitmap and canvas, advances
 * Step, and does nothing once Stop has cleared timer. setPercent and setShowPercent only change
 * fields that the next frame reads.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SelvebexToolProgressBar
{
    //references
    public final Activity activity;
    public final ImageView imageview;

    //data
    public boolean showpercent;
    public int     percent;

    //timer
    public Timer    timer=null;
    /**
     * Advanced once per drawn frame; it shifts the fading pattern of the ring by one arc each
     * time.
     */
    public int     Step = 0;

    //color
    public final int colorSelvebexWhite, colorSelvebexGreen;

    //dessin
    public final Bitmap    bitmap;
    public final Canvas    canvas;
    public final Paint     paintArc;
    public final Paint     paintText, paintTextCenter;

    public SelvebexToolProgressBar(Activity Activity, ImageView ImageView, boolean showpercent)
    {
        activity = Activity;
        imageview = ImageView;
        this.showpercent=showpercent;

        // couleur
        colorSelvebexWhite = ContextCompat.getColor(activity, R.color.SelvebexWhite);
        colorSelvebexGreen = ContextCompat.getColor(activity, R.color.SelvebexGreen);

        // image
        bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paintArc = new Paint();
        paintArc.setStyle(Paint.Style.STROKE);
        // With the 16 px stroke and the 200x200 arc box, the ring is centred on 200,200 with a
        // radius of 100.
        paintArc.setStrokeWidth(16);
        paintText = new Paint();
        paintText.setColor(colorSelvebexWhite);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paintText.setTextSize(50);
        paintTextCenter = new Paint();
        paintTextCenter.setColor(colorSelvebexWhite);
        paintTextCenter.setTextAlign(Paint.Align.CENTER);
        paintTextCenter.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paintTextCenter.setTextSize(16);
    }

    /**
     * Calling Start while the timer exists does nothing, and percent is reset to 0 only on a fresh
     * start; the first frame is drawn after 100 ms.
     */
    public void Start()
    {
        //active le suivi du timer
        if (timer==null)
        {
            percent=0;
            timer=new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    onLpFlashTimer();
                }
            }, 100, 100);
        }
    }
    public void Stop()
    {
        //désactive le timer
        if (timer!=null)
        {
            timer.cancel();
            timer.purge();
            // Clearing the reference lets a later Start create a new Timer, since a cancelled
            // Timer cannot schedule tasks again.
            timer=null;
        }
    }
    public final void onLpFlashTimer()
    {
        // The timer callback runs on the Timer's background thread, so drawing and setImageBitmap
        // are posted to the UI thread.
        activity.runOnUiThread(onLpFlashTimerUI);
    }
    public final Runnable onLpFlashTimerUI=new Runnable()
    {
        @Override
        public void run()
        {
            // A frame posted just before Stop can still run afterwards; this check drops it.
            if (timer==null) return;

            canvas.drawColor(colorSelvebexGreen);
            // cercle central
            if (showpercent) canvas.drawText(percent + "%", 200, 219, paintText);
            else canvas.drawText("•", 200, 206, paintTextCenter);
            // cercle tournant
            int alpha_int;
            for (int i = 0; i < 120; i++)
            {
                // Alpha cycles over 12 arcs in steps of 255/12. With Step=0, i=0 gives 120%12=0
                // and alpha 255; i=1 gives 11 and 255-2805/12 = 255-233 = 22; i=11 gives 1 and
                // 255-21 = 234.
                alpha_int = 255-((120-i+Step)%12)*255/12;
                paintArc.setColor(ColorUtils.setAlphaComponent(colorSelvebexWhite,alpha_int));
                // Each arc starts at i*3 degrees and sweeps -3, so the 120 pieces cover the full
                // circle.
                canvas.drawArc(new RectF(100, 100, 300, 300), i * 3, -3, false, paintArc);
            }
            imageview.setImageBitmap(bitmap);

            // pour le prochain tour
            Step++;
        } };

    //réglage des paramètres
    public
    void setPercent(int percent)
    {
        this.percent = percent;
    }
    public void setShowPercent(boolean showpercent)
    {
        this.showpercent = showpercent;
    }
}
