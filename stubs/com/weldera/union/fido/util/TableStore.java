// Stand-in for the FIDO UAF SDK's table of registered users ("fidoTable"): one Base64 value per user name.
package com.weldera.union.fido.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TableStore {
    private final SharedPreferences table;

    public TableStore(Context context) {
        table = context.getSharedPreferences("fidoTable", Context.MODE_PRIVATE);
    }

    public String query(String userName) {
        return table.getString(userName, null);
    }

    public void insert(String userName, String value) {
        table.edit().putString(userName, value).apply();
    }
}
