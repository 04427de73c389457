package com.pritelor.core.util;

public final class Rx
{
    /**
     * End of Line
     */
    public static final String EOL = "\n";
}
