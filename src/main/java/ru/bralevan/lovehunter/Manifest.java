package ru.bralevan.lovehunter;

public final class Manifest {
    /**
     * Holds the app's custom cloud-to-device permission name as a constant.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.bralevan.lovehunter.permission.C2D_MESSAGE";
    }
}
