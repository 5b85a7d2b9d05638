import javax.microedition.rms.RecordStore;

// The program's settings record store: the key codes of the two soft keys
public final class SettingsStore
{
    /**
     * Record 1 holds the select key code and record 2 the back key code, each as decimal text.
     */
    private RecordStore recordStore;

    public SettingsStore(final ScheduleCanvas canvas)
    {
        try
        {
            this.recordStore = RecordStore.openRecordStore("settings", true);
            // Defaults are written only into an empty store, so saved codes survive a restart.
            if (this.recordStore.getNumRecords() == 0)
            {
                // -6 and -7 are the same codes as Phone's LEFT_SOFT and RIGHT_SOFT.
                this.addKey(-6);
                this.addKey(-7);
            }
        } catch (Exception ex)
        {
        }
    }

    private void addKey(final int keyCode) throws Exception
    {
        // Bytes of the decimal text in the platform's default encoding, for example "-6".
        final byte[] bytes = ("" + keyCode).getBytes();
        this.recordStore.addRecord(bytes, 0, bytes.length);
    }

    // A store that cannot be read gives the codes it would have been written with
    private int getKey(final int recordId, final int keyCode)
    {
        try
        {
            return Integer.parseInt(new String(this.recordStore.getRecord(recordId)));
        } catch (Exception ex)
        {
            return keyCode;
        }
    }

    public int getSelectKey()
    {
        return this.getKey(1, -6);
    }

    public int getBackKey()
    {
        return this.getKey(2, -7);
    }

    public void close()
    {
        try
        {
            this.recordStore.closeRecordStore();
        } catch (Exception ex)
        {
        }
    }
}
