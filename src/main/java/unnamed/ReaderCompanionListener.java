/*
 * Entry point for starting a check on a given reader companion.
 */
package unnamed;

import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;

public interface ReaderCompanionListener {
    void checkReader(CLReaderCompanion reader);
}
