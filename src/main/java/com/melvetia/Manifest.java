package com.melvetia;

public final class Manifest {
    /**
     * Permission names this app declares, as constants under its package.
     */
    public static final class permission {
        /**
         * Permission Required to be able to receive JPush messages.
         */
        public static final String JPUSH_MESSAGE = "com.melvetia.permission.JPUSH_MESSAGE";
    }
}
