import javax.microedition.rms.RecordStore;

// The phone's record store: one store holding one record, the top-score table as GameCanvas.parseRecord reads it.
public final class Records {
    private static final String STORE_NAME = "Thunderbird";
    // the markers after each name and each score: name@score/name*score~name^score(name)score!name#score%name&score$
    private static final String MARKERS = "@/*~^()!#%&$";
    private final Thunderbird midlet;
    int playCount;

    Records(Thunderbird midlet) {
        this.midlet = midlet;
    }

    void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                midlet.menuCanvas.parseRecord(new String(store.getRecord(1)));
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    void save() {
        GameCanvas menu = midlet.menuCanvas;
        StringBuffer text = new StringBuffer();
        for (int slot = 0; slot < 6; slot++) {
            String name = menu.playerNames[slot];
            // a marker inside a name would end it early when the table is read back, so it is kept as a space
            for (int marker = 0; marker < MARKERS.length(); marker++) {
                name = name.replace(MARKERS.charAt(marker), ' ');
            }
            text.append(name).append(MARKERS.charAt(2 * slot)).append(menu.scores[slot]).append(MARKERS.charAt(2 * slot + 1));
        }
        byte[] record = text.append(midlet.recordTail).append(menu.difficulty).toString().getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
