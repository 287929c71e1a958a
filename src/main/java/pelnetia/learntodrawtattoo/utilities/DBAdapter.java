/*
 * Opens tattoo.db at schema version 1 through SQLiteOpenHelper, whose onCreate makes the tattoo
 * table on first open. onUpgrade does nothing, and both public methods only open the database and
 * discard the handle.
 */
package pelnetia.learntodrawtattoo.utilities;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public class DBAdapter extends SQLiteOpenHelper {
    private static final String DB_NAME = "tattoo.db";

    public DBAdapter(Context context) {
        // Version 1 with no cursor factory, so the default cursors are used.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tattoo (id integer primary key autoincrement, title text, step text,"
                + " position text, level text, main_img text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Makes sure that the database and its table tattoo exist.
    public void createDataBase() throws IOException {
        getWritableDatabase();
    }

    public void openDataBase() throws SQLException {
        // The returned database is discarded, so the call only opens the database, or creates it
        // on first use.
        getReadableDatabase();
    }
}
