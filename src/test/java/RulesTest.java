/*
 * Checks the rules and error paths that the jobs rest on: bell-time parse errors and accepted
 * formats, and the errors for no subjects, a lesson without a time and a full subject list. It
 * also checks Saturday off, the lesson-length limits, each timetable keeping its own data, and
 * clean-up after a subject is deleted. Error screens are state 10, and expectError dismisses one
 * and checks the state it returns to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.Test;

// The error paths and branches that the jobs rest on
public class RulesTest extends Phone
{
    @Test
    public void bellTimeErrorsAndFormats() throws Exception
    {
        // Each pair is a bad input and the reason the error screen must show for it.
        final String[][] errors = { { "8:4", "Слишком маленькое значение" },
                { "08-40", "Неверный разделитель времени" }, { "-8:40", "Отрицательное значение" },
                { "ab:cd", "Неверное значение" }, { "24:00", "Слишком большое значение" } };
        this.press(FIRE);
        this.settings(2);
        this.expect(9, "Время звонков");
        this.press(DOWN);
        for (int i = 0; i < errors.length; i++)
        {
            this.press(FIRE);
            this.enter(errors[i][0]);
            this.expect(10, "Ошибка", errors[i][1], "HH:MM, например 8:40");
            // The first error is left to close by itself and the later ones are closed with FIRE,
            // so both ways back to state 9 are covered.
            if (i > 0)
            {
                this.press(FIRE);
            }
            // The first error goes away by itself after 3.5 s
            this.expect(9, "2) Не установлено");
        }
        // Colon, dot and space all parse to 08:40. Only the first two are cleared afterwards, so
        // "08 40" rewrites a set value and "" leaves the stored 08:40 as it is.
        final String[] formats = { "8:40", "08.40", "08 40", "" };
        for (int i = 0; i < formats.length; i++)
        {
            this.press(FIRE);
            this.enter(formats[i]);
            this.expect(9, "2) 08:40");
            assertEquals("08:40", BaseCanvas.loadString("c0SscheduleTime1"));
            if (i < 2)
            {
                this.press(LEFT_SOFT);
                this.expect(9, "2) Не установлено");
            }
        }
    }

    @Test
    public void noSubjects() throws Exception
    {
        this.press(FIRE);
        this.settings(1);
        this.press(DOWN, FIRE);
        // Picking a lesson with no subjects gives an error that returns to the timetable set-up,
        // state 8.
        this.expectError("Нет предметов", 8);
    }

    @Test
    public void lessonWithoutTimeOpensBellTimes() throws Exception
    {
        // Friday's fourth lesson has no bell time, so opening lesson information shows an error
        // whose FIRE leads to the bell times.
        this.subjectInLesson("Алгебра", "", "", 4, 3);
        this.press(RIGHT_SOFT, RIGHT_SOFT, LEFT, FIRE);
        this.expect(10, "Время не заполнено", "занятий в Установки -> Время.");
        this.press(FIRE);
        this.expect(9, "Время звонков");
    }

    @Test
    public void noRoomForNewSubjects() throws Exception
    {
        // Slots 1 to 47 are filled straight in the record store before the restart, so the list
        // loads full and a 48th subject is refused.
        for (int i = 1; i < 48; i++)
        {
            BaseCanvas.saveString("Предмет " + i, "c0S" + i + "scheduleStuff0");
        }
        this.restart();
        this.press(FIRE);
        this.settings(0);
        this.expect(7, "Новый предмет", "Предмет 9");
        this.press(FIRE, FIRE);
        this.enter("Предмет 48");
        this.press(LEFT_SOFT);
        this.expectError("Нет места для новых предметов", 7);
        this.expect(7, "Новый предмет", "Предмет 1");
    }

    @Test
    public void saturdayOffGivesFiveDays() throws Exception
    {
        this.press(FIRE);
        this.settings(3);
        this.press(DOWN, RIGHT);
        this.expect(12, "Нет");
        this.press(RIGHT_SOFT, RIGHT_SOFT, LEFT, LEFT, FIRE);
        final Vector days = new Vector();
        for (int i = 0; i < 6; i++)
        {
            this.press(RIGHT);
            this.expect(2);
            final String day = this.lines()[0];
            assertFalse(day, "Суббота".equals(day));
            if (!days.contains(day))
            {
                days.addElement(day);
            }
        }
        // With Saturday off, six RIGHT presses pass through only five different days.
        assertEquals(5, days.size());
    }

    @Test
    public void lessonLengthBounds() throws Exception
    {
        this.press(FIRE);
        this.settings(3);
        this.press(DOWN, DOWN);
        // Six LEFT presses from 45 would give 15, but the value stops at 20.
        for (int i = 0; i < 6; i++)
        {
            this.press(LEFT);
        }
        this.expect(12, "20 мин.");
        assertEquals(20, BaseCanvas.loadInt("stuffLength"));
        // Twenty-seven RIGHT presses from 20 would give 155, but the value stops at 150.
        for (int i = 0; i < 27; i++)
        {
            this.press(RIGHT);
        }
        this.expect(12, "150 мин.");
        assertEquals(150, BaseCanvas.loadInt("stuffLength"));
    }

    @Test
    public void eachTimetableKeepsItsData() throws Exception
    {
        this.press(FIRE);
        this.settings(0);
        this.createSubject("Алгебра", "", "");
        this.press(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE, RIGHT);
        this.expect(12, "Расписание 2");
        this.press(RIGHT_SOFT, UP, UP, UP, FIRE);
        this.expect(7, "Новый предмет");
        assertFalse(this.screen().contains("Алгебра"));
        // Subjects of timetable 2 are stored under the c1 prefix and are not listed in timetable
        // 1.
        this.createSubject("Физика", "", "");
        this.press(RIGHT_SOFT, DOWN, DOWN, FIRE);
        this.setTime(0, "09:00");
        this.expect(9, "1) 09:00");
        this.press(RIGHT_SOFT, DOWN, FIRE, LEFT);
        this.expect(12, "Расписание 1");
        this.press(RIGHT_SOFT, UP, FIRE);
        this.expect(9, "1) Не установлено");
        this.press(RIGHT_SOFT, UP, UP, FIRE);
        this.expect(7, "Алгебра");
        assertFalse(this.screen().contains("Физика"));
        assertEquals("Физика", BaseCanvas.loadString("c1S1scheduleStuff0"));
    }

    @Test
    public void deletedSubjectLeavesNoLesson() throws Exception
    {
        this.subjectInLesson("Алгебра", "", "", 0, 1);
        this.press(RIGHT_SOFT, RIGHT_SOFT, LEFT, LEFT, FIRE);
        // The view opens on today, so today() LEFT presses bring it back to Monday.
        for (int i = 0; i < today(); i++)
        {
            this.press(LEFT);
        }
        this.press(DOWN, DOWN, FIRE);
        this.expect(6, "Алгебра");
        this.press(FIRE);
        this.enter("§5");
        this.press(RIGHT_SOFT, RIGHT_SOFT);
        this.settings(0);
        this.press(DOWN, FIRE, DOWN, DOWN, DOWN, FIRE);
        this.expect(7, "Новый предмет");
        assertFalse(this.screen().contains("Алгебра"));
        // Deleting the subject also clears its homework field in memory.
        assertEquals("", ((String[][]) this.get("subjects"))[1][3]);
        this.restart();
        this.press(FIRE, RIGHT, FIRE);
        this.expect(13, "Информация о занятиях");
        this.press(RIGHT_SOFT, RIGHT, FIRE, FIRE);
        this.createSubject("Физика", "", "");
        // A new subject taking slot 1 after the restart finds no old homework.
        assertEquals("", BaseCanvas.loadString("c0S1scheduleStuff3"));
        this.press(RIGHT_SOFT, DOWN, FIRE);
        // Monday's second lesson stays unset, so the deleted subject's lesson does not pass to the
        // new one.
        this.expect(8, "Понедельник", "2) Не установлено");
    }
}
