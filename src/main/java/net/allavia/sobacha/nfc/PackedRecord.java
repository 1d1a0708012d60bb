/*
 * Holds one comma-separated record and converts it to and from text. The first constructor takes
 * the package name and version code from the running app. The second constructor parses a line
 * that serialize built. The layout is package, version code, label, number and payload, then five
 * empty fields, then any extras from index 10 onward. Values are joined and split without
 * escaping, so no field may contain a comma.
 */
package net.allavia.sobacha.nfc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackedRecord {
    private String packageName;
    private int versionCode;
    private String label;
    private int number;
    private String payload;
    private String[] extras;

    public PackedRecord(Context context, String label, int number, String payload, String[] extras) {
        this.packageName = context.getPackageName();
        this.versionCode = this.readVersionCode(context);
        this.label = label;
        this.number = number;
        this.payload = payload;
        this.extras = extras;
    }

    /**
     * Parses a line made by serialize(). It needs at least five fields, and fields 1 and 3 must be
     * integers, or it throws. Empty fields are kept, so a line with no extras yields ten elements.
     */
    public PackedRecord(String line) {
        String[] splitLine = line.split(",", -1);
        this.packageName = splitLine[0];
        this.versionCode = Integer.parseInt(splitLine[1]);
        this.label = splitLine[2];
        this.number = Integer.parseInt(splitLine[3]);
        this.payload = splitLine[4];

        // Extras exist only past index 9. Empty extras come back as they were: {"a", ""} stays
        // {"a", ""}.
        if (splitLine.length > 10) {
            this.extras = new String[splitLine.length - 10];
            System.arraycopy(splitLine, 10, this.extras, 0, splitLine.length - 10);
        } else {
            this.extras = new String[0];
        }
    }

    /**
     * Returns -1 when there is no PackageManager, when the package is not found, or when no
     * PackageInfo comes back.
     */
    private int readVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int versionCode = -1;

        if (pm != null) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException exception) {
                exception.printStackTrace();
            }
        }

        return versionCode;
    }

    public String[] getExtras() {
        return extras;
    }

    public String getLabel() {
        return label;
    }

    public String getPayload() {
        return this.payload;
    }

    public String serialize() {
        // Example: version 12, label "L", number 3, payload "p" and extras {"x"} give the eleven
        // entries that join to "pkg,12,L,3,p,,,,,,x", where "pkg" is the package name.
        String[] record = new String[10 + this.extras.length];
        record[0] = this.packageName;
        record[1] = String.valueOf(this.versionCode);
        record[2] = this.label;
        record[3] = String.valueOf(this.number);
        record[4] = this.payload;
        // Fields 5-9 are left empty
        for (int i = 5; i < 10; i++) {
            record[i] = "";
        }
        // Extras follow the five empty fields, so a record without extras has exactly ten entries.
        System.arraycopy(this.extras, 0, record, 10, this.extras.length);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < record.length; i++) {
            sb.append(record[i]);
            sb.append(",");
        }
        // Drops the comma appended after the last field. The record always has at least ten
        // entries, so the builder is never empty here.
        return sb.substring(0, sb.length() - 1);
    }
}
