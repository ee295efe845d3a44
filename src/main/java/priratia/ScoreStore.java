package priratia;

import javax.microedition.rms.RecordStore;

/**
 * Abstraction from RMS. Stores highscores and the sound setting.
 *
 */
public abstract class ScoreStore {

    private static final String RECORD_STORE_NAME = "LCDGame";
    private static final int SOUND_RECORD_ID = 1;
    public static final int SCORES_A_RECORD_ID = 2;
    public static final int SCORES_B_RECORD_ID = 3;
    private static RecordStore store = null;

    static {
        // Opened once on class load. If opening fails, store stays null and each method falls into
        // its catch, except closeStore, which throws.
        try {
            //open store
            store = RecordStore.openRecordStore(RECORD_STORE_NAME,
                    true);
        } catch (Exception e) {
            System.out.println("unable to open record store" + e);
        }
    }

    /**
     * Persist sound state
     *
     * @param soundOn
     * @return
     */
    public synchronized static boolean saveSound(boolean soundOn) {
        try {
            byte[] record = null;
            if (soundOn) {
                record = "1".getBytes();
            } else {
                record = "0".getBytes();
            }
            writeRecord(SOUND_RECORD_ID, record);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Load sound state, write out default if not present
     * @param defaultState
     * @return
     */
    public synchronized static boolean loadSound(boolean defaultState) {
        try {
            boolean result = defaultState;
            byte[] record = null;
            try {
                // A missing record is written with the default first, so the read below finds it.
                store.getRecord(SOUND_RECORD_ID);
            } catch (Exception e) {
                //default entry does not exist yet: write default entry
                saveSound(defaultState);
            }
            record = store.getRecord(SOUND_RECORD_ID);
            if (record.length > 0) {
                String temp = new String(record);
                // Only "1" sets the result. Any other content keeps the default.
                if (temp.equals("1")) {
                    result = true;
                }
            }
            return result;
        } catch (Exception e) {
            return defaultState;
        }
    }

    /**
     * writes a record, creates one if neccessary
     * @param recordId
     * @param data
     * @throws Exception
     */
    private synchronized static void writeRecord(int recordId, byte[] data) throws Exception {
        // RMS hands out IDs 1, 2, 3 in creation order, so the fallback first creates the missing
        // records below recordId empty. Startup creates the sound record first through loadSound.
        try {
            store.setRecord(recordId, data, 0, data.length);
        } catch (Exception e) {
            while (store.getNextRecordID() < recordId)
                store.addRecord(null, 0, 0);
            store.addRecord(data, 0, data.length);
        }
    }

    public static int getRecordCount() {
        try {
            return store.getNumRecords();
        } catch (Exception e) {
            return -1;
        }
    }

    public synchronized static void closeStore() throws Exception {
        store.closeRecordStore();
    }

    /**
     * persist scores
     *
     * @param game
     * @param temp
     * @return
     */
    public synchronized static boolean saveScores(String game, String temp) {
        int id = SCORES_A_RECORD_ID;
        // Every game name other than "A" maps to the B record.
        if (game.equals("A")) {
            id = SCORES_A_RECORD_ID;
        } else {
            id = SCORES_B_RECORD_ID;
        }

        try {
                writeRecord(id, temp.getBytes());
            
        } catch (Exception e) {
            System.out.println(
                    "Error saving scores for:" + game);
            return false;
        }
        return true;
    }

    /**
     * load scores
     *
     * @param game
     * @return
     */
    public synchronized static String loadScores(String game) {
        int id = SCORES_A_RECORD_ID;
        if (game.equals("A")) {
            id = SCORES_A_RECORD_ID;
        } else {
            id = SCORES_B_RECORD_ID;
        }
       
        try {
            byte[] record = store.getRecord(id);
            return new String(record);
        } catch (Exception e) {
        }
        // null when the record or the store is missing.
        return null;
    }
}
