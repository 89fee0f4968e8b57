package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.JSONTransaction;

import java.util.TimeZone;

/** Date and time of a gateway transaction, and the device's offset from GMT. */
public final class TransactionDates {
    private TransactionDates() {
    }

    /** {date, time} of the reply's transaction detail: its transactionDate up to the first space, and its transactionTime. */
    public static String[] formatTransactionDateTime(JSONServiceDTO dto) {
        JSONTransaction detail = dto.getTransactionDetail();
        String dateTime = detail.getTransactionDate() != null ? detail.getTransactionDate() : "";
        int space = dateTime.indexOf(' ');
        String date = space < 0 ? dateTime : dateTime.substring(0, space);
        String time = detail.getTransactionTime() != null ? detail.getTransactionTime() : space < 0 ? "" : dateTime.substring(space + 1);
        return new String[]{date, time};
    }

    /** The device's current offset from GMT as "+HH:mm". */
    public static String getGmtOffset() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
