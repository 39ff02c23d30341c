/*
 * Builds a version string from a fixed product label and a four-part dotted number, assembled
 * piece by piece with a StringBuilder.
 */
package welredex.ml.script;

/**
 * Get version info.
 */
public class IMobilinkVer 
{

    /** get version as a string */
    public String getVersionStr() {
        StringBuilder sb = new StringBuilder();
        sb.append("SQL Anywhere MobiLink Server Version ");
        sb.append(17);
        sb.append(".");
        sb.append(0);
        sb.append(".");
        sb.append(10);
        sb.append(".");
        sb.append(6175);
        return sb.toString();
    }
}
