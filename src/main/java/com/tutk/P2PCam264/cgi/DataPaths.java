/*
 * Builds one fixed directory path under Environment.getDataDirectory(), ending in a slash so file
 * names can be appended.
 */
package com.tutk.P2PCam264.cgi;

import android.os.Environment;

public final class DataPaths
{
    public static final String dataPath = Environment.getDataDirectory().getPath() + "/data/com.yarborough.sbt0004/files/";
}
