/*
 * On the first startApp it creates one ScheduleCanvas, shows it, loads its subjects and then
 * raises fullSplash. Later startApp calls find the canvas already built and do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet
{
    private ScheduleCanvas canvas;

    protected void startApp()
    {
        if (this.canvas == null)
        {
            this.canvas = new ScheduleCanvas(this);
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.loadSubjects();
            this.canvas.fullSplash = true;
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(final boolean unconditional)
    {
    }

    public void exitApp()
    {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
