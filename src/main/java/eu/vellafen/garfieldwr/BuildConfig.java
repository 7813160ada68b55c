package eu.vellafen.garfieldwr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
