package records;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class DelimitedRecord {
    public int versionCode;
    public int sequence;
    public String label;
    public String path;
    public String checksum;
    public long   timestamp;
    public String extra;

    public static DelimitedRecord parse(String value) {
        String extra = "";
        // anything after the first ':' is kept as the extra part
        int extraStart = value.indexOf(':');
        if (-1 != extraStart) {
            extra = extraStart < value.length() ? value.substring(extraStart+1) : "";
            value = value.substring(0, extraStart);
        }
        String[] fields = TextUtils.split(value, Pattern.quote("|"));
        if (fields.length < 6) {
            throw new IllegalArgumentException("Wrong number of fields.");
        }
        DelimitedRecord r = new DelimitedRecord();
        r.extra       = extra;
        r.versionCode = Integer.parseInt(fields[0]);
        r.sequence    = Integer.parseInt(fields[1]);
        r.label       = fields[2];
        r.path        = fields[3];
        r.checksum    = fields[4];
        r.timestamp   = Long.parseLong(fields[5]);
        return r;
    }

    @Override
    public String toString() {
        return TextUtils.join("|", new Object[] {
            versionCode,
            sequence,
            label,
            path,
            checksum,
            timestamp
        });
    }
}
