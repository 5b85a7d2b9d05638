import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the real Midlet in MicroEmulator's headless mode, with its file record store under target/
public abstract class Phone
{
    /**
     * LEFT_SOFT and RIGHT_SOFT are the default codes SettingsStore writes.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
            RIGHT = -4;
    static final File HOME = new File("target/phone").getAbsoluteFile();

    static
    {
        // Set before any boot, so the file record store is written under HOME.
        System.setProperty("user.home", HOME.getPath());
    }

    ScheduleCanvas canvas;

    @Before
    public void freshPhone() throws Exception
    {
        // Each test starts with no stored data; debugUnlocked is static, so it would otherwise
        // carry over from an earlier test.
        delete(HOME);
        BaseCanvas.debugUnlocked = false;
        this.boot();
    }

    @After
    public void stop()
    {
        this.canvas.hideNotify();
    }

    static void delete(final File file)
    {
        // listFiles gives null for a plain or missing file, which ends the recursion.
        final File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            delete(children[i]);
        }
        file.delete();
    }

    void boot() throws Exception
    {
        // 240x320 matches the screen size BaseCanvas draws for.
        Headless.main(new String[] { "--rms", "file", "--usesystemclassloader", "--resizableDevice",
                "240", "320", "--propertiesjad", "target/schedule.jad", "Midlet" });
        // Waits up to 200 × 25 ms = 5 s for Midlet to finish loading subjects.
        for (int i = 0; i < 200 && !(this.current() instanceof ScheduleCanvas
                && ((ScheduleCanvas) this.current()).fullSplash); i++)
        {
            Thread.sleep(25);
        }
        this.canvas = (ScheduleCanvas) this.current();
    }

    void restart() throws Exception
    {
        this.stop();
        // HOME is not deleted here, so the new MIDlet reads what the old one saved.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        this.boot();
    }

    DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    Object current()
    {
        // Null before a MIDlet is running and after it exits.
        return MIDletBridge.getMIDletAccess() == null || this.display() == null ? null
                : this.display().getCurrent();
    }

    Object get(final String name) throws Exception
    {
        // Walks up the superclasses; a name that no class declares ends in an exception once the
        // walk passes Object.
        Class type = ScheduleCanvas.class;
        while (true)
        {
            try
            {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(this.canvas);
            } catch (NoSuchFieldException ex)
            {
                type = type.getSuperclass();
            }
        }
    }

    int state() throws Exception
    {
        return ((Integer) this.get("screenState")).intValue();
    }

    // The lines as the screen shows them between two frames
    String[] lines() throws Exception
    {
        synchronized (this.canvas)
        {
            this.betweenFrames();
            // A copy, so later frames do not change what the caller holds.
            return (String[]) ((String[]) this.get("displayLines")).clone();
        }
    }

    // The title, the lines and the soft-key labels
    String screen() throws Exception
    {
        synchronized (this.canvas)
        {
            return this.get("title") + "|" + String.join("|", this.lines()) + "|"
                    + this.get("leftSoftLabel") + "|" + this.get("rightSoftLabel");
        }
    }

    // Presses each key and waits for the canvas to take it
    void press(final int... keys) throws Exception
    {
        for (int i = 0; i < keys.length; i++)
        {
            this.send(keys[i], false);
        }
    }

    void hold(final int key) throws Exception
    {
        this.send(key, true);
    }

    // Sends the key while the canvas's loop rests between two frames, so that one frame takes it
    private void send(final int key, final boolean held) throws Exception
    {
        synchronized (this.canvas)
        {
            this.betweenFrames();
            this.display().keyPressed(key);
            // Up to 200 × 5 ms = 1 s for the press to register before the key is released.
            for (int i = 0; i < 200 && this.keyState() == 0; i++)
            {
                Thread.sleep(5);
            }
        }
        // A keyRepeated between press and release makes this a hold.
        if (held)
        {
            this.display().keyRepeated(key);
        }
        this.display().keyReleased(key);
        // Then waits until the key state is back to 0, or until the display has left the canvas.
        this.waitKeyTaken();
    }

    // Called with the canvas's lock held: returns once its loop waits for the next frame, and
    // holds it there until the lock is let go
    private void betweenFrames() throws Exception
    {
        for (int i = 0; i < 1000; i++)
        {
            final Thread loop = (Thread) this.get("thread");
            // TIMED_WAITING means the loop is waiting out the gap between frames; with no loop
            // thread this returns at once.
            if (loop == null || loop.getState() == Thread.State.TIMED_WAITING)
            {
                return;
            }
            // wait lets go of the lock so the loop can reach its next wait; it must run with the
            // lock held.
            this.canvas.wait(2);
        }
    }

    private int keyState() throws Exception
    {
        return ((Integer) this.get("keyState")).intValue();
    }

    private void waitKeyTaken() throws Exception
    {
        for (int i = 0; i < 200 && this.keyState() != 0 && this.current() == this.canvas; i++)
        {
            Thread.sleep(10);
        }
    }

    TextBox box() throws Exception
    {
        for (int i = 0; i < 200 && !(this.current() instanceof TextBox
                && ((TextBox) this.current()).isShown()); i++)
        {
            Thread.sleep(25);
        }
        return (TextBox) this.current();
    }

    // Answers the open TextBox with the text and its OK command
    void enter(final String text) throws Exception
    {
        final TextBox box = this.box();
        box.setString(text);
        // The OK command goes in as the platform would send it when the user picks it.
        this.display().commandAction((Command) this.get("okCommand"), box);
        for (int i = 0; i < 200 && this.current() != this.canvas; i++)
        {
            Thread.sleep(25);
        }
    }

    // Waits until the screen shows every text, or fails with what it shows
    void expect(final int state, final String... texts) throws Exception
    {
        // Polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100; i++)
        {
            if (this.state() == state && this.shows(texts))
            {
                return;
            }
            Thread.sleep(50);
        }
        fail("state " + this.state() + " " + this.screen() + " lacks " + Arrays.asList(texts));
    }

    private boolean shows(final String[] texts) throws Exception
    {
        // The bars make each text match only a whole field, so "Алгебра" does not match "1)
        // Алгебра".
        final String screen = "|" + this.screen() + "|";
        for (int i = 0; i < texts.length; i++)
        {
            if (screen.indexOf("|" + texts[i] + "|") < 0)
            {
                return false;
            }
        }
        return true;
    }

    void expectError(final String reason, final int returnState) throws Exception
    {
        // State 10 is the error screen; FIRE leaves it for returnState.
        this.expect(10, "Ошибка", reason);
        this.press(FIRE);
        this.expect(returnState);
    }

    // From the main menu as it opens: Установки, then the item at row 3 + index
    void settings(final int index) throws Exception
    {
        this.press(RIGHT, RIGHT, FIRE);
        this.expect(3, "Установки");
        for (int i = 0; i < index; i++)
        {
            this.press(DOWN);
        }
        this.press(FIRE);
    }

    // On the subjects list: creates a subject with its room and teacher ("" leaves one unset)
    void createSubject(final String name, final String room, final String teacher)
            throws Exception
    {
        this.expect(7, "Предметы");
        this.press(FIRE);
        this.expect(11, "Создание предмета");
        this.press(FIRE);
        this.enter(name);
        this.press(DOWN, FIRE);
        this.enter(room);
        this.press(DOWN, FIRE);
        this.enter(teacher);
        this.press(LEFT_SOFT);
        this.expect(7, name);
    }

    // The weekday the canvas opens on: Sunday shows Monday
    static int today()
    {
        // Sunday (1) gives 6 % 7 % 6 = 0, Monday (2) gives 0, and Saturday (7) gives 12 % 7 = 5.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 % 6;
    }

    // On the timetable set-up (8) as it opens: puts the first subject in lesson row + 1 of the day
    void putLesson(final int day, final int row) throws Exception
    {
        this.expect(8, "Настройка расписания");
        for (int i = 0; i < day; i++)
        {
            this.press(RIGHT);
        }
        // row + 1 DOWN presses: row 0 takes one.
        for (int i = 0; i <= row; i++)
        {
            this.press(DOWN);
        }
        this.press(FIRE);
        this.expect(7, "Выбор предмета");
        this.press(FIRE);
        this.expect(8);
    }

    // From the splash: creates a subject and puts it in lesson row + 1 of the day
    void subjectInLesson(final String name, final String room, final String teacher,
            final int day, final int row) throws Exception
    {
        this.press(FIRE);
        this.settings(0);
        this.createSubject(name, room, teacher);
        this.press(RIGHT_SOFT, DOWN, FIRE);
        this.putLesson(day, row);
    }

    // On the bell times (9) as they open: sets lesson row + 1's time
    void setTime(final int row, final String time) throws Exception
    {
        this.expect(9, "Время звонков");
        // Unlike putLesson, row DOWN presses: row 0 takes none.
        for (int i = 0; i < row; i++)
        {
            this.press(DOWN);
        }
        this.press(FIRE);
        this.enter(time);
    }
}
