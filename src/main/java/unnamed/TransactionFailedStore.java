/*
 * Stores failed transactions in a SQLite table named transaction_failed so they can be listed and
 * removed later. The constructor opens one writable database that all methods share.
 * insertFailedTransaction creates the table on demand and stores a PENDING row.
 * getFailedTransactions reads every row back into SavedTransaction objects, and
 * deleteFailedTransaction removes a row by the id assigned on insert.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirerio.android.sdk.util.CLLoggingHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class TransactionFailedStore {
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    private Context context;

    public TransactionFailedStore(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context, "prirerio");
        database = dbHelper.getWritableDatabase();
    }

    public final long insertFailedTransaction(SavedTransaction model) {
        ContentValues args = new ContentValues();
        args.put("mobile_user", model.mobileUser);
        args.put("transaction_id", model.transactionId);
        // A reversalMode of "S" maps to PAYMENT and "V" maps to VOID, ignoring case. Any other
        // value leaves transaction_type out, so the column stays NULL, and a null reversalMode
        // throws NullPointerException.
        if (model.reversalMode.equalsIgnoreCase("S")) {
            args.put("transaction_type", TransactionType.PAYMENT.toString());
        } else if (model.reversalMode.equalsIgnoreCase("V")) {
            args.put("transaction_type", TransactionType.VOID.toString());
        }
        args.put("transaction_status", TransactionStatus.PENDING.toString());
        // created_date is written in the device's default time zone and is later parsed with that
        // same zone. modified_date is never written here, so it keeps SQLite's CURRENT_TIMESTAMP
        // default, which is UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("in"));
        args.put("created_date", sdf.format(new Date()));
        args.put("bill_id", model.billId);
        // The table is created lazily on the first insert, so reads before any insert find no
        // table.
        if (!dbHelper.tableExists("transaction_failed")) {
            StringBuilder sb = new StringBuilder();

            DatabaseHelper.execSql(database, sb.append("DROP TABLE IF EXISTS ").append("transaction_failed").toString());
            DatabaseHelper.execSql(database, "CREATE TABLE transaction_failed (id INTEGER PRIMARY KEY, mobile_user VARCHAR, transaction_id VARCHAR,transaction_type VARCHAR, transaction_status VARCHAR, created_date DATETIME DEFAULT CURRENT_TIMESTAMP, modified_date DATETIME DEFAULT CURRENT_TIMESTAMP, bill_id VARCHAR)");

        }
        // The new row id is stored on the model, because deleteFailedTransaction deletes by that
        // id.
        model.id = (int) DatabaseHelper.insertRow(database, "transaction_failed", args);
        return model.id;
    }

    public final int deleteFailedTransaction(SavedTransaction model) {
        // Deletes by model.id, so the model must come from insertFailedTransaction or
        // getFailedTransactions; the result is whatever deleteRowById reports.
        return DatabaseHelper.deleteRowById(database, "transaction_failed", model.id);
    }

    /**
     * Returns an empty list, never null, when the table is missing or has no rows.
     */
    public final List<SavedTransaction> getFailedTransactions() {
        List<SavedTransaction> models = new ArrayList<>();
        if (!dbHelper.tableExists("transaction_failed")) {
            CLLoggingHelper.verbose("CLPaymentFailedModel", "Table not exist");
        } else {
            Cursor cursor = database.rawQuery("SELECT * FROM transaction_failed", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String mobile_user = cursor.getString(cursor.getColumnIndex("mobile_user"));
                    String transaction_id = cursor.getString(cursor.getColumnIndex("transaction_id"));
                    String transaction_type = cursor.getString(cursor.getColumnIndex("transaction_type"));
                    String transaction_status = cursor.getString(cursor.getColumnIndex("transaction_status"));
                    String created_date = cursor.getString(cursor.getColumnIndex("created_date"));
                    String modified_date = cursor.getString(cursor.getColumnIndex("modified_date"));
                    String bill_id = cursor.getString(cursor.getColumnIndex("bill_id"));

                    models.add(new SavedTransaction(id, mobile_user, transaction_id, transaction_type, transaction_status,
                            parseDate(created_date, TimeZone.getDefault()), parseDate(modified_date, TimeZone.getTimeZone("UTC")), bill_id));
                    cursor.moveToNext();
                }
            }
            // The cursor is closed whether or not any rows were read.
            cursor.close();
        }
        return models;
    }

    /**
     * Returns null instead of throwing when the text does not match the "yyyy-MM-dd HH:mm:ss"
     * pattern. The zone decides which instant the wall-clock text stands for.
     */
    private static Date parseDate(String date, TimeZone zone) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(zone);
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return d;
    }

    public enum TransactionStatus {
        PENDING,
        RESOLVED
    }

    public enum TransactionType {
        PAYMENT,
        VOID
    }
}
