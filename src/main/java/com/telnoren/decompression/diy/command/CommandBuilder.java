package com.telnoren.decompression.diy.command;

/**
 * Builds the 7z command lines run through P7ZipApi. Every path is wrapped in single quotes; a
 * source of several paths arrives joined with "' '", so each path becomes its own quoted
 * argument.
 */
public final class CommandBuilder {

    private CommandBuilder() {
    }

    /**
     * {@code 7z a -t<type> '<archive>' '<source>'}
     */
    public static String buildCommand(String source, String archive, String type) {
        // buildCommand("/a' '/b", "/o.zip", "zip") gives 7z a -tzip '/o.zip' '/a' '/b': two source
        // arguments.
        return "7z a -t" + type + " '" + archive + "' '" + source + "'";
    }

    /**
     * {@code 7z a -t<type> -p'<password>' '<archive>' '<source>'}: the password is quoted too, so it
     * may hold spaces.
     */
    public static String buildPasswordCommand(String source, String archive, String type,
                                              String password) {
        return "7z a -t" + type + " -p'" + password + "' '" + archive + "' '" + source + "'";
    }

    /**
     * {@code 7z x '<archive>' -o'<outDir>' -aoa}: extracts, overwriting existing files.
     */
    public static String buildExtract(String archive, String outDir) {
        // -o is written with the directory right after it and no space: -o'/out/dir'.
        return "7z x '" + archive + "' -o'" + outDir + "' -aoa";
    }

    /**
     * {@code 7z x '<archive>' -o'<outDir>' -p'<password>' -aoa}
     */
    public static String buildExtractWithPassword(String archive, String outDir, String password) {
        return "7z x '" + archive + "' -o'" + outDir + "' -p'" + password + "' -aoa";
    }
}
