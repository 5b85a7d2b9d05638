/*
 * Drives the whole program through simulated key presses, one test per job: the splash and main
 * menu, subjects, timetable set-up and view, bell times, program options, current-lesson
 * information, statistics, help, about and debug tools, and data kept across a restart. Each test
 * starts on a freshly booted phone from Phone. It checks either the screen state number with the
 * texts shown, or the record-store values under keys such as c0S1scheduleStuff0, which pins down
 * the key names and value formats the canvas writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// One test for each of the program's jobs, through the keys as the user presses them
public class JobsTest extends Phone
{
    /**
     * Indexed as today() returns it, from 0 for Monday to 5 for Saturday; Sunday also maps to 0.
     */
    static final String[] DAYS = { "Понедельник", "Вторник", "Среда", "Четверг", "Пятница",
            "Суббота" };

    @Test
    public void start() throws Exception
    {
        // State 0 is the splash; one FIRE leaves it for the main menu, state 1.
        this.expect(0);
        this.press(FIRE);
        this.expect(1, "Расписание занятий", "Выбор");
    }

    @Test
    public void mainMenuAndExit() throws Exception
    {
        this.press(FIRE, RIGHT);
        this.expect(1, "Информация о занятиях");
        this.press(RIGHT);
        this.expect(1, "Установки");
        this.press(DOWN);
        this.expect(1, "Выход");
        this.press(LEFT);
        this.expect(1, "О создателях");
        this.press(LEFT);
        this.expect(1, "Помощь");
        this.press(UP, LEFT);
        this.expect(1, "Выход");
        this.press(FIRE);
        // Polls up to 100 times at 50 ms, about 5 s, for the canvas to stop being the current
        // displayable.
        for (int i = 0; i < 100 && this.current() == this.canvas; i++)
        {
            Thread.sleep(50);
        }
        assertNotSame(this.canvas, this.current());
    }

    @Test
    public void subjects() throws Exception
    {
        this.press(FIRE);
        this.settings(0);
        this.createSubject("Алгебра", "215", "");
        this.press(DOWN, FIRE);
        this.expect(11, "Изменение предмета", "Алгебра", "215", "(не установлено)", "Удалить предмет");
        this.press(FIRE);
        this.enter("Физика");
        this.press(RIGHT_SOFT);
        this.expect(7, "Алгебра");
        // The first subject takes slot 1; field 0 of c0S1scheduleStuff holds the name and field 1
        // the room. RIGHT_SOFT cancelled the rename, so the name is unchanged.
        assertEquals("Алгебра", BaseCanvas.loadString("c0S1scheduleStuff0"));
        assertEquals("215", BaseCanvas.loadString("c0S1scheduleStuff1"));
        // Deleting the subject writes "" over its name record, and its slot is then listed as
        // empty.
        this.press(FIRE, DOWN, DOWN, DOWN, FIRE);
        this.expect(7, "Новый предмет", "");
        assertEquals("", BaseCanvas.loadString("c0S1scheduleStuff0"));
    }

    @Test
    public void timetableSetUp() throws Exception
    {
        this.subjectInLesson("Алгебра", "", "", 1, 2);
        this.expect(8, "Вторник", "3) Алгебра", "1) Не установлено");
        // The Tuesday third-lesson cell holds the subject's slot number, 1; after LEFT_SOFT clears
        // it, the cell reads 999.
        assertEquals(1, BaseCanvas.loadInt("c0SscheduleData10"));
        // Two LEFT presses from Tuesday go past Monday and wrap round to Saturday.
        this.press(LEFT, LEFT);
        this.expect(8, "Суббота");
        this.press(RIGHT, RIGHT, DOWN, DOWN, DOWN, LEFT_SOFT);
        this.expect(8, "Вторник", "3) Не установлено");
        assertEquals(999, BaseCanvas.loadInt("c0SscheduleData10"));
    }

    @Test
    public void bellTimes() throws Exception
    {
        this.press(FIRE);
        this.settings(2);
        this.setTime(1, "8:40");
        // "8:40" is stored and shown zero-padded as "08:40"; LEFT_SOFT clears it back to "".
        this.expect(9, "2) 08:40", "1) Не установлено");
        assertEquals("08:40", BaseCanvas.loadString("c0SscheduleTime1"));
        this.press(LEFT_SOFT);
        this.expect(9, "2) Не установлено");
        assertEquals("", BaseCanvas.loadString("c0SscheduleTime1"));
    }

    @Test
    public void programOptions() throws Exception
    {
        this.press(FIRE);
        this.settings(3);
        this.expect(12, "Опции программы", "Расписание 1", "Да", "45 мин.", "Переимен.");
        this.press(RIGHT);
        this.expect(12, "Расписание 2");
        this.press(LEFT_SOFT);
        this.enter("Вторая смена");
        this.expect(12, "Вторая смена");
        this.press(DOWN, LEFT);
        this.expect(12, "Нет");
        this.press(DOWN, RIGHT);
        this.expect(12, "50 мин.");
        // currSchedule is zero-based, so the second timetable is 1 and its name is kept under
        // schedules1. The lesson length steps by 5, so one RIGHT turns 45 into 50.
        assertEquals(1, BaseCanvas.loadInt("currSchedule"));
        assertEquals("Вторая смена", BaseCanvas.loadString("schedules1"));
        assertEquals(1, BaseCanvas.loadInt("1satNotLearning"));
        assertEquals(50, BaseCanvas.loadInt("stuffLength"));
    }

    @Test
    public void timetableView() throws Exception
    {
        final String name = "Алгебра и начала математического анализа";
        this.subjectInLesson(name, "", "Мария Ивановна", today(), 0);
        this.press(RIGHT_SOFT, RIGHT_SOFT, LEFT, LEFT, FIRE);
        this.expect(2, "Расписание", DAYS[today()], "1) " + name);
        this.press(RIGHT);
        // The next day is taken modulo 6, so Saturday is followed by Monday.
        this.expect(2, DAYS[(today() + 1) % 6], "Нет элементов. Вы можете");
        this.press(LEFT, DOWN);
        // The long name scrolls: the scroll offset at index 2 must differ between two frames.
        final int offset = ((int[]) this.get("lineScrollOffsets"))[2];
        this.press(DOWN);
        assertTrue(offset != ((int[]) this.get("lineScrollOffsets"))[2]);
        this.press(FIRE);
        this.expect(6, "Занятие", name, "(не установлено)", "Мария Ивановна", "Домашнее задание");
        this.press(FIRE);
        this.enter("§5, №12");
        this.expect(6, name);
        // Homework is field 3 of the subject's record.
        assertEquals("§5, №12", BaseCanvas.loadString("c0S1scheduleStuff3"));
    }

    @Test
    public void lessonInfo() throws Exception
    {
        final Calendar now = Calendar.getInstance();
        final int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The lesson is set to have begun 5 minutes ago, clamped at 0 just after midnight.
        final int started = Math.max(minute - 5, 0);
        this.subjectInLesson("Алгебра", "", "", today(), 0);
        // A second lesson is set up only if now + 30 is still today; at 23:40 (1420), 1450 is past
        // 1440, so there is none.
        final boolean next = minute + 30 < 24 * 60;
        if (next)
        {
            this.press(DOWN, FIRE, FIRE);
        }
        this.press(RIGHT_SOFT, DOWN, FIRE);
        this.setTime(0, time(started));
        if (next)
        {
            this.press(DOWN, FIRE);
            this.enter(time(minute + 30));
        }
        this.press(RIGHT_SOFT, RIGHT_SOFT, LEFT, FIRE);
        this.expect(13, "Информация о занятиях", "1) Алгебра");
        final String[] lines = this.lines();
        // Remaining time is start + 45 - now; at 10:00 (600) with a start of 595 that is 40. One
        // less is also accepted in case the minute turns over during the test.
        assertTrue(lines[2], lines[2].matches("До конца занятия (" + (started + 45 - minute) + "|"
                + (started + 44 - minute) + ") мин\\."));
        if (next)
        {
            assertEquals("2) Алгебра", lines[5]);
            assertTrue(lines[6], lines[6].matches("До начала (30|29) мин\\."));
        } else
        {
            assertEquals("(Сегодня больше нет занятий)", lines[5]);
        }
        this.press(FIRE);
        this.expect(14, "Занятие", "Алгебра", time(started), "Домашнее задание");
        this.press(FIRE);
        this.enter("упр. 3");
        assertEquals("упр. 3", BaseCanvas.loadString("c0S1scheduleStuff3"));
    }

    static String time(final int minute)
    {
        // Formats minutes of the day as HH:MM; 525 gives "08:45" and 605 gives "10:05".
        return (minute < 600 ? "0" : "") + minute / 60 + (minute % 60 < 10 ? ":0" : ":") + minute % 60;
    }

    @Test
    public void statistics() throws Exception
    {
        this.subjectInLesson("Алгебра", "", "", 0, 0);
        // RIGHT moves to Tuesday, and DOWN, FIRE, FIRE put the same subject in its first lesson,
        // so one subject fills two lessons.
        this.press(RIGHT, DOWN, FIRE, FIRE);
        this.press(RIGHT_SOFT, DOWN, FIRE);
        this.setTime(0, "08:00");
        this.press(RIGHT_SOFT, DOWN, FIRE, DOWN, DOWN, RIGHT);
        this.expect(12, "50 мин.");
        this.press(RIGHT_SOFT, RIGHT_SOFT, LEFT, FIRE);
        this.expect(13, "Статистика");
        this.press(DOWN, DOWN, FIRE);
        // Two 50-minute lessons make 100 minutes, shown as 1 h 40 min.
        this.expect(15, "Статистика", "1 предмета(ов)", "2 занятия(ий)", "1ч. 40 мин.");
    }

    @Test
    public void help() throws Exception
    {
        this.press(FIRE, DOWN, FIRE);
        this.expect(4, "Помощь", "v.1.0.0");
        // Eleven RIGHT presses reach the last help page; one LEFT steps back a page.
        for (int i = 0; i < 11; i++)
        {
            this.press(RIGHT);
        }
        this.expect(4, "Обратная связь:");
        this.press(LEFT);
        this.expect(4, "Статистика:");
    }

    @Test
    public void about() throws Exception
    {
        final Vector messages = new Vector();
        Message.addListener(new MessageListener()
        {
            public void showMessage(final int level, final String title, final String text,
                    final Throwable throwable)
            {
                messages.addElement(text);
            }
        });
        this.press(FIRE, DOWN, RIGHT, FIRE);
        this.expect(5, "О создателях", "Alex Example", "Группа VK");
        this.press(LEFT_SOFT);
        // LEFT_SOFT asks the platform to open a link, which the headless emulator reports as a
        // message; the test polls about 5 s for it.
        for (int i = 0; i < 100 && messages.isEmpty(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(messages.toString(), messages.toString().indexOf("http://group.example/club") >= 0);
        // Four presses of 7 leave debug locked; the fifth unlocks it.
        this.press('7', '7', '7', '7');
        assertFalse(BaseCanvas.debugUnlocked);
        this.press('7');
        this.expect(5, "DEBUG MODE ENABLED");
    }

    @Test
    public void debugTools() throws Exception
    {
        this.press(FIRE, DOWN, RIGHT, FIRE, '7', '7', '7', '7', '7', RIGHT_SOFT);
        this.expect(1, "О создателях");
        // Holding * shows the debug panel, 9 and 7 turn showImage on and off, and holding 0 hides
        // the panel again.
        this.hold('*');
        assertTrue(((Boolean) this.get("debugVisible")).booleanValue());
        this.press('9');
        assertTrue(((Boolean) this.get("showImage")).booleanValue());
        this.press('7');
        assertFalse(((Boolean) this.get("showImage")).booleanValue());
        this.hold('0');
        assertFalse(((Boolean) this.get("debugVisible")).booleanValue());
        this.hold('#');
        this.press(RIGHT, RIGHT, RIGHT, FIRE);
        this.expect(13, "Информация о занятиях");
        this.press(RIGHT_SOFT, RIGHT, FIRE, FIRE);
        // After # was held, the subjects list shows three subjects that no step of this test
        // created.
        this.expect(7, "Русский язык", "Алгебра", "Физика");
    }

    @Test
    public void keptData() throws Exception
    {
        this.subjectInLesson("Алгебра", "215", "Мария Ивановна", today(), 0);
        this.press(RIGHT_SOFT, DOWN, FIRE);
        this.setTime(0, "08:40");
        this.press(RIGHT_SOFT, DOWN, FIRE, RIGHT);
        this.expect(12, "Расписание 2");
        this.press(LEFT_SOFT);
        this.enter("Вторая смена");
        this.expect(12, "Вторая смена");
        this.press(DOWN, RIGHT, DOWN, RIGHT);
        this.expect(12, "Вторая смена", "Нет", "50 мин.");
        // restart destroys the MIDlet and boots a new one on the same record-store files.
        this.restart();
        this.press(FIRE, RIGHT, RIGHT, FIRE, DOWN, DOWN, DOWN, FIRE);
        // The options reopen on timetable 2 with its own Saturday and length settings, because
        // currSchedule was saved.
        this.expect(12, "Вторая смена", "Нет", "50 мин.");
        this.press(LEFT);
        this.expect(12, "Расписание 1", "Да");
        this.press(RIGHT_SOFT, RIGHT_SOFT, LEFT, LEFT, FIRE, DOWN, FIRE);
        this.expect(6, "Алгебра", "08:40", "215", "Мария Ивановна");
        this.press(FIRE);
        this.enter("§5");
        this.restart();
        this.press(FIRE, FIRE, DOWN, FIRE, FIRE);
        // The homework box reopens holding the text saved before the second restart.
        assertEquals("§5", this.box().getString());
    }
}
