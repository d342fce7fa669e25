package za.co.galdalia.myisuzu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
