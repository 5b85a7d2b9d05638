/*
 * Runs the whole user interface of a weekly class timetable as one full-screen canvas. The screens
 * are the splash, the main menu, the timetable, lesson details with homework, subject editing,
 * lesson slots, bell times, options, help, the about page, current and next lesson, and
 * statistics. A thread started from showNotify runs run(), which once per frame ages the last key
 * press and calls updateState. updateState handles input and fills title, displayLines and the
 * soft-key labels for the current screenState, and paintScreen then draws them. Screen changes go
 * through changeState, usually after slideForward or slideBack has drawn the outgoing screen into
 * backBuffer so the two screens can slide past each other. Text entry uses an LCDUI TextBox whose
 * commandAction checks and stores the value. Most state lives in shared fields, including the
 * counters loopIndex and itemCount, so a method that loops over one of them overwrites its
 * caller's counter.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Fonts, version, random, framesPerSecond, debugUnlocked, frameX, the frame paddings, and the
 * load, save and draw helpers are not declared here, so they come from BaseCanvas or its
 * ancestors. Runnable provides the frame loop, and CommandListener receives the TextBox commands.
 */
public final class ScheduleCanvas extends BaseCanvas implements Runnable, CommandListener
{
    /**
     * Owning MIDlet; it supplies the Display for text boxes, the version property, platformRequest
     * and exitApp.
     */
    private Midlet midlet;
    /**
     * Graphics taken once in the constructor; run paints each live frame into it and then calls
     * flushGraphics.
     */
    private Graphics screenGraphics;
    /**
     * The frame loop in run keeps going only while the running thread is the one stored here, so
     * replacing or nulling this field stops the loop.
     */
    private Thread thread;
    /**
     * Used only in the constructor to read the two key codes, and closed straight after.
     */
    private SettingsStore store;
    /**
     * Raw key code compared with keyCode in many screens as an alternative to FIRE; in the slot
     * setup and bell-time screens the select key deletes while FIRE opens, so the two are not
     * interchangeable there.
     */
    private int selectKey;
    private int backKey;
    /**
     * Set by changeState and cleared at the start of every updateState; when it is still set after
     * updateState, run skips painting that frame, because changeState has just emptied the lines
     * through resetLabels.
     */
    private boolean stateChanged;
    /**
     * Loop counter shared by nearly every method instead of a local variable.
     */
    private int loopIndex;
    /**
     * Scratch counter and result holder reused by isUntimedScheduleEmpty, loadSubjects, the random
     * fill, the free-row search in the editor and the statistics counts.
     */
    private int itemCount;
    private int keyCode;
    private int gameAction;
    /**
     * Key age used by run: 1 right after keyPressed, 2 after one frame, and then the key is
     * cleared, so a press normally reaches updateState in only one frame.
     */
    private int keyState;
    /**
     * True when the subject list (state 7) was opened from slot setup to pick a subject for a
     * slot; in that mode row i shows subjects[pageOffset + i + 1], so row 0 (the new-subject
     * placeholder) is skipped.
     */
    private boolean choosingSubject;
    private boolean layoutPending;
    /**
     * Direction flags, centre x positions and pixel widths for the two detail lines (name and
     * teacher) that scroll in states 6 and 14 when wider than the 240-pixel screen.
     */
    private boolean line2ScrollForward;
    private boolean line8ScrollForward;
    private int line2Offset;
    private int line8Offset;
    private int line2Width;

    private int line8Width;
    /**
     * Per-row scroll direction, centre x and width used by the timetable screen (state 2) to
     * scroll any of its ten rows that is too wide.
     */
    private boolean[] lineScrollReverse;
    private int[] lineScrollOffsets;
    private int[] lineWidths;
    /**
     * Set by resetScroll and consumed by the next layoutText, which then recomputes every row's
     * starting offset.
     */
    private boolean scrollReset;
    /**
     * Current screen, as set only through changeState: 0 splash, 1 main menu, 2 timetable, 3
     * settings menu, 4 help, 5 about, 6 lesson details, 7 subject list or picker, 8 slot setup, 9
     * bell times, 10 error, 11 subject editor, 12 options, 13 current and next lesson, 14 lesson
     * details from state 13, 15 statistics.
     */
    private int screenState;
    /**
     * Help page index, kept within 0 to 10 by the LEFT and RIGHT handling in state 4.
     */
    private int helpPage;
    /**
     * Highlighted row 0 to 9 of displayLines; on the main menu it is instead the icon number 2 to
     * 7.
     */
    private int cursor;
    /**
     * 240 by 320 off-screen image holding the screen that is sliding out.
     */
    private Image backBuffer;
    /**
     * Centre x of backBuffer during a slide; the slide runs only while the value is strictly
     * between -120 and 360 and moves 40 pixels a frame, so from 120 it takes six frames to leave
     * either side. The start value 2000 means no slide.
     */
    private int slideX;
    /**
     * True for a forward slide (old screen leaves to the left), false for a backward slide.
     */
    private boolean slideLeft;
    private Image splashImage;
    private Image loadingImage;
    private Image workspaceImage;
    private Image iconsImage;
    private Image selectorImage;
    /**
     * Texts for the left and right soft keys drawn by drawSoftKeys; an empty string draws no
     * label.
     */
    private String leftSoftLabel;
    private String rightSoftLabel;
    /**
     * Y positions of the ten text rows, filled by initUi from 70 to 250 in steps of 20.
     */
    private int[] rowPositions;
    private String title;
    /**
     * Ten text rows rebuilt by updateState for the current screen; resetLabels sets them all to
     * empty strings, and the navigation code treats an empty row as unselectable.
     */
    private String[] displayLines;
    /**
     * Six day names from Monday to Saturday; a day index selects the name and also the block of
     * eight slots in scheduleSlots.
     */
    private String[] weekdayNames;
    /**
     * Day shown on the timetable screen.
     */
    private int shownWeekday;
    /**
     * Day edited on the slot setup screen, kept apart from shownWeekday.
     */
    private int setupWeekday;
    /**
     * Today as a day index from Date; Sunday, and Saturday when it is not a school day, become 0
     * (Monday). It stays -1 if no abbreviation matches.
     */
    private int currentWeekday;
    /**
     * Eight bell times in HH:MM form, one per lesson number, shared by all days of the current
     * timetable; an empty string means no time has been set.
     */
    private String[] callTimes;
    /**
     * 48 subject rows of name, room, teacher and homework; row 0 holds the new-subject
     * placeholder, and an empty name marks a free row.
     */
    private String[][] subjects;
    /**
     * 48 entries for 6 days of 8 lessons, indexed day * 8 + lesson; each holds a subjects row or
     * 999 for no lesson. Example: Wednesday, third lesson is index 2 * 8 + 2 = 18.
     */
    private int[] scheduleSlots;
    /**
     * Names of the ten timetables; defaults are set in loadSettings and replaced by any stored
     * non-empty name.
     */
    private String[] scheduleNames;
    /**
     * scheduleSlots index of the highlighted timetable row, computed in state 2 and read by state
     * 6 and by commandAction.
     */
    private int selectedSlotIndex;
    /**
     * True while the timetable day has no lessons and shows the help text instead; vertical
     * navigation is disabled while it is set.
     */
    private boolean emptySchedule;
    /**
     * Active timetable 0 to 9; it is part of every per-timetable storage key.
     */
    private int scheduleIndex;
    private TextBox inputBox;
    private Command backCommand;
    private Command okCommand;
    private Command clearCommand;
    /**
     * Last text taken from the TextBox in commandAction.
     */
    private String inputText;
    private String errorText;
    /**
     * Time the error screen was entered; state 10 returns by itself 3500 ms after it.
     */
    private long errorTime;
    /**
     * Screen that was active when changeState(10) was called; the error screen picks its hint and
     * its way back from it.
     */
    private int returnState;
    /**
     * subjects row shown in display row 0 of state 7; paging keeps it a multiple of 10.
     */
    private int pageOffset;
    /**
     * subjects row being edited in state 11; row 0 means a new subject is being created in the
     * placeholder.
     */
    private int editIndex;
    /**
     * List row that was highlighted when the editor opened; restored on return to state 7, and
     * when it is 0 with pageOffset 0 the editor is in create mode.
     */
    private int savedCursor;
    /**
     * Slot row (2 to 9) selected in slot setup before the subject picker opened; used to store the
     * pick and to restore the cursor.
     */
    private int savedSlot;
    /**
     * Copy of name, room and teacher taken when the editor opens, written back if the edit is
     * cancelled.
     */
    private String[] editBackup;
    /**
     * Count of KEY_NUM7 presses on the about screen; the fifth press sets the inherited
     * debugUnlocked flag.
     */
    private int unlockPresses;
    /**
     * Set when creating a subject finds no free row, so the error screen shows the matching hint
     * and returns to the subject list.
     */
    private boolean subjectsFull;
    /**
     * While true, updateState does no screen handling and paintScreen replaces the screen with the
     * debug overlay; toggled by holding * or 0 once debug is unlocked.
     */
    private boolean debugVisible;
    /**
     * Increased by every changeState call.
     */
    private int transitionCount;
    /**
     * Bell-time row to restore after a time entry fails validation.
     */
    private int errorCursor;
    /**
     * Set when the timetable is switched or renamed; run then saves the index and reloads
     * settings, subjects and slots after painting a frame.
     */
    private boolean reloadPending;
    /**
     * True when Saturday is not a school day: day navigation then wraps after Friday and today's
     * Saturday counts as Monday. Stored per timetable.
     */
    private boolean saturdayOff;
    /**
     * Debug flag: when true, the overlay also draws backBuffer; set by 9 and cleared by 7 while
     * the overlay is shown.
     */
    private boolean showImage;
    /**
     * True only while renderToBuffer runs a nested updateState and paintScreen into backBuffer; it
     * blocks nested buffer renders, the slide offset and the error screen's automatic return.
     */
    private boolean renderingToBuffer;
    /**
     * Lets the main menu open screens 2 to 4 only after the cursor and title code for that frame
     * has run.
     */
    private boolean submitPending;
    /**
     * Lesson length in minutes, 20 to 150 in steps of 5, default 45; it is a global setting, not
     * stored per timetable.
     */
    private int lessonMinutes;
    /**
     * scheduleSlots indexes of today's running and next lessons found by state 13, or -1 when
     * there is none; state 14 and commandAction read them.
     */
    private int currentLessonSlot;
    private int nextLessonSlot;
    /**
     * Public switch: when false the splash shows the loading image and FIRE is ignored; when true
     * the full splash shows and FIRE opens the menu.
     */
    public boolean fullSplash;

    public ScheduleCanvas(Midlet midlet)
    {
        // getGraphics here returns the canvas's own drawing surface, which is filled every frame
        // and shown by flushGraphics in run.
        this.screenGraphics = this.getGraphics();
        this.thread = null;
        this.store = null;
        this.selectKey = 0;
        this.backKey = 0;
        this.stateChanged = false;
        this.loopIndex = 0;
        this.itemCount = 0;
        this.keyCode = 0;
        this.gameAction = 0;
        this.keyState = 0;
        this.choosingSubject = false;
        this.layoutPending = false;
        this.line2ScrollForward = false;
        this.line8ScrollForward = false;
        this.line2Offset = 0;
        this.line8Offset = 0;
        this.line2Width = 0;
        this.line8Width = 0;
        this.lineScrollReverse = new boolean[10];
        this.lineScrollOffsets = new int[10];
        this.lineWidths = new int[10];
        this.scrollReset = false;
        this.screenState = 0;
        this.helpPage = 0;
        // The main menu starts on its first icon, number 2.
        this.cursor = 2;
        this.backBuffer = null;
        // 2000 lies outside the slide range of -120 to 360, so no slide is drawn before the first
        // transition.
        this.slideX = 2000;
        this.slideLeft = false;
        this.splashImage = null;
        this.loadingImage = null;
        this.workspaceImage = null;
        this.iconsImage = null;
        this.selectorImage = null;
        this.leftSoftLabel = "";
        this.rightSoftLabel = "";
        this.rowPositions = new int[10];
        this.title = "";
        this.displayLines = new String[10];
        this.weekdayNames = new String[] { "Понедельник", "Вторник",
                "Среда", "Четверг", "Пятница",
                "Суббота" };
        this.shownWeekday = 0;
        this.setupWeekday = 0;
        // Stays -1 until loadSettings matches today's weekday.
        this.currentWeekday = -1;
        this.callTimes = new String[8];
        this.subjects = new String[48][4];
        this.scheduleSlots = new int[48];
        this.scheduleNames = new String[10];
        this.selectedSlotIndex = 0;
        this.emptySchedule = false;
        this.scheduleIndex = 0;
        this.inputBox = null;
        this.backCommand = null;
        this.okCommand = null;
        this.clearCommand = null;
        this.inputText = "";
        this.errorText = "";
        this.errorTime = 0L;
        this.returnState = 0;
        this.pageOffset = 0;
        this.editIndex = 0;
        this.savedCursor = 0;
        this.savedSlot = 0;
        this.editBackup = new String[3];
        this.unlockPresses = 0;
        this.subjectsFull = false;
        this.debugVisible = false;
        this.transitionCount = 0;
        this.errorCursor = 0;
        this.reloadPending = false;
        this.saturdayOff = false;
        this.showImage = false;
        this.renderingToBuffer = false;
        this.submitPending = false;
        this.lessonMinutes = 0;
        this.currentLessonSlot = 0;
        this.nextLessonSlot = 0;
        this.fullSplash = false;
        this.midlet = midlet;
        // version is an inherited field, shown on the help screen and in the debug overlay.
        this.version = midlet.getAppProperty("MIDlet-Version");
        this.setFullScreenMode(true);
        // The store is opened only to read the two remappable key codes and is closed at once; all
        // other settings go through the inherited loadInt and loadString.
        this.store = new SettingsStore(this);
        this.selectKey = this.store.getSelectKey();
        this.backKey = this.store.getBackKey();
        this.store.close();
        // Images first, then row positions and commands, then settings; loadSettings needs no
        // images but must set scheduleIndex before loadCallTimes builds its keys.
        this.loadImages();
        this.initUi();
        this.loadSettings();
    }

    private void loadImages()
    {
        try
        {
            // The back buffer is created before any resource is read, so it exists even when an
            // image below fails to load.
            this.backBuffer = Image.createImage(240, 320);
            this.loadingImage = Image
                    .createImage(this.getClass().getResourceAsStream(
                            "/SplashLoading.png"));
            this.splashImage = Image
                    .createImage(this.getClass().getResourceAsStream(
                            "/Splash.png"));
            this.workspaceImage = Image.createImage(this.getClass()
                    .getResourceAsStream("/WorkSpace.png"));
            this.iconsImage = Image.createImage(this.getClass()
                    .getResourceAsStream("/Icons.png"));
            this.selectorImage = Image.createImage(this.getClass()
                    .getResourceAsStream("/Selector.png"));
        } catch (Exception ex)
        {
        }
    }

    private void initUi()
    {
        // Rows 0 to 9 are laid out 20 pixels apart from y = 70, so row 9 sits at 250.
        this.clearLines();
        this.rowPositions[0] = 70;
        this.rowPositions[1] = 90;
        this.rowPositions[2] = 110;
        this.rowPositions[3] = 130;
        this.rowPositions[4] = 150;
        this.rowPositions[5] = 170;
        this.rowPositions[6] = 190;
        this.rowPositions[7] = 210;
        this.rowPositions[8] = 230;
        this.rowPositions[9] = 250;
        // The three commands are attached to each TextBox; commandAction tells them apart by
        // identity, so the same objects must be reused.
        this.backCommand = new Command("Назад", Command.BACK, 1);
        this.okCommand = new Command("OK", Command.SCREEN, 0);
        this.clearCommand = new Command("Очистить все", Command.SCREEN, 2);
    }

    private void loadSettings()
    {

        // First fill every slot with a numbered default name (index 0 becomes 1), then replace
        // those that have a non-empty stored name under "schedules" plus the index.
        this.loopIndex = 0;
        while (this.loopIndex < this.scheduleNames.length)
        {
            this.scheduleNames[this.loopIndex] = "Расписание "
                    + (this.loopIndex + 1);
            ++this.loopIndex;
        }
        this.loopIndex = 0;
        while (this.loopIndex < this.scheduleNames.length)
        {
            if (!"".equals(loadString("schedules" + this.loopIndex)))
            {
                this.scheduleNames[this.loopIndex] = loadString("schedules"
                        + this.loopIndex);
            }
            ++this.loopIndex;
        }
        // The active timetable index prefixes every later key, so it is read before the Saturday
        // flag and the bell times.
        this.scheduleIndex = loadInt("currSchedule");
        this.saturdayOff = false;
        // Any non-zero stored value means Saturday is not a school day.
        if (loadInt(this.scheduleIndex + "satNotLearning") == 0)
        {
            this.saturdayOff = false;
        } else
        {
            this.saturdayOff = true;
        }
        // Date.toString starts with the three-letter English weekday, so chars 0 to 2 give the
        // day.
        final String weekday = new Date().toString().substring(0, 3);
        if ("Mon".equals(weekday))
        {
            this.currentWeekday = 0;
        }
        if ("Tue".equals(weekday))
        {
            this.currentWeekday = 1;
        }
        if ("Wed".equals(weekday))
        {
            this.currentWeekday = 2;
        }
        if ("Thu".equals(weekday))
        {
            this.currentWeekday = 3;
        }
        if ("Fri".equals(weekday))
        {
            this.currentWeekday = 4;
        }
        // With Saturday off, a Saturday start shows Monday, the same as Sunday.
        if (!this.saturdayOff)
        {
            if ("Sat".equals(weekday))
            {
                this.currentWeekday = 5;
            }
        } else if ("Sat".equals(weekday))
        {
            this.currentWeekday = 0;
        }
        if ("Sun".equals(weekday))
        {
            this.currentWeekday = 0;
        }
        // The timetable opens on today's day.
        this.shownWeekday = this.currentWeekday;
        this.loadCallTimes();
        // A stored length of 0 counts as unset and gives the 45-minute default.
        if (loadInt("stuffLength") != 0)
        {
            this.lessonMinutes = loadInt("stuffLength");
        } else
        {
            this.lessonMinutes = 45;
        }
    }

    private void clearLines()
    {
        this.loopIndex = 0;
        while (this.loopIndex < this.displayLines.length)
        {
            this.displayLines[this.loopIndex] = "";
            ++this.loopIndex;
        }
    }

    private void resetLabels()
    {
        this.title = "";
        this.clearLines();
        this.leftSoftLabel = "";
        this.rightSoftLabel = "";
    }

    // Searches subjects from start in the given direction for a filled (or empty) name; -1 if none
    private int findSlot(int start, final boolean forward,
            final boolean filled)
    {
        // Returns the first row reached from start whose name is filled or empty, as chosen;
        // forward scans run up to row 47, backward scans stop before row 0, so the placeholder row
        // is never found going back. Example: findSlot(0, true, false) gives the first free row,
        // and findSlot(1, true, true) gives -1 when no real subject exists.
        int result = start;
        boolean found = false;
        if (filled)
        {
            if (forward)
            {
                this.loopIndex = start;
                while (this.loopIndex < this.subjects.length)
                {
                    if (!"".equals(this.subjects[this.loopIndex][0]))
                    {
                        result = this.loopIndex;
                        found = true;
                        break;
                    }
                    ++this.loopIndex;
                }
            } else
            {
                this.loopIndex = start;
                while (this.loopIndex > 0)
                {
                    if (!"".equals(this.subjects[this.loopIndex][0]))
                    {
                        result = this.loopIndex;
                        found = true;
                        break;
                    }
                    --this.loopIndex;
                }
            }
        } else if (forward)
        {
            this.loopIndex = start;
            while (this.loopIndex < this.subjects.length)
            {
                if ("".equals(this.subjects[this.loopIndex][0]))
                {
                    result = this.loopIndex;
                    found = true;
                    break;
                }
                ++this.loopIndex;
            }
        } else
        {
            this.loopIndex = start;
            while (this.loopIndex > 0)
            {
                if ("".equals(this.subjects[this.loopIndex][0]))
                {
                    result = this.loopIndex;
                    found = true;
                    break;
                }
                --this.loopIndex;
            }
        }
        // result starts as start, but a failed search always returns -1.
        if (!found)
        {
            result = -1;
        }
        return result;
    }

    // 999 marks a schedule slot with no subject assigned
    private void loadScheduleSlots()
    {
        // Start with every slot empty, then load each stored slot value; a stored 999 or 0 leaves
        // the slot empty, so subject row 0 cannot be assigned from storage.
        this.loopIndex = 0;
        while (this.loopIndex < this.scheduleSlots.length)
        {
            this.scheduleSlots[this.loopIndex] = 999;
            ++this.loopIndex;
        }
        this.loopIndex = 0;
        while (this.loopIndex < this.scheduleSlots.length)
        {
            // Slot keys have the form "c", timetable index, "S", "scheduleData", slot index, for
            // example timetable 2 slot 18 gives "c2SscheduleData18".
            if (loadInt("c" + this.scheduleIndex + "S" + "scheduleData"
                    + this.loopIndex) != 999
                    & loadInt("c" + this.scheduleIndex + "S" + "scheduleData"
                            + this.loopIndex) != 0)
            {
                this.scheduleSlots[this.loopIndex] = loadInt("c" + this.scheduleIndex
                        + "S" + "scheduleData" + this.loopIndex);
            }
            ++this.loopIndex;
        }
    }

    private void loadCallTimes()
    {
        // Bell times for the active timetable are read from keys such as "c0SscheduleTime3"; an
        // absent key leaves whatever loadString returns, normally an empty string meaning not set.
        this.loopIndex = 0;
        while (this.loopIndex < 8)
        {
            this.callTimes[this.loopIndex] = "";
            this.callTimes[this.loopIndex] = loadString("c" + this.scheduleIndex
                    + "S" + "scheduleTime" + this.loopIndex);
            ++this.loopIndex;
        }
    }

    private void paintScreen(final Graphics graphics)
    {
        // clearScreen runs before any translation, so the whole display is cleared even mid-slide.
        this.clearScreen(graphics);
        // A render into backBuffer must not be offset, or the captured screen would carry the
        // slide shift.
        if (!this.renderingToBuffer)
        {
            // Mid-slide, the old screen is drawn from backBuffer centred at slideX and the live
            // screen is shifted beside it. Forward: with slideX 80 the offset is 120 + 80 = 200
            // and shrinks by 40 a frame. Backward: with slideX 160 the offset is -360 + 160 = -200
            // and grows toward 0. When slideX leaves the range, the offset is reset to 0.
            if (this.slideX > -120 & this.slideX < 360)
            {
                graphics.translate(-graphics.getTranslateX(), 0);
                drawImageCentered(graphics, this.backBuffer, this.slideX, 160);
                if (this.slideLeft)
                {
                    graphics.translate(120 + this.slideX
                            - graphics.getTranslateX(), 0);
                } else
                {
                    graphics.translate(-360 + this.slideX
                            - graphics.getTranslateX(), 0);
                }
            } else
            {
                graphics.translate(-graphics.getTranslateX(), 0);
            }
        }
        // Every screen except the splash (state 0) draws the workspace background and the title.
        if (this.screenState == 1 | this.screenState == 2
                | this.screenState == 3 | this.screenState == 4
                | this.screenState == 5 | this.screenState == 6
                | this.screenState == 14 | this.screenState == 7
                | this.screenState == 8 | this.screenState == 9
                | this.screenState == 10 | this.screenState == 11
                | this.screenState == 12 | this.screenState == 13
                | this.screenState == 15)
        {
            drawImageCentered(graphics, this.workspaceImage, 120, 160);
            setColorAndFont(graphics, 3421599, this.titleFont);
            drawTextCentered(graphics, this.title, 120, 25);
        }
        switch (this.screenState)
        {
        case 0:
            if (this.fullSplash)
            {
                drawImageCentered(graphics, this.splashImage, 120, 160);
                break;
            }
            drawImageCentered(graphics, this.loadingImage, 120, 160);
            break;
        // Main menu: six icons in two rows of three; cursor 2 to 4 is the top row at y 153 and 5
        // to 7 the bottom row at y 250, with columns at x 45, 120 and 195.
        case 1:
            drawImageCentered(graphics, this.iconsImage, 120, 160);
            switch (this.cursor)
            {
            case 2:
                drawImageCentered(graphics, this.selectorImage, 45, 153);
                break;
            case 3:
                drawImageCentered(graphics, this.selectorImage, 120, 153);
                break;
            case 4:
                drawImageCentered(graphics, this.selectorImage, 195, 153);
                break;
            case 5:
                drawImageCentered(graphics, this.selectorImage, 45, 250);
                break;
            case 6:
                drawImageCentered(graphics, this.selectorImage, 120, 250);
                break;
            case 7:
                drawImageCentered(graphics, this.selectorImage, 195, 250);
                break;
            }
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 2:
            // On an empty day, all rows except the cursor row are drawn centred in the other
            // colour starting from row 1; the cursor row (the day name in row 0, since navigation
            // is off) is drawn bold below.
            if (this.emptySchedule)
            {
                setColorAndFont(graphics, 16711680, this.regularFont);
                this.loopIndex = 1;
                while (this.loopIndex < this.displayLines.length)
                {
                    if (this.loopIndex != this.cursor)
                    {
                        drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                                this.rowPositions[this.loopIndex]);
                    }
                    ++this.loopIndex;
                }
            } else
            {
                // Each non-cursor row is drawn at its own scroll centre from lineScrollOffsets, so
                // long lessons scroll.
                setColorAndFont(graphics, 3421599, this.regularFont);
                this.loopIndex = 0;
                while (this.loopIndex < this.displayLines.length)
                {
                    if (this.loopIndex != this.cursor)
                    {
                        drawTextCentered(graphics, this.displayLines[this.loopIndex],
                                this.lineScrollOffsets[this.loopIndex],
                                this.rowPositions[this.loopIndex]);
                    }
                    ++this.loopIndex;
                }
            }
            setColorAndFont(graphics, 3421599, this.boldFont);
            drawTextCentered(graphics, this.displayLines[this.cursor],
                    this.lineScrollOffsets[this.cursor],
                    this.rowPositions[this.cursor]);
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, this.cursor, this.displayLines, this.rowPositions);
            setColorAndFont(graphics, 3421599, this.regularFont);
            // Arrows around row 0 show that LEFT and RIGHT change the day.
            drawBothArrows(graphics, this.rowPositions[0]);
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 3:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                if (this.loopIndex != this.cursor)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                            this.rowPositions[this.loopIndex]);
                }
                ++this.loopIndex;
            }
            setColorAndFont(graphics, 3421599, this.boldFont);
            drawTextCentered(graphics, this.displayLines[this.cursor], 120,
                    this.rowPositions[this.cursor]);
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, this.cursor, this.displayLines, this.rowPositions);
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        // Help page: a numbered header with arrows only where another page exists in 0 to 10, and
        // a rectangle centred on x = 120 around the header. Its width is 240 - 2 * frameX plus
        // both side paddings, with frameX taken from the header width.
        case 4:
            setColorAndFont(graphics, 3421599, this.boldFont);
            drawTextCentered(graphics, "Страница " + (this.helpPage + 1), 120, 50);
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                        this.rowPositions[this.loopIndex]);
                ++this.loopIndex;
            }
            if (this.helpPage > 0)
            {
                this.drawLeftArrow(graphics, 50);
            }
            if (this.helpPage < 10)
            {
                this.drawRightArrow(graphics, 50);
            }
            frameX = 120 - this.labelFont.stringWidth("Страница " + (this.helpPage + 1)) / 2;
            graphics.drawRect(frameX - framePaddingX, 50 - framePaddingTop, 240 - (frameX << 1)
                    + (framePaddingX << 1), framePaddingTop + framePaddingBottom);
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 5:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                        this.rowPositions[this.loopIndex]);
                ++this.loopIndex;
            }
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        // Lesson details: value rows 2, 4, 6 and 8 are bold unless they show the not-set text, and
        // row 9 (homework) is always bold; rows 2 and 8 use their scroll centres. The selection
        // frame is fixed on row 9 because homework is the only action here.
        case 6:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                if ((this.loopIndex == 2 | this.loopIndex == 4
                        | this.loopIndex == 6 | this.loopIndex == 8)
                        & !"(не установлено)".equals(this.displayLines[this.loopIndex]))
                {
                    setColorAndFont(graphics, 3421599, this.boldFont);
                } else
                {
                    setColorAndFont(graphics, 3421599, this.regularFont);
                }
                if (this.loopIndex == 9)
                {
                    setColorAndFont(graphics, 3421599, this.boldFont);
                }
                if (this.loopIndex == 2)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex],
                            this.line2Offset, this.rowPositions[this.loopIndex]);
                } else if (this.loopIndex == 8)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex],
                            this.line8Offset, this.rowPositions[this.loopIndex]);
                } else
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                            this.rowPositions[this.loopIndex]);
                }
                ++this.loopIndex;
            }
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, 9, this.displayLines, this.rowPositions);
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 7:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                if (this.loopIndex != this.cursor)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                            this.rowPositions[this.loopIndex]);
                }
                ++this.loopIndex;
            }
            setColorAndFont(graphics, 3421599, this.boldFont);
            drawTextCentered(graphics, this.displayLines[this.cursor], 120,
                    this.rowPositions[this.cursor]);
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, this.cursor, this.displayLines, this.rowPositions);
            // The up arrow is tested only away from the very top of the list; it is drawn when a
            // backward search from the current absolute row finds a filled name.
            if (this.cursor != 0 | this.pageOffset != 0)
            {
                if (!this.choosingSubject
                        & this.findSlot(this.pageOffset + this.cursor, false,
                                true) != -1)
                {
                    this.drawUpArrow(graphics);
                }
                if (this.choosingSubject
                        & this.findSlot(this.pageOffset + this.cursor, false,
                                true) != -1)
                {
                    this.drawUpArrow(graphics);
                }
            }
            // The down arrow needs a filled name after the highlighted subject, which in edit mode
            // is row pageOffset + cursor + 1. In picker mode the displayed rows are shifted by
            // one, so the search starts one row later, at pageOffset + cursor + 2.
            if (!this.choosingSubject
                    & this.findSlot(this.pageOffset + this.cursor + 1, true,
                            true) != -1)
            {
                this.drawDownArrow(graphics);
            }
            if (this.choosingSubject
                    & this.findSlot(this.pageOffset + this.cursor + 2, true,
                            true) != -1)
            {
                this.drawDownArrow(graphics);
            }
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 8:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                if (this.loopIndex != this.cursor)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                            this.rowPositions[this.loopIndex]);
                }
                ++this.loopIndex;
            }
            setColorAndFont(graphics, 3421599, this.boldFont);
            drawTextCentered(graphics, this.displayLines[this.cursor], 120,
                    this.rowPositions[this.cursor]);
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, this.cursor, this.displayLines, this.rowPositions);
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawBothArrows(graphics, this.rowPositions[0]);
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 9:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                if (this.loopIndex != this.cursor)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                            this.rowPositions[this.loopIndex]);
                }
                ++this.loopIndex;
            }
            setColorAndFont(graphics, 3421599, this.boldFont);
            drawTextCentered(graphics, this.displayLines[this.cursor], 120,
                    this.rowPositions[this.cursor]);
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, this.cursor, this.displayLines, this.rowPositions);
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        // Error screen: every row is drawn in the other colour, with no selection and no soft
        // keys.
        case 10:
            setColorAndFont(graphics, 16711680, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                        this.rowPositions[this.loopIndex]);
                ++this.loopIndex;
            }
            break;
        case 11:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                if (this.loopIndex != this.cursor)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                            this.rowPositions[this.loopIndex]);
                }
                ++this.loopIndex;
            }
            setColorAndFont(graphics, 3421599, this.boldFont);
            drawTextCentered(graphics, this.displayLines[this.cursor], 120,
                    this.rowPositions[this.cursor]);
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, this.cursor, this.displayLines, this.rowPositions);
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 12:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                if (this.loopIndex != this.cursor)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                            this.rowPositions[this.loopIndex]);
                }
                ++this.loopIndex;
            }
            setColorAndFont(graphics, 3421599, this.boldFont);
            drawTextCentered(graphics, this.displayLines[this.cursor], 120,
                    this.rowPositions[this.cursor]);
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, this.cursor, this.displayLines, this.rowPositions);
            setColorAndFont(graphics, 3421599, this.regularFont);
            // Arrows show only where a change is still possible: timetable index 0 to 9, the
            // Saturday flag both ways, and lesson length 20 to 150.
            if (this.scheduleIndex > 0)
            {
                this.drawLeftArrow(graphics, this.rowPositions[1]);
            }
            if (this.scheduleIndex < 9)
            {
                this.drawRightArrow(graphics, this.rowPositions[1]);
            }
            drawBothArrows(graphics, this.rowPositions[3]);
            if (this.lessonMinutes > 20)
            {
                this.drawLeftArrow(graphics, this.rowPositions[5]);
            }
            if (this.lessonMinutes < 150)
            {
                this.drawRightArrow(graphics, this.rowPositions[5]);
            }
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 13:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                if (this.loopIndex != this.cursor)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                            this.rowPositions[this.loopIndex]);
                }
                ++this.loopIndex;
            }
            setColorAndFont(graphics, 3421599, this.boldFont);
            drawTextCentered(graphics, this.displayLines[this.cursor], 120,
                    this.rowPositions[this.cursor]);
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, this.cursor, this.displayLines, this.rowPositions);
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 14:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                if ((this.loopIndex == 2 | this.loopIndex == 4
                        | this.loopIndex == 6 | this.loopIndex == 8)
                        & !"(не установлено)".equals(this.displayLines[this.loopIndex]))
                {
                    setColorAndFont(graphics, 3421599, this.boldFont);
                } else
                {
                    setColorAndFont(graphics, 3421599, this.regularFont);
                }
                if (this.loopIndex == 9)
                {
                    setColorAndFont(graphics, 3421599, this.boldFont);
                }
                if (this.loopIndex == 2)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex],
                            this.line2Offset, this.rowPositions[this.loopIndex]);
                } else if (this.loopIndex == 8)
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex],
                            this.line8Offset, this.rowPositions[this.loopIndex]);
                } else
                {
                    drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                            this.rowPositions[this.loopIndex]);
                }
                ++this.loopIndex;
            }
            setColorAndFont(graphics, 3421599, this.regularFont);
            drawSelection(graphics, 9, this.displayLines, this.rowPositions);
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        case 15:
            setColorAndFont(graphics, 3421599, this.regularFont);
            this.loopIndex = 0;
            while (this.loopIndex < this.displayLines.length)
            {
                drawTextCentered(graphics, this.displayLines[this.loopIndex], 120,
                        this.rowPositions[this.loopIndex]);
                ++this.loopIndex;
            }
            this.drawSoftKeys(graphics, this.leftSoftLabel, this.rightSoftLabel);
            break;
        }
        // The debug overlay is drawn after the normal screen and covers it completely.
        if (this.debugVisible)
        {
            this.clearScreen(graphics);
            setColorAndFont(graphics, 16777215, this.boldFont);
            drawTextCentered(graphics, "DEBUG", 120, 25);
            setColorAndFont(graphics, 16711680, this.regularFont);
            drawTextCentered(graphics, "Version: " + this.version, 120, this.rowPositions[0]);
            setColorAndFont(graphics, 16777215, this.regularFont);
            drawTextCentered(graphics, "gM=" + this.screenState + ", mS=" + this.cursor
                    + " stOffs" + this.pageOffset, 120, this.rowPositions[1]);
            drawTextCentered(graphics, "clearKeys()", 120, this.rowPositions[2]);
            drawTextCentered(graphics, "Stuff=" + this.subjects.length + ", eGM "
                    + this.returnState + " "
                    + this.findSlot(1, true, true), 120, this.rowPositions[3]);
            drawTextCentered(graphics, "textboxString " + this.inputText, 120,
                    this.rowPositions[4]);
            drawTextCentered(graphics, "sNoElm " + this.emptySchedule + ", currDay "
                    + this.currentWeekday, 120, this.rowPositions[5]);
            drawTextCentered(graphics,
                    "down" + this.findSlot(this.pageOffset + this.cursor + 2,
                            true, true) + "up" + this.findSlot(
                            this.pageOffset + this.cursor, false, true), 120,
                    this.rowPositions[6]);
            drawTextCentered(graphics, this.slideX + "" + this.slideLeft, 120,
                    this.rowPositions[7]);
            // Date.toString is split after 19 characters so it fits on two rows.
            final String now = new Date().toString();
            drawTextCentered(graphics, now.substring(0, 19), 120, this.rowPositions[8]);
            drawTextCentered(graphics, now.substring(19), 120, this.rowPositions[9]);
            if (this.showImage)
            {
                drawImageCentered(graphics, this.backBuffer, 120, 160);
            }
        }
    }

    private void updateState()
    {
        // Cleared first, so only a changeState made during this call marks the frame as not to be
        // painted.
        this.stateChanged = false;
        // In debug mode no screen logic runs; only the 9 and 7 keys at the end are handled.
        if (!this.debugVisible)
        {
            // The slide moves 40 pixels per frame while in range; slideForward and slideBack
            // restart it at 120.
            if (this.slideX > -120 & this.slideX < 360)
            {
                if (this.slideLeft)
                {
                    this.slideX -= 40;
                } else
                {
                    this.slideX += 40;
                }
            }
            // Shared vertical navigation for the list-like screens. UP and DOWN move to the
            // nearest non-empty row, with paging in state 7 and fixed rows in states 11 to 13.
            if (this.screenState == 2 | this.screenState == 3
                    | this.screenState == 8 | this.screenState == 9
                    | this.screenState == 7 | this.screenState == 11
                    | this.screenState == 12 | this.screenState == 13)
            {
                if (this.gameAction == UP & !this.emptySchedule)
                {
                    // Edit-mode paging up: when at row 0, or when the previous filled subject lies
                    // before this page, jump to it. Example: pageOffset 10, cursor 0, previous
                    // filled row 7 gives cursor 7 and pageOffset 0.
                    if (this.screenState == 7 & !this.choosingSubject
                            & this.pageOffset > 0
                            & (this.cursor == 0
                                    || this.findSlot(this.pageOffset
                                            + this.cursor - 1, false, true) <= this.pageOffset - 1))
                    {
                        final int previousSlot = this.findSlot(this.pageOffset
                                + this.cursor - 1, false, true);
                        this.cursor = previousSlot % 10;
                        this.pageOffset = previousSlot - this.cursor;
                    } else if (this.screenState == 7 & this.choosingSubject
                            & this.pageOffset > 0
                            & (this.cursor == 0 || this.findSlot(this.pageOffset
                                    + this.cursor, false, true) <= this.pageOffset))
                    {
                        this.cursor = (this.findSlot(this.pageOffset
                                + this.cursor, false, true) - 1)
                                % 10;
                        this.pageOffset -= 10;
                    } else if (this.cursor > 0)
                    {
                        // Scan upward for the nearest non-empty row, stopping at row 0; if even
                        // that is empty the cursor stays. In the timetable, UP from row 2 skips
                        // empty row 1 and lands on the day name in row 0.
                        for (this.loopIndex = this.cursor - 1; "".equals(this.displayLines[this.loopIndex])
                                & this.loopIndex > 0; --this.loopIndex)
                        {
                        }
                        if (!"".equals(this.displayLines[this.loopIndex]))
                        {
                            if (this.screenState != 11 & this.screenState != 12
                                    & this.screenState != 13)
                            {
                                this.cursor = this.loopIndex;
                            } else
                            {
                                // In the editor, only value rows 4, 6, 8 and the delete row 9 are
                                // selectable; landing on the label row 5 or 7 snaps up to the
                                // value above it.
                                if (this.screenState == 11)
                                {
                                    if (this.loopIndex == 4
                                            | this.loopIndex == 6
                                            | this.loopIndex == 8
                                            | this.loopIndex == 9)
                                    {
                                        this.cursor = this.loopIndex;
                                    }
                                    if (this.loopIndex == 7)
                                    {
                                        this.cursor = 6;
                                    }
                                    if (this.loopIndex == 5)
                                    {
                                        this.cursor = 4;
                                    }
                                }
                                // In options, rows 1, 3 and 5 hold values; the label rows 2 and 4
                                // snap to the value above. Row 0 matches no rule, so UP from row 1
                                // stays put.
                                if (this.screenState == 12)
                                {
                                    if (this.loopIndex == 1
                                            | this.loopIndex == 3
                                            | this.loopIndex == 5)
                                    {
                                        this.cursor = this.loopIndex;
                                    }
                                    if (this.loopIndex == 2)
                                    {
                                        this.cursor = 1;
                                    }
                                    if (this.loopIndex == 4)
                                    {
                                        this.cursor = 3;
                                    }
                                }
                                // In lesson info, only rows 1, 5 and 8 are selectable; the cursor
                                // jumps between them, whatever the scanned row was.
                                if (this.screenState == 13)
                                {
                                    if (this.cursor == 5)
                                    {
                                        this.cursor = 1;
                                    } else if (this.cursor == 8)
                                    {
                                        this.cursor = 5;
                                    }
                                }
                            }
                        }
                    }
                }
                if (this.gameAction == DOWN & !this.emptySchedule)
                {
                    // Edit-mode paging down: at row 9, or when the next filled subject lies past
                    // this page, jump to its page. Example: pageOffset 0, cursor 9, next filled
                    // row 12 gives cursor 2 and pageOffset 10.
                    if (this.screenState == 7 & !this.choosingSubject
                            & (this.cursor == 9
                                    || this.findSlot(this.pageOffset
                                            + this.cursor + 1, true, true) >= this.pageOffset + 10))
                    {
                        if (this.findSlot(this.pageOffset + this.cursor + 1,
                                true, true) != -1)
                        {
                            final int nextSlot = this.findSlot(this.pageOffset
                                    + this.cursor + 1, true, true);
                            this.cursor = nextSlot % 10;
                            this.pageOffset = nextSlot - this.cursor;
                        }
                    } else if (this.screenState == 7 & this.choosingSubject
                            & (this.cursor == 9 || this.findSlot(this.pageOffset
                                    + this.cursor + 2, true, true) >= this.pageOffset + 11))
                    {
                        if (this.findSlot(this.pageOffset + this.cursor + 2,
                                true, true) != -1)
                        {
                            this.cursor = (this.findSlot(this.pageOffset
                                    + this.cursor + 2, true, true) - 1)
                                    % 10;
                            this.pageOffset += 10;
                        }
                    } else if (this.cursor < 9)
                    {
                        // Scan downward for the nearest non-empty row, stopping at row 9; the
                        // cursor moves only if the row found is non-empty.
                        for (this.loopIndex = this.cursor + 1; "".equals(this.displayLines[this.loopIndex])
                                & this.loopIndex < 9; ++this.loopIndex)
                        {
                        }
                        if (!"".equals(this.displayLines[this.loopIndex]))
                        {
                            if (this.screenState != 11 & this.screenState != 12
                                    & this.screenState != 13)
                            {
                                this.cursor = this.loopIndex;
                            } else
                            {
                                // Mirror of the UP rules: label rows snap down to the next value
                                // row (5 to 6, 7 to 8 in the editor; 2 to 3, 4 to 5 in options),
                                // and lesson info steps 1 to 5 to 8.
                                if (this.screenState == 11)
                                {
                                    if (this.loopIndex == 4
                                            | this.loopIndex == 6
                                            | this.loopIndex == 8
                                            | this.loopIndex == 9)
                                    {
                                        this.cursor = this.loopIndex;
                                    }
                                    if (this.loopIndex == 7)
                                    {
                                        this.cursor = 8;
                                    }
                                    if (this.loopIndex == 5)
                                    {
                                        this.cursor = 6;
                                    }
                                }
                                if (this.screenState == 12)
                                {
                                    if (this.loopIndex == 1
                                            | this.loopIndex == 3
                                            | this.loopIndex == 5)
                                    {
                                        this.cursor = this.loopIndex;
                                    }
                                    if (this.loopIndex == 2)
                                    {
                                        this.cursor = 3;
                                    }
                                    if (this.loopIndex == 4)
                                    {
                                        this.cursor = 5;
                                    }
                                }
                                if (this.screenState == 13)
                                {
                                    if (this.cursor == 1)
                                    {
                                        this.cursor = 5;
                                    } else if (this.cursor == 5)
                                    {
                                        this.cursor = 8;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            switch (this.screenState)
            {
            case 0:
                // The splash waits for FIRE only once fullSplash is set.
                if (this.gameAction == FIRE && this.fullSplash)
                {
                    this.slideForward();
                    this.changeState(1);
                }
                break;
            case 1:
                if (this.keyCode == this.selectKey | this.gameAction == FIRE)
                {
                    switch (this.cursor)
                    {
                    // Icons 2 to 4 only mark a pending open here; the open happens below, after
                    // cursor movement and title have been handled for this frame.
                    case 2:
                        this.submitPending = true;
                        break;
                    case 3:
                        this.submitPending = true;
                        break;
                    case 4:
                        this.submitPending = true;
                        break;
                    case 5:
                        this.slideForward();
                        this.changeState(4);
                        break;
                    case 6:
                        this.slideForward();
                        this.changeState(5);
                        break;
                    case 7:
                        // The exit icon closes the app right away.
                        this.exitApp();
                        break;
                    }
                }
                this.resetLabels();
                this.leftSoftLabel = "Выбор";
                this.rightSoftLabel = "";
                // The six icons form a 3 by 2 grid: UP and DOWN move between rows of the same
                // column, and LEFT and RIGHT step through 2 to 7 with wrap-around.
                if (this.gameAction == UP)
                {
                    switch (this.cursor)
                    {
                    case 5:
                        this.cursor = 2;
                        break;
                    case 6:
                        this.cursor = 3;
                        break;
                    case 7:
                        this.cursor = 4;
                        break;
                    }
                }
                if (this.gameAction == DOWN)
                {
                    switch (this.cursor)
                    {
                    case 2:
                        this.cursor = 5;
                        break;
                    case 3:
                        this.cursor = 6;
                        break;
                    case 4:
                        this.cursor = 7;
                        break;
                    }
                }
                if (this.gameAction == RIGHT)
                {
                    switch (this.cursor)
                    {
                    case 2:
                        this.cursor = 3;
                        break;
                    case 3:
                        this.cursor = 4;
                        break;
                    case 4:
                        this.cursor = 5;
                        break;
                    case 5:
                        this.cursor = 6;
                        break;
                    case 6:
                        this.cursor = 7;
                        break;
                    case 7:
                        this.cursor = 2;
                        break;
                    }
                }
                if (this.gameAction == LEFT)
                {
                    switch (this.cursor)
                    {
                    case 2:
                        this.cursor = 7;
                        break;
                    case 3:
                        this.cursor = 2;
                        break;
                    case 4:
                        this.cursor = 3;
                        break;
                    case 5:
                        this.cursor = 4;
                        break;
                    case 6:
                        this.cursor = 5;
                        break;
                    case 7:
                        this.cursor = 6;
                        break;
                    }
                }
                switch (this.cursor)
                {
                case 2:
                    this.title = "Расписание занятий";
                    break;
                case 3:
                    this.title = "Информация о занятиях";
                    break;
                case 4:
                    this.title = "Установки";
                    break;
                case 5:
                    this.title = "Помощь";
                    break;
                case 6:
                    this.title = "О создателях";
                    break;
                case 7:
                    this.title = "Выход";
                    break;
                }
                // submitPending is cleared before slideForward, because slideForward runs a nested
                // updateState that would otherwise act on it again.
                if (this.submitPending)
                {
                    this.submitPending = false;
                    this.slideForward();
                    switch (this.cursor)
                    {
                    case 2:
                        this.changeState(2);
                        break;
                    case 3:
                        // The lesson info screen opens only when no scheduled lesson lacks a bell
                        // time, or when debug is unlocked; otherwise the error screen opens with
                        // returnState 1 while cursor stays 3, so its hint and return lead to the
                        // bell-time screen.
                        if (this.isUntimedScheduleEmpty() | debugUnlocked)
                        {
                            this.changeState(13);
                            break;
                        }
                        this.errorText = "Время не заполнено";
                        this.changeState(10);
                        break;
                    case 4:
                        this.changeState(3);
                        break;
                    }
                    // Runs after changeState, so it uses the new screen's start row, for example 0
                    // for the timetable and 3 for settings; after an error it finds no case and
                    // keeps the cursor.
                    this.resetCursor();
                    break;
                }
                break;
            case 2:
                this.resetLabels();
                // LEFT and RIGHT wrap over five days when Saturday is off and six otherwise; the
                // cursor returns to the day header and scrolling restarts for the new day.
                if (this.gameAction == LEFT)
                {
                    this.slideBack();
                    this.cursor = 0;
                    if (this.shownWeekday > 0)
                    {
                        --this.shownWeekday;
                    } else if (this.saturdayOff)
                    {
                        this.shownWeekday = 4;
                    } else
                    {
                        this.shownWeekday = 5;
                    }
                    this.resetScroll();
                }
                if (this.gameAction == RIGHT)
                {
                    this.slideForward();
                    this.cursor = 0;
                    if (this.shownWeekday < 5 & !this.saturdayOff
                            || this.shownWeekday < 4 & this.saturdayOff)
                    {
                        ++this.shownWeekday;
                    } else
                    {
                        this.shownWeekday = 0;
                    }
                    this.resetScroll();
                }
                // A lesson row opens its details; layoutPending makes state 6 measure its long
                // lines first.
                if ((this.gameAction == FIRE || this.keyCode == this.selectKey)
                        && this.cursor != 0)
                {
                    this.slideForward();
                    this.layoutPending = true;
                    this.changeState(6);
                }
                // Both branches give day * 8 + cursor - 2, because row 2 is lesson 1. Example:
                // Tuesday, cursor 4 gives 8 + 2 = 10.
                if (this.shownWeekday == 0)
                {
                    this.selectedSlotIndex = this.cursor - 2;
                } else
                {
                    this.selectedSlotIndex = (this.shownWeekday << 3) + this.cursor - 2;
                }
                if (this.cursor != 0)
                {
                    this.leftSoftLabel = "Подробнее";
                }
                this.rightSoftLabel = "Назад";
                this.title = "Расписание";
                this.displayLines[0] = this.weekdayNames[this.shownWeekday];
                this.displayLines[1] = "";
                this.loopIndex = 0;
                while (this.loopIndex < 8)
                {
                    // A slot appears only when it holds a subject whose name is not empty; a slot
                    // pointing at a deleted subject stays blank. Rows read "1) name" up to "8)
                    // name".
                    if (this.scheduleSlots[(this.shownWeekday << 3) + this.loopIndex] != 999
                            && !"".equals(this.subjects[this.scheduleSlots[(this.shownWeekday << 3)
                                    + this.loopIndex]][0]))
                    {
                        this.displayLines[this.loopIndex + 2] = this.loopIndex
                                + 1
                                + ") "
                                + this.subjects[this.scheduleSlots[(this.shownWeekday << 3)
                                        + this.loopIndex]][0];
                    }
                    ++this.loopIndex;
                }
                // With all eight lesson rows blank, the day shows instructions for adding subjects
                // and building a timetable instead.
                if ("".equals(this.displayLines[2]) & this.displayLines[3].equals("") & "".equals(this.displayLines[4])
                        & "".equals(this.displayLines[5]) & "".equals(this.displayLines[6])
                        & "".equals(this.displayLines[7]) & "".equals(this.displayLines[8])
                        & "".equals(this.displayLines[9]))
                {
                    this.emptySchedule = true;
                    this.displayLines[3] = "Нет элементов. Вы можете";
                    this.displayLines[4] = "добавить предметы в";
                    this.displayLines[5] = "меню Установки -> Предметы";
                    this.displayLines[6] = "и составить расписание в";
                    this.displayLines[7] = "меню Установки -> Расписание";
                } else
                {
                    this.emptySchedule = false;
                }
                // Widths are measured every frame, so the cursor row is measured in bold.
                this.layoutText(this.displayLines);
                this.loopIndex = 0;
                // A row wider than 240 pixels moves its centre 2 pixels a frame between 240 -
                // width / 2 (right edge on screen) and width / 2 (left edge on screen). Example:
                // width 300 swings between 90 and 150, which takes 30 frames each way.
                while (this.loopIndex < 10)
                {
                    if (this.lineWidths[this.loopIndex] > 240)
                    {
                        if (this.lineScrollReverse[this.loopIndex])
                        {
                            if (this.lineScrollOffsets[this.loopIndex] < this.lineWidths[this.loopIndex] / 2)
                            {
                                this.lineScrollOffsets[this.loopIndex] += 2;
                            } else
                            {
                                this.lineScrollReverse[this.loopIndex] = false;
                            }
                        } else if (this.lineScrollOffsets[this.loopIndex] > 240 - this.lineWidths[this.loopIndex] / 2)
                        {
                            this.lineScrollOffsets[this.loopIndex] -= 2;
                        } else
                        {
                            this.lineScrollReverse[this.loopIndex] = true;
                        }
                    }
                    ++this.loopIndex;
                }
                // Back returns to the main menu on the timetable icon and leaves empty-day mode.
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(1);
                    this.emptySchedule = false;
                    this.cursor = 2;
                    break;
                }
                break;
            case 3:
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(1);
                    this.cursor = 4;
                }
                // Rows 3 to 6 open subjects, slot setup, bell times and options; changeState(3)
                // later restores the cursor to the row that was left.
                if (this.gameAction == FIRE || this.keyCode == this.selectKey)
                {
                    if (this.cursor == 3)
                    {
                        this.slideForward();
                        this.changeState(7);
                    }
                    if (this.cursor == 4)
                    {
                        this.slideForward();
                        this.changeState(8);
                    }
                    if (this.cursor == 5)
                    {
                        this.slideForward();
                        this.changeState(9);
                    }
                    if (this.cursor == 6)
                    {
                        this.slideForward();
                        this.changeState(12);
                    }
                }
                this.resetLabels();
                this.leftSoftLabel = "Выбор";
                this.rightSoftLabel = "Назад";
                this.title = "Установки";
                this.displayLines[3] = "Предметы";
                this.displayLines[4] = "Расписание";
                this.displayLines[5] = "Время";
                this.displayLines[6] = "Опции программы";
                break;
            case 4:
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(1);
                    this.helpPage = 0;
                }
                // Pages step within 0 to 10, sliding in the direction of travel; leaving help
                // resets to page 0.
                if (this.gameAction == LEFT && this.helpPage > 0)
                {
                    this.slideBack();
                    --this.helpPage;
                }
                if (this.gameAction == RIGHT && this.helpPage < 10)
                {
                    this.slideForward();
                    ++this.helpPage;
                }
                this.resetLabels();
                this.leftSoftLabel = "";
                this.rightSoftLabel = "Назад";
                this.title = "Помощь";
                switch (this.helpPage)
                {
                case 0:
                    this.displayLines[0] = "Расписание занятий";
                    this.displayLines[1] = "v." + this.version;
                    this.displayLines[2] = "Программа позволяет";
                    this.displayLines[3] = "хранить расписание занятий.";
                    this.displayLines[4] = "Можно указывать время,";
                    this.displayLines[5] = "учителей и кабинет,";
                    this.displayLines[6] = "в котором проводится";
                    this.displayLines[7] = "занятие.";
                    this.displayLines[8] = "";
                    this.displayLines[9] = "";
                    break;
                case 1:
                    this.displayLines[0] = "Управление в расписании:";
                    this.displayLines[1] = "Изменить день недели -";
                    this.displayLines[2] = "кнопки влево/вправо.";
                    this.displayLines[3] = "Выбрать занятие -";
                    this.displayLines[4] = "кнопки вверх/вниз.";
                    this.displayLines[5] = "Подробнее о занятии -";
                    this.displayLines[6] = "5, центр джоя или";
                    this.displayLines[7] = "левый софт. Текст";
                    this.displayLines[8] = "прокручивается, если он";
                    this.displayLines[9] = "не помещается на экране.";
                    break;
                case 2:
                    this.displayLines[0] = "Предметы:";
                    this.displayLines[1] = "Чтобы добавить предметы в";
                    this.displayLines[2] = "список, войдите в меню";
                    this.displayLines[3] = "Установки -> Предметы и";
                    this.displayLines[4] = "выберите \"Новый предмет\".";
                    this.displayLines[5] = "Чтобы изменить существующий,";
                    this.displayLines[6] = "выберите предмет и нажмите";
                    this.displayLines[7] = "\"Изменить\". Введите название,";
                    this.displayLines[8] = "аудиторию и учителя,";
                    this.displayLines[9] = "нажмите \"Готово\".";
                    break;
                case 3:
                    this.displayLines[0] = "Составление расписания:";
                    this.displayLines[1] = "Для составления расписания";
                    this.displayLines[2] = "войдите в меню";
                    this.displayLines[3] = "Установки -> Расписание.";
                    this.displayLines[4] = "Выберите слот для занятия,";
                    this.displayLines[5] = "затем предмет для установки";
                    this.displayLines[6] = "в слот.";
                    this.displayLines[7] = "";
                    this.displayLines[8] = "";
                    this.displayLines[9] = "";
                    break;
                case 4:
                    this.displayLines[0] = "Установка времени звонков:";
                    this.displayLines[1] = "Для установки времени звонков,";
                    this.displayLines[2] = "войдите в меню";
                    this.displayLines[3] = "Установки -> Время.";
                    this.displayLines[4] = "Выберите номер занятия,";
                    this.displayLines[5] = "наберите время в формате";
                    this.displayLines[6] = "HH:MM. Доступные разделители:";
                    this.displayLines[7] = "двоеточие, точка и пробел.";
                    this.displayLines[8] = "";
                    this.displayLines[9] = "";
                    break;
                case 5:
                    this.displayLines[0] = "Домашнее задание:";
                    this.displayLines[1] = "Для каждого предмета можно";
                    this.displayLines[2] = "записать/прочесть домашнее";
                    this.displayLines[3] = "задание на следующий урок.";
                    this.displayLines[4] = "Для этого зайдите в подробный";
                    this.displayLines[5] = "просмотр предмета из";
                    this.displayLines[6] = "расписания и выберите пункт";
                    this.displayLines[7] = "\"Домашнее задание\".";
                    this.displayLines[8] = "";
                    this.displayLines[9] = "";
                    break;
                case 6:
                    this.displayLines[0] = "Опции программы:";
                    this.displayLines[1] = "Программа позволяет создать";
                    this.displayLines[2] = "несколько расписаний и выбрать";
                    this.displayLines[3] = "одно из них для отображения.";
                    this.displayLines[4] = "Доступно 10 слотов для";
                    this.displayLines[5] = "расписаний. Каждое расписание";
                    this.displayLines[6] = "можно настроить и переимено-";
                    this.displayLines[7] = "вать. Можно указать,";
                    this.displayLines[8] = "будет ли отображаться суббота";
                    this.displayLines[9] = "в списке учебных дней.";
                    break;
                case 7:
                    this.displayLines[0] = "Опции программы:";
                    this.displayLines[1] = "Также в опциях можно задать";
                    this.displayLines[2] = "продолжительность занятия,";
                    this.displayLines[3] = "что скажется на информации";
                    this.displayLines[4] = "о занятиях и статистике.";
                    this.displayLines[5] = "";
                    this.displayLines[6] = "";
                    this.displayLines[7] = "";
                    this.displayLines[8] = "";
                    this.displayLines[9] = "";
                    break;
                case 8:
                    this.displayLines[0] = "Информация о занятиях:";
                    this.displayLines[1] = "Здесь можно посмотреть,";
                    this.displayLines[2] = "идет ли сейчас занятие и ";
                    this.displayLines[3] = "через какое время оно";
                    this.displayLines[4] = "кончится. Также можно";
                    this.displayLines[5] = "узнать, через сколько минут";
                    this.displayLines[6] = "начинается следующее занятие.";
                    this.displayLines[7] = "";
                    this.displayLines[8] = "";
                    this.displayLines[9] = "";
                    break;
                case 9:
                    this.displayLines[0] = "Статистика:";
                    this.displayLines[1] = "Чтобы открыть статистику,";
                    this.displayLines[2] = "зайдите в Меню -> Инф.";
                    this.displayLines[3] = "о занятиях -> Статистика.";
                    this.displayLines[4] = "Статистика генерируется";
                    this.displayLines[5] = "автоматически по текущему";
                    this.displayLines[6] = "расписанию.";
                    this.displayLines[7] = "";
                    this.displayLines[8] = "";
                    this.displayLines[9] = "";
                    break;
                case 10:
                    this.displayLines[0] = "Обратная связь:";
                    this.displayLines[1] = "Свои вопросы и пожелания";
                    this.displayLines[2] = "пишите на контакты, указанные";
                    this.displayLines[3] = "в меню \"О создателях\".";
                    this.displayLines[4] = "";
                    this.displayLines[5] = "";
                    this.displayLines[6] = "";
                    this.displayLines[7] = "";
                    this.displayLines[8] = "";
                    this.displayLines[9] = "";
                    break;
                }
                break;
            case 5:
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(1);
                }
                // The select key asks the platform to open a web address through openUrl.
                if (this.keyCode == this.selectKey || this.gameAction == FIRE)
                {
                    this.openUrl("http://group.example/club");
                }
                // KEY_NUM7 is counted four times; the fifth press sets debugUnlocked, which also
                // adds a line to this page.
                if (this.keyCode == KEY_NUM7)
                {
                    if (this.unlockPresses < 4)
                    {
                        ++this.unlockPresses;
                    } else
                    {
                        debugUnlocked = true;
                    }
                }
                this.resetLabels();
                this.leftSoftLabel = "Группа VK";
                this.rightSoftLabel = "Назад";
                this.title = "О создателях";
                this.displayLines[0] = "Программист:";
                this.displayLines[1] = "Alex Example";
                this.displayLines[2] = "ICQ 000-000-001";
                this.displayLines[3] = "group.example/club";
                this.displayLines[4] = "";
                this.displayLines[5] = "Дизайнер:";
                this.displayLines[6] = "Sam Example";
                this.displayLines[7] = "ICQ 000-000-002";
                this.displayLines[8] = "";
                if (debugUnlocked)
                {
                    this.displayLines[9] = "DEBUG MODE ENABLED";
                    break;
                }
                break;
            case 6:
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(2);
                }
                // Opens a TextBox of up to 1000 characters with the lesson's homework (column 3);
                // commandAction stores the result under the subject's "scheduleStuff3" key.
                if (this.keyCode == this.selectKey || this.gameAction == FIRE)
                {
                    (this.inputBox = new TextBox("Домашнее задание",
                            this.subjects[this.scheduleSlots[this.selectedSlotIndex]][3],
                            1000, TextField.ANY)).addCommand(this.backCommand);
                    this.inputBox.addCommand(this.okCommand);
                    this.inputBox.addCommand(this.clearCommand);
                    this.inputBox.setCommandListener(this);
                    Display.getDisplay(this.midlet).setCurrent(this.inputBox);
                }
                this.resetLabels();
                this.leftSoftLabel = "Выбор";
                this.rightSoftLabel = "Назад";
                this.title = "Занятие";
                this.displayLines[0] = "";
                this.displayLines[1] = "Название:";
                this.displayLines[2] = this.subjects[this.scheduleSlots[this.selectedSlotIndex]][0];
                this.displayLines[3] = "Время занятия:";
                // cursor was not reset when this screen opened, so it still holds the timetable
                // row, and cursor - 2 picks the bell time of that lesson number.
                if (!"".equals(this.callTimes[this.cursor - 2]))
                {
                    this.displayLines[4] = this.callTimes[this.cursor - 2];
                } else
                {
                    this.displayLines[4] = "(не установлено)";
                }
                this.displayLines[5] = "Аудитория:";
                if (!"".equals(this.subjects[this.scheduleSlots[this.selectedSlotIndex]][1]))
                {
                    this.displayLines[6] = this.subjects[this.scheduleSlots[this.selectedSlotIndex]][1];
                } else
                {
                    this.displayLines[6] = "(не установлено)";
                }
                this.displayLines[7] = "Учитель:";
                if (!"".equals(this.subjects[this.scheduleSlots[this.selectedSlotIndex]][2]))
                {
                    this.displayLines[8] = this.subjects[this.scheduleSlots[this.selectedSlotIndex]][2];
                } else
                {
                    this.displayLines[8] = "(не установлено)";
                }
                this.displayLines[9] = "Домашнее задание";
                // First frame after entry: measure the name and teacher in bold, centre them if
                // they fit in 240 pixels, otherwise start with the left edge at x = 0 (centre at
                // width / 2). Scrolling starts on the next frame.
                if (this.layoutPending)
                {
                    this.line2Width = this.boldFont.stringWidth(this.displayLines[2]);
                    this.line8Width = this.boldFont.stringWidth(this.displayLines[8]);
                    if (this.line2Width <= 240)
                    {
                        this.line2Offset = 120;
                    } else
                    {
                        this.line2Offset = this.line2Width / 2;
                    }
                    if (this.line8Width <= 240)
                    {
                        this.line8Offset = 120;
                    } else
                    {
                        this.line8Offset = this.line8Width / 2;
                    }
                    this.layoutPending = false;
                    break;
                }
                // Same back-and-forth 2-pixel step as the timetable rows, kept separately for rows
                // 2 and 8.
                if (this.line2Width > 240)
                {
                    if (this.line2ScrollForward)
                    {
                        if (this.line2Offset < this.line2Width / 2)
                        {
                            this.line2Offset += 2;
                        } else
                        {
                            this.line2ScrollForward = false;
                        }
                    } else if (this.line2Offset > 240 - this.line2Width / 2)
                    {
                        this.line2Offset -= 2;
                    } else
                    {
                        this.line2ScrollForward = true;
                    }
                }
                if (this.line8Width > 240)
                {
                    if (this.line8ScrollForward)
                    {
                        if (this.line8Offset < this.line8Width / 2)
                        {
                            this.line8Offset += 2;
                        } else
                        {
                            this.line8ScrollForward = false;
                        }
                    } else if (this.line8Offset > 240 - this.line8Width / 2)
                    {
                        this.line8Offset -= 2;
                    } else
                    {
                        this.line8ScrollForward = true;
                    }
                }
                break;
            case 7:
                if (this.keyCode == this.backKey)
                {
                    // Back leads to settings from the subject list, or to slot setup from the
                    // picker.
                    if (!this.choosingSubject)
                    {
                        this.slideBack();
                        this.changeState(3);
                    } else
                    {
                        this.slideBack();
                        this.changeState(8);
                    }
                }
                if (this.gameAction == FIRE || this.keyCode == this.selectKey)
                {
                    // Edit mode opens the editor for absolute row pageOffset + cursor, after
                    // saving the current row and a copy of its three text fields for a later
                    // cancel.
                    if (!this.choosingSubject)
                    {
                        this.slideForward();
                        this.savedCursor = this.cursor;
                        this.editIndex = this.pageOffset + this.cursor;
                        this.editBackup[0] = this.subjects[this.editIndex][0];
                        this.editBackup[1] = this.subjects[this.editIndex][1];
                        this.editBackup[2] = this.subjects[this.editIndex][2];
                        this.changeState(11);
                    } else
                    {
                        this.slideForward();
                        // Picker mode stores the displayed subject, pageOffset + cursor + 1, into
                        // the slot chosen in setup and persists it. Example: setupWeekday 2,
                        // savedSlot 4 writes slot 2 * 8 + 4 - 2 = 18.
                        this.scheduleSlots[(this.setupWeekday << 3) + this.savedSlot
                                - 2] = this.pageOffset + this.cursor + 1;
                        saveInt(this.pageOffset + this.cursor + 1, "c"
                                + this.scheduleIndex + "S" + "scheduleData"
                                + ((this.setupWeekday << 3) + this.savedSlot - 2));
                        this.changeState(8);
                    }
                }
                this.resetLabels();
                if (!this.choosingSubject)
                {
                    // The first row of the first page is the placeholder, so its action is Create
                    // rather than Edit.
                    if (this.cursor == 0 & this.pageOffset == 0)
                    {
                        this.leftSoftLabel = "Создать";
                    } else
                    {
                        this.leftSoftLabel = "Изменить";
                    }
                    this.rightSoftLabel = "Назад";
                    this.title = "Предметы";
                } else
                {
                    this.leftSoftLabel = "Выбор";
                    this.rightSoftLabel = "Назад";
                    this.title = "Выбор предмета";
                }
                if (!this.choosingSubject)
                {
                    this.loopIndex = 0;
                    while (this.loopIndex < 10)
                    {
                        // Rows past the end of subjects keep the empty text from resetLabels,
                        // which ends the list for navigation.
                        if (this.pageOffset + this.loopIndex < this.subjects.length)
                        {
                            this.displayLines[this.loopIndex] = this.subjects[this.pageOffset
                                    + this.loopIndex][0];
                        }
                        ++this.loopIndex;
                    }
                    break;
                }
                this.loopIndex = 0;
                while (this.loopIndex < 10)
                {
                    if (this.pageOffset + this.loopIndex + 1 < this.subjects.length)
                    {
                        this.displayLines[this.loopIndex] = this.subjects[this.pageOffset
                                + this.loopIndex + 1][0];
                    }
                    ++this.loopIndex;
                }
                break;
            case 8:
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(3);
                }
                if (this.gameAction == LEFT)
                {
                    this.slideBack();
                    this.cursor = 0;
                    // Day wrapping matches the timetable screen: five days with Saturday off, six
                    // otherwise.
                    if (this.setupWeekday > 0)
                    {
                        --this.setupWeekday;
                    } else if (this.saturdayOff)
                    {
                        this.setupWeekday = 4;
                    } else
                    {
                        this.setupWeekday = 5;
                    }
                }
                if (this.gameAction == RIGHT)
                {
                    this.slideForward();
                    this.cursor = 0;
                    if (this.setupWeekday < 5 & !this.saturdayOff
                            || this.setupWeekday < 4 & this.saturdayOff)
                    {
                        ++this.setupWeekday;
                    } else
                    {
                        this.setupWeekday = 0;
                    }
                }
                // FIRE on a lesson row opens the subject picker only if at least one real subject
                // (row 1 or later) exists; otherwise the error screen shows the no-subjects hint.
                if (this.gameAction == FIRE && this.cursor != 0)
                {
                    if (this.findSlot(1, true, true) != -1)
                    {
                        this.slideForward();
                        this.savedSlot = this.cursor;
                        this.changeState(7);
                    } else
                    {
                        this.slideForward();
                        this.errorText = "Нет предметов";
                        this.changeState(10);
                    }
                }
                // The select key clears the highlighted slot to 999 and persists it at once.
                if (this.keyCode == this.selectKey && this.cursor != 0)
                {
                    this.scheduleSlots[(this.setupWeekday << 3) + this.cursor
                            - 2] = 999;
                    saveInt(999, "c" + this.scheduleIndex + "S" + "scheduleData"
                            + ((this.setupWeekday << 3) + this.cursor - 2));
                }
                this.resetLabels();
                if (this.cursor == 0)
                {
                    this.leftSoftLabel = "";
                } else
                {
                    this.leftSoftLabel = "Удалить";
                }
                this.rightSoftLabel = "Назад";
                this.title = "Настройка расписания";
                this.displayLines[0] = this.weekdayNames[this.setupWeekday];
                this.displayLines[1] = "";
                this.loopIndex = 2;
                while (this.loopIndex < 10)
                {
                    // Each lesson row shows its number (row - 1) with the subject name, or the
                    // not-set text when the slot is empty or its subject has no name.
                    if (this.scheduleSlots[(this.setupWeekday << 3) + this.loopIndex
                            - 2] != 999)
                    {
                        if (!"".equals(this.subjects[this.scheduleSlots[(this.setupWeekday << 3)
                                + this.loopIndex - 2]][0]))
                        {
                            this.displayLines[this.loopIndex] = this.loopIndex
                                    - 1
                                    + ") "
                                    + this.subjects[this.scheduleSlots[(this.setupWeekday << 3)
                                            + this.loopIndex - 2]][0];
                        } else
                        {
                            this.displayLines[this.loopIndex] = this.loopIndex
                                    - 1 + ") Не установлено";
                        }
                    } else
                    {
                        this.displayLines[this.loopIndex] = this.loopIndex
                                - 1 + ") Не установлено";
                    }
                    ++this.loopIndex;
                }
                break;
            case 9:
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(3);
                }
                // FIRE opens a five-character TextBox with the current bell time of lesson cursor
                // - 1; commandAction validates the input.
                if (this.gameAction == FIRE)
                {
                    (this.inputBox = new TextBox("Время HH:MM",
                            this.callTimes[this.cursor - 2], 5, TextField.ANY)).addCommand(this.backCommand);
                    this.inputBox.addCommand(this.okCommand);
                    this.inputBox.setCommandListener(this);
                    Display.getDisplay(this.midlet).setCurrent(this.inputBox);
                }
                // The select key erases the bell time in memory and in storage.
                if (this.keyCode == this.selectKey)
                {
                    this.callTimes[this.cursor - 2] = "";
                    saveString("", "c" + this.scheduleIndex + "S" + "scheduleTime"
                            + (this.cursor - 2));
                }
                this.resetLabels();
                this.leftSoftLabel = "Удалить";
                this.rightSoftLabel = "Назад";
                this.title = "Время звонков";
                this.loopIndex = 0;
                while (this.loopIndex < 8)
                {
                    if (!"".equals(this.callTimes[this.loopIndex]))
                    {
                        this.displayLines[this.loopIndex + 2] = this.loopIndex
                                + 2 - 1 + ") "
                                + this.callTimes[this.loopIndex];
                    } else
                    {
                        this.displayLines[this.loopIndex + 2] = this.loopIndex
                                + 2 - 1 + ") Не установлено";
                    }
                    ++this.loopIndex;
                }
                break;
            case 10:
                this.resetLabels();
                this.leftSoftLabel = "";
                this.rightSoftLabel = "";
                this.title = "Ошибка";
                this.displayLines[3] = "Ошибка!";
                this.displayLines[5] = "Причина:";
                this.displayLines[6] = this.errorText;
                // The hint depends on where the error came from: time format for bell times,
                // freeing space for a full subject list, creating subjects for slot setup, and
                // filling times for the lesson info check.
                if (this.returnState == 9)
                {
                    this.displayLines[7] = "Время вводится в формате";
                    this.displayLines[8] = "HH:MM, например 8:40";
                }
                if (this.returnState == 11 & this.subjectsFull)
                {
                    this.displayLines[7] = "Освободите место, удалив";
                    this.displayLines[8] = "существующие предметы.";
                }
                if (this.returnState == 8)
                {
                    this.displayLines[7] = "Вы можете создать предметы";
                    this.displayLines[8] = "в меню Установки -> Предметы.";
                }
                if (this.returnState == 1 & this.cursor == 3)
                {
                    this.displayLines[7] = "Заполните время для всех";
                    this.displayLines[8] = "занятий в Установки -> Время.";
                }
                // The screen closes after 3.5 seconds or on select or FIRE, but never during a
                // render into backBuffer, so capturing it for a slide cannot trigger the return.
                if ((System.currentTimeMillis() > this.errorTime + 3500L
                        | this.keyCode == this.selectKey
                        | this.gameAction == FIRE)
                        & !this.renderingToBuffer)
                {
                    if (this.returnState == 11 & this.subjectsFull)
                    {
                        this.slideBack();
                        this.changeState(7);
                        this.subjectsFull = false;
                        break;
                    }
                    if (this.returnState == 11 & this.cursor == 6)
                    {
                        this.slideBack();
                        this.changeState(11);
                        this.cursor = 6;
                        break;
                    }
                    // After a bell-time error the cursor goes back to the row being edited, saved
                    // in errorCursor; changeState(9) from the error screen does not reset it.
                    if (this.returnState == 9)
                    {
                        this.slideBack();
                        this.changeState(9);
                        this.cursor = this.errorCursor;
                        break;
                    }
                    // A failed lesson info check sends the user to the bell-time screen on its
                    // first row.
                    if (this.returnState == 1 & this.cursor == 3)
                    {
                        this.slideBack();
                        this.changeState(9);
                        this.cursor = 2;
                        break;
                    }
                    this.slideBack();
                    this.changeState(this.returnState);
                    break;
                }
                break;
            case 11:
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    // Cancel restores name, room and teacher from editBackup, since text entries
                    // change subjects in memory at once.
                    for (this.loopIndex = 0; this.loopIndex < 3;
                            this.subjects[this.editIndex][this.loopIndex] = this.editBackup[this.loopIndex],
                            ++this.loopIndex)
                    {
                    }
                    this.changeState(7);
                }
                if (this.gameAction == FIRE)
                {
                    boolean inputBoxOpened = false;
                    switch (this.cursor)
                    {
                    case 4:
                        // Creating a subject starts with an empty name box instead of the
                        // placeholder text; maximum lengths are 50 for the name, 15 for the room
                        // and 100 for the teacher.
                        if (this.savedCursor == 0 & this.pageOffset == 0)
                        {
                            this.inputBox = new TextBox("Название", "", 50, TextField.ANY);
                        } else
                        {
                            this.inputBox = new TextBox("Название",
                                    this.subjects[this.editIndex][0], 50, TextField.ANY);
                        }
                        inputBoxOpened = true;
                        break;
                    case 6:
                        this.inputBox = new TextBox("Аудитория",
                                this.subjects[this.editIndex][1], 15, TextField.ANY);
                        inputBoxOpened = true;
                        break;
                    case 8:
                        this.inputBox = new TextBox("Учитель",
                                this.subjects[this.editIndex][2], 100, TextField.ANY);
                        inputBoxOpened = true;
                        break;
                    case 9:
                        this.slideForward();
                        // Deleting clears all four fields in memory and storage, then empties
                        // every slot that points at this row so no lesson refers to it.
                        for (this.loopIndex = 0; this.loopIndex < 4;
                                this.subjects[this.editIndex][this.loopIndex] = "",
                                ++this.loopIndex)
                        {
                        }
                        for (this.loopIndex = 0; this.loopIndex < 4;
                                saveString("", "c" + this.scheduleIndex + "S"
                                        + this.editIndex + "scheduleStuff"
                                        + this.loopIndex), ++this.loopIndex)
                        {
                        }
                        for (this.loopIndex = 0; this.loopIndex < this.scheduleSlots.length;
                                ++this.loopIndex)
                        {
                            if (this.scheduleSlots[this.loopIndex] == this.editIndex)
                            {
                                this.scheduleSlots[this.loopIndex] = 999;
                                saveInt(999, "c" + this.scheduleIndex + "S" + "scheduleData" + this.loopIndex);
                            }
                        }
                        this.changeState(7);
                        this.resetCursor();
                        break;
                    }
                    if (inputBoxOpened)
                    {
                        this.inputBox.addCommand(this.backCommand);
                        this.inputBox.addCommand(this.okCommand);
                        this.inputBox.setCommandListener(this);
                        Display.getDisplay(this.midlet).setCurrent(this.inputBox);
                    }
                }
                if (this.keyCode == this.selectKey)
                {
                    // Done in create mode copies the three fields from placeholder row 0 into the
                    // first free row, persists them there, and restores the placeholder. If no row
                    // is free, the placeholder is still restored, subjectsFull is set and the
                    // error screen opens.
                    if (this.savedCursor == 0 & this.pageOffset == 0)
                    {
                        this.itemCount = this.findSlot(0, true, false);
                        if (this.itemCount != -1)
                        {
                            this.slideForward();
                            for (this.loopIndex = 0; this.loopIndex < 3;
                                    this.subjects[this.itemCount][this.loopIndex] = this.subjects[this.editIndex][this.loopIndex],
                                    ++this.loopIndex)
                            {
                            }
                            for (this.loopIndex = 0; this.loopIndex < 3;
                                    saveString(this.subjects[this.itemCount][this.loopIndex],
                                            "c" + this.scheduleIndex + "S"
                                                    + this.itemCount
                                                    + "scheduleStuff"
                                                    + this.loopIndex),
                                    ++this.loopIndex)
                            {
                            }
                            this.subjects[this.editIndex][0] = "Новый предмет";
                            this.subjects[this.editIndex][1] = "";
                            this.subjects[this.editIndex][2] = "";
                            this.changeState(7);
                        } else
                        {
                            this.slideForward();
                            this.errorText = "Нет места для новых предметов";
                            this.subjectsFull = true;
                            this.subjects[this.editIndex][0] = "Новый предмет";
                            this.subjects[this.editIndex][1] = "";
                            this.subjects[this.editIndex][2] = "";
                            this.changeState(10);
                        }
                    } else
                    {
                        // Done on an existing subject persists its three text fields under its own
                        // row keys.
                        this.slideForward();
                        for (this.loopIndex = 0; this.loopIndex < 3;
                                saveString(this.subjects[this.editIndex][this.loopIndex],
                                        "c" + this.scheduleIndex + "S"
                                                + this.editIndex
                                                + "scheduleStuff"
                                                + this.loopIndex),
                                ++this.loopIndex)
                        {
                        }
                        this.changeState(7);
                    }
                }
                this.resetLabels();
                this.leftSoftLabel = "Готово";
                this.rightSoftLabel = "Отмена";
                if (this.savedCursor == 0 & this.pageOffset == 0)
                {
                    this.title = "Создание предмета";
                } else
                {
                    this.title = "Изменение предмета";
                }
                this.displayLines[3] = "Название:";
                this.displayLines[4] = this.subjects[this.editIndex][0];
                this.displayLines[5] = "Аудитория:";
                if (!"".equals(this.subjects[this.editIndex][1]))
                {
                    this.displayLines[6] = this.subjects[this.editIndex][1];
                } else
                {
                    this.displayLines[6] = "(не установлено)";
                }
                this.displayLines[7] = "Учитель:";
                if (!"".equals(this.subjects[this.editIndex][2]))
                {
                    this.displayLines[8] = this.subjects[this.editIndex][2];
                } else
                {
                    this.displayLines[8] = "(не установлено)";
                }
                // The delete row exists only when editing an existing subject.
                if (this.savedCursor == 0 & this.pageOffset == 0)
                {
                    break;
                }
                this.displayLines[9] = "Удалить предмет";
                break;
            case 12:
                // Labels are reset first here because the LEFT and RIGHT handling below writes row
                // 1 directly.
                this.resetLabels();
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(3);
                }
                if (this.keyCode == this.selectKey || this.gameAction == FIRE)
                {
                    switch (this.cursor)
                    {
                    // Select or FIRE on row 1 opens a rename box limited to 15 characters.
                    case 1:
                        (this.inputBox = new TextBox("Переименование",
                                this.scheduleNames[this.scheduleIndex], 15, TextField.ANY)).addCommand(this.backCommand);
                        this.inputBox.addCommand(this.okCommand);
                        this.inputBox.setCommandListener(this);
                        Display.getDisplay(this.midlet).setCurrent(this.inputBox);
                        break;
                    }
                }
                if (this.gameAction == LEFT)
                {
                    // Changing the timetable only shows a wait message and sets reloadPending; run
                    // saves and reloads after painting this frame.
                    if (this.cursor == 1 && this.scheduleIndex > 0)
                    {
                        --this.scheduleIndex;
                        this.displayLines[1] = "Подождите..";
                        this.reloadPending = true;
                    }
                    // LEFT and RIGHT both toggle the Saturday flag and store 1 or 0 under the
                    // per-timetable key.
                    if (this.cursor == 3)
                    {
                        this.saturdayOff = !this.saturdayOff;
                        if (this.saturdayOff)
                        {
                            saveInt(1, this.scheduleIndex + "satNotLearning");
                        } else
                        {
                            saveInt(0, this.scheduleIndex + "satNotLearning");
                        }
                    }
                    // Lesson length moves in 5-minute steps within 20 to 150 and is stored
                    // globally.
                    if (this.cursor == 5 && this.lessonMinutes > 20)
                    {
                        this.lessonMinutes -= 5;
                        saveInt(this.lessonMinutes, "stuffLength");
                    }
                }
                if (this.gameAction == RIGHT)
                {
                    if (this.cursor == 1
                            && this.scheduleIndex < this.scheduleNames.length - 1)
                    {
                        ++this.scheduleIndex;
                        this.displayLines[1] = "Подождите..";
                        this.reloadPending = true;
                    }
                    if (this.cursor == 3)
                    {
                        this.saturdayOff = !this.saturdayOff;
                        if (this.saturdayOff)
                        {
                            saveInt(1, this.scheduleIndex + "satNotLearning");
                        } else
                        {
                            saveInt(0, this.scheduleIndex + "satNotLearning");
                        }
                    }
                    if (this.cursor == 5 && this.lessonMinutes < 150)
                    {
                        this.lessonMinutes += 5;
                        saveInt(this.lessonMinutes, "stuffLength");
                    }
                }
                if (this.cursor == 1)
                {
                    this.leftSoftLabel = "Переимен.";
                }
                this.rightSoftLabel = "Назад";
                this.title = "Опции программы";
                this.displayLines[0] = "Выбор расписания:";
                if (!this.reloadPending)
                {
                    this.displayLines[1] = this.scheduleNames[this.scheduleIndex];
                } else
                {
                    this.displayLines[1] = "Подождите..";
                }
                this.displayLines[2] = "Суббота - учебный день:";
                if (this.saturdayOff)
                {
                    this.displayLines[3] = "Нет";
                } else
                {
                    this.displayLines[3] = "Да";
                }
                this.displayLines[4] = "Продолжительность занятия:";
                this.displayLines[5] = this.lessonMinutes + " мин.";
                break;
            case 13:
                this.resetLabels();
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(1);
                    this.cursor = 3;
                }
                // Hour and minute come from fixed positions in Date.toString, characters 11 to 12
                // and 14 to 15.
                final String now = new Date().toString();
                final int hour = Integer.parseInt(now.substring(11, 13));
                final int minute = Integer.parseInt(now.substring(14, 16));
                // -1 means no lesson found
                this.currentLessonSlot = -1;
                this.nextLessonSlot = -1;
                int currentLessonRemaining = 0;
                int nextLessonRemaining = 0;
                int currentLessonRow = 0;
                int nextLessonRow = 0;
                this.loopIndex = 0;
                // The current lesson is the first lesson number, by order in callTimes, whose bell
                // time has passed and whose end (bell plus lessonMinutes) has not, and whose slot
                // today holds a named subject. Example: now 10:05 (605 minutes), bell 09:30 (570)
                // and 45 minutes gives 615 > 605, so 10 minutes remain.
                while (this.loopIndex < 8)
                {
                    if (!"".equals(this.callTimes[this.loopIndex]))
                    {
                        final int bellHour = Integer.parseInt(this.callTimes[this.loopIndex].substring(0, 2));
                        final int bellMinute = Integer.parseInt(this.callTimes[this.loopIndex].substring(3, 5));
                        if (hour * 60 + minute >= bellHour * 60 + bellMinute && bellHour * 60 + bellMinute + this.lessonMinutes > hour * 60 + minute && this.scheduleSlots[(this.currentWeekday << 3) + this.loopIndex] != 999 && !"".equals(this.subjects[this.scheduleSlots[(this.currentWeekday << 3) + this.loopIndex]][0]))
                        {
                            currentLessonRemaining = bellHour * 60 + bellMinute + this.lessonMinutes - (hour * 60 + minute);
                            this.currentLessonSlot = (this.currentWeekday << 3) + this.loopIndex;
                            currentLessonRow = this.loopIndex;
                            break;
                        }
                    }
                    ++this.loopIndex;
                }
                this.loopIndex = 0;
                // The next lesson is the first lesson number, by order in callTimes, whose bell
                // time is still ahead and whose slot today holds a named subject. Example: now
                // 10:05 and bell 10:25 gives 20 minutes.
                while (this.loopIndex < 8)
                {
                    if (!"".equals(this.callTimes[this.loopIndex]))
                    {
                        final int bellHour = Integer.parseInt(this.callTimes[this.loopIndex].substring(0, 2));
                        final int bellMinute = Integer.parseInt(this.callTimes[this.loopIndex].substring(3, 5));
                        if (hour * 60 + minute < bellHour * 60 + bellMinute && this.scheduleSlots[(this.currentWeekday << 3) + this.loopIndex] != 999 && !"".equals(this.subjects[this.scheduleSlots[(this.currentWeekday << 3) + this.loopIndex]][0]))
                        {
                            nextLessonRemaining = bellHour * 60 + bellMinute - (hour * 60 + minute);
                            this.nextLessonSlot = (this.currentWeekday << 3) + this.loopIndex;
                            nextLessonRow = this.loopIndex;
                            break;
                        }
                    }
                    ++this.loopIndex;
                }
                switch (this.cursor)
                {
                case 1:
                    if (this.currentLessonSlot != -1)
                    {
                        this.leftSoftLabel = "Подробнее";
                        break;
                    }
                    break;
                case 5:
                    if (this.nextLessonSlot != -1)
                    {
                        this.leftSoftLabel = "Подробнее";
                        break;
                    }
                    break;
                case 8:
                    this.leftSoftLabel = "Выбор";
                    break;
                }
                this.rightSoftLabel = "Назад";
                this.title = "Информация о занятиях";
                this.displayLines[0] = "Текущее занятие:";
                if (this.currentLessonSlot != -1)
                {
                    this.displayLines[1] = currentLessonRow + 1 + ") "
                            + this.subjects[this.scheduleSlots[this.currentLessonSlot]][0];
                    this.displayLines[2] = "До конца занятия "
                            + currentLessonRemaining + " мин.";
                } else
                {
                    this.displayLines[1] = "(Сейчас занятия не идут)";
                }
                this.displayLines[4] = "Следующее занятие:";
                if (this.nextLessonSlot != -1)
                {
                    this.displayLines[5] = nextLessonRow + 1 + ") "
                            + this.subjects[this.scheduleSlots[this.nextLessonSlot]][0];
                    // Under an hour shows minutes only; otherwise hours and minutes, for example
                    // 90 gives 1 and 30.
                    if (nextLessonRemaining / 60 == 0)
                    {
                        this.displayLines[6] = "До начала " + nextLessonRemaining
                                + " мин.";
                    } else
                    {
                        this.displayLines[6] = "До начала " + nextLessonRemaining
                                / 60 + " ч. " + nextLessonRemaining % 60
                                + " мин.";
                    }
                } else
                {
                    this.displayLines[5] = "(Сегодня больше нет занятий)";
                }
                this.displayLines[8] = "Статистика";
                // Without select or FIRE the screen only refreshes; rows 1 and 5 open details only
                // when a lesson was found, and row 8 opens statistics.
                if (this.keyCode != this.selectKey && this.gameAction != FIRE)
                {
                    break;
                }
                switch (this.cursor)
                {
                case 1:
                    if (this.currentLessonSlot == -1)
                    {
                        break;
                    }
                    this.slideForward();
                    this.layoutPending = true;
                    this.changeState(14);
                    break;
                case 5:
                    if (this.nextLessonSlot == -1)
                    {
                        break;
                    }
                    this.slideForward();
                    this.layoutPending = true;
                    this.changeState(14);
                    break;
                case 8:
                    this.slideForward();
                    this.changeState(15);
                    break;
                }
                break;
            case 14:
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(13);
                }
                if (this.keyCode == this.selectKey || this.gameAction == FIRE)
                {
                    // Row 1 edits the current lesson's homework, any other row the next lesson's.
                    if (this.cursor == 1)
                    {
                        this.inputBox = new TextBox("Домашнее задание",
                                this.subjects[this.scheduleSlots[this.currentLessonSlot]][3],
                                1000, TextField.ANY);
                    } else
                    {
                        this.inputBox = new TextBox("Домашнее задание",
                                this.subjects[this.scheduleSlots[this.nextLessonSlot]][3],
                                1000, TextField.ANY);
                    }
                    this.inputBox.addCommand(this.backCommand);
                    this.inputBox.addCommand(this.okCommand);
                    this.inputBox.addCommand(this.clearCommand);
                    this.inputBox.setCommandListener(this);
                    Display.getDisplay(this.midlet).setCurrent(this.inputBox);
                }
                this.resetLabels();
                this.leftSoftLabel = "Выбор";
                this.rightSoftLabel = "Назад";
                this.title = "Занятие";
                this.displayLines[0] = "";
                this.displayLines[1] = "Название:";
                this.displayLines[3] = "Время занятия:";
                this.displayLines[5] = "Аудитория:";
                this.displayLines[7] = "Учитель:";
                if (this.cursor == 1)
                {
                    this.displayLines[2] = this.subjects[this.scheduleSlots[this.currentLessonSlot]][0];
                    // The found value is a scheduleSlots index of day * 8 + lesson, so % 8 gives
                    // the lesson number for callTimes. Example: slot 19 gives bell time 3.
                    if (!"".equals(this.callTimes[this.currentLessonSlot % 8]))
                    {
                        this.displayLines[4] = this.callTimes[this.currentLessonSlot % 8];
                    } else
                    {
                        this.displayLines[4] = "(не установлено)";
                    }
                    if (!"".equals(this.subjects[this.scheduleSlots[this.currentLessonSlot]][1]))
                    {
                        this.displayLines[6] = this.subjects[this.scheduleSlots[this.currentLessonSlot]][1];
                    } else
                    {
                        this.displayLines[6] = "(не установлено)";
                    }
                    if (!"".equals(this.subjects[this.scheduleSlots[this.currentLessonSlot]][2]))
                    {
                        this.displayLines[8] = this.subjects[this.scheduleSlots[this.currentLessonSlot]][2];
                    } else
                    {
                        this.displayLines[8] = "(не установлено)";
                    }
                } else if (this.cursor == 5)
                {
                    this.displayLines[2] = this.subjects[this.scheduleSlots[this.nextLessonSlot]][0];
                    if (!"".equals(this.callTimes[this.nextLessonSlot % 8]))
                    {
                        this.displayLines[4] = this.callTimes[this.nextLessonSlot % 8];
                    } else
                    {
                        this.displayLines[4] = "(не установлено)";
                    }
                    if (!"".equals(this.subjects[this.scheduleSlots[this.nextLessonSlot]][1]))
                    {
                        this.displayLines[6] = this.subjects[this.scheduleSlots[this.nextLessonSlot]][1];
                    } else
                    {
                        this.displayLines[6] = "(не установлено)";
                    }
                    if (!"".equals(this.subjects[this.scheduleSlots[this.nextLessonSlot]][2]))
                    {
                        this.displayLines[8] = this.subjects[this.scheduleSlots[this.nextLessonSlot]][2];
                    } else
                    {
                        this.displayLines[8] = "(не установлено)";
                    }
                }
                this.displayLines[9] = "Домашнее задание";
                if (this.layoutPending)
                {
                    this.line2Width = this.boldFont.stringWidth(this.displayLines[2]);
                    this.line8Width = this.boldFont.stringWidth(this.displayLines[8]);
                    if (this.line2Width <= 240)
                    {
                        this.line2Offset = 120;
                    } else
                    {
                        this.line2Offset = this.line2Width / 2;
                    }
                    if (this.line8Width <= 240)
                    {
                        this.line8Offset = 120;
                    } else
                    {
                        this.line8Offset = this.line8Width / 2;
                    }
                    this.layoutPending = false;
                    break;
                }
                if (this.line2Width > 240)
                {
                    if (this.line2ScrollForward)
                    {
                        if (this.line2Offset < this.line2Width / 2)
                        {
                            this.line2Offset += 2;
                        } else
                        {
                            this.line2ScrollForward = false;
                        }
                    } else if (this.line2Offset > 240 - this.line2Width / 2)
                    {
                        this.line2Offset -= 2;
                    } else
                    {
                        this.line2ScrollForward = true;
                    }
                }
                if (this.line8Width > 240)
                {
                    if (this.line8ScrollForward)
                    {
                        if (this.line8Offset < this.line8Width / 2)
                        {
                            this.line8Offset += 2;
                        } else
                        {
                            this.line8ScrollForward = false;
                        }
                    } else if (this.line8Offset > 240 - this.line8Width / 2)
                    {
                        this.line8Offset -= 2;
                    } else
                    {
                        this.line8ScrollForward = true;
                    }
                }
                break;
            case 15:
                if (this.keyCode == this.backKey)
                {
                    this.slideBack();
                    this.changeState(13);
                }
                this.resetLabels();
                this.leftSoftLabel = "";
                this.rightSoftLabel = "Назад";
                this.title = "Статистика";
                this.displayLines[0] = "Предметов в базе:";
                this.itemCount = 0;
                this.loopIndex = 1;
                // Counts named subjects from row 1, so the placeholder is not counted.
                while (this.loopIndex < this.subjects.length)
                {
                    if (!"".equals(this.subjects[this.loopIndex][0]))
                    {
                        ++this.itemCount;
                    }
                    ++this.loopIndex;
                }
                this.displayLines[1] = this.itemCount + " предмета(ов)";
                this.displayLines[2] = "Занятий в неделю:";
                this.itemCount = 0;
                this.loopIndex = 0;
                // Counts every filled slot in all six days, Saturday included even when it is off.
                while (this.loopIndex < this.scheduleSlots.length)
                {
                    if (this.scheduleSlots[this.loopIndex] != 999)
                    {
                        ++this.itemCount;
                    }
                    ++this.loopIndex;
                }
                this.displayLines[3] = this.itemCount + " занятия(ий)";
                this.displayLines[4] = "Общее время занятий в неделю:";
                // Total time is lessons times lesson length. Example: 30 lessons of 45 minutes is
                // 1350, shown as 22 hours 30 minutes.
                final int totalMinutes = this.itemCount * this.lessonMinutes;
                if (totalMinutes / 60 == 0)
                {
                    this.displayLines[5] = totalMinutes % 60 + " мин.";
                    break;
                }
                this.displayLines[5] = totalMinutes / 60 + "ч. " + totalMinutes % 60
                        + " мин.";
                break;
            }
            return;
        }
        if (this.keyCode == KEY_NUM9)
        {
            this.showImage = true;
        }
        if (this.keyCode == KEY_NUM7)
        {
            this.showImage = false;
        }
    }

    private boolean isUntimedScheduleEmpty()
    {
        // Returns false as soon as any lesson number with no bell time has a subject in any of the
        // six days; itemCount serves as the day counter. Example: empty callTimes[7] and
        // scheduleSlots[5 * 8 + 7] = 3 gives false.
        boolean allEmpty = true;
        this.loopIndex = 0;
        while (this.loopIndex < 8)
        {
            if ("".equals(this.callTimes[this.loopIndex]))
            {
                for (this.itemCount = 0; this.itemCount < 6; ++this.itemCount)
                {
                    if (this.scheduleSlots[(this.itemCount << 3) + this.loopIndex] != 999)
                    {
                        allEmpty = false;
                    }
                }
            }
            ++this.loopIndex;
        }
        return allEmpty;
    }

    public final void loadSubjects()
    {
        // Clears all 48 rows, puts back the placeholder, then loads all four fields of each row
        // whose stored name is not empty, using keys such as "c0S5scheduleStuff2". The slots are
        // loaded last.
        this.loopIndex = 0;
        while (this.loopIndex < this.subjects.length)
        {
            for (this.itemCount = 0; this.itemCount < 4; ++this.itemCount)
            {
                this.subjects[this.loopIndex][this.itemCount] = "";
            }
            ++this.loopIndex;
        }
        this.subjects[0][0] = "Новый предмет";
        this.loopIndex = 0;
        while (this.loopIndex < this.subjects.length)
        {
            if (!"".equals(loadString("c" + this.scheduleIndex + "S"
                    + this.loopIndex + "scheduleStuff0")))
            {
                for (this.itemCount = 0; this.itemCount < 4; ++this.itemCount)
                {
                    this.subjects[this.loopIndex][this.itemCount] = loadString("c"
                            + this.scheduleIndex + "S" + this.loopIndex
                            + "scheduleStuff" + this.itemCount);
                }
            }
            ++this.loopIndex;
        }
        this.loopIndex = 0;
        while (this.loopIndex < 3)
        {
            this.editBackup[this.loopIndex] = "";
            ++this.loopIndex;
        }
        this.loadScheduleSlots();
    }

    private void slideForward()
    {
        // The outgoing screen is captured before changeState runs, so the buffer holds the screen
        // being left; slideX 120 then starts the animation.
        this.renderToBuffer();
        this.slideLeft = true;
        this.slideX = 120;
    }

    private void slideBack()
    {
        this.renderToBuffer();
        this.slideLeft = false;
        this.slideX = 120;
    }

    private void renderToBuffer()
    {
        if (!this.renderingToBuffer)
        {
            // Clearing the keys makes the nested updateState an idle frame and also consumes the
            // key for the caller, so later checks in the same updateState no longer see it.
            this.resetKeys();
            this.renderingToBuffer = true;
            final Graphics graphics = this.backBuffer.getGraphics();
            // The nested updateState rebuilds the current screen's text before it is painted into
            // backBuffer; renderingToBuffer stops nested slides from rendering again.
            this.updateState();
            this.paintScreen(graphics);
            this.renderingToBuffer = false;
        }
    }

    private void resetScroll()
    {
        // All rows return to the centre, and scrollReset makes the next layoutText compute real
        // starting offsets.
        this.loopIndex = 0;
        while (this.loopIndex < 10)
        {
            this.lineScrollReverse[this.loopIndex] = false;
            this.lineScrollOffsets[this.loopIndex] = 120;
            ++this.loopIndex;
        }
        this.scrollReset = true;
    }

    private void layoutText(final String[] lines)
    {
        this.loopIndex = 0;
        while (this.loopIndex < 10)
        {
            // The cursor row is measured with the bold font, since paintScreen draws it bold.
            if (this.loopIndex == this.cursor)
            {
                this.lineWidths[this.loopIndex] = this.boldFont
                        .stringWidth(lines[this.loopIndex]);
            } else
            {
                this.lineWidths[this.loopIndex] = this.regularFont
                        .stringWidth(lines[this.loopIndex]);
            }
            // After a reset, rows narrower than 240 pixels are centred at 120 and wider ones start
            // with the left edge at x = 0.
            if (this.scrollReset)
            {
                if (this.lineWidths[this.loopIndex] < 240)
                {
                    this.lineScrollOffsets[this.loopIndex] = 120;
                } else
                {
                    this.lineScrollOffsets[this.loopIndex] = this.lineWidths[this.loopIndex] / 2;
                }
            }
            ++this.loopIndex;
        }
        this.scrollReset = false;
    }

    private void resetKeys()
    {
        this.keyCode = 0;
        this.gameAction = 0;
    }

    public final void changeState(final int screenState)
    {
        // Checks before the assignment below see the old screen in this.screenState; resetCursor
        // after it uses the new one.
        final int previousState = this.screenState;
        if (previousState == 2)
        {
            this.emptySchedule = false;
        }
        if (screenState == 2)
        {
            this.resetScroll();
        }
        // Returning to settings puts the cursor back on the row of the submenu being left, 3 to 6.
        if (screenState == 3)
        {
            switch (this.screenState)
            {
            case 7:
                this.cursor = 3;
                break;
            case 8:
                this.cursor = 4;
                break;
            case 9:
                this.cursor = 5;
                break;
            case 12:
                this.cursor = 6;
                break;
            }
        }
        this.screenState = screenState;
        // A return from the error screen keeps the cursor, which the error screen then sets from
        // errorCursor.
        if (screenState == 9 && previousState != 10)
        {
            this.cursor = 2;
        }
        // Returning from the editor restores the list row and keeps pageOffset; any other entry
        // starts at the top.
        if (screenState == 7)
        {
            if (previousState != 11)
            {
                this.resetCursor();
            } else
            {
                this.cursor = this.savedCursor;
            }
            // Entry from slot setup switches to picker mode; if subject row 1 is empty, it jumps
            // to the page of the first filled row. Example: first filled row 13 gives 12, so
            // cursor 2 and pageOffset 10, which displays subject 10 + 2 + 1 = 13.
            if (previousState == 8)
            {
                this.choosingSubject = true;
                if ("".equals(this.subjects[1][0]))
                {
                    final int firstSlot = this.findSlot(1, true, true) - 1;
                    this.cursor = firstSlot % 10;
                    this.pageOffset = firstSlot - this.cursor;
                }
            }
        }
        if (screenState == 8 & previousState == 3)
        {
            this.resetCursor();
        }
        // Back from the picker restores the slot row and leaves picker mode.
        if (screenState == 8 & previousState == 7)
        {
            this.cursor = this.savedSlot;
            this.choosingSubject = false;
        }
        // The error screen remembers where to return and starts its 3.5-second timer.
        if (screenState == 10)
        {
            this.returnState = previousState;
            this.errorTime = System.currentTimeMillis();
        }
        if (screenState == 11 && previousState != 10)
        {
            this.resetCursor();
        }
        if (screenState == 12)
        {
            this.resetCursor();
        }
        // Because & binds tighter than &&, this reads as state 13 and a previous state that is
        // neither 14 nor 15, so details and statistics return to the same row.
        if (screenState == 13 && previousState != 14 & previousState != 15)
        {
            this.resetCursor();
        }
        // Every transition clears the lines and labels and marks the frame as changed, so run
        // paints nothing until the new screen has built its text.
        this.resetLabels();
        this.stateChanged = true;
        ++this.transitionCount;
    }

    private void resetCursor()
    {
        // Start rows per screen: the first icon, the day header, the first settings row, the top
        // of the list, the first lesson row or the first value row. Slot setup also returns to
        // Monday; other states keep the cursor.
        switch (this.screenState)
        {
        case 1:
            this.cursor = 2;
            break;
        case 2:
            this.cursor = 0;
            break;
        case 3:
            this.cursor = 3;
            break;
        case 7:
            this.cursor = 0;
            this.pageOffset = 0;
            break;
        case 8:
            this.cursor = 0;
            this.setupWeekday = 0;
            break;
        case 9:
            this.cursor = 2;
            break;
        case 11:
            this.cursor = 4;
            break;
        case 12:
            this.cursor = 1;
            break;
        case 13:
            this.cursor = 1;
            break;
        }
    }

    public final void keyPressed(final int keyCode)
    {
        // The key is only recorded here; updateState acts on it on the frame thread, and run
        // clears it two frames later.
        this.keyCode = keyCode;
        this.gameAction = this.getGameAction(keyCode);
        this.keyState = 1;
    }

    public final void keyRepeated(final int keyCode)
    {
        // Debug actions work only while the key is held: * shows the overlay, 0 hides it, and #
        // fills demo data, all only after debugUnlocked is set.
        switch (keyCode)
        {
        case KEY_STAR:
            if (debugUnlocked)
            {
                this.debugVisible = true;
            }
            break;
        case KEY_NUM0:
            if (debugUnlocked)
            {
                this.debugVisible = false;
            }
            break;
        case KEY_POUND:
            if (debugUnlocked)
            {
                final String[] subjectNames = { "Новый предмет", "Русский язык", "Алгебра", "Физика",
                        "География", "Геометрия", "Черчение",
                        "Английский язык", "Французкий язык",
                        "Немецкий язык", "Технология", "ОБЖ",
                        "Информатика", "Химия" };
                final String[] firstNames = { "Мария", "Наталья", "Марина", "Людмила" };
                final String[] patronymics = { "Ивановна", "Олеговна", "Антоновна",
                        "Александровна" };
                this.loopIndex = 0;
                // Clears name, room and teacher of every row but keeps homework, then fills rows 1
                // to 13 from the list, whose first entry is the placeholder.
                while (this.loopIndex < this.subjects.length)
                {
                    for (this.itemCount = 0; this.itemCount < 3; ++this.itemCount)
                    {
                        this.subjects[this.loopIndex][this.itemCount] = "";
                    }
                    ++this.loopIndex;
                }
                this.subjects[0][0] = "Новый предмет";
                this.loopIndex = 1;
                while (this.loopIndex < subjectNames.length)
                {
                    this.subjects[this.loopIndex][0] = subjectNames[this.loopIndex];
                    // Each field is set with a one-in-two chance; rooms are 0 to 499 and teachers
                    // pair a random first name with a random patronymic.
                    if (this.random.nextInt(2) != 0)
                    {
                        this.subjects[this.loopIndex][1] = "" + this.random.nextInt(500);
                    }
                    if (this.random.nextInt(2) != 0)
                    {
                        this.subjects[this.loopIndex][2] = firstNames[this.random.nextInt(firstNames.length)]
                                + " "
                                + patronymics[this.random.nextInt(patronymics.length)];
                    }
                    ++this.loopIndex;
                }
                this.loopIndex = 0;
                while (this.loopIndex < this.callTimes.length)
                {
                    this.callTimes[this.loopIndex] = "";
                    // Random bell times are zero-padded to HH:MM, so state 13 can read them at
                    // fixed positions.
                    if (this.random.nextInt(2) != 0)
                    {
                        final int hour = this.random.nextInt(24);
                        final int minute = this.random.nextInt(60);
                        String hourText;
                        if (hour < 10)
                        {
                            hourText = "0" + hour;
                        } else
                        {
                            hourText = "" + hour;
                        }
                        String minuteText;
                        if (minute < 10)
                        {
                            minuteText = "0" + minute;
                        } else
                        {
                            minuteText = "" + minute;
                        }
                        this.callTimes[this.loopIndex] = hourText + ":" + minuteText;
                    }
                    ++this.loopIndex;
                }
                this.loopIndex = 0;
                while (this.loopIndex < this.scheduleSlots.length)
                {
                    this.scheduleSlots[this.loopIndex] = 999;
                    // About two slots in three get a random subject 1 to 13; the demo data is kept
                    // in memory only.
                    if (this.random.nextInt(3) != 0)
                    {
                        this.scheduleSlots[this.loopIndex] = this.random.nextInt(13) + 1;
                    }
                    ++this.loopIndex;
                }
                this.resetKeys();
            }
            break;
        }
    }

    private void openUrl(final String url)
    {
        boolean launched = false;
        try
        {
            // Under MIDP, platformRequest returns true when the suite must exit before the request
            // can be handled, so the app exits only then; errors are ignored.
            launched = this.midlet.platformRequest(url);
        } catch (Exception ex)
        {
        }
        if (launched)
        {
            this.midlet.exitApp();
        }
    }

    private void exitApp()
    {
        this.midlet.exitApp();
    }

    public final void showNotify()
    {
        // Each showing starts a new frame thread; the old loop ends once thread no longer refers
        // to it.
        this.startThread();
    }

    public final void hideNotify()
    {
        // Nulling the field makes the running loop fail its identity check and end.
        this.thread = null;
    }

    public final void startThread()
    {
        (this.thread = new Thread(this)).start();
    }

    public final void run()
    {
        try
        {
            final Thread currentThread = Thread.currentThread();
            while (currentThread == this.thread)
            {
                // Each frame ages the key, updates state, paints unless a transition just
                // happened, runs any pending reload, and then waits out the rest of the frame
                // budget.
                final long frameStart = System.currentTimeMillis();
                if (this.keyState == 1)
                {
                    ++this.keyState;
                } else if (this.keyState == 2)
                {
                    this.resetKeys();
                    this.keyState = 0;
                }
                this.updateState();
                if (!this.stateChanged)
                {
                    this.paintScreen(this.screenGraphics);
                    this.flushGraphics();
                }
                // The reload runs after painting, so the wait message is shown first. currSchedule
                // is saved before loadSettings reads it, then the UI, settings, subjects and slots
                // are rebuilt for the new timetable.
                if (this.reloadPending)
                {
                    saveInt(this.scheduleIndex, "currSchedule");
                    this.initUi();
                    this.loadSettings();
                    this.loadSubjects();
                    this.resetKeys();
                    this.reloadPending = false;
                }
                final long elapsed = System.currentTimeMillis() - frameStart;
                // The wait is 1000 / framesPerSecond minus the time spent. Example: at 20 frames a
                // second the budget is 50 ms, so a 12 ms frame waits 38 ms. Any exception ends the
                // loop silently.
                if (elapsed < 1000 / framesPerSecond)
                {
                    synchronized (this)
                    {
                        this.wait(1000 / framesPerSecond - elapsed);
                    }
                }
            }
        } catch (Exception ex)
        {
        }
    }

    public final void commandAction(final Command command, final Displayable displayable)
    {
        if (displayable == this.inputBox)
        {
            // Back closes the box without storing anything.
            if (command == this.backCommand)
            {
                Display.getDisplay(this.midlet).setCurrent(this);
            }
            if (command == this.okCommand)
            {
                this.inputText = this.inputBox.getString();
                boolean invalid = false;
                boolean tooLarge = false;
                // Bell-time input: an empty entry is ignored; a four-character entry gets a
                // leading zero ("8:40" becomes "08:40"). Anything still not five characters is too
                // short, the separator must be colon, dot or space, a minus sign is rejected, and
                // hours over 23 or minutes over 59 are too large.
                if (this.screenState == 9)
                {
                    if (this.inputText.length() > 0)
                    {
                        if (this.inputText.length() < 5)
                        {
                            this.inputText = "0" + this.inputText;
                        }
                        if (this.inputText.length() != 5)
                        {
                            this.errorText = "Слишком маленькое значение";
                            // changeState(10) is called while still in state 9, so the error
                            // screen returns here with the row kept in errorCursor.
                            this.changeState(10);
                            invalid = true;
                        } else if (this.inputText.charAt(2) != ':'
                                & this.inputText.charAt(2) != '.'
                                & this.inputText.charAt(2) != ' ')
                        {
                            if (!"".equals(this.inputText))
                            {
                                this.errorText = "Неверный разделитель времени";
                                this.changeState(10);
                                invalid = true;
                            }
                        } else if (this.inputText.indexOf('-') != -1)
                        {
                            this.errorText = "Отрицательное значение";
                            this.changeState(10);
                            invalid = true;
                        } else
                        {
                            try
                            {
                                if (!"".equals(this.inputText))
                                {
                                    final int hour = Integer.parseInt(this.inputText.substring(0, 2));
                                    final int minute = Integer.parseInt(this.inputText.substring(3, 5));
                                    if (hour > 23 || minute > 59)
                                    {
                                        tooLarge = true;
                                    }
                                }
                            } catch (NumberFormatException ex)
                            {
                                this.errorText = "Неверное значение";
                                this.changeState(10);
                                invalid = true;
                            }
                        }
                        if (tooLarge)
                        {
                            this.errorText = "Слишком большое значение";
                            this.changeState(10);
                            invalid = true;
                        }
                        if (!invalid)
                        {
                            // Valid times are stored with a colon whatever separator was typed,
                            // for example "08.40" becomes "08:40", so later fixed-position parsing
                            // works.
                            this.inputText = this.inputText.substring(0, 2) + ":" + this.inputText.substring(3, 5);
                            saveString(this.inputText, "c" + this.scheduleIndex + "S" + "scheduleTime" + (this.cursor - 2));
                            this.callTimes[this.cursor - 2] = this.inputText;
                        } else
                        {
                            this.errorCursor = this.cursor;
                        }
                    }
                } else if (this.screenState == 11)
                {
                    // Editor fields change only in memory here; Done persists them and cancel
                    // restores the backup.
                    switch (this.cursor)
                    {
                    case 4:
                        this.subjects[this.editIndex][0] = this.inputText;
                        break;
                    case 6:
                        this.subjects[this.editIndex][1] = this.inputText;
                        break;
                    case 8:
                        this.subjects[this.editIndex][2] = this.inputText;
                        break;
                    }
                } else if (this.screenState == 12)
                {
                    switch (this.cursor)
                    {
                    case 1:
                        // A rename is stored under "schedules" plus the index, and a reload brings
                        // the new name into scheduleNames.
                        saveString(this.inputText, "schedules" + this.scheduleIndex);
                        this.reloadPending = true;
                        break;
                    }
                } else if (this.screenState == 6)
                {
                    // Homework is stored at once under the subject's "scheduleStuff3" key and
                    // mirrored into column 3.
                    saveString(this.inputText, "c" + this.scheduleIndex + "S" + this.scheduleSlots[this.selectedSlotIndex] + "scheduleStuff" + 3);
                    this.subjects[this.scheduleSlots[this.selectedSlotIndex]][3] = this.inputText;
                } else if (this.screenState == 14)
                {
                    switch (this.cursor)
                    {
                    case 1:
                        saveString(this.inputText, "c" + this.scheduleIndex + "S" + this.scheduleSlots[this.currentLessonSlot] + "scheduleStuff" + 3);
                        this.subjects[this.scheduleSlots[this.currentLessonSlot]][3] = this.inputText;
                        break;
                    case 5:
                        saveString(this.inputText, "c" + this.scheduleIndex + "S" + this.scheduleSlots[this.nextLessonSlot] + "scheduleStuff" + 3);
                        this.subjects[this.scheduleSlots[this.nextLessonSlot]][3] = this.inputText;
                        break;
                    }
                }
                // The screen is rebuilt once with the new value, and the canvas is shown again in
                // place of the box.
                this.resetKeys();
                this.updateState();
                this.stateChanged = true;
                Display.getDisplay(this.midlet).setCurrent(this);
            }
            if (command == this.clearCommand)
            {
                // Clear empties the box without closing it.
                this.inputBox.setString("");
            }
        }
    }
}
